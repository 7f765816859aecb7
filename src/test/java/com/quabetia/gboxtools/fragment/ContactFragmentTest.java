/*
 * Checks that receiver status messages reach the status tab of MainActivity and that its section
 * headers fold their panels. DataReceiver starts the activity and feeds text to it. The test
 * selects tab 2, finds the ContactFragment's view, connects, sends DEVINFO, GSV, GNDEV and
 * DEV_INIT_STA data, and reads the text views. text() and clickAndShow() both search that view, so
 * status must be found before they are used.
 */
package com.quabetia.gboxtools.fragment;

import static com.quabetia.gboxtools.DataReceiver.nmea;
import static com.quabetia.gboxtools.DataReceiver.send;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.gboxTools.config.R;
import com.google.android.material.tabs.TabLayout;
import com.quabetia.gboxtools.MainActivity;
import com.quabetia.gboxtools.DataReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    private ActivityController<MainActivity> controller;
    private View status;

    private String text(int id) {
        return ((TextView) status.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a header, lets the looper run the click, and returns the panel's visibility
     * afterwards.
     */
    private int clickAndShow(int header, int panel) {
        status.findViewById(header).performClick();
        ShadowLooper.idleMainLooper();
        return status.findViewById(panel).getVisibility();
    }

    @After
    public void tearDown() {
        if (controller != null) DataReceiver.stop(controller);
    }

    /** DEVINFO, GSV, GNDEV and DEV_INIT_STA fill the status tab; each header folds its panel. */
    @Test
    public void receiverStatusReachesTheStatusTab() {
        controller = DataReceiver.start();
        MainActivity activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tl_top)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactFragment) status = f.getView();
        }
        DataReceiver.connect(activity);
        send("AT+DEVINFO=GET,1,G20,V1.0,2\r\nOK\r\n");

        // The SNR counts of a GSV window are taken when the next GSV comes more than 100 ms later.
        send(nmea("GPGSV,1,1,04,01,40,083,46,02,17,308,41,03,07,344,50,04,10,100,38"));
        // Only lets 150 ms pass, beyond the 100 ms window.
        DataReceiver.waitFor(() -> false, 150);
        send(nmea("GPGSV,1,1,01,05,20,200,30"));
        send(nmea("GNDEV,SN123456,HW1.2,SW2.3.4,860000000000001,460000000000002,89860000000000000003"));
        assertEquals("2 ", text(R.id.tv_sta_GNSS_value));
        assertEquals("3", text(R.id.tv_sta_GNSS_40dB));
        assertEquals("2", text(R.id.tv_sta_GNSS_45dB));
        assertEquals("1", text(R.id.tv_sta_GNSS_48dB));
        assertEquals("1", text(R.id.tv_sta_GNSS_50dB));
        assertEquals("SN123456", text(R.id.tv_sta_sn));
        assertEquals("SW2.3.4", text(R.id.tv_sta_swver));
        assertEquals("860000000000001", text(R.id.tv_sta_imei));
        assertEquals("460000000000002", text(R.id.tv_sta_imsi));
        assertEquals("89860000000000000003", text(R.id.tv_sta_iccid));

        // DEV_INIT_STA's counts replace those taken from GSV, and it adds the satellites in view.
        send("AT+DEV_INIT_STA=GET,GNSS,1,4G,1,1,5,1,1,25,12.5kB,star,7,5,2,20\r\nOK\r\n");
        assertEquals("7", text(R.id.tv_sta_GNSS_45dB));
        assertEquals("5", text(R.id.tv_sta_GNSS_48dB));
        assertEquals("2", text(R.id.tv_sta_GNSS_50dB));
        assertEquals("20", text(R.id.tv_sta_view_star));

        // Each header hides its open panel on the first click and shows it again on the second.
        assertEquals(View.GONE, clickAndShow(R.id.ll4GSta, R.id.ll4gStaDetail));
        assertEquals(View.VISIBLE, clickAndShow(R.id.ll4GSta, R.id.ll4gStaDetail));
        assertEquals(View.GONE, clickAndShow(R.id.llGNSSSta, R.id.llGNSSStaDetail));
        assertEquals(View.VISIBLE, clickAndShow(R.id.llGNSSSta, R.id.llGNSSStaDetail));
        assertEquals(View.GONE, clickAndShow(R.id.lldevSta, R.id.lldevStaDetail));
        assertEquals(View.VISIBLE, clickAndShow(R.id.lldevSta, R.id.lldevStaDetail));
    }
}
