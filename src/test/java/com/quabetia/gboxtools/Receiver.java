/*
 * Stands in for the GNSS receiver in the screen tests by recording every SendCommandEvent the app
 * posts and posting DataInputEvent replies back onto App.eventBus. The constructor resets App's
 * static query flags, starts MainActivity through Host and subscribes, and close undoes all of
 * that in reverse. Tests wait for a command with await or run, answer it with reply, and inspect
 * the result with last, count, text and toast. Screens opened with open or start are tracked, so
 * leave and close can take them through pause, stop and destroy.
 */
package com.quabetia.gboxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.DataInputEvent;
import com.quabetia.gboxtools.event.SendCommandEvent;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The receiver's side for the screen tests: it hears the commands the app sends (the
 * SendCommandEvents on App.eventBus that MainActivity hands to the connection) and answers as a
 * connection does (a DataInputEvent). MainActivity runs, so its 700 ms timer re-sends the queries.
 */
public class Receiver {
    /**
     * A GGA sentence with fix quality 0 and no position, posted before and after every reply so
     * the reply arrives inside the stream as it would from a real receiver.
     */
    private static final String GGA = "$GNGGA,,,,,,0,00,99.99,,,,,,*56\r\n";
    /**
     * Controller for the MainActivity started in the constructor, which close destroys.
     */
    public final ActivityController<MainActivity> main;
    /**
     * Every command seen, in arrival order, guarded by its own lock because EventBus calls
     * onCommand on the posting thread by default, and the app's timer thread posts too.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Controllers built by start, kept so leave and close can destroy them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    public Receiver() {
        // Resetting runs before MainActivity starts, so the activity sees cleared flags;
        // registration follows the start, so commands posted while it starts up are not recorded.
        fresh();
        main = Host.startMain();
        App.eventBus.register(this);
    }

    /** As a fresh process has it: no query armed, rover mode, no model known. */
    private static void fresh() {
        try {
            // getFields lists only public fields, so only public static booleans whose names match
            // the pattern are cleared.
            for (Field f : App.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == boolean.class
                        && f.getName().matches("cmd_.*_flag.*|sensor_Flag\\d")) {
                    f.setBoolean(null, false);
                }
            }
        } catch (IllegalAccessException e) {
            // A field that cannot be written fails the test at once instead of leaving stale state
            // behind.
            throw new AssertionError(e);
        }
        App.workMode = 0;
        App.devModel = "";
    }

    @Subscribe
    public void onCommand(SendCommandEvent e) {
        synchronized (sent) {
            sent.add(e.command);
        }
    }

    /** The last command that starts with the prefix, or null. */
    public String last(String prefix) {
        synchronized (sent) {
            // The walk goes from the newest entry back, so a command sent twice yields its latest
            // copy.
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (sent.get(i).startsWith(prefix)) return sent.get(i);
            }
        }
        return null;
    }

    /**
     * Only exact matches count, including the trailing "\r\n", so "AT+APN=GET" without it matches
     * nothing.
     */
    public int count(String command) {
        int n = 0;
        synchronized (sent) {
            for (String s : sent) {
                if (s.equals(command)) n++;
            }
        }
        return n;
    }

    /** Runs the main looper for ms of real time (the app's timer is a real thread). */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Each round advances Robolectric's looper clock by 10 ms and sleeps 10 ms of wall time
        // for the real timer thread. run(1000) therefore covers at most about 100 rounds and never
        // more looper time than wall time.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the timer thread posted during the last sleep.
        ShadowLooper.idleMainLooper();
    }

    /** Waits (at most 6 s) until the command has gone out at least n times. */
    public void await(String command, int n) {
        // The deadline is 6000 ms of wall time, polled in 20 ms steps. On timeout the assertion
        // message shows the real count, for example "AT+APN=GET\r\n sent 0".
        long end = System.currentTimeMillis() + 6000;
        while (count(command) < n && System.currentTimeMillis() < end) run(20);
        assertTrue(command + " sent " + count(command), count(command) >= n);
    }

    /**
     * The receiver's answer, as the connection posts it, amid the NMEA stream that the receiver
     * sends all the time (the screens join each chunk to the one before it).
     */
    public void reply(String text) {
        // Three separate chunks, filler, reply, filler, then one idle so main-thread subscribers
        // have parsed all of them before the test asserts.
        App.eventBus.post(new DataInputEvent(GGA));
        App.eventBus.post(new DataInputEvent(text));
        App.eventBus.post(new DataInputEvent(GGA));
        ShadowLooper.idleMainLooper();
    }

    public static void click(View v) {
        // The idle that follows lets handlers the click posted run before the caller checks views
        // or toasts.
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity a, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String toast() {
        // The latest toast is null until one has been shown, so callers use this only after an
        // action that should show one.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** Taps the home row and starts the screen the home tab asked for, with that intent. */
    public <T extends Activity> T open(int rowId, Class<T> screen) {
        // getNextStartedActivity consumes the intent the click recorded, and passing that same
        // intent to start gives the screen the extras the home tab set.
        click(main.get().findViewById(rowId));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start and resume before it is tracked.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Leaves the screen (Back) as the system does. */
    public void leave(Activity screen) {
        for (ActivityController<?> c : screens) {
            // Matches by identity and returns right after the removal, so the list is never
            // changed while iteration goes on; an activity that is not tracked is left alone.
            if (c.get() == screen) {
                c.pause().stop().destroy();
                screens.remove(c);
                return;
            }
        }
    }

    public void close() {
        // Tracked screens go down before MainActivity. The subscriber is dropped and the looper
        // idled before the flags are reset again, so leftover posts cannot touch the next test.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        screens.clear();
        main.pause().stop().destroy();
        App.eventBus.unregister(this);
        ShadowLooper.idleMainLooper();
        fresh();
    }
}
