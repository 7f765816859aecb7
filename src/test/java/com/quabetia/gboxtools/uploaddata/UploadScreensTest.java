/*
 * Drives the upload, WiFi and Ethernet settings screens against Receiver. Each test opens a
 * screen, waits for its GET queries, answers them and checks the fields. It then sends SET
 * commands and checks that App fields change only after an OK reply. position and Receiver.text
 * read the widgets. stopsWhenLeft checks that a repeating status query goes on while the screen is
 * open and stops once rx.leave closes it. A fresh Receiver is made before each test and closed
 * after it.
 */
package com.quabetia.gboxtools.uploaddata;

import static org.junit.Assert.assertArrayEquals;
import static com.quabetia.gboxtools.Receiver.text;
import static com.quabetia.gboxtools.Receiver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.Receiver;
import com.quabetia.gboxtools.base.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/** Upload data, WiFi and Ethernet settings, against a receiver. */
@RunWith(RobolectricTestRunner.class)
public class UploadScreensTest {
    private Receiver rx;

    @Before
    public void start() {
        rx = new Receiver();
    }

    @After
    public void stop() {
        rx.close();
    }

    private static int position(Activity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItemPosition();
    }

    /** The screen's continuous query goes on while it is open and stops when it is left. */
    private void stopsWhenLeft(Activity screen, String query) {
        int asked = rx.count(query);
        // 1.5 s must bring at least one more send while the screen is open.
        rx.run(1500);
        assertTrue(query, rx.count(query) > asked);
        rx.leave(screen);
        asked = rx.count(query);
        // After leaving, the same 1.5 s must bring none.
        rx.run(1500);
        assertEquals(query, asked, rx.count(query));
    }

    @Test
    public void uploadSettingsAreReadSetAndKeptOnlyOnOk() {
        Activity s = rx.open(R.id.llUploaddata, UploadData.class);
        rx.await("AT+UPLOADDATA_PARM=GET\r\n", 1);
        rx.await("AT+UPLOADDATA_TYPE=GET\r\n", 1);
        rx.await("AT+UPLOADDATA_STA_MSG=GET\r\n", 1);
        rx.reply("AT+UPLOADDATA_PARM=GET,5,127.0.0.1,9000\r\nOK\r\n");
        rx.reply("AT+UPLOADDATA_TYPE=GET,2,USERNAME,u1,PASSWORD,p1,CLIENTID,c1,TOPIC,t1,SUBTOPIC,s1,"
                + "DATAFORMAT,1,ALARMSTR,al\r\nOK\r\n");
        rx.reply("AT+UPLOADDATA_STA_MSG=GET,1,12,---log.txt\r\nOK\r\n");
        rx.run(100);
        // Frequency 5 lands on spinner position 3, while type 2 and data format 1 match their
        // positions directly.
        assertEquals(3, position(s, R.id.sp_uploaddata_freq));
        assertEquals(2, position(s, R.id.sp_uploaddata_type));
        assertEquals(1, position(s, R.id.sp_uploaddata_format));
        assertEquals("127.0.0.1", text(s, R.id.etIP));
        assertEquals("9000", text(s, R.id.etPort));
        assertEquals("t1", text(s, R.id.etPubTopic));
        assertEquals("al", text(s, R.id.etAlarmStr));
        assertEquals(s.getString(R.string.msg_cnn_succeed), text(s, R.id.etSta));
        // Status 1 gives the connected text, 12 is shown as "12packets", and the leading "---" is
        // dropped from the message.
        assertEquals("12packets", text(s, R.id.etPackets));
        assertEquals("log.txt", text(s, R.id.etMsg));

        ((TextView) s.findViewById(R.id.etPort)).setText("9001");
        Receiver.click(s.findViewById(R.id.btnSet));
        // One click sends both PARM, with the edited port, and TYPE, with the MQTT fields
        // unchanged.
        assertEquals("AT+UPLOADDATA_PARM=SET,5,127.0.0.1,9001\r\n", rx.last("AT+UPLOADDATA_PARM=SET"));
        assertEquals("AT+UPLOADDATA_TYPE=SET,2,USERNAME,u1,PASSWORD,p1,CLIENTID,c1,TOPIC,t1,SUBTOPIC,s1,"
                + "DATAFORMAT,1,ALARMSTR,al\r\n", rx.last("AT+UPLOADDATA_TYPE=SET"));
        rx.reply("AT+UPLOADDATA_PARM=SET\r\nERROR\r\n");
        assertEquals(s.getString(R.string.setfail), toast());
        // After ERROR, App keeps the port that was read, 9000.
        assertEquals("9000", App.uploadPort);
        Receiver.click(s.findViewById(R.id.btnSet));
        rx.reply("AT+UPLOADDATA_PARM=SET\nOK\n");
        assertEquals(s.getString(R.string.setsuccess), toast());
        assertEquals("9001", App.uploadPort);

        // MQTT needs its fields: an empty topic is refused and nothing goes out.
        ((TextView) s.findViewById(R.id.etPubTopic)).setText("");
        Receiver.click(s.findViewById(R.id.btnSet));
        assertEquals(s.getString(R.string.msg_please_write_pubtopic), toast());
        // Two sends of that exact line come from the two earlier clicks. The refused third click
        // adds none.
        assertEquals(2, rx.count("AT+UPLOADDATA_PARM=SET,5,127.0.0.1,9001\r\n"));

        stopsWhenLeft(s, "AT+UPLOADDATA_STA_MSG=GET\r\n");
    }

