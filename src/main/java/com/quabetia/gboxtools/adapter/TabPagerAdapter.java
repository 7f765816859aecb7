package com.quabetia.gboxtools.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quabetia.gboxtools.entity.TabEntry;

import java.util.List;

/**
 * Pairs tabs by position, so titles and fragments must line up index for index.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * 内容
     */
    private List<Fragment> fragments;
    /**
     * 标题
     */
    private List<TabEntry> titles;

    /**
     * 构造方法
     */
    public TabPagerAdapter(FragmentManager fm, List<TabEntry> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // The page count comes from fragments alone. Titles needs at least as many entries, or
        // getPageTitle throws IndexOutOfBoundsException.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).getTitle();//返回tab的title
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
