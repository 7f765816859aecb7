/*
 * Checks that receiver output reaches the home tab: position, height, satellites, precision,
 * solution state, speed, heading and correction age. It includes sentences split across reads.
 * After a DEVINFO reply, GNPOS, GPGST, GPGGA, GPVTG and GPGSV sentences are sent. The coordinate
 * copy button and the X/Y/Z toggle are then clicked, and #BESTPOSA and $GNDAT1 lines are fed.
 * text() and click() work on the root view of the first fragment, cast to HomeFragment.
 */
package com.quabetia.gboxtools.fragment;

import static com.quabetia.gboxtools.DataReceiver.nmea;
import static com.quabetia.gboxtools.DataReceiver.send;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.MainActivity;
import com.quabetia.gboxtools.DataReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private ActivityController<MainActivity> controller;
    private HomeFragment home;

    private String text(int id) {
        return ((TextView) home.rootView.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        home.rootView.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        if (controller != null) DataReceiver.stop(controller);
    }

    /** The receiver's sentences, split over reads, reach the home tab's rows. */
    @Test
    public void positionFromTheReceiverReachesTheHomeTab() {
        controller = DataReceiver.start();
        MainActivity activity = controller.get();
        home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        DataReceiver.connect(activity);
        send("AT+DEVINFO=GET,1,G20,V1.0,2\r\nOK\r\n");

        // The GGA is cut at character 30, so its two halves arrive in different sends and must be
        // joined.
        String gga = nmea("GPGGA,023530.00,3150.7820,N,11711.9226,E,4,12,0.8,45.200,M,-3.100,M,1.5,0001");
        send(nmea("GNPOS,31.0,117.0,40.0,-3.0,1,0.9,0.5,0.6,14,21,2.5,83.700,12.1,80,5,2048,2.0,1710000001,1.0")
                + nmea("GPGST,023530.00,0.5,0.02,0.01,45.0,0.012,0.016,0.030") + gga.substring(0, 30));
        send(gga.substring(30) + nmea("GPVTG,83.7,T,,M,0.58,N,1.08,K,D")
                + nmea("GPGSV,1,1,02,01,40,083,46,02,17,308,41"));
        // From ddmm.mmmm to degrees: 31 + 50.7820 / 60 = 31.84636667 and 117 + 11.9226 / 60 =
        // 117.19871. The height 42.100 is 45.200 plus the -3.100 geoid separation.
        assertEquals("31.84636667°", text(R.id.tvB));
        assertEquals("117.19871000°", text(R.id.tvL));
        assertEquals("42.100m", text(R.id.tvH));
        assertEquals("14/21", text(R.id.tvSkyNum));
        // 0.020 equals the square root of 0.012² + 0.016², the GST latitude and longitude errors;
        // 0.030 is its height error.
        assertEquals("0.020m", text(R.id.tvHorPrecision));
        assertEquals("0.030m", text(R.id.tvVerPrecision));
        assertEquals(activity.getString(R.string.solve_status_fix), text(R.id.tvPositionState));
        // Speed is the VTG's km/h value and heading its true course; 1.5 s is the GGA's correction
        // age.
        assertEquals("1.080", text(R.id.tvSpeed));
        assertEquals("83.700", text(R.id.tvHeading));
        assertEquals("1.5s", text(R.id.tvDiffData));

        click(R.id.id_coordinates_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy holds nine decimals, one more than the labels show.
        assertEquals("31.846366667, 117.198710000, 42.100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The toggle shows earth-centred X/Y/Z from the next position on (45° N, 0° E, 0 m), and back.
        click(R.id.llchangexyz);
        String at45 = nmea("GPGGA,023531.00,4500.0000,N,00000.0000,E,4,12,0.8,0.000,M,0.000,M,1.5,0001");
        send(at45);
        assertEquals("X:", text(R.id.tvBtitle));
        // On the WGS84 ellipsoid at 45° N, 0° E and height 0, X is 4517590.879 m, Y is 0 because
        // the longitude is 0, and Z is 4487348.409 m.
        assertEquals("4517590.879m", text(R.id.tvB));
        assertEquals("0.000m", text(R.id.tvL));
        assertEquals("4487348.409m", text(R.id.tvH));
        click(R.id.llchangexyz);
        send(at45);
        // After the second click, the same sentence shows as degrees again.
        assertEquals("45.00000000°", text(R.id.tvB));

        // #BESTPOSA (the model holds G20) gives the satellites; $GNDAT1 (card 2), split, the position.
        send("#BESTPOSA,COM1,0,55.0,FINESTEERING,2167,318278.000,02000000,b1f6,16248;SOL_COMPUTED,NARROW_INT,"
                + "31.84636667,117.19871000,45.2000,-3.1000,WGS84,0.0123,0.0098,0.0250,\"0\",1.000,0.000,24,18,18,18,00,21,3f,37*3d9fbd48\r\n");
        // The two satellite counts after the standard deviations show as used/tracked, 18/24.
        assertEquals("18/24", text(R.id.tvSkyNum));
        // Split inside the longitude, so "117." and "5" must be joined into 117.5.
        send("$GNDAT1,31.5,N,117.");
        send("5,E,40.500,5,0,0.015,16,25*00\r\n");
        assertEquals("31.50000000°", text(R.id.tvB));
        assertEquals("117.50000000°", text(R.id.tvL));
        assertEquals("40.500m", text(R.id.tvH));
        // This line's state shows as float, and its 0.015 becomes the horizontal precision.
        assertEquals(activity.getString(R.string.solve_status_float), text(R.id.tvPositionState));
        assertEquals("0.015m", text(R.id.tvHorPrecision));
        assertEquals("16/25", text(R.id.tvSkyNum));
    }
}
