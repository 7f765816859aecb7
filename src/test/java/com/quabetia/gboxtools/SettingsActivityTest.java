/*
 * Walks through a whole settings round trip and checks that each preference toggled on
 * SettingsActivity reaches App's static fields and MainActivity. MainActivity is opened first, the
 * settings screen is launched from its menu, and every switch, the connection type and the export
 * folder are set. Then settings is destroyed and MainActivity restarted, and its rows and connect
 * button reflect the stored values. One test covers it all because the state carries over from
 * step to step.
 */
package com.quabetia.gboxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.base.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What the settings screen stores is what the app reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static boolean keepsScreenOn(Activity a) {
        // Masks FLAG_KEEP_SCREEN_ON out of the window's attribute flags; any non-zero result means
        // the flag is set.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void settingsDecideScreenRowsConnectionAndExportFolder() {
        // Rover mode is set before MainActivity starts, because the row visibilities asserted
        // below depend on it.
        App.workMode = 0;
        ActivityController<MainActivity> main = Host.startMain();
        MainActivity home = main.get();
        View wifiRow = home.findViewById(R.id.llWificonfig);
        // Fresh preferences keep the screen on and hide the Wi-Fi row.
        assertTrue(keepsScreenOn(home));
        assertEquals(View.GONE, wifiRow.getVisibility());

        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // MainActivity is paused and stopped as if covered by settings, so restart and resume
        // later rerun the code that reads the preferences again.
        main.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // The settings fragment sits in the activity's content container.
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        // The keep-screen-on switch starts on, so one click turns it off. The idle delivers the
        // resulting event to MainActivity, which is still alive though stopped.
        screen.findPreference("prefKeepScreenOn").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse("UiUpdateEvent(7) clears the flag", keepsScreenOn(home));
        // Each of these starts off, so a single click turns it on; a second click would turn it
        // off again and fail the assertion below.
        for (String key : new String[] {"prefWifi", "prefEth", "pref4gApn", "prefMock", "prefHeadSpeed",
                "prefExportTXT", "prefSaveNtrip"}) {
            screen.findPreference(key).performClick();
        }
        ((ListPreference) screen.findPreference("prefConnectType")).setValue("2");
        ShadowLooper.idleMainLooper();
        assertTrue(App.wifiPrefEnabled && App.ethPrefEnabled && App.apnPrefEnabled && App.mockPrefEnabled
                && App.headSpeedEnabled && App.exportNmeaEnabled && App.saveNtripEnabled);
        assertEquals(2, App.connectType);

        // The export folder comes from the system folder picker.
        screen.findPreference("prefExportFolder").performClick();
        // Clicking the folder preference launches the system tree picker rather than editing a
        // value in place.
        Intent pick = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        String tree = "content://com.android.externalstorage.documents/tree/primary%3AGboxTools";
        // The picker's result is delivered straight to the settings activity with the chosen tree
        // Uri as its data.
        shadowOf(settings.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
        // The Uri is saved whole under the preference key and copied to App.exportFolder.
        assertEquals(tree, PreferenceManager.getDefaultSharedPreferences(home).getString("prefExportFolder", ""));
        assertEquals(tree, App.exportFolder);
        // The tree's document id decodes to primary:GboxTools, and the summary shows only the part
        // after the colon.
        assertEquals("GboxTools", screen.findPreference("prefExportFolder").getSummary().toString());

        settings.pause().stop().destroy();
        // Resuming MainActivity re-reads the preferences, so the rows switched on above become
        // visible.
        main.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, wifiRow.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llEthconfig).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_4G_APN).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llHeading).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llMockPosition).getVisibility());

        // Connection type 2 is the serial port /dev/ttyMT0, which this machine does not have.
        Receiver.click(home.findViewById(R.id.btn_connect));
        // The click idles the looper, so the failure toast has already been recorded when this is
        // checked.
        assertEquals(home.getString(R.string.msg_UART_CONNECT_FAIL), ShadowToast.getTextOfLatestToast());
        main.pause().stop().destroy();
    }
}
