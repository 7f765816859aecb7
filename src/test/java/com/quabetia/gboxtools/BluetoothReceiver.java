/*
 * The far end of the app's Bluetooth link in tests. prepare makes the app's next start find
 * Bluetooth on, the permissions granted and this device stored as the last one, and the
 * constructor hooks both socket streams. Every write from the app lands in writes, guarded by that
 * list's own lock because the writes come from the app's threads. send pushes bytes into the
 * socket's input, and sendRead and await let a test block until the app has taken them in. nmea
 * builds sentences whose checksums match.
 */
package com.quabetia.gboxtools;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.prefs.AppPrefs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The receiver at the far end of the Bluetooth link, on Robolectric's BluetoothSocket: it is the last device
 * MainActivity reconnects to at start (connection type 1), it records every write the app makes through
 * BluetoothConnection (with the writing thread) and it sends text back to the app.
 */
public final class BluetoothReceiver {
    public static final String ADDRESS = "00:11:22:33:AA:BB";
    /** A position with a fix, the receiver's usual output. */
    public static final String GGA = nmea("GNGGA,080000.00,3110.0000000,N,12120.0000000,E,4,20,0.8,10.0,M,10.0,M,1.0,0001");

    /** One write call of the app: its bytes and the thread that made it. */
    public static final class Write {
        public final byte[] bytes;
        public final Thread thread;

        Write(byte[] bytes, Thread thread) {
            this.bytes = bytes;
            this.thread = thread;
        }
    }

    /**
     * Always used under synchronized (writes): app threads add to it while the test reads it.
     */
    public final List<Write> writes = new ArrayList<>();
    private final PipedOutputStream feeder;

    private BluetoothReceiver(BluetoothSocket socket) {
        // This stream is never connected to a pipe; both write overloads are overridden to only
        // record, so no write blocks. Copying the range keeps the record intact if the caller
        // reuses its buffer.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (writes) {
                    writes.add(new Write(Arrays.copyOfRange(b, off, off + len), Thread.currentThread()));
                }
            }

            @Override
            public void write(int b) {
                // A single byte goes through the array overload, so it is recorded the same way.
                write(new byte[]{(byte) b}, 0, 1);
            }
        });
        // Bytes written to this feeder appear on the socket's input stream, where the app reads
        // them.
        feeder = shadowOf(socket).getInputStreamFeeder();
    }

    /** Sets up the device for the next start of MainActivity; call before Host.startMain(). */
    public static BluetoothReceiver prepare() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        AppPrefs.setLastDeviceAddress(ADDRESS);
        ShadowBluetoothDevice.reset(); // a fresh socket for this connection
        // The socket made here after the reset is the one the app's reconnect will use.
        return new BluetoothReceiver(adapter.getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    }

    /** Text from the receiver to the app. */
    public void send(String text) throws IOException {
        // ISO-8859-1 turns each char below 256 into exactly one byte, so the app receives the text
        // byte for byte.
        feeder.write(text.getBytes(StandardCharsets.ISO_8859_1));
        feeder.flush();
    }

    /**
     * Sends the text and then a position, and waits until the app has read them (MainActivity keeps the position
     * as App.lastNmeaLine): everything sent so far has reached the subscribers.
     */
    public void sendRead(String text) throws IOException {
        // Cleared first, so a position left by an earlier read can't satisfy the wait at once.
        App.lastNmeaLine = "";
        send(text + GGA + "\r\n");
        await("the receiver's data read", 3000, () -> App.lastNmeaLine.equals(GGA));
    }

    /** An NMEA sentence with its checksum, as the receiver sends it. */
    public static String nmea(String body) {
        // Example: body "AB" gives 0x41 ^ 0x42 = 0x03, so "$AB*03"; '$' and '*' are not part of
        // the sum.
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return String.format("$%s*%02X", body, sum);
    }

    /** Everything the app has written so far. */
    public String received() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Copied under the list's lock, so a write arriving meanwhile is either wholly in or
        // wholly out.
        synchronized (writes) {
            for (Write w : writes) all.write(w.bytes, 0, w.bytes.length);
        }
        return new String(all.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    public List<Write> writesSnapshot() {
        synchronized (writes) {
            // A copy under the lock, so the caller can iterate while the app keeps writing.
            return new ArrayList<>(writes);
        }
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void await(String what, long timeoutMs, BooleanSupplier condition) {
        // The condition is tested before any sleep, so one that already holds returns after a
        // single idle.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Runs work posted to the main looper, so app state the condition reads can change
            // between checks.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything posted while the condition was becoming true.
        ShadowLooper.idleMainLooper();
    }
}
