/*
 * Robolectric tests of the query exchange that MainActivity runs once a connection is reported.
 * DataReceiver starts the activity, records outgoing commands and feeds replies, and the
 * assertions read the home tab's views, the notification and App's query flags. The first test
 * follows the replies into the UI; the second checks the resend schedule of unanswered queries.
 * tearDown destroys each test's activity, while resetting the shared bus and cancelling a leftover
 * timer is left to DataReceiver.start.
 */
package com.quabetia.gboxtools;

import static com.quabetia.gboxtools.DataReceiver.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.fragment.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityQueryTest {

    private static final String[] QUERIES = {"AT+DEVINFO=GET", "AT+GNSS_MODE=GET", "AT+UPLOADDATA_PARM=GET",
            "AT+UPLOADDATA_TYPE=GET", "AT+APN=GET", "AT+ROVER_PARM=GET", "AT+DEV_INIT_STA=GET"};

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // controller stays null if start threw, so the guard keeps a second failure from hiding
        // the first.
        if (controller != null) DataReceiver.stop(controller);
    }

    private static boolean allSent(DataReceiver.Commands out) {
        // Any query that has not yet gone out at least once keeps the wait going.
        for (String q : QUERIES) if (out.count(q) == 0) return false;
        return true;
    }

    /**
     * The queries go out on connect; their replies (one split over two reads) set the home
     * rows, texts and the notification.
     */
    @Test
    public void queriesOnConnectAndTheirRepliesReachTheHomeTab() {
        controller = DataReceiver.start();
        MainActivity activity = controller.get();
        // The home tab is the first fragment, and its rootView holds the rows checked below.
        View home = ((HomeFragment) activity.getSupportFragmentManager().getFragments().get(0)).rootView;
        // Starting the service as the system would means notification id 1 exists for the last
        // reply to update.
        Host.service.onStartCommand(new Intent(activity, GPSService.class), 0, 1);
        // Created before connect so that the queries sent right on connect are counted.
        DataReceiver.Commands out = new DataReceiver.Commands();
        DataReceiver.connect(activity);
        assertTrue(DataReceiver.waitFor(() -> allSent(out), 3000));

        send("AT+DEVINFO=GET,1,G20,V1.0,2\r\nOK\r\n");
        send("AT+GNSS_MODE=GET,1\r\nOK\r\n");
        send("AT+UPLOADDATA_PARM=GET,1,127.0.0.1,9000\r\nOK\r\n");
        send("AT+UPLOADDATA_TYPE=GET,1\r\nOK\r\n");
        // The APN reply is split inside its value ("cm" then "net"), so the text of two reads must
        // be joined before it is parsed.
        send("AT+APN=GET,1,cm");
        send("net,user,pass\r\nOK\r\n");
        send("AT+ROVER_PARM=GET,3,127.0.0.1,2101,MP,user,pass\r\nOK\r\n");
        send("AT+DEV_INIT_STA=GET,GNSS,1,4G,1,1,5,1,1,25,12.5kB,star,7,5,2,20\r\nOK\r\n");

        assertEquals(activity.getString(R.string.device_base_mode), ((TextView) home.findViewById(R.id.tvDeviceMode)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llBaseConfig).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llBasePosition).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llDiffDataSource).getVisibility());
        assertEquals(activity.getString(R.string.sim_type_2), ((TextView) home.findViewById(R.id.tv4gApn)).getText().toString());
        assertEquals(activity.getString(R.string.uploaddata_open), ((TextView) home.findViewById(R.id.tvUpload)).getText().toString());
        assertEquals(activity.getString(R.string.lte_ntrip_login_ok), ((TextView) home.findViewById(R.id.tvDiffConnStatus)).getText().toString());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The 12.5kB comes from the DEV_INIT_STA reply and is appended after the connected text.
        assertEquals(activity.getString(R.string.notice_cnn_succeed) + "-Ntrip:12.5kB",
                shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A new connection asks again; rover mode on a G20 shows the rover rows without the mode row.
        DataReceiver.connect(activity);
        // Only the mode is answered; the G20 model from the first DEVINFO reply still holds.
        send("AT+GNSS_MODE=GET,0\r\nOK\r\n");
        assertEquals(activity.getString(R.string.device_rover_mode), ((TextView) home.findViewById(R.id.tvDeviceMode)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llDiffDataSource).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llRoverOutConfig).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llUploaddata).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llMode).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llBaseConfig).getVisibility());
    }

    /**
     * Unanswered queries go out every 700 ms, once more than their retry count (4, 5, 5, 3, 3);
     * a parsed reply ends them, an ERROR reply too where its parser takes ERROR (DEVINFO), not
     * where it needs OK (APN).
     */
    @Test
    public void retriesStopAtTheirCountOrAtTheReply() {
        controller = DataReceiver.start();
        DataReceiver.Commands out = new DataReceiver.Commands();
        // Taken before connect, so the elapsed time checked at the end is a lower bound for the
        // last resend.
        long connectedAt = System.currentTimeMillis();
        DataReceiver.connect(controller.get());
        assertTrue(DataReceiver.waitFor(() -> allSent(out), 3000));
        send("AT+DEVINFO=GET\r\nERROR\r\n");
        send("AT+GNSS_MODE=GET,0\r\nOK\r\n");
        send("AT+APN=GET\r\nERROR\r\n");
        // These counts are taken after the replies, so equality at the end shows the replied
        // queries were not sent again.
        int devInfo = out.count("AT+DEVINFO=GET");
        int gnssMode = out.count("AT+GNSS_MODE=GET");

        // The flags of the four unanswered queries drop when their retries run out; eight seconds
        // is longer than five sends 700 ms apart.
        assertTrue(DataReceiver.waitFor(() -> !App.cmd_upload_parm_flag && !App.cmd_upload_type_flag
                && !App.cmd_4gapn_flag && !App.cmd_rover_flag, 8000));
        // Idles for 800 ms, longer than one resend period, so a send that was still pending would
        // be counted.
        DataReceiver.waitFor(() -> false, 800);
        assertEquals(5, out.count("AT+UPLOADDATA_PARM=GET"));
        assertEquals(5, out.count("AT+UPLOADDATA_TYPE=GET"));
        assertEquals(3, out.count("AT+APN=GET"));
        assertEquals(3, out.count("AT+ROVER_PARM=GET"));
        assertEquals(devInfo, out.count("AT+DEVINFO=GET"));
        assertEquals(gnssMode, out.count("AT+GNSS_MODE=GET"));
        // Five sends 700 ms apart span four periods, or 2800 ms. The first send comes no earlier
        // than connectedAt, so 2700 holds with slack.
        assertTrue(out.lastTime("AT+UPLOADDATA_PARM=GET") - connectedAt >= 2700);
    }
}