    @Test
    public void wifiSettingsAreReadSetAndTheScanListFillsTheName() {
        Activity s = rx.open(R.id.llWificonfig, WifiConfig.class);
        rx.await("AT+WIFI=GET\r\n", 1);
        rx.await("AT+WFSTATE=GET\r\n", 1);
        rx.reply("AT+WIFI=GET,MyNet,secret\r\nOK\r\n");
        // The first three WFSTATE fields pick the WiFi, NTRIP and MQTT status strings, and 2048
        // and 5 are shown with their units.
        rx.reply("AT+WFSTATE=GET,1,7,0,2048,5\r\nOK\r\n");
        assertEquals("MyNet", text(s, R.id.etSsid));
        assertEquals("secret", text(s, R.id.etPw));
        assertEquals(s.getString(R.string.wifi_init_1), text(s, R.id.etWifiSta));
        assertEquals(s.getString(R.string.wifi_ntrip_7), text(s, R.id.etNtripSta));
        assertEquals(s.getString(R.string.wifi_mqtt_0), text(s, R.id.etMqttSta));
        assertEquals("2048 B", text(s, R.id.etNtripSize));
        assertEquals("5 packet", text(s, R.id.etMqttPackets));
        // Unanswered, AT+NET_LINK=GET goes out 4 times (3 retries) and no more.
        rx.await("AT+NET_LINK=GET\r\n", 4);
        rx.run(1000);
        assertEquals(4, rx.count("AT+NET_LINK=GET\r\n"));

        WifiManager wifi = (WifiManager) s.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Office", "00:11:22:33:44:55", "", -50, 2412),
                ShadowScanResult.newInstance("", "00:11:22:33:44:56", "", -60, 2412),
                ShadowScanResult.newInstance("Lab net", "00:11:22:33:44:57", "", -70, 5180)));
        Receiver.click(s.findViewById(R.id.img_fresh));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The scan entry with an empty SSID is left out, so item 1 is the third result.
        assertArrayEquals(new CharSequence[] {"Office", "Lab net"}, shadowOf(list).getItems());
        shadowOf(list).clickOnItem(1);
        assertEquals("Lab net", text(s, R.id.etSsid));

        ((TextView) s.findViewById(R.id.etPw)).setText("a b");
        Receiver.click(s.findViewById(R.id.btnSet));
        // Name and password go out as typed, spaces included, between commas.
        assertEquals("AT+WIFI=SET,Lab net,a b\r\n", rx.last("AT+WIFI=SET"));
        rx.reply("AT+WIFI=SET\r\nERROR\r\n");
        // The failure toast shows, and App keeps the SSID that was read.
        assertEquals("设置失败", toast());
        assertEquals("MyNet", App.wifiSsid);
        Receiver.click(s.findViewById(R.id.btnSet));
        rx.reply("AT+WIFI=SET\r\nOK\r\n");
        assertEquals("设置成功", toast());
        assertEquals("Lab net", App.wifiSsid);

        ((Spinner) s.findViewById(R.id.sp_cors)).setSelection(1);
        ((Spinner) s.findViewById(R.id.sp_updata)).setSelection(2);
        Receiver.click(s.findViewById(R.id.btnSetLink));
        // The two spinner positions, 1 and 2, are the two values sent.
        assertEquals("AT+NET_LINK=SET,1,2\r\n", rx.last("AT+NET_LINK=SET"));
        rx.reply("AT+NET_LINK=SET\nOK\n");
        // An OK with bare \n endings stores both values.
        assertEquals(1, App.netLinkState);
        assertEquals(2, App.netLinkSign);

        stopsWhenLeft(s, "AT+WFSTATE=GET\r\n");
    }

    @Test
    public void ethernetSettingsAreReadSetAndKeptOnlyOnOk() {
        Activity s = rx.open(R.id.llEthconfig, EthConfig.class);
        for (String q : new String[] {"AT+ETH_NET=GET\r\n", "AT+NET_LINK=GET\r\n", "AT+ETH_STATE=GET\r\n",
                "AT+DTU=GET\r\n"}) {
            rx.await(q, 1);
        }
        rx.reply("AT+ETH_NET=GET,1,127.0.0.1,255.255.255.0,127.0.0.1\r\nOK\r\n");
        rx.reply("AT+NET_LINK=GET,2,1\r\nOK\r\n");
        rx.reply("AT+ETH_STATE=GET,1,2,eth0,1,7,0,3072\r\nOK\r\n");
        rx.reply("AT+DTU=GET,1,0,1\r\nOK\r\n");
        rx.run(100);
        // Assignment type 1 selects position 1 and shows the static address rows.
        assertEquals(1, position(s, R.id.sp_ipassign));
        assertEquals(View.VISIBLE, s.findViewById(R.id.llIpSet).getVisibility());
        assertEquals("127.0.0.1", text(s, R.id.etIp));
        assertEquals("255.255.255.0", text(s, R.id.etSubmask));
        assertEquals(2, position(s, R.id.sp_cors));
        assertEquals(1, position(s, R.id.sp_updata));
        assertEquals(s.getString(R.string.eth_init_3) + ":eth0", text(s, R.id.etEthSta));
        assertEquals("7packets", text(s, R.id.etDbPackets));
        assertEquals(s.getString(R.string.msg_diff_conned), text(s, R.id.etDbSta));
        // 3072 bytes are shown as 3072 / 1024 = 3.00 kB, with two decimals.
        assertEquals("3.00kB", text(s, R.id.etNtripSize));
        assertEquals(s.getString(R.string.msg_diff_unconn), text(s, R.id.etNtripSta));
        // DTU 1,0,1 turns the switch on, IO1 off and IO2 on.
        assertTrue(((CompoundButton) s.findViewById(R.id.switch_dtu)).isChecked());
        assertFalse(((CompoundButton) s.findViewById(R.id.cb_io1)).isChecked());
        assertTrue(((CompoundButton) s.findViewById(R.id.cb_io2)).isChecked());
        // The DTU reply does not stop its query: 4 sends (3 retries), then no more.
        rx.await("AT+DTU=GET\r\n", 4);
        rx.run(1000);
        assertEquals(4, rx.count("AT+DTU=GET\r\n"));

        ((TextView) s.findViewById(R.id.etIp)).setText("300.1.1.1");
        Receiver.click(s.findViewById(R.id.btnSetIp));
        // 300 is over 255, so the address is refused with a toast and no ETH_NET SET is sent.
        assertEquals(s.getString(R.string.wifi_titlt_ipfail), toast());
        assertNull(rx.last("AT+ETH_NET=SET"));
        ((Spinner) s.findViewById(R.id.sp_ipassign)).setSelection(0);
        Receiver.click(s.findViewById(R.id.btnSetIp));
        // Position 0 sends only the type, with no address fields.
        assertEquals("AT+ETH_NET=SET,0\r\n", rx.last("AT+ETH_NET=SET"));
        rx.reply("AT+ETH_NET=SET\r\nERROR\r\n");
        assertEquals("设置失败", toast());
        // After ERROR, App keeps the type that was read, 1.
        assertEquals(1, App.ethNetType);
        Receiver.click(s.findViewById(R.id.btnSetIp));
        rx.reply("AT+ETH_NET=SET\r\nOK\r\n");
        assertEquals("设置成功", toast());
        assertEquals(0, App.ethNetType);
        // OK stores the new type and leaves the address as read.
        assertEquals("127.0.0.1", App.ethIp);

        Receiver.click(s.findViewById(R.id.cb_io1));
        // Ticking IO1 sends at once, with its new 1 in the middle field and the other fields as
        // read.
        assertEquals("AT+DTU=SET,1,1,1\r\n", rx.last("AT+DTU=SET"));
        rx.reply("AT+DTU=SET\r\nOK\r\n");
        assertEquals(1, App.dtuParm2);

        stopsWhenLeft(s, "AT+ETH_STATE=GET\r\n");
    }
}
