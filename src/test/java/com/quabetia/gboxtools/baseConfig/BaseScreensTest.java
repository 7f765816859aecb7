package com.quabetia.gboxtools.baseConfig;

import static com.quabetia.gboxtools.Receiver.text;
import static com.quabetia.gboxtools.Receiver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.Receiver;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.DataInputEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 4G APN, base settings, base position and radio settings, against a receiver. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {
    private Receiver rx;

    @Before
    public void start() {
        rx = new Receiver();
    }

    @After
    public void stop() {
        rx.close();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Set, the receiver's ERROR and then its OK show their toasts. */
    private void setFailsThenSucceeds(Activity s, int button, String echo, String ok, String fail) {
        Receiver.click(s.findViewById(button));
        rx.reply(echo + "\r\nERROR\r\n");
        assertEquals(fail, toast());
        Receiver.click(s.findViewById(button));
        rx.reply(echo + "\r\nOK\r\n");
        assertEquals(ok, toast());
    }

    @Test
    public void apnIsReadAndSet() {
        Activity s = rx.open(R.id.ll_4G_APN, set4gApn.class);
        rx.await("AT+APN=GET\r\n", 1);
        rx.reply("AT+APN=GET,1,cmnet,user1,pw1\r\nOK\r\n");
        assertEquals(1, ((Spinner) s.findViewById(R.id.sp_sim_type)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, s.findViewById(R.id.llNOAPN).getVisibility());
        assertEquals("cmnet", text(s, R.id.et_SimApn));
        assertEquals("user1", text(s, R.id.et_Simuser));
        assertEquals("pw1", text(s, R.id.et_Simpw));
        int asked = rx.count("AT+APN=GET\r\n");
        rx.run(1000);
        assertEquals("answered, no more retries", asked, rx.count("AT+APN=GET\r\n"));

        type(s, R.id.et_SimApn, " ");
        Receiver.click(s.findViewById(R.id.btnSet));
        assertEquals(s.getString(R.string.msg_please_write_apn), toast());
        type(s, R.id.et_SimApn, "cmiot");
        setFailsThenSucceeds(s, R.id.btnSet, "AT+APN=SET",
                s.getString(R.string.msg_setting_ok), s.getString(R.string.msg_setting_fail));
        assertEquals(2, rx.count("AT+APN=SET,1,cmiot,user1,pw1\r\n"));
    }

    @Test
    public void apnSetWaitsForItsOwnReply() {
        Activity s = rx.open(R.id.ll_4G_APN, set4gApn.class);
        Receiver.click(s.findViewById(R.id.btnSet));
        chunk("AT+APN=SET\r\nOK\r\n");
        assertEquals(s.getString(R.string.msg_setting_ok), toast());
        ShadowToast.reset();
        Receiver.click(s.findViewById(R.id.btnSet));
        chunk("$GNGGA,,,,,,0,00,99.99,,,,,,*56\r\n");
        assertNull("no answer yet", ShadowToast.getTextOfLatestToast());
        chunk("AT+APN=SET\r\nERROR\r\n");
        assertEquals(s.getString(R.string.msg_setting_fail), toast());
    }

    /** One chunk from the receiver, with no NMEA around it. */
    private static void chunk(String text) {
        App.eventBus.post(new DataInputEvent(text));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void baseParametersAreReadAndSet() {
        App.workMode = 1;
        Activity s = rx.open(R.id.llBaseConfig, BaseConfig.class);
        rx.await("AT+BASE_PARM=GET\r\n", 3);
        rx.reply("AT+BASE_PARM=GET,0,127.0.0.1,2101,MP1,user1,pw1\r\nOK\r\n");
        assertEquals(0, ((Spinner) s.findViewById(R.id.sp_transfer)).getSelectedItemPosition());
        assertEquals("127.0.0.1", text(s, R.id.etIP));
        assertEquals("2101", text(s, R.id.etPort));
        assertEquals("MP1", text(s, R.id.etPoint));
        assertEquals("user1", text(s, R.id.etUserName));
        int asked = rx.count("AT+BASE_PARM=GET\r\n");
        rx.run(1000);
        assertEquals("answered, no more retries", asked, rx.count("AT+BASE_PARM=GET\r\n"));

        type(s, R.id.etPort, "2102");
        type(s, R.id.etPassWord, "pw2");
        setFailsThenSucceeds(s, R.id.btnSet, "AT+BASE_PARM=SET",
                s.getString(R.string.msg_setting_ok), s.getString(R.string.msg_setting_fail));
        assertEquals(2, rx.count("AT+BASE_PARM=SET,0,127.0.0.1,2102,MP1,user1,pw2\r\n"));
        type(s, R.id.etUserName, "");
        Receiver.click(s.findViewById(R.id.btnSet));
        assertEquals(s.getString(R.string.msg_please_write_username), toast());
    }

    @Test
    public void basePositionIsReadAndSet() {
        App.workMode = 1;
        Activity s = rx.open(R.id.llBasePosition, basePosition.class);
        rx.await("AT+BASEPOSITION=GET\r\n", 2);
        rx.reply("AT+BASEPOSITION=GET,1,22.5,113.9,30.5\r\nOK\r\n");
        assertEquals("22.5", text(s, R.id.etLat));
        assertEquals("113.9", text(s, R.id.etLon));
        assertEquals("30.5", text(s, R.id.etAlt).trim());
        int asked = rx.count("AT+BASEPOSITION=GET\r\n");
        rx.run(1000);
        assertEquals("answered, no more retries", asked, rx.count("AT+BASEPOSITION=GET\r\n"));

        type(s, R.id.etAlt, "31");
        setFailsThenSucceeds(s, R.id.btnSet, "AT+BASEPOSITION=SET",
                s.getString(R.string.msg_setting_ok), s.getString(R.string.msg_setting_fail));
        assertEquals(2, rx.count("AT+BASEPOSITION=SET,1,22.5,113.9,31\r\n"));

        // A receiver without a base position answers ERROR.
        rx.leave(s);
        s = rx.open(R.id.llBasePosition, basePosition.class);
        rx.reply("AT+BASEPOSITION=GET\r\nERROR\r\n");
        assertEquals(s.getString(R.string.msg_getting_fail), toast());
        assertEquals("", text(s, R.id.etLat));
    }

    @Test
    public void radioIsReadAndSetFromItsHomeRow() {
        Activity s = rx.open(R.id.llRadioConfig, radioconfig.class);
        assertEquals(1, rx.count("AT+RADIO=GET\r\n"));
        assertEquals(1, rx.count("AT+RADIOTXPOWER=GET\r\n"));
        // Rate 1, mode 1, channel 3, RF type 9 (the 900 MHz list), as raw bytes after the echo.
        rx.reply("AT+RADIO=GET\u0001\u0001\u0003\t\r\nOK\r\n");
        assertEquals("获取成功", toast());
        rx.reply("AT+RADIOTXPOWER=GET,17\r\nOK\r\n");
        Spinner freq = s.findViewById(R.id.sp_freq);
        assertEquals(s.getResources().getStringArray(R.array.device_freq900)[3], freq.getSelectedItem());
        assertEquals(1, ((Spinner) s.findViewById(R.id.sp_rate)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) s.findViewById(R.id.sp_type)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) s.findViewById(R.id.sp_powertype)).getSelectedItemPosition());

        freq.setSelection(5);
        Receiver.click(s.findViewById(R.id.btn_powerset1));
        assertEquals("AT+RADIO=SET\u0001\u0001\u0005\0\0\0\0\0", rx.last("AT+RADIO=SET"));
        assertEquals("AT+RADIOTXPOWER=SET,17\r\n", rx.last("AT+RADIOTXPOWER=SET"));
        rx.reply("AT+RADIO=SET\r\nERROR\r\n");
        assertEquals("设置失败", toast());
        assertEquals("kept only on OK", 0, App.workMode);
        Receiver.click(s.findViewById(R.id.btn_powerset1));
        rx.reply("AT+RADIO=SET\r\nOK\r\n");
        assertEquals("设置成功", toast());
        assertEquals(1, App.workMode);
        assertEquals("asked once", 1, rx.count("AT+RADIO=GET\r\n"));
    }
}
