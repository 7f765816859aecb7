/*
 * Runs an NTRIP client inside a foreground service. It connects to a caster over TCP, sends an
 * HTTP/1.0 GET for a mountpoint with optional Basic credentials, and posts the correction bytes
 * that come back as BytesEvent on App.eventBus. A CommandEvent starts or stops the client. A Timer
 * task ticks every 400 ms: it restarts the client thread while enabled and none is running, and
 * every tenth tick it sends the latest NMEA line upstream once connected. The socket, streams,
 * ntripThread and ntripState are shared by the timer, client and main threads. disconnect and the
 * client's cleanup lock the service and use ntripThread to tell whether a client is still current.
 * Notification updates work only after onStartCommand has created the manager and builder.
 */
package com.quabetia.gboxtools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.BytesEvent;
import com.quabetia.gboxtools.event.CommandEvent;
import com.quabetia.gboxtools.event.UiUpdateEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GPSService extends Service {


    /**
     * Handed out by onBind so that clients in the same process can reach this service instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public GPSService getService() {
            return GPSService.this;
        }
    }

    /**
     * Holds the text shown last, so that a repeated identical update does not rebuild and re-post
     * the notification.
     */
    private String lastNotificationText = "";
    private PowerManager.WakeLock wakeLock;


    /**
     * Counts timer ticks; at a 400 ms period every tenth tick is 4 s apart.
     */
    static int tickCount;
    /**
     * Opened and read by the client thread, written by sendData on the timer thread, and closed by
     * disconnect from whichever thread calls it.
     */
    Socket socket;
    InputStream inputStream = null;
    OutputStream outputStream = null;

    /**
     * 0 while the caster's response header is awaited, 99 once "ICY 200 OK" arrives; handleData
     * branches on it and the timer sends GGA only at 99.
     */
    private int ntripState = 0;
    /**
     * Collects header text across reads until it can be classified; run() clears it for each new
     * connection.
     */
    private String responseBuffer = "";
    /**
     * The currently owning client thread, or null when none; disconnect nulls it, which both tells
     * a finishing client it was replaced and lets the timer start a fresh one.
     */
    Thread ntripThread;
    Timer timer = new Timer();
    /**
     * Set from CommandEvent; while true the timer relaunches a client whenever ntripThread is
     * null.
     */
    private boolean enabled = false;


    // Ntrip parameters
    private String host; // server address
    private int port; // port
    private String mountPoint; // mountpoint to fixedbase
    private String username; // username
    private String password; // password

    /**
     * Receiver data count by bytes
     */
    private int bytesReceived = 0;

    /**
     * Both stay null until onStartCommand runs, which is why the UI event handler checks the
     * builder first.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private final IBinder binder = new LocalBinder();


    /**
     * Runs on the Timer's own thread, not the main thread, so it races with the event handlers on
     * the shared connection fields.
     */
    TimerTask periodicTask = new TimerTask() {
        @Override
        public void run() {
            if (++tickCount % 10 == 0) {
                Log.e("GPSService", "timerCounter: " + tickCount);
            }

            if (enabled) {
                // ntripThread becomes null after any disconnect, including the client's own
                // cleanup, so a dropped connection is retried here on the next tick.
                if (null == ntripThread) {
                    String host = GPSService.this.host;
                    int port = GPSService.this.port;
                    String mountPoint = GPSService.this.mountPoint;
                    String username = GPSService.this.username;
                    String password = GPSService.this.password;

                    ntripThread = new Thread(new NtripClient(host, port, mountPoint, username, password));
                    ntripThread.start();
                }
            }
            // Needs state 99 and a non-empty NMEA line; before the caster accepts the request
            // nothing is written.
            if ((tickCount % 10 == 0) && (99 == ntripState) && (App.lastNmeaLine.length() > 0)) {
                //每4秒钟向服务器发送一次GPGGA
                sendData(App.lastNmeaLine + "\r\n");
                Log.d("GPSService", "MostRecentGGA: " + App.lastNmeaLine);
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        Log.e("GPSService", "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // onCreate harmless.
        if (!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
            Log.d("GPSService", "-----App.BUS.register");
        }

        PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GPSLogger:wakelock");
        timer.schedule(periodicTask, 2000, 400);//任务,延时ms,间隔time ms
        Log.e("GPSService", "onCreate");

    }


    /**
     * Formats with a divisor of 1000, so 15360 bytes becomes "15.36kB"; the type 13 event is
     * picked up by onEventUpdateUiNotice to refresh the notification.
     */
    private void reportBytes(int bytes) {
        String BytesStr = String.format("%.2fkB", bytes / (double) 1000);
        App.eventBus.post(new UiUpdateEvent(13, App.connectMode, BytesStr));
    }

    /**
     * Posts type 12 with the state code as the second value: 0 connecting, 1 caster accepted, 2
     * receiving, 3 stopped on request.
     */
    private void reportState(int type) {
        String BytesStr = String.format("%.2fkB", bytesReceived / (double) 1000);
        App.eventBus.post(new UiUpdateEvent(12, type, BytesStr));
    }

    /**
     * The base text depends on App.connectMode; the "-Ntrip:" byte suffix is added only in mode 2
     * and only when type is 1 or 2, so the initial call with type 0 never carries it.
     */
    private String buildNotificationText(int type, String bytesStr) {
        String text = "";
        switch (App.connectMode) {
            case 0:
                text = getString(R.string.notice_cnn_unconn);
                break;
            case 1:
                text = getString(R.string.notice_cnn_conning);
                break;
            case 2:
                text = getString(R.string.notice_cnn_succeed);
                if (1 == type) {
                    text += "-Ntrip:" + bytesStr;
                }
                if (2 == type) {
                    text += "-Ntrip:" + bytesStr;
                }
                break;
            default:
                text = "This is the notification content";
        }
        return text;
    }



    /**
     * Keeps the builder in a field so that later updates can change the text and re-post under the
     * same id 1 used by startForeground.
     */
    private Notification buildNotification() {
        notificationBuilder = new NotificationCompat.Builder(this, "GboxToolsServiceChannel");
        notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher1)          // 通知图标
                .setColor(getResources().getColor(R.color.colorPrimaryLight))    // 通知背景色
                .setContentTitle(getString(R.string.app_name))    // 标题
                .setOngoing(false)
                .setVisibility(Notification.VISIBILITY_SECRET) // 通知在锁屏界面的可见性
                .setCategory(NotificationCompat.CATEGORY_SERVICE)       // 通知分类
                .setOnlyAlertOnce(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentText(buildNotificationText(0, ""));       // 正文内容


        // Define the Intent for getting results
        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The tap intent reopens MainActivity as a launcher entry and brings an existing instance
        // to the front instead of stacking a new one.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        getApplicationContext(),
                        1,
                        resultIntent,
                        PendingIntent.FLAG_IMMUTABLE
                );
        notificationBuilder.setContentIntent(resultPendingIntent);
        return notificationBuilder.build();
    }

    /**
     * Carries its own copy of the connection parameters, so settings changed later do not affect a
     * client that is already running.
     */
    public class NtripClient implements Runnable {

        String host = "";
        int port = 2102;
        String mountPoint = "";
        String username = "";
        String password = "";

        public NtripClient(String host, int port, String mountPoint, String username, String password) {
            this.host = host;
            this.port = port;
            this.mountPoint = mountPoint;
            this.username = username;
            this.password = password;
            Log.i("ntripClient", this.host + "/" + this.port + "/" + this.mountPoint + "/" + this.username + "/" + "***" + "\r\n");
        }

        /**
         * Uses the platform default charset; without NO_WRAP, Base64.encodeToString ends its
         * output with a line terminator, which the CRLF flag makes "\r\n".
         */
        private String base64Encode(String s) {
            byte[] inputBytes = s.getBytes();
            String outputStr = Base64.encodeToString(inputBytes, Base64.CRLF);
            return outputStr;
        }

        @Override
        public void run() {

            try {
                Log.d("GPSService", "Creating socket");
                // Resets the handshake state before connecting so that handleData parses this
                // connection's header from scratch.
                ntripState = 0;
                responseBuffer = "";
                reportState(ntripState);

                SocketAddress socketAddress = new InetSocketAddress(host, port);
                socket = new Socket();
                // If the caster does not accept within 10 s, a SocketTimeoutException leads to the
                // timeout branch below.
                socket.connect(socketAddress, 10 * 1000); // 10 seconds timeout

                // Confirm connection
                if (socket.isConnected()) {
                    // A read that waits 20 s with no data throws SocketTimeoutException, which
                    // ends the loop through that same branch.
                    socket.setSoTimeout(20 * 1000); // set the timeout for receiving data to 20 seconds.

                    // Getting the input and output stream
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();

                    Log.d("GPSService", "This is a NTRIP connection");

                    // Construct the get query
                    String getRequest = "GET /" + mountPoint + " HTTP/1.0\r\n";
                    // Each header ends in "\r\n"; the Authorization line needs none added because
                    // the encoder's trailing "\r\n" ends it, and the final "\r\n\r\n" supplies the
                    // blank line that closes the header.
                    getRequest += "User-Agent: NTRIP GNSSInternetRadio/2\r\n";
                    getRequest += "Accept: */*\r\n";
                    getRequest += "Connection: close\r\n";

                    // If username is not empty, construct and append username and password to query.
                    if (username.length() > 0) {
                        // Construct the raw authentication string
                        String rawAuthenticationString = username + ":" + password;

                        // Encode
                        String encodedAuthenticationString = base64Encode(rawAuthenticationString);

                        // Add to request
                        getRequest += "Authorization: Basic " + encodedAuthenticationString;
                    }

                    // Construct the query
                    getRequest += "\r\n\r\n";

                    // Send the request to the server.
                    outputStream.write(getRequest.getBytes());

                    // Show what request was sent to the server, without the credentials.
                    Log.d("GPSService", getRequest.replaceAll("Authorization: Basic [^\\r\\n]*", "Authorization: Basic ***"));

                    // Each read is copied into an array of exactly bytesRead length, because the
                    // buffer is reused by the next read while BytesEvent keeps the array it was
                    // given.
                    byte[] buffer = new byte[4096]; // adjust buffer size according to your needs
                    int bytesRead;

                    // Keep reading bytes and send them to the UI. Will break when no data or error.
                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        byte[] actualData = new byte[bytesRead];
                        System.arraycopy(buffer, 0, actualData, 0, bytesRead);
                        handleData(actualData);
                        Log.e("GPSService", "Get RTCM data length: " + bytesRead + "/" + bytesReceived);
                    }
                }

            } catch (SocketTimeoutException e) {
                Log.d("GPSService", "Network connection timed out.");

                // disconnect nulls ntripThread first, so the finally block below skips its
                // cleanup, and the timer reconnects on a later tick if still enabled.
                disconnect(false);

            } catch (Exception e) {
                // Other failures, such as a read failing after disconnect closed the socket, are
                // only printed; cleanup is left to the finally block.
                e.printStackTrace();
            } finally {
                // Once disconnect has let this client go, the shared socket, streams and state may
                // already be a newer client's, so they are left alone.
                synchronized (GPSService.this) {
                    // Only a client that is still current may close the shared socket and streams;
                    // a replaced one would otherwise close its successor's connection.
                    if (ntripThread == Thread.currentThread()) {
                        try {
                            ntripState = 0;

                            // Stop input stream to close
                            inputStream.close();

                            // Stop output stream to close
                            outputStream.close();

                            // Close the socket connection
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ntripState = 0;
                        // Clears ntripThread so that the timer's next tick starts a new client
                        // while enabled.
                        disconnect(false);
                    }
                }
                Log.d("GPSService", "MSG_NETWORK_FINISHED，Network connection dropped.");
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any live connection, then cancels the timer so that no tick relaunches a client
        // after the service is gone.
        disconnect(false);

        if (timer != null)
            timer.cancel();
        if (App.eventBus.isRegistered(this)) {
            App.eventBus.unregister(this);
            Log.d("GPSService", "-----App.BUS.unregister");
        }

        Log.e("GPSService", "onDestroy");
    }


    /**
     * Locks the same monitor as the client's finally block. Closing the socket makes the client's
     * blocked read fail, which ends run(). ntripThread is nulled before the interrupt so the
     * exiting client sees it was replaced. With no client running, only the optional state report
     * happens.
     */
    private synchronized void disconnect(boolean actively) {
        if (null != ntripThread) {
            try {
                // Stop input stream to close
                inputStream.close();
                // Stop output stream to close
                outputStream.close();
                // Close the socket connection
                socket.close();
            } catch (Exception e) {

            }

            Thread closeThread = ntripThread;
            ntripThread = null;
            closeThread.interrupt();
        }
        if (actively) {
            reportState(3);//主动正常断开
        }
    }

    /**
     * In state 0 it treats input as caster header text; in any other state it counts the bytes and
     * forwards them as corrections.
     */
    private void handleData(byte[] bytes) {
        if (0 == ntripState) {
            // Collect and append the incoming data. When caster emits response header it will end with \r\n\r\n.
            String data_s = new String(bytes, StandardCharsets.ISO_8859_1);
            responseBuffer += data_s;


            // If caster emits 200 ok, NTRIP functionality is enabled.
            if (responseBuffer.startsWith("ICY 200 OK")) {
                //连接成功后先发送一次GPGGA
                if (App.lastNmeaLine.length() > 0) {
                    sendData(App.lastNmeaLine + "\r\n");
                    Log.d("GPSService", "MostRecentGGA: " + App.lastNmeaLine);
                }

                // State becomes 99 before the recursive call so that leftover bytes go to the
                // forwarding branch instead of being parsed again as header.
                ntripState = 99;
                reportState(1);
                Log.d("GPSService", "NTRIP: Connected to caster");
                // Correction bytes that came in the same read as the header are forwarded too.
                int headerEnd = responseBuffer.indexOf("\r\n\r\n");
                // headerEnd is the index just past "\r\n\r\n", or else just past the first "\r\n";
                // with neither present it becomes -1+2=1 and is rejected below. Example: one
                // 20-byte read "ICY 200 OK\r\n\r\n" plus 6 data bytes gives headerEnd 14 and
                // dataStart 20-(20-14)=14, so bytes 14 to 19 are forwarded.
                headerEnd = headerEnd < 0 ? responseBuffer.indexOf("\r\n") + 2 : headerEnd + 4;
                int dataStart = bytes.length - (responseBuffer.length() - headerEnd);
                if (headerEnd > 1 && dataStart < bytes.length) {
                    handleData(Arrays.copyOfRange(bytes, dataStart, bytes.length));
                }
            } else if (responseBuffer.indexOf("401 Unauthorized") > 1) {
                Log.d("GPSService", "NTRIP: Bad username or password.");
                disconnect(false);
            } else if (responseBuffer.length() > 1024) {
                Log.d("GPSService", "NTRIP: Unrecognized server response:");
                Log.d("GPSService", responseBuffer);
                disconnect(false);
            }
            // Header bytes return here, so they are never counted in bytesReceived or posted as
            // corrections.
            return;
        }
        // Once connected, forward the received correction data.
        bytesReceived += bytes.length;
        // bytesReceived is not reset by a new connection, so the reported total spans every client
        // since the service was created.
        App.eventBus.post(new BytesEvent(bytes));
        reportState(2);//接收中
        reportBytes(bytesReceived);

    }

    /**
     * Transmission Control Protocol: Send to server
     */
    public void sendData(String str) {
        // Called from both the timer thread and the client thread; it writes with the default
        // charset, and a failed write is only logged and never closes the connection.
        try {
            if (socket != null && socket.isConnected() && !socket.isClosed()) {
                outputStream.write(str.getBytes());
            }
        } catch (Exception ex) {
            Log.i("GPSService", "SendDataToNetwork: Message send failed. Caught an exception");
        }
    }

    /**
     * Runs on the main thread. Enabling stores the new parameters and replaces any running client;
     * disabling closes the connection and reports state 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRevCmd(CommandEvent data) {
        Log.d("GPSService", "rev CmdNtripEventArgs event:" + data.enabled);
        if (data.enabled) {
            enabled = data.enabled;
            host = data.host;
            port = data.port;
            mountPoint = data.mountPoint;
            username = data.username;
            password = data.password;
            // The old client is released before the new thread is stored, so the old client's
            // cleanup finds itself replaced and leaves the new connection alone.
            disconnect(false);
            ntripThread = new Thread(new NtripClient(host, port, mountPoint, username, password));
            ntripThread.start();
        } else {
            disconnect(true);
            enabled = false;
        }
    }

    /**
     * Types 13 and 14 both rebuild the text with the byte string appended, given connectMode 2; an
     * unchanged text is skipped to avoid needless re-posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUiNotice(UiUpdateEvent data) {
        if (13 == data.type) {
            if (notificationBuilder != null) {
                String notifi = buildNotificationText(2, data.text);
                if (!lastNotificationText.equals(notifi)) {
                    notificationBuilder.setContentText(notifi);
                    notificationManager.notify(1, notificationBuilder.build());
                    lastNotificationText = notifi;
                }
            }
        }
        if (14 == data.type) {
            if (notificationBuilder != null) {
                String notifi = buildNotificationText(1, data.text);
                if (!lastNotificationText.equals(notifi)) {
                    notificationBuilder.setContentText(notifi);
                    notificationManager.notify(1, notificationBuilder.build());
                    lastNotificationText = notifi;
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creates the manager and builder on every start and posts under id 1, the same id the
        // update handler reuses; START_STICKY asks the system to recreate the service after it is
        // killed.
        startForeground(1, buildNotification());
        Log.e("GPSService", "onStartCommand");
        return START_STICKY;
    }

}
