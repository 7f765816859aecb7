/*
 * Runs one device file as a serial link. open first closes any earlier link, then opens the file
 * twice, one stream to read and one to write, and starts a "SerialRead" thread that turns every
 * chunk read into a DataInputEvent. write sends bytes through the output stream under the same
 * lock as open and close, so a write never runs while the streams are being swapped. close clears
 * the running flag, closes both streams and interrupts the reader, which ends on whichever comes
 * first.
 */
package com.quabetia.gboxtools.serial;

import android.util.Log;

import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.DataInputEvent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The built-in serial port of the device (connection types 2 and 3), used through its device
 * file. The port runs at the rate the system set for it; the config's rate is only logged. What
 * is read is posted as DataInputEvent on App.eventBus.
 */
public class SerialManager {
    private static final String TAG = "SerialManager";
    /**
     * Created lazily inside the synchronized getInstance, so two threads asking at once still
     * share one manager.
     */
    private static SerialManager instance;

    private FileInputStream input;
    private FileOutputStream output;
    private Thread readThread;
    /**
     * Volatile because close sets it on the caller's thread while the reader thread tests it on
     * every pass.
     */
    private volatile boolean running = false;

    public static synchronized SerialManager getInstance() {
        if (instance == null) {
            instance = new SerialManager();
        }
        return instance;
    }

    /**
     * Opens the device file for reading and writing and starts the reader. Returns this manager,
     * or null when the file can't be opened. An open port is closed first.
     */
    public synchronized SerialManager open(SerialConfig config) {
        // Closing first means a second open never leaves an older reader or stream running beside
        // the new one.
        close();
        try {
            input = new FileInputStream(config.path);
            output = new FileOutputStream(config.path, true);
        } catch (IOException e) {
            Log.d(TAG, "open " + config.path + " failed: " + e.getMessage());
            // Also releases the input stream when only the output stream failed to open; the
            // caller then gets null.
            close();
            return null;
        }
        Log.d(TAG, "opened " + config.path + " at " + config.baudRate);
        running = true;
        // The reader keeps its own reference, since close sets the input field to null while the
        // thread may still be reading.
        final FileInputStream in = input;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                while (running) {
                    try {
                        // Closing the stream from close makes a pending or next read throw
                        // IOException, which ends the loop below.
                        int n = in.read(buffer);
                        if (n < 0) {
                            // Nothing pending: a port set to return at once (VMIN 0) reads as
                            // the end of the file. Look again shortly.
                            Thread.sleep(20);
                            continue;
                        }
                        // Checking running again drops a chunk that arrives while close is under
                        // way. Each read becomes one String in the platform charset, so a line can
                        // arrive split across several events.
                        if (n > 0 && running) {
                            App.eventBus.post(new DataInputEvent(new String(buffer, 0, n)));
                        }
                    } catch (IOException | InterruptedException e) {
                        // Both the IOException from the closed stream and an interrupt during the
                        // 20 ms sleep end the thread.
                        break;
                    }
                }
                Log.d(TAG, "reader stopped");
            }
        }, "SerialRead");
        readThread.start();
        return this;
    }

    /** Writes the bytes to the port; nothing happens when no port is open. */
    public synchronized void write(byte[] data) {
        // Output is null before the first open, after close and after a failed open.
        if (output == null) return;
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            // A failed write is only logged; the caller gets no error back.
            Log.d(TAG, "write failed: " + e.getMessage());
        }
    }

    /** Stops the reader and closes the device file. */
    public synchronized void close() {
        // Cleared first, so the reader, woken by the closes below, leaves its loop instead of
        // reading again.
        running = false;
        try {
            if (input != null) input.close();
        } catch (IOException e) {
        }
        try {
            if (output != null) output.close();
        } catch (IOException e) {
        }
        input = null;
        output = null;
        if (readThread != null) {
            // The interrupt cuts short the 20 ms back-off sleep; a reader blocked in read ends
            // through the closed stream instead.
            readThread.interrupt();
            readThread = null;
        }
    }
}
