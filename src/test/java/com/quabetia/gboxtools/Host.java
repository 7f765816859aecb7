/*
 * Sets up GPSService and registers its binder for bindService before building MainActivity, so a
 * bind from the activity is answered with this very instance. The static field keeps that instance
 * for tests to drive and compare. The looper is idled so that posted setup work has run by the
 * time the controller is returned.
 */
package com.quabetia.gboxtools;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The host's part for the tests: binds GPSService as the system would, then starts MainActivity. */
public final class Host {
    private Host() {}

    public static GPSService service;

    public static ActivityController<MainActivity> startMain() {
        service = Robolectric.setupService(GPSService.class);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GPSService.class), service.onBind(new Intent()));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
