/*
 * Fetches a caster's mount point list once, in the background, into a list the caller supplies.
 * run connects, writes the header, and reads lines until the stream ends or the ENDSOURCETABLE
 * marker appears, keeping the second field of each STR line. The socket is always closed in
 * finally. close from another thread sets closed first, so the read error it causes sends no
 * message.
 */
package com.quabetia.gboxtools.ntrip;

import android.os.Handler;
import android.util.Log;

import com.quabetia.gboxtools.bean.PageInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Reads the source table of an NTRIP caster: connects to the PageInfo's host (its title) and port
 * (its index), sends the request header, and fills the list with the mount points of the table's
 * STR lines. Then tells the handler 1 (list filled), 0 (no mount point) or 2 (request failed).
 */
public class NtripSourceListThread extends Thread {
    private static final String TAG = "NtripSourceList";
    /**
     * Used for the connect and for each blocking read, so a silent caster ends with result 2 after
     * ten seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    private final PageInfo source;
    private final String requestHeader;
    /**
     * Filled on this thread without locking, so the caller should read it only after the handler
     * message.
     */
    private final List<String> sourceList;
    private final Handler handler;
    private volatile Socket socket;
    private volatile boolean closed = false;

    public NtripSourceListThread(PageInfo source, String requestHeader, List<String> sourceList, Handler handler) {
        this.source = source;
        this.requestHeader = requestHeader;
        this.sourceList = sourceList;
        this.handler = handler;
    }

    @Override
    public void run() {
        int result;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(source.getTitle(), source.getIndex()), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write(requestHeader.getBytes());
            out.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Cleared only after the connect and write succeed, so a failed connection leaves the
            // previous list in place.
            sourceList.clear();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("ENDSOURCETABLE")) break;
                if (line.startsWith("STR;")) {
                    String[] fields = line.split(";");
                    // For example, "STR;MOUNT1;x" gives fields[1] = "MOUNT1". A bare "STR;" splits
                    // into one field and is skipped.
                    if (fields.length > 1 && !fields[1].isEmpty()) {
                        sourceList.add(fields[1]);
                    }
                }
            }
            result = sourceList.isEmpty() ? 0 : 1;
        } catch (IOException | IllegalArgumentException e) {
            Log.d(TAG, "source table failed: " + e.getMessage());
            result = 2;
        } finally {
            closeSocket();
        }
        // A thread closed from outside (a new request replaced it) reports nothing.
        if (!closed) {
            handler.sendEmptyMessage(result);
        }
    }

    /** Closes the connection; a read in progress ends and the handler is not told. */
    public void close() {
        closed = true;
        closeSocket();
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }
}
