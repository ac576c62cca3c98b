/*
 * Tests the recording screen: each GPS fix moves the camera, is stored as a point of the trip and
 * gets a marker once the map exists. Helpers create the activity without starting it, feed fixes
 * through the shadow LocationManager, and poll the database, because storing runs on a loop off
 * the main thread that turns every 5 s. A test that needs the map moves the controller on through
 * start, resume and visible; a test that leaves it at create checks that points are stored with no
 * map.
 */
package com.raldezo.triptracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.raldezo.triptracker.DBAdapter.DBHelper;
import com.raldezo.triptracker.pojo.TripLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecordMapActivityTest {

    /** Creates the screen for the trip; its map is ready only once the screen has started. */
    private ActivityController<RecordMapActivity> open(int iTripID) {
        // The extras match what the trip list sends when Record is tapped.
        Intent oI = new Intent(RuntimeEnvironment.getApplication(), RecordMapActivity.class);
        oI.putExtra("tripid", iTripID);
        oI.putExtra("tripname", "Home - Office");
        // Only create runs here; callers advance the controller when the map is needed.
        return Robolectric.buildActivity(RecordMapActivity.class, oI).create();
    }

    /** Waits, up to one turn of the 5 s loop, until the trip has iCount points. */
    private void waitForPoints(RecordMapActivity oRMA, int iCount) throws Exception {
        // Polls at most 70 × 100 ms = 7 s, longer than one 5 s turn, reading the count through the
        // activity's own helper and trip id.
        for (int i = 0; i < 70 && oRMA.oDBH.getTripLocationCount(oRMA.iTripID) < iCount; i++) {
            Thread.sleep(100);
        }
        // Idling then runs any marker work the loop posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the activity a GPS fix, iStep × 2 s after the last, and lets the main thread take it. */
    static void gpsFix(Activity oA, double dLatitude, int iStep) {
        Location oL = new Location(LocationManager.GPS_PROVIDER);
        oL.setLatitude(dLatitude);
        oL.setLongitude(72.5);
        // Each step moves both clocks on by 2 s, so successive fixes carry increasing times; for
        // example, iStep 2 adds 4000 ms and 4,000,000,000 ns.
        oL.setTime(System.currentTimeMillis() + iStep * 2000L);
        oL.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + iStep * 2000000000L);
        // simulateLocation hands the fix to listeners registered on the shadowed LocationManager.
        shadowOf((LocationManager) oA.getSystemService(LocationManager.class)).simulateLocation(oL);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives a GPS fix and waits until it is stored; the loop posts its marker before storing it. */
    private void fix(RecordMapActivity oRMA, double dLatitude, int iCount) throws Exception {
        gpsFix(oRMA, dLatitude, iCount);
        // The camera has already moved on the main thread before the point is stored, so this is
        // checked before waiting.
        assertEquals(dLatitude, oRMA.map.getCameraPosition().target.latitude, 0);
        waitForPoints(oRMA, iCount);
    }

    @Test
    public void recordsEachFixWithMarker() throws Exception {
        // The trip starts with no points, so every stored point below comes from a fix.
        int iTripID = TripAdapterTest.storeTrip();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Going on to visible lets the map become ready before the first fix.
        ActivityController<RecordMapActivity> oController = open(iTripID).start().resume().visible();
        RecordMapActivity oRMA = oController.get();
        assertEquals("Home - Office", ((TextView) oRMA.findViewById(R.id.tvTitle)).getText().toString());

        fix(oRMA, 23.5, 1);
        fix(oRMA, 23.501, 2);
        ArrayList<TripLocation> oALTL = new DBHelper(oRMA).getTripLocation(iTripID);
        assertEquals(2, oALTL.size());
        assertEquals(23.5, oALTL.get(0).getLatitude(), 0);
        assertEquals(23.501, oALTL.get(1).getLatitude(), 0);
        // One marker for each fix, in order, with the last one at the second fix's latitude.
        assertEquals(2, oRMA.map.getMarkers().size());
        assertEquals(23.501, oRMA.map.getMarkers().get(1).getPosition().latitude, 0);

        oRMA.findViewById(R.id.llBack).performClick();
        assertTrue(oRMA.isFinishing());
        oController.destroy();
    }

    @Test
    public void fixBeforeMapIsReadyIsStoredWithoutMarker() throws Exception {
        int iTripID = TripAdapterTest.storeTrip();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Left at create, so map stays null while the fix arrives.
        ActivityController<RecordMapActivity> oController = open(iTripID);
        gpsFix(oController.get(), 23.5, 1);
        waitForPoints(oController.get(), 1);
        assertEquals(1, oController.get().oDBH.getTripLocationCount(iTripID));
        // The point was stored even though no map was there to draw it.
        assertNull(oController.get().map);
        oController.destroy();
    }

    @Test
    public void withoutFineLocationRecordsNothing() {
        // Only coarse location is granted, so the screen requests fine location, shows the toast
        // and starts no map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        RecordMapActivity oRMA = open(TripAdapterTest.storeTrip()).start().resume().get();
        assertEquals("Location permission is not granted", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(oRMA).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(oRMA.map);
    }
}
