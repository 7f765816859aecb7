/*
 * Plays the GBOX side of the link for MainActivity under Robolectric. start resets the shared
 * event bus and launches the activity through Host. connect injects the connected state into the
 * activity's handler, send posts reads on the bus, and Commands listens on the same bus for
 * outgoing commands. Each call that posts to the main thread idles the main looper before
 * returning, so a test can assert right after it. Call start first and stop at the end, and create
 * Commands before connect so it sees the first queries.
 */
package com.quabetia.gboxtools;

import android.os.Handler;

import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.DataInputEvent;
import com.quabetia.gboxtools.event.SendCommandEvent;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/**
 * The receiver's side for the tests: marks MainActivity connected as BluetoothConnection does (its
 * handler's message 1 with state 2), sends text as the connection's reader posts it
 * (DataInputEvent on App.eventBus) and records the commands that go out (SendCommandEvent).
 */
public final class DataReceiver {
    private DataReceiver() {}

    /**
     * App.eventBus outlives each test's App: subscribers of earlier tests are dropped before a
     * start, and the query timer of an earlier MainActivity left running is stopped.
     */
    public static ActivityController<MainActivity> start() {
        try {
            if (MainActivity.getInstance() != null) {
                // The timer field is private, so it is read by reflection; cancelling it stops the
                // queries of a previous activity from firing into this test's recorder.
                Field timer = MainActivity.class.getDeclaredField("timer");
                timer.setAccessible(true);
                ((Timer) timer.get(MainActivity.getInstance())).cancel();
            }
            Field f = App.eventBus.getClass().getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            // The subscriber keys are copied first because unregister removes entries from this
            // same map while it would otherwise be iterated.
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) f.get(App.eventBus)).keySet())) {
                if (subscriber != App.getInstance()) App.eventBus.unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Without this, a sticky event posted in an earlier test would be delivered again as soon
        // as the new activity registers.
        App.eventBus.removeAllStickyEvents();
        return Host.startMain();
    }

    public static void stop(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
        // Runs whatever the teardown posted, so it cannot spill into the next test.
        ShadowLooper.idleMainLooper();
    }

    /** State 2 (connected) as BluetoothConnection reports it to MainActivity's handler. */
    public static void connect(MainActivity activity) {
        try {
            Field f = MainActivity.class.getDeclaredField("messageHandler");
            f.setAccessible(true);
            ((Handler) f.get(activity)).obtainMessage(1, 2, -1, "GBOX").sendToTarget();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** One read of the connection. */
    public static void send(String text) {
        App.eventBus.post(new DataInputEvent(text));
        ShadowLooper.idleMainLooper();
    }

    /** "$" + body + "*" + the XOR of the body's characters as two upper-case hex digits + CRLF. */
    public static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return "$" + body + "*" + String.format(Locale.US, "%02X", sum) + "\r\n";
    }

    /** Idles the main looper until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The condition is tested after each idle and before the deadline, so a true result wins
        // even at the deadline and even with millis 0. The 10 ms sleep lets timer threads post
        // work between rounds.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records each command posted for the receiver and when it went out (on the main thread). */
    public static class Commands {
        /**
         * These are parallel lists: the command at index i went out at the time at index i.
         */
        private final List<String> sent = new ArrayList<>();
        private final List<Long> times = new ArrayList<>();

        public Commands() {
            // It stays registered for the rest of the test; the next start unregisters it along
            // with the other leftover subscribers.
            App.eventBus.register(this);
        }

        @Subscribe
        public void onCommand(SendCommandEvent e) {
            times.add(System.currentTimeMillis());
            sent.add(e.command);
        }

        public int count(String command) {
            // Recorded commands are matched with a CRLF ending, so the bare command is given CRLF
            // before it is counted.
            return Collections.frequency(sent, command + "\r\n");
        }

        /** When the command last went out (System.currentTimeMillis), 0 if never. */
        public long lastTime(String command) {
            int i = sent.lastIndexOf(command + "\r\n");
            return i < 0 ? 0 : times.get(i);
        }
    }
}
