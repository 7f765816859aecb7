/*
 * Runs the mock-position screen against a simulated receiver under Robolectric, with a
 * LocationManager shadow that keeps the test providers Robolectric's own shadow lacks. The test
 * starts the receiver through DataReceiver and ticks the screen's checkbox. It then connects,
 * feeds the connect replies, sends NMEA sentences built by nmea through send, and reads the GPS
 * provider's last known location back. Unticking must remove the provider, so later sentences
 * leave that location as it was. tearDown stops the controller after each test.
 */
package com.quabetia.gboxtools.mock;

import static com.quabetia.gboxtools.DataReceiver.nmea;
import static com.quabetia.gboxtools.DataReceiver.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.MainActivity;
import com.quabetia.gboxtools.DataReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MockPositionTest.TestProviders.class)
public class MockPositionTest {

    /**
     * The device's test providers, which Robolectric's LocationManager lacks: a location set on a
     * test provider becomes its last known location; a provider that is not one is refused.
     */
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        /**
         * Names added by addTestProvider. The other calls check against this set, so enabling,
         * locating or removing a provider that was never added throws. The test also reads it
         * after unticking to see that removal ran.
         */
        final Set<String> providers = new HashSet<>();

        @Implementation
        protected void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite,
                boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed,
                boolean supportsBearing, int powerUsage, int accuracy) {
            providers.add(provider);
        }

        @Implementation
        protected void setTestProviderEnabled(String provider, boolean enabled) {
            if (!providers.contains(provider)) throw new IllegalArgumentException(provider);
            // Reaches the base shadow's enabled state only once the name passed the check above.
            setProviderEnabled(provider, enabled);
        }

        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            if (!providers.contains(provider)) throw new IllegalArgumentException(provider);
            // The stored location is what getLastKnownLocation later returns, which is how the
            // test sees a mocked fix.
            setLastKnownLocation(provider, location);
        }

        @Implementation
        protected void removeTestProvider(String provider) {
            // remove returns false for an unknown name, so removing twice, or before adding,
            // throws.
            if (!providers.remove(provider)) throw new IllegalArgumentException(provider);
        }
    }

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Null when a test failed before start returned, so there is nothing to stop.
        if (controller != null) DataReceiver.stop(controller);
    }

    /** With the box checked each parsed position is the GPS test provider's location; unchecked, none. */
    @Test
    public void checkedBoxMocksEachPosition() {
        controller = DataReceiver.start();
        MainActivity main = controller.get();
        MockPosition screen = Robolectric.buildActivity(MockPosition.class).setup().get();
        CheckBox box = screen.findViewById(R.id.cb_app_select_mock_pos);
        box.performClick();
        // Runs the work the click posted, so the provider exists before the receiver connects.
        ShadowLooper.idleMainLooper();
        assertTrue(box.isChecked());
        // Connecting and the replies on connect (a rover) keep the checked choice.
        DataReceiver.connect(main);
        send("AT+GNSS_MODE=GET,0\r\nOK\r\n");
        send("AT+DEVINFO=GET,1,G20,V1.0,2\r\nOK\r\n");

        send(nmea("GPGST,023530.00,0.5,0.02,0.01,45.0,0.012,0.016,0.030")
                + nmea("GPGGA,023530.00,3150.7820,N,11711.9226,E,4,12,0.8,45.200,M,-3.100,M,1.5,0001"));
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // GGA positions are ddmm.mmmm: 3150.7820 N is 31 + 50.7820/60 = 31.846366..., 11711.9226 E
        // is 117 + 11.9226/60 = 117.19871, and the altitude is the 45.200 M field.
        assertEquals(31.846366666, last.getLatitude(), 1e-8);
        assertEquals(117.19871, last.getLongitude(), 1e-8);
        assertEquals(45.2, last.getAltitude(), 1e-6);
        // In the GST line, sqrt(0.012^2 + 0.016^2) for the latitude and longitude errors is 0.020,
        // and so is the semi-major figure. The check only pins the result to within 0.001.
        assertEquals(0.020, last.getAccuracy(), 1e-3);

        // Unchecked: the provider is gone and the next position is not pushed.
        box.performClick();
        ShadowLooper.idleMainLooper();
        // Shadow.extract gives the TestProviders instance behind lm, and its empty set shows
        // removeTestProvider ran for the added name.
        assertTrue(((TestProviders) Shadow.extract(lm)).providers.isEmpty());
        send(nmea("GPGGA,023531.00,4500.0000,N,00000.0000,E,4,12,0.8,0.000,M,0.000,M,1.5,0001"));
        // The 4500.0000 N fix would read as 45.0, so an unchanged 31.846... shows the sentence was
        // not pushed.
        assertEquals(31.846366666, lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude(), 1e-8);
    }
}
