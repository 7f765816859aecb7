package com.quabetia.gboxtools;

import static org.junit.Assert.assertEquals;

import com.gboxTools.config.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsThreeTabs() {
        MainActivity activity = Host.startMain().get();
        TabLayout tabs = activity.findViewById(R.id.tl_top);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.home_function_home), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.home_function_contact), tabs.getTabAt(2).getText().toString());
    }
}
