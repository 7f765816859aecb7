/*
 * Robolectric tests of MainActivity's shell, each starting it through Host so that GPSService is
 * set up and bindable. They cover the three tabs and their link to the pager, the service's start,
 * bind and foreground notification, the options menu with back handling, and destroy's release of
 * the poll thread, state receiver and service binding. Views and state are read straight from the
 * activity, from its shadows and, for private fields, by reflection.
 */
package com.quabetia.gboxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckedTextView;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import com.gboxTools.config.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each tab uses its own custom view; the title and the icon live on its CheckedTextView, not
     * on the tab's default text.
     */
    private static CheckedTextView tabText(TabLayout tabs, int i) {
        return tabs.getTabAt(i).getCustomView().findViewById(R.id.bottomtab_checkedTextView);
    }

    @Test
    public void startsWithItsThreeTabsAndTheService() {
        MainActivity activity = Host.startMain().get();
        TabLayout tabs = activity.findViewById(R.id.tl_top);
        ViewPager pager = activity.findViewById(R.id.vp_tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.home_function_home), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.home_function_contact), tabs.getTabAt(2).getText().toString());

        // Each tab's own view: its title and its icon above it; the first one selected, in its colour.
        int[] titles = {R.string.home_function_home, R.string.home_function_message, R.string.home_function_contact};
        int[] icons = {R.drawable.home_tab_home_selector, R.drawable.home_tab_message_selector,
                R.drawable.home_tab_contact_selector};
        for (int i = 0; i < 3; i++) {
            assertEquals(activity.getString(titles[i]), tabText(tabs, i).getText().toString());
            // Compound drawables come in the order left, top, right, bottom, so index 1 is the
            // icon above the title; the shadow records which resource created it.
            assertEquals(icons[i], shadowOf(tabText(tabs, i).getCompoundDrawables()[1]).getCreatedFromResId());
        }
        int selected = activity.getResources().getColor(R.color.tab_text_selected);
        int normal = activity.getResources().getColor(R.color.tab_text_normal);
        assertEquals(selected, tabText(tabs, 0).getCurrentTextColor());
        assertEquals(normal, tabText(tabs, 1).getCurrentTextColor());

        // A tap selects the tab and its page; a swipe to a page selects its tab.
        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(selected, tabText(tabs, 2).getCurrentTextColor());
        assertEquals(normal, tabText(tabs, 0).getCurrentTextColor());
        // This is the reverse direction: the pager's page change must select the matching tab and
        // move the selected colour to it.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(selected, tabText(tabs, 1).getCurrentTextColor());
        assertEquals(normal, tabText(tabs, 2).getCurrentTextColor());

        // GPSService is started and bound, and shows its foreground notification.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GPSService.class.getName(), started.getComponent().getClassName());
        Host.service.onStartCommand(started, 0, 1); // the system's part of the start
        // Host registered the service's binder, so the bind connected and the activity holds that
        // same instance.
        assertTrue(activity.gpsBound);
        assertSame(Host.service, activity.gpsService);
        Notification notification = shadowOf(Host.service).getLastForegroundNotification();
        assertEquals(1, shadowOf(Host.service).getLastForegroundNotificationId());
        assertEquals("GboxToolsServiceChannel", notification.getChannelId());
        assertEquals(activity.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void menuOpensSettingsAndShutsDownAndBackMovesToTheBackground() {
        MainActivity activity = Host.startMain().get();
        // A PopupMenu with no anchor only supplies an empty Menu for onCreateOptionsMenu to
        // inflate into.
        Menu menu = new PopupMenu(activity, null).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(activity.getString(R.string.menu_settings), menu.findItem(R.id.action_settings).getTitle().toString());
        assertEquals(activity.getString(R.string.menu_shutdown), menu.findItem(R.id.action_shutdown).getTitle().toString());

        // Back keeps the activity and moves the task behind.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        // clickMenuItem goes through the activity's item handling; the settings item starts
        // SettingsActivity and leaves this activity running.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // A return of true means the shutdown item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_shutdown));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyEndsTheUploadThreadAndReleasesTheStateReceiverAndTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent stateChanged = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false); // type 1 with Bluetooth off
        ActivityController<MainActivity> controller = Host.startMain();
        // pollThread is private, so it is read by reflection now; after destroy, only this Thread
        // reference can show whether the thread ended.
        Field field = MainActivity.class.getDeclaredField("pollThread");
        field.setAccessible(true);
        Thread poll = (Thread) field.get(controller.get());
        // The state-change receiver and the single GPSService binding both exist after start, so
        // their absence later is caused by destroy.
        assertTrue(shadowOf(app).hasReceiverForIntent(stateChanged));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        controller.pause().stop().destroy();
        // Waits at most two seconds, so a thread that never ends fails the next assertion instead
        // of hanging the test.
        poll.join(2000);
        assertFalse(poll.isAlive());
        assertFalse(shadowOf(app).hasReceiverForIntent(stateChanged));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
