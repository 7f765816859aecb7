/*
 * Robolectric tests that take MainActivity through each connection type end to end: Bluetooth over
 * shadow sockets, the built-in serial port over a temp file read and written like a device file,
 * and USB over the connection and manager shadows declared here. Each test picks the type through
 * the stored preference or its default, starts the activity, then checks the button text, label,
 * App.connectMode, toasts and the data path both ways. The helpers poll while idling the main
 * looper, because the tested work runs partly on other threads and partly in main-looper tasks.
 */
package com.quabetia.gboxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.BytesEvent;
import com.quabetia.gboxtools.event.SendCommandEvent;
import com.quabetia.gboxtools.fragment.HomeFragment;
import com.quabetia.gboxtools.prefs.AppPrefs;

import app.usb.UsbSerialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * The latitude field 5321.6802 N means 53 degrees plus 21.6802 / 60 minutes, about 53.361337,
     * the value the tests wait for in App.latitude; CR LF ends the line.
     */
    private static final String GGA = "$GPGGA,092750.000,5321.6802,N,00630.3372,W,1,8,1.03,61.7,M,55.2,M,,*76\r\n";

    /** Idles the main looper until the condition holds, at most 5 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms cap the wait at about 5 s; the final assert fails the test when the
        // condition still doesn't hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Reads what is waiting in the stream, waiting up to 5 s for the text to appear. */
    static String readUntil(InputStream in, String text) throws Exception {
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < 100 && got.indexOf(text) < 0; i++) {
            ShadowLooper.idleMainLooper();
            // Each byte becomes one char, which suits the ASCII text compared here; the text is
            // returned even if the target never came, so callers assert on it.
            while (in.available() > 0) {
                got.append((char) in.read());
            }
            if (got.indexOf(text) < 0) Thread.sleep(50);
        }
        return got.toString();
    }

    /** Stores the connection type as the settings do and reads the preferences as App does at start. */
    static void useConnectType(String type) throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // commit rather than apply, so the value is stored before loadPreferences reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefConnectType", type).commit();
        // loadPreferences is private, so it is called by reflection.
        Method load = App.class.getDeclaredMethod("loadPreferences");
        load.setAccessible(true);
        load.invoke(app);
    }

    static HomeFragment home(MainActivity activity) {
        // Searches the activity's fragments for the home tab; a missing tab fails the test.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError("no home tab");
    }

    @Test
    public void bluetoothPickedDeviceConnectsExchangesDataReconnectsAndDisconnects() throws Exception {
        // All four Bluetooth permissions are granted so that neither permission path blocks the
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("G20-BT");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // This test sets no connect type, so the preference default must already select Bluetooth.
        assertEquals(1, App.connectType); // prefConnectType's default
        // Reset so the wait below can only pass on a value parsed in this test.
        App.latitude = 0;

        // No device stored yet: the list of paired devices opens at start; pick the one.
        ActivityController<MainActivity> controller = Host.startMain();
        MainActivity activity = controller.get();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Each list entry shows the device name, a line break and its address.
        assertEquals("G20-BT\n00:11:22:33:44:55", shadowOf(list).getItems()[0].toString());
        shadowOf(list).clickOnItem(0);
        TextView label = activity.findViewById(R.id.tv_label);
        Button button = activity.findViewById(R.id.btn_connect);
        waitFor(() -> label.getText().toString().contains("G20-BT"));
        assertEquals(activity.getString(R.string.name_button_disconnect), button.getText().toString());
        assertEquals(2, App.connectMode);
        assertEquals("00:11:22:33:44:55", AppPrefs.getLastDeviceAddress());

        // The receiver's text reaches onEventDateInput; commands and bytes go out through the socket.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(null);
        // Bytes written here fill the socket's input stream, which is what the app reads.
        OutputStream fromDevice = shadowOf(socket).getInputStreamFeeder();
        fromDevice.write(GGA.getBytes());
        fromDevice.flush();
        // Passes once the sentence has been parsed to within 1e-5 degrees of 53.361337.
        waitFor(() -> Math.abs(App.latitude - 53.361337) < 1e-5);
        App.eventBus.post(new SendCommandEvent("AT+TEST=1\r\n"));
        App.eventBus.post(new BytesEvent(new byte[] {'B', 'Y', 'T', 'E', 'S'}));
        // Waits for the bytes posted last; the command posted before them is then checked in the
        // same text.
        String sent = readUntil(shadowOf(socket).getOutputStreamSink(), "BYTES");
        assertTrue(sent, sent.contains("AT+TEST=1\r\n"));
        assertTrue(sent, sent.contains("BYTES"));

        // The next start reconnects the stored address without the list.
        controller.pause().stop().destroy();
        // Gives the second start a fresh socket instead of the one used above.
        ShadowBluetoothDevice.reset();
        // Cleared so the null check below can only see a dialog opened by the second start.
        ShadowAlertDialog.reset();
        MainActivity second = Host.startMain().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        BluetoothSocket again = device.createRfcommSocketToServiceRecord(null); // the shadow's one socket
        // Passes once the reconnect made at start has connected the socket.
        waitFor(again::isConnected);
        TextView label2 = second.findViewById(R.id.tv_label);
        Button button2 = second.findViewById(R.id.btn_connect);
        waitFor(() -> label2.getText().toString().contains("G20-BT"));

        // Pressing the button drops the link: the home tab shows the connect text again.
        button2.performClick();
        // The button text changes back once the disconnect has gone through.
        waitFor(() -> button2.getText().toString().equals(second.getString(R.string.name_button_connect)));
        assertEquals(0, App.connectMode);
        assertEquals("Null", label2.getText().toString());

        // A device that refuses the connection ends in state 0 with the toast.
        // (the shadow socket, closed by the disconnect, throws this on connect)
        shadowOf(device.createRfcommSocketToServiceRecord(null)).setConnectException(new IOException("refused"));
        // With no link, pressing the button opens the paired-device list again.
        button2.performClick();
        ShadowLooper.idleMainLooper();
        // Picks the one device, whose socket now throws on connect.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> button2.getText().toString().equals(second.getString(R.string.name_button_connect)));
        assertEquals(0, App.connectMode);
    }

    @Test
    public void serialPortOpensOnItsPathReadsWritesClosesAndRefusesAMissingPath() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false); // a phone without Bluetooth
        // "2" in the stored preference becomes App.connectType 2 once loadPreferences has run.
        useConnectType("2");
        assertEquals(2, App.connectType);
        App.latitude = 0;
        MainActivity activity = Host.startMain().get();
        Button button = activity.findViewById(R.id.btn_connect);
        TextView label = activity.findViewById(R.id.tv_label);

        // Type 2 opens /dev/ttyMT0, which this machine lacks: the fail toast, still unconnected.
        button.performClick();
        ShadowLooper.idleMainLooper();
        // The failed open only shows the toast; the mode and button text below stay unconnected.
        assertEquals(activity.getString(R.string.msg_UART_CONNECT_FAIL), ShadowToast.getTextOfLatestToast());
        assertEquals(0, App.connectMode);
        assertEquals(activity.getString(R.string.name_button_connect), button.getText().toString());

        // The same flow on a device file that opens (a temp file stands for the port).
        File port = File.createTempFile("ttyMT", null);
        port.deleteOnExit();
        // connectSerial is private, so it is called by reflection with the temp file's path and
        // true; it returns true once the port opened.
        Method connectSerial = HomeFragment.class.getDeclaredMethod("connectSerial", String.class, boolean.class);
        connectSerial.setAccessible(true);
        assertEquals(true, connectSerial.invoke(home(activity), port.getPath(), true));
        // The idle lets the toast and the home tab update before they are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.msg_UART_CONNECT_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.name_button_disconnect), button.getText().toString());
        assertEquals("connected to " + port.getPath(), label.getText().toString());

        // Appending adds the sentence where the serial reader's next read looks, as bytes arriving
        // on a port would.
        try (FileOutputStream device = new FileOutputStream(port, true)) {
            device.write(GGA.getBytes());
        }
        waitFor(() -> Math.abs(App.latitude - 53.361337) < 1e-5);
        App.eventBus.post(new SendCommandEvent("AT+TEST=2\r\n"));
        App.eventBus.post(new BytesEvent("BYTES2".getBytes()));
        ShadowLooper.idleMainLooper();
        // The app's output stream appends to the same file, so it now holds the sentence and both
        // outgoing writes.
        String written = new String(Files.readAllBytes(port.toPath()));
        assertTrue(written, written.contains("AT+TEST=2\r\n"));
        assertTrue(written, written.contains("BYTES2"));

        // Pressing the button closes the port: nothing more goes out, the connect text is back.
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, App.connectMode);
        assertEquals(activity.getString(R.string.name_button_connect), button.getText().toString());
        // After close the manager has no output stream, so this command must leave the file
        // unchanged.
        App.eventBus.post(new SendCommandEvent("AT+AFTER\r\n"));
        ShadowLooper.idleMainLooper();
        assertFalse(new String(Files.readAllBytes(port.toPath())).contains("AT+AFTER"));
    }

    /** The USB cable: bulk-in reads take what the device sends, bulk-out writes are kept. */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowUsbCable extends ShadowUsbDeviceConnection {
        /**
         * Static, so the test can reach it without the shadow instance; the queue hands chunks
         * safely from the test thread to the session's reader thread.
         */
        static final LinkedBlockingQueue<byte[]> fromDevice = new LinkedBlockingQueue<>();
        /**
         * Synchronized, because the app's writes and the test's checks run on different threads.
         */
        static final List<String> toDevice = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // Each OUT transfer is recorded as one String and reported as fully written.
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                toDevice.add(new String(buffer, offset, length));
                return length;
            }
            try {
                // An IN transfer waits up to its timeout for a chunk; if none comes it returns -1
                // only after the full wait, which DeviceSession takes as an ordinary timeout, not
                // a vanished device.
                byte[] chunk = fromDevice.poll(timeout, TimeUnit.MILLISECONDS);
                if (chunk == null) return -1;
                // The chunk must fit in the buffer after offset; the sentence sent here is far
                // smaller than the 512-byte read buffer.
                System.arraycopy(chunk, 0, buffer, offset, chunk.length);
                return chunk.length;
            } catch (InterruptedException e) {
                return -1;
            }
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // The overload without an offset uses 0, so both share one path.
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }

    /** The system's USB service, noting permission requests. */
    @Implements(UsbManager.class)
    public static class ShadowUsbHost extends ShadowUsbManager {
        /**
         * Static, so the test reads them directly; answer is the PendingIntent the app passed,
         * checked for where the grant reply goes.
         */
        static final List<UsbDevice> asked = new ArrayList<>();
        static PendingIntent answer;

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            asked.add(device);
            answer = pi;
        }
    }

    /** A CH340 (1a86:7523) with one interface and its bulk in and out endpoints. */
    static UsbDevice ch340() {
        // Interface id 0 is found by DeviceSession for port 0, since non-CDC chips map port n to
        // interface n.
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 1, 2);
        usbInterface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        // The vendor and product ids are what SupportedDeviceFilter matches to choose the chip.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1a86, 0x7523, 0xff, 0, 0, "QinHeng", "CH340",
                "2.64", new UsbConfiguration[] {configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    @Test
    @Config(shadows = {ShadowUsbCable.class, ShadowUsbHost.class})
    public void usbDeviceAsksPermissionOpensOnAttachReadsWritesAndClosesOnDetach() throws Exception {
        // "4" selects the USB connection type.
        useConnectType("4");
        App.latitude = 0;
        // The shadow lists are static, so data left by earlier tests is cleared first.
        ShadowUsbCable.fromDevice.clear();
        ShadowUsbCable.toDevice.clear();
        ShadowUsbHost.asked.clear();
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = ch340();
        MainActivity activity = Host.startMain().get();
        Button button = activity.findViewById(R.id.btn_connect);
        TextView label = activity.findViewById(R.id.tv_label);

        // Without permission the connect button asks for it and opens nothing.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(device), ShadowUsbHost.asked);
        // The grant reply is an intent bound to the app's own package.
        assertEquals(app.getPackageName(), shadowOf(ShadowUsbHost.answer).getSavedIntent().getPackage()); // the answer stays in the app
        // The request alone opens nothing.
        assertFalse(UsbSerialManager.getInstance().isConnected(device));
        // (connectUsb marks the link all the same; a second press closes it)
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.name_button_connect), button.getText().toString());

        // Plugged in with permission, the device opens; the home tab shows it.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        // The attach broadcast carries the device as its extra; the idle lets the app's receiver
        // handle it.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertTrue(UsbSerialManager.getInstance().isConnected(device));
        assertEquals(activity.getString(R.string.msg_USB_CONNECT_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.name_button_disconnect), button.getText().toString());
        assertEquals("connected to USB", label.getText().toString());

        // What the device sends comes through the session's reader and App's flush task.
        ShadowUsbCable.fromDevice.add(GGA.getBytes());
        // The chunk goes from the queue through a bulk-in read, then on to the parser, within
        // about 5 s.
        waitFor(() -> Math.abs(App.latitude - 53.361337) < 1e-5);
        // Commands and bytes go out by bulk transfer.
        App.eventBus.post(new SendCommandEvent("AT+TEST=4\r\n"));
        App.eventBus.post(new BytesEvent("BYTES4".getBytes()));
        ShadowLooper.idleMainLooper();
        // Each bulk-out call is one list entry, so both texts are expected whole, which holds
        // while they stay under the 16384-byte chunk size.
        assertTrue(ShadowUsbCable.toDevice.toString(), ShadowUsbCable.toDevice.contains("AT+TEST=4\r\n"));
        assertTrue(ShadowUsbCable.toDevice.toString(), ShadowUsbCable.toDevice.contains("BYTES4"));

        // Unplugged: the session closes and the home tab shows the connect text.
        shadowOf(usbManager).removeUsbDevice(device);
        // The device is removed from the manager before the broadcast, as an unplug would leave
        // it.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        // The detach must close the session, reset the mode and show the detach toast.
        assertFalse(UsbSerialManager.getInstance().isConnected(device));
        assertEquals(0, App.connectMode);
        assertEquals(activity.getString(R.string.msg_USB_CONNECT_DETACH), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.name_button_connect), button.getText().toString());
    }

    @Test
    public void beforeAndroid12TheOlderBluetoothPermissionsAreEnoughForTheReconnectAtStart() throws Exception {
        BluetoothReceiver.prepare(); // the stored device, with Bluetooth on
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT); // Android 11 has no such permissions
        // SDK_INT is set to R (Android 11) for the start below only.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            Host.startMain();
            // Mode 2 means the reconnect at start went through with only the older permissions.
            waitFor(() -> App.connectMode == 2);
        } finally {
            // Restored to the level Robolectric runs at, so later code sees the real value.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
    }
}
