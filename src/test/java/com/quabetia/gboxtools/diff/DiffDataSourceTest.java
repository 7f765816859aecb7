/*
 * Drives the differential data source screen end to end under Robolectric. A scripted receiver on
 * Bluetooth answers AT commands, and an in-process Caster plays the NTRIP server that the phone's
 * own client logs into. Each test calls open() to connect the receiver and reach the screen from
 * the home tab, then steers it with fill, select and click. It then checks what reaches the
 * receiver, the caster, the toasts and the notification. close() ends any NTRIP client still on
 * the event bus, closes the caster's listening socket and tears down the activities and service
 * that a test started.
 */
package com.quabetia.gboxtools.diff;

import static com.quabetia.gboxtools.BluetoothReceiver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.Host;
import com.quabetia.gboxtools.MainActivity;
import com.quabetia.gboxtools.BluetoothReceiver;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.CommandEvent;
import com.quabetia.gboxtools.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/** The differential data source screen, the phone's NTRIP client and the mount point lists. */
@RunWith(RobolectricTestRunner.class)
public class DiffDataSourceTest {

    static {
        // The spinner tells its listener of a change only, as on a device (Robolectric's default calls it on
        // every setSelection, and the screen's listener sets the selection itself).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Set by open(); stop() ends it and sets it to null, which tells close() there is nothing left
     * to tear down.
     */
    private ActivityController<MainActivity> main;
    /**
     * The screen under test; null once destroyed, so stop() skips it.
     */
    private ActivityController<ActDiffDataSource> screen;
    private BluetoothReceiver receiver;
    /**
     * Null in tests that need no caster; close() closes only its listening socket, not sessions
     * already open.
     */
    private Caster caster;

    @Before
    public void freshProcess() {
        // These static fields are reset so each test starts unconnected; open() waits for
        // connectMode to reach 2, which must come from this test's connection.
        App.connectMode = 0;
        App.check_send_ntrip_flag = 0;
    }

    @After
    public void close() throws IOException {
        // Every GPSService still on the bus stops its client, also one that an earlier test left running.
        App.eventBus.post(new CommandEvent(false));
        if (caster != null) caster.close();
        if (main != null) stop();
    }

    @Test
    public void setSendsTheRoverSourceToTheReceiver() throws Exception {
        open();
        fill("127.0.0.1", "2101", "MP1", "user", "pass");
        // The spinner is still at its first entry, so the command carries type 0, followed by
        // host, port, mount point, user and password in that order.
        click(R.id.btnSet);
        assertTrue(receiver.received().contains("AT+ROVER_PARM=SET,0,127.0.0.1,2101,MP1,user,pass\r\n"));
        // The receiver echoes the command and then answers OK; the success toast follows, and the
        // fields are kept in App.
        receiver.send("AT+ROVER_PARM=SET,0,127.0.0.1,2101,MP1,user,pass\r\nOK\r\n");
        await("OK toast", 3000, () -> "Set successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("127.0.0.1", App.roverHost);
        assertEquals("MP1", App.roverMount);
        assertEquals("pass", App.roverPassword);
        receiver.sendRead(""); // the receiver's data goes on, so the next reply is read on its own

        fill("", "", "", "", "");
        select(1); // the kept rover fields fill the page again
        assertEquals("2101", text(R.id.etPort));
        click(R.id.btnSet);
        assertTrue(receiver.received().contains("AT+ROVER_PARM=SET,1,127.0.0.1,2101,MP1,user,pass\r\n"));
        // An ERROR answer gives the failure toast instead.
        receiver.send("AT+ROVER_PARM=SET,1,127.0.0.1,2101,MP1,user,pass\r\nERROR\r\n");
        await("ERROR toast", 3000, () -> "Setting failed".equals(ShadowToast.getTextOfLatestToast()));

        select(2); // off: no field is needed
        fill("", "", "", "", "");
        click(R.id.btnSet);
        // With the source off, the command still carries all five commas, each field empty.
        assertTrue(receiver.received().contains("AT+ROVER_PARM=SET,2,,,,,\r\n"));
    }

    @Test
    public void leavingTheScreenEndsItsMountPointRequest() throws Exception {
        caster = new Caster("SOURCETABLE 200 OK\r\n\r\n", null); // the list never ends
        open();
        fill("127.0.0.1", String.valueOf(caster.port()), "", "user", "pass");
        click(R.id.img_fresh);
        // A session is added only once the full request has arrived, so this waits for the request
        // itself.
        await("request at the caster", 5000, () -> !caster.sessions.isEmpty());
        // Destroying the screen must close the client's socket; the caster marks the session
        // closed when its read ends.
        screen.pause().stop().destroy();
        screen = null;
        await("request ended", 3000, () -> caster.sessions.get(0).closed);
    }

    @Test
    public void setRefusesEmptyFields() throws Exception {
        open();
        // Each row is host, port, mount point, user, password and the toast expected. A blank-only
        // address counts as empty, and with every field empty the address is the one reported.
        String[][] steps = {
                {"", "", "", "", "", "Enter the address"},
                {" ", "2101", "MP1", "user", "pass", "Enter the address"},
                {"127.0.0.1", "", "MP1", "user", "pass", "Enter the port"},
                {"127.0.0.1", "2101", "MP1", "", "pass", "Enter the user name"},
                {"127.0.0.1", "2101", "MP1", "user", "", "Enter the password"},
                {"127.0.0.1", "2101", "", "user", "pass", "Choose a mount point"}};
        for (String[] s : steps) {
            fill(s[0], s[1], s[2], s[3], s[4]);
            click(R.id.btnSet);
            assertEquals(s[5], ShadowToast.getTextOfLatestToast());
        }
        // No refused Set may let a ROVER_PARM command reach the receiver.
        assertFalse(receiver.received().contains("AT+ROVER_PARM=SET"));
    }

    @Test
    public void ntripThroughThePhoneRelaysCorrectionsAndLogsInAgainAtTheNextConnection() throws Exception {
        byte[] rtcm = new byte[50];
        // A fixed pattern of 50 bytes, so the relayed write can be matched byte for byte; 50 bytes
        // show as 0.05kB below.
        for (int i = 0; i < rtcm.length; i++) rtcm[i] = (byte) (0xD3 + 7 * i);
        caster = new Caster("ICY 200 OK\r\n\r\n", rtcm);
        open();
        // The service that MainActivity asked to start is driven by hand with that recorded
        // intent, so its NTRIP client runs in this test.
        Host.service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
        receiver.sendRead("AT+DEVINFO=GET,1,G20,V1.0,2\r\nOK\r\n"); // the model, and the position that goes to the caster

        // Entry 3 is the phone's own NTRIP client, which turns Set into a connect and disconnect
        // toggle.
        select(3);
        assertEquals("Connect NTRIP", text(R.id.btnSet));
        fill("127.0.0.1", String.valueOf(caster.port()), "MP1", "user", "pass");
        ((CheckBox) screen.get().findViewById(R.id.cb_autologin)).setChecked(true);
        click(R.id.btnSet);
        assertEquals("Disconnect NTRIP", text(R.id.btnSet));

        // The caster sends corrections only after a GGA line, so their arrival at the receiver
        // also proves the position went up; 50 bytes count as 0.05kB.
        await("corrections at the receiver, state and count shown", 10000, () -> wrote(rtcm)
                && "Receiver connected-Ntrip:0.05kB".equals(notificationText())
                && "Logged in, receiving corrections".equals(text(R.id.etNtripSta_phone))
                && "0.05kB".equals(text(R.id.etNtripSize_phone)));
        // served() picks the session that got a GGA, passing over any client that an earlier test
        // left connected.
        Caster.Session session = caster.served();
        assertTrue(session.request.startsWith("GET /MP1 HTTP/1.0\r\n"));
        assertTrue(session.request.contains("Authorization: Basic "
                + Base64.getEncoder().encodeToString("user:pass".getBytes()) + "\r\n"));
        assertEquals(BluetoothReceiver.GGA, session.gga);

        // A second click disconnects and resets both the page and the home tab's row; the caster
        // then sees the socket end.
        click(R.id.btnSet);
        assertEquals("NTRIP disconnected", ShadowToast.getTextOfLatestToast());
        assertEquals("Connect NTRIP", text(R.id.btnSet));
        assertEquals("Not connected", text(R.id.etNtripSta_phone));
        assertEquals("home row", "Not logged in", ((TextView) main.get().findViewById(R.id.tvDiffConnStatus)).getText().toString());
        await("caster sees the client go", 5000, () -> session.closed);

        stop(); // auto-login was on: the next connection to the receiver logs in by itself
        // Sessions seen before the restart, so the wait below needs a new one.
        int logins = caster.sessions.size();
        // A fresh receiver and main activity, with no click on Set, must log in by themselves.
        receiver = BluetoothReceiver.prepare();
        main = Host.startMain();
        await("second login", 10000, () -> caster.sessions.size() > logins);
        assertTrue(caster.sessions.get(logins).request.startsWith("GET /MP1 HTTP/1.0\r\n"));
    }

    @Test
    public void ntripAttemptEndsOnA401OrAnUnreachableCaster() throws Exception {
        caster = new Caster("HTTP/1.1 401 Unauthorized\r\n\r\n", null);
        open();
        select(3);
        fill("127.0.0.1", String.valueOf(caster.port()), "MP1", "user", "wrong");
        click(R.id.btnSet);
        // The client must hang up on the 401 rather than wait for data.
        await("client hangs up on the 401", 10000, () -> !caster.sessions.isEmpty() && caster.sessions.get(0).closed);
        assertEquals("Not connected", text(R.id.etNtripSta_phone));
        click(R.id.btnSet);

        // Nobody listens on the port: the attempt ends and the service tries again until a caster is there.
        int port = caster.port();
        // Closing the caster frees the port, so the next connect attempt is refused at once.
        caster.close();
        fill("127.0.0.1", String.valueOf(port), "MP1", "user", "pass");
        click(R.id.btnSet);
        Thread.sleep(300); // the first attempt is refused at once
        // A new caster on the same port; the service's retry, not a new click, must reach it.
        caster = new Caster(port, "ICY 200 OK\r\n\r\n", null);
        await("retry reaches the caster", 10000, () -> !caster.sessions.isEmpty());
        await("logged in", 5000, () -> "Logged in, receiving corrections".equals(text(R.id.etNtripSta_phone)));
    }

    @Test
    public void mountPointsFromTheCasterOrElseFromTheReceiver() throws Exception {
        // A source table with one CAS line and two STR lines; only the STR mount points MP1 and
        // MP2 reach the list.
        caster = new Caster("SOURCETABLE 200 OK\r\nContent-Type: text/plain\r\n\r\n"
                + "CAS;127.0.0.1;2101;Test;none;0;CHN;31.1;121.3\r\n"
                + "STR;MP1;Near;RTCM 3.2;1005(10);2;GPS+BDS;NONE;CHN;31.1;121.3;1;0;sNTRIP;none;B;N;9600;\r\n"
                + "STR;MP2;Far;RTCM 3.2;1005(10);2;GPS+BDS;NONE;CHN;31.2;121.4;1;0;sNTRIP;none;B;N;9600;\r\n"
                + "ENDSOURCETABLE\r\n", null);
        open();
        fill("127.0.0.1", String.valueOf(caster.port()), "", "user", "pass");
        click(R.id.img_fresh);
        await("caster's list", 5000, () -> "Mount point list received".equals(ShadowToast.getTextOfLatestToast()));
        // The list is requested with a GET for the root path.
        assertTrue(caster.sessions.get(0).request.startsWith("GET / HTTP/1.0\r\n"));
        // Item 1 is MP2, which then fills the mount point field.
        pick(new String[]{"MP1", "MP2"}, 1);
        assertEquals("MP2", text(R.id.etSource));

        int port = caster.port();
        // With the caster gone, fetching the list fails and the screen asks the receiver instead.
        caster.close();
        ShadowLooper.idleMainLooper();
        ((EditText) screen.get().findViewById(R.id.etPort)).setText(String.valueOf(port));
        click(R.id.img_fresh);
        // The question to the receiver names the same host and port that the caster had.
        String ask = "AT+SOURCETABLE=GET,127.0.0.1," + port + "\r\n";
        await("question to the receiver", 5000, () -> receiver.received().contains(ask));
        // The receiver's reply lists its mount points after the command name, separated by commas.
        receiver.send("AT+SOURCETABLE=GET,RCV1,RCV2\r\nOK\r\n");
        await("receiver's list", 3000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        pick(new String[]{"RCV1", "RCV2"}, 0);
        assertEquals("RCV1", text(R.id.etSource));

        select(3); // the phone's own NTRIP has no receiver fallback
        // Cleared so that only a toast from this fetch can satisfy the wait.
        ShadowToast.reset();
        fill("127.0.0.1", String.valueOf(port), "", "user", "pass");
        click(R.id.img_fresh);
        await("failure toast", 5000, () -> "Could not get the mount point list".equals(ShadowToast.getTextOfLatestToast()));
    }

    // --- helpers

    /** Connects the receiver, then opens the screen from its row on the home tab. */
    private void open() throws Exception {
        receiver = BluetoothReceiver.prepare();
        main = Host.startMain();
        await("receiver connected", 5000, () -> App.connectMode == 2);
        // Empties the queue of activities started so far, so the next one read is the screen that
        // the row click opens.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // what the start itself asked for
        }
        // The home row's click only records the start under Robolectric, so the screen is built
        // below from the recorded intent.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) f.getView().findViewById(R.id.llDiffDataSource).performClick();
        }
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActDiffDataSource.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; the idle then finishes work that was posted.
        screen = Robolectric.buildActivity(ActDiffDataSource.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // Dialogs from before are forgotten, so pick() and the waits see only new ones.
        ShadowAlertDialog.reset();
    }

    /**
     * The spinner's listener runs from the main looper, so 100 ms of looper time pass before the
     * caller reads the page.
     */
    private void select(int type) {
        ((Spinner) screen.get().findViewById(R.id.sp_sourceType)).setSelection(type);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The fields are written in the same order as the arguments; an empty string clears a field.
     */
    private void fill(String ip, String port, String mount, String user, String password) {
        int[] ids = {R.id.etIP, R.id.etPort, R.id.etSource, R.id.etUserName, R.id.etPassWord};
        String[] values = {ip, port, mount, user, password};
        for (int i = 0; i < ids.length; i++) ((EditText) screen.get().findViewById(ids[i])).setText(values[i]);
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper so that work posted by the click, such as toasts, is done before the
     * caller checks.
     */
    private void click(int id) {
        screen.get().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks the latest dialog's items in order and clicks the given index. It then forgets
     * dialogs, so a later wait for getLatestAlertDialog() != null sees only a new one.
     */
    private void pick(String[] expected, int which) {
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(list).getItems();
        assertEquals(expected.length, items.length);
        for (int i = 0; i < items.length; i++) assertEquals(expected[i], items[i].toString());
        shadowOf(list).clickOnItem(which);
        ShadowAlertDialog.reset();
    }

    /**
     * Reads the text extra of notification id 1; null when no such notification is shown, so a
     * wait that compares against it keeps waiting.
     */
    private static String notificationText() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1) == null ? null
                : String.valueOf(shadowOf(nm).getNotification(1).extras.getCharSequence("android.text"));
    }

    /**
     * True only when a single write equals the whole array, so the corrections must reach the
     * receiver in one write.
     */
    private boolean wrote(byte[] bytes) {
        for (BluetoothReceiver.Write w : receiver.writesSnapshot()) {
            if (java.util.Arrays.equals(w.bytes, bytes)) return true;
        }
        return false;
    }

    /**
     * The screen goes first, then the main activity, then the service, whose onDestroy is called
     * by hand; nulling the fields keeps close() from stopping twice.
     */
    private void stop() {
        if (screen != null) screen.pause().stop().destroy();
        main.pause().stop().destroy();
        Host.service.onDestroy();
        screen = null;
        main = null;
    }

    /**
     * A small NTRIP caster on 127.0.0.1: for each client it reads the request, answers, and when it has
     * corrections waits for the client's GGA line and sends them; then it reads until the client hangs up.
     */
    static final class Caster {
        /**
         * Written on a caster-client thread and read by the test thread, hence volatile.
         */
        static final class Session {
            volatile String request = "";
            volatile String gga = "";
            volatile boolean closed;
        }

        /**
         * Synchronized because client threads add to it while the test reads it; iteration still
         * needs the list's lock, as served() takes.
         */
        final List<Session> sessions = Collections.synchronizedList(new ArrayList<>());
        private final ServerSocket server;
        private final String answer;
        private final byte[] corrections;

        Caster(String answer, byte[] corrections) throws IOException {
            this(0, answer, corrections);
        }

        Caster(int port, String answer, byte[] corrections) throws IOException {
            // Port 0 lets the system pick a free port, read back through port(); the backlog is 10
            // and only the loopback address is bound.
            server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
            this.answer = answer;
            this.corrections = corrections;
            // One accept thread hands each client to its own thread, so a client that stays
            // connected does not block the next.
            Thread accept = new Thread(() -> {
                while (true) {
                    Socket s;
                    try {
                        s = server.accept();
                    } catch (IOException e) {
                        // accept() throws once close() has closed the socket, which ends this
                        // thread.
                        return;
                    }
                    new Thread(() -> serve(s), "caster-client").start();
                }
            }, "caster");
            // Daemon, so a caster that a test never closes does not hold the JVM.
            accept.setDaemon(true);
            accept.start();
        }

        /** The session that got the corrections (the first, unless a client of an earlier test joined in). */
        Session served() {
            // Iterating a synchronized list requires holding its lock.
            synchronized (sessions) {
                for (Session s : sessions) if (!s.gga.isEmpty()) return s;
            }
            throw new AssertionError("no session got corrections");
        }

        int port() {
            return server.getLocalPort();
        }

        private void serve(Socket s) {
            Session session = new Session();
            try (Socket socket = s) {
                // A 15 s read timeout ends a silent client's session with an IOException, so its
                // thread does not hang.
                socket.setSoTimeout(15000);
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                session.request = readUntil(in, "\r\n\r\n");
                // Added only after the whole request header is read, so a non-empty sessions list
                // means a request arrived.
                sessions.add(session);
                out.write(answer.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                if (corrections != null) {
                    // Blank lines before the GGA are skipped; the first non-empty line is kept as
                    // the GGA.
                    String line = readUntil(in, "\r\n").trim();
                    while (line.isEmpty()) line = readUntil(in, "\r\n").trim();
                    session.gga = line;
                    out.write(corrections);
                    out.flush();
                }
                // Reads until the client closes the socket or the socket fails; either way closed
                // is set afterwards.
                while (in.read() != -1) {
                    // the client's further GGA lines
                }
            } catch (IOException e) {
                // reset by the client: it is gone as well
            }
            session.closed = true;
        }

        /**
         * Reads one byte at a time until the text ends with end or the stream ends. ISO-8859-1
         * maps each byte to one char, so the bytes come back unchanged. At end of stream it
         * returns what was read, which may lack the terminator.
         */
        private static String readUntil(InputStream in, String end) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (!b.toString("ISO-8859-1").endsWith(end)) {
                int c = in.read();
                if (c < 0) break;
                b.write(c);
            }
            return b.toString("ISO-8859-1");
        }

        /**
         * Closes only the listening socket; sessions already open go on until their clients hang
         * up.
         */
        void close() throws IOException {
            server.close();
        }
    }

    @Test
    public void anEarlierClientEndingLateLeavesTheNewConnectionAlone() throws Exception {
        byte[] rtcm = {(byte) 0xD3, 0, 2, 1, 2};
        // The first caster has no corrections, so its session only logs in; the second sends rtcm
        // once it gets a GGA.
        caster = new Caster("ICY 200 OK\r\n\r\n", null);
        Caster second = new Caster("ICY 200 OK\r\n\r\n", rtcm);
        open();
        receiver.sendRead(""); // the position for the second caster
        select(3);
        // Posting a CommandEvent with the caster's details starts the phone's client directly,
        // without the Set button.
        App.eventBus.post(new CommandEvent("127.0.0.1", caster.port(), "MP1", "user", "pass", true));
        await("first login", 5000, () -> "Logged in, receiving corrections".equals(text(R.id.etNtripSta_phone)));

        // The first client's end waits in its stack trace print until the second client relays corrections.
        java.io.PrintStream err = System.err;
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        Thread[] first = new Thread[1];
        // A System.err write from a thread whose stack mentions NtripClient blocks until release,
        // and that thread is recorded, so the first client's ending stalls midway.
        System.setErr(new java.io.PrintStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                // Once released, getCount() is 0 and every write goes straight through to the real
                // stream.
                if (release.getCount() > 0 && java.util.Arrays.toString(Thread.currentThread().getStackTrace()).contains("NtripClient")) {
                    first[0] = Thread.currentThread();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                err.write(b);
            }
        }));
        try {
            App.eventBus.post(new CommandEvent("127.0.0.1", second.port(), "MP1", "user", "pass", true));
            // Waits until the second client has relayed corrections and the first client's thread
            // is stuck in its print.
            await("second client relays", 10000, () -> wrote(rtcm) && first[0] != null);
        } finally {
            // Released and restored in finally, so a failed wait leaves no output blocked.
            release.countDown();
            System.setErr(err);
        }
        // The first client finishes ending only now, after the second connection is up.
        first[0].join(5000);
        Thread.sleep(500);
        // Read before closing the second caster; it must be false, meaning the first client's late
        // end left the second client's connection open.
        boolean closed = second.sessions.get(0).closed;
        second.close();
        assertFalse(closed);
    }
}
