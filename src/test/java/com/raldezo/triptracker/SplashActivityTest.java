/*
 * Starts the app from its launcher intent and checks that the splash screen opens the landing
 * screen by itself. The test polls for up to 8 s for the splash to finish, then builds the landing
 * activity from the intent the splash started.
 */
package com.raldezo.triptracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does: the splash, then after 5 s the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensSplashThenLanding() throws Exception {
        Context oC = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so the check covers which activity
        // is declared as the entry point.
        Intent oLaunch = oC.getPackageManager().getLaunchIntentForPackage(oC.getPackageName());
        Class<? extends Activity> oClass = (Class<? extends Activity>) Class.forName(oLaunch.getComponent().getClassName());
        Activity oSplash = Robolectric.buildActivity(oClass, oLaunch).setup().get();
        assertEquals(SplashActivity.class, oSplash.getClass());

        // The splash thread opens the landing screen, then finishes.
        for (int i = 0; i < 80 && !oSplash.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(oSplash.isFinishing());
        Intent oNext = shadowOf(oSplash).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), oNext.getComponent().getClassName());

        Activity oLanding = Robolectric.buildActivity(LandingActivity.class, oNext).setup().get();
        assertEquals(View.VISIBLE, oLanding.findViewById(R.id.tvNoTrip).getVisibility());
        // Printed only to the test output; nothing is asserted on it.
        System.out.println("<><> Started " + oLanding.getLocalClassName());
    }
}
