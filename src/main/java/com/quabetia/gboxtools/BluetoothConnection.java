/*
 * Keeps at most one ConnectionThread. connect, disconnect and close replace or stop it under the
 * object's lock, while write only reads the field under the lock. The thread owns the socket: it
 * connects, saves the address, reports state 2, then reads until it is cancelled or the stream
 * fails. cancel raises a flag before closing the socket. The exception that follows is then taken
 * as a deliberate stop and reports nothing, while a real failure clears the field through lost.
 */
package com.quabetia.gboxtools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.DataInputEvent;
import com.quabetia.gboxtools.prefs.AppPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth SPP (RFCOMM) client to the receiver (connection type 1). Connects and reads on its own
 * thread; what is read is posted as DataInputEvent on App.eventBus. The state goes to the handler
 * as message 1 with arg1 0 (none), 1 (connecting) or 2 (connected, the device name as obj), and
 * failures as message 5 with the text under "toast" in its Bundle. The address of a device
 * connected is stored for the reconnect at start (AppPrefs.getLastDeviceAddress).
 */
public class BluetoothConnection {
    private static final String TAG = "BluetoothConnection";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public BluetoothAdapter adapter;
    /**
     * Written by the connection thread before connecting and sent with state 2. It falls back to
     * the address when the device has no name.
     */
    public String deviceName = "";

    private final Handler handler;
    private ConnectionThread connectionThread;

    public BluetoothConnection(Handler handler) {
        this.handler = handler;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Drops any connection and connects to the device with this address. */
    public synchronized void connect(String address) {
        // The old thread is cancelled first, so its failure path sees cancelled and does not send
        // state 0 after the new state 1.
        stopThread();
        connectionThread = new ConnectionThread(address);
        // State 1 is queued before the thread starts, so it reaches the handler ahead of any 0 or
        // 2 the thread sends.
        sendState(1);
        connectionThread.start();
    }

    /** Writes the bytes to the connected device; nothing happens when not connected. */
    public void write(byte[] data) {
        ConnectionThread t;
        // Only the field read is locked; the write itself runs outside, so a slow write never
        // holds up connect or disconnect.
        synchronized (this) {
            t = connectionThread;
        }
        if (t != null) {
            t.write(data);
        }
    }

    /** Ends the connection and reports state 0. */
    public synchronized void disconnect() {
        stopThread();
        sendState(0);
    }

    /** Ends the connection without reporting (the owner is going away). */
    public synchronized void close() {
        stopThread();
    }

    private void stopThread() {
        if (connectionThread != null) {
            connectionThread.cancel();
            connectionThread = null;
        }
    }

    private void sendState(int state) {
        handler.obtainMessage(1, state, -1, 2 == state ? deviceName : null).sendToTarget();
    }

    private void sendToast(String text) {
        Message msg = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private class ConnectionThread extends Thread {
        private final String address;
        private volatile BluetoothSocket socket;
        private volatile OutputStream output;
        private volatile boolean cancelled = false;

        ConnectionThread(String address) {
            super("BluetoothConnection");
            this.address = address;
        }

        @Override
        public void run() {
            InputStream input;
            try {
                BluetoothDevice device = adapter.getRemoteDevice(address);
                String name = device.getName();
                deviceName = name != null ? name : address;
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // An active device scan slows an RFCOMM connect, so discovery is stopped first.
                adapter.cancelDiscovery();
                socket.connect();
                input = socket.getInputStream();
                output = socket.getOutputStream();
            } catch (IOException e) {
                Log.d(TAG, "connect failed: " + e.getMessage());
                closeSocket();
                if (!cancelled) {
                    sendToast("Unable to connect device");
                    lost();
                }
                return;
            }
            // Catches a cancel that came while connect was finishing, before the address is saved
            // or state 2 is sent.
            if (cancelled) {
                closeSocket();
                return;
            }
            AppPrefs.setLastDeviceAddress(address);
            sendState(2);

            byte[] buffer = new byte[1024];
            while (!cancelled) {
                try {
                    int n = input.read(buffer);
                    // A negative count means end of stream. It becomes an IOException so it takes
                    // the same lost-connection path as a read error.
                    if (n < 0) throw new IOException("end of stream");
                    if (n > 0) {
                        // Each read becomes one event holding only the n bytes read, so one line
                        // from the device can arrive split over several events.
                        App.eventBus.post(new DataInputEvent(new String(buffer, 0, n)));
                    }
                } catch (IOException e) {
                    Log.d(TAG, "read failed: " + e.getMessage());
                    closeSocket();
                    if (!cancelled) {
                        sendToast("Device connection was lost");
                        lost();
                    }
                    return;
                }
            }
        }

        void write(byte[] data) {
            OutputStream out = output;
            // output is null before the connect finishes and after closeSocket, so early or late
            // writes are dropped without error.
            if (out == null) return;
            try {
                out.write(data);
            } catch (IOException e) {
                Log.d(TAG, "write failed: " + e.getMessage());
            }
        }

        void cancel() {
            // The flag is set before closing so the exception handler in run sees it.
            cancelled = true;
            closeSocket();
        }

        private void closeSocket() {
            // Clearing output first stops write from using a stream that is being closed.
            output = null;
            BluetoothSocket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }

        /** The connection ended by itself: forget this thread and report state 0. */
        private void lost() {
            synchronized (BluetoothConnection.this) {
                // The identity check stops a stale thread from clearing a newer one started by
                // connect.
                if (connectionThread == this) {
                    connectionThread = null;
                }
            }
            sendState(0);
        }
    }
}
