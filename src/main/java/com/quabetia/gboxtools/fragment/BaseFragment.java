/*
 * Supplies a factory that builds any fragment class through its no-argument constructor and
 * attaches a Bundle, then caches that Bundle in arguments when the fragment is created.
 */
package com.quabetia.gboxtools.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Null until onCreate copies getArguments() into it.
     */
    protected Bundle arguments = null;

    public static <T extends Fragment> T createFragment(Class fragment, Bundle bundle) {
        T mFragment = null;
        try {
            mFragment = (T) fragment.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
    }

}
