/*
 * Drives the work-mode and rover-output screens against Receiver, which records what the app sends
 * and feeds it replies. Each test opens a screen with rx.open, waits for queries with await and
 * answers with reply. It then checks the widgets, the App fields and the toasts, while rx.run
 * advances time so that retries can be counted. start makes a fresh Receiver before each test and
 * stop closes it afterwards.
 */
package com.quabetia.gboxtools.mode;

import static com.quabetia.gboxtools.Receiver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.Receiver;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.roverOutConfig.roverOutconfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The work mode screen and the rover output rates, against a receiver. */
@RunWith(RobolectricTestRunner.class)
public class ModeScreensTest {
    private Receiver rx;

    @Before
    public void start() {
        rx = new Receiver();
    }

    @After
    public void stop() {
        rx.close();
    }

    @Test
    public void workModeIsReadSetAndKeptOnlyOnOk() {
        // Armed as the connection does; the timer asks until the reply is parsed.
        App.cmd_gnss_mode_flag = true;
        App.cmd_gnss_mode_value = 3;
        rx.await("AT+GNSS_MODE=GET\r\n", 1);
        rx.reply("AT+GNSS_MODE=GET,1\r\nOK\r\n");
        assertEquals(1, App.workMode);
        int asked = rx.count("AT+GNSS_MODE=GET\r\n");
        // 1.5 s with no new send shows that the answered query is not retried.
        rx.run(1500);
        assertEquals("answered, no more retries", asked, rx.count("AT+GNSS_MODE=GET\r\n"));

        Activity screen = rx.open(R.id.llMode, mode.class);
        // The parsed workMode 1 selects the base button.
        assertTrue(((RadioButton) screen.findViewById(R.id.radio_base)).isChecked());

        Receiver.click(screen.findViewById(R.id.radio_rover));
        Receiver.click(screen.findViewById(R.id.btnSet));
        // Rover goes out as 0.
        assertEquals("AT+GNSS_MODE=SET,0\r\n", rx.last("AT+GNSS_MODE=SET"));
        // An ERROR reply shows the failure toast and leaves workMode at the value read, 1.
        rx.reply("AT+GNSS_MODE=SET\r\nERROR\r\n");
        assertEquals(screen.getString(R.string.msg_setting_fail), toast());
        assertEquals(1, App.workMode);

        Receiver.click(screen.findViewById(R.id.btnSet));
        // Bare \n line endings are accepted as well as \r\n.
        rx.reply("AT+GNSS_MODE=SET\nOK\n");
        assertEquals(screen.getString(R.string.msg_setting_ok), toast());
        assertEquals(0, App.workMode);
    }

    @Test
    public void roverOutputRatesAreReadAndSet() {
        Activity screen = rx.open(R.id.llRoverOutConfig, roverOutconfig.class);
        View bestpos = screen.findViewById(R.id.llBestpos);
        assertEquals("no state read yet", View.GONE, bestpos.getVisibility());
        // Four sends (3 retries) while unanswered, then it stops.
        rx.await("AT+NEMATIME=GET\r\n", 4);
        rx.run(1500);
        assertEquals(4, rx.count("AT+NEMATIME=GET\r\n"));

        // Leaving and reopening starts the query again, so a fifth send follows the four before.
        rx.leave(screen);
        screen = rx.open(R.id.llRoverOutConfig, roverOutconfig.class);
        rx.await("AT+NEMATIME=GET\r\n", 5);
        rx.reply("AT+NEMATIME=GET,GGA,1,GST,4,RMC,0,VTG,3,GSV,0,GSA,2,BESTPOS,1,HEADINGA,0\r\nOK\r\n");
        // Each spinner lands on the position equal to its rate in the reply, GST 4 and VTG 3.
        assertEquals(4, ((Spinner) screen.findViewById(R.id.sp_gstType)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.sp_vtgType)).getSelectedItemPosition());
        // The Bestpos row, hidden until a state was read, shows once the reply is parsed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llBestpos).getVisibility());

        ((Spinner) screen.findViewById(R.id.sp_ggaType)).setSelection(3);
        Receiver.click(screen.findViewById(R.id.btnSet));
        // Only GGA changes, to 3. Every other rate goes out as read, in the reply's order.
        assertEquals("AT+NEMATIME=SET,GGA,3,GST,4,RMC,0,VTG,3,GSV,0,GSA,2,BESTPOS,1,HEADINGA,0\r\n",
                rx.last("AT+NEMATIME=SET"));
        rx.reply("AT+NEMATIME=SET\r\nERROR\r\n");
        assertEquals(screen.getString(R.string.setfail), toast());
        // A second click after the ERROR sends again, and the OK reply then shows the success
        // toast.
        Receiver.click(screen.findViewById(R.id.btnSet));
        rx.reply("AT+NEMATIME=SET\r\nOK\r\n");
        assertEquals(screen.getString(R.string.setsuccess), toast());
    }
}
