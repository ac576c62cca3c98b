/*
 * Presses each button on a trip row of the landing screen's real list: share, delete, record,
 * details and follow. It also checks the MapActivity screens that details and follow open.
 * storeTrip writes a fixed Home - Office trip with optional points straight through DBHelper, and
 * LandingActivityTest uses it too. row() then starts a new LandingActivity so the list includes
 * what was stored, and it drops intents started during startup. Started activities are read from
 * oLA's shadow, and oLA is replaced on each call to row().
 */
package com.raldezo.triptracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.raldezo.triptracker.DBAdapter.DBHelper;
import com.raldezo.triptracker.pojo.Trip;
import com.raldezo.triptracker.pojo.TripLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The buttons of a trip row, each through the landing screen's own list. */
@RunWith(RobolectricTestRunner.class)
public class TripAdapterTest {

    /** Stores trip Home - Office with the given points, [latitude, longitude] each. */
    static int storeTrip(double[]... dPoints) {
        // Uses the application context, so trips can be stored before any activity exists.
        // insertTrip's long ID is cast to int, every point gets the same fixed time, and with no
        // arguments the trip has no points.
        DBHelper oDBH = new DBHelper(RuntimeEnvironment.getApplication());
        Trip oT = new Trip();
        oT.setStartLocation("Home");
        oT.setEndLocation("Office");
        oT.setTripDateTime("2026-12-18 08:00:00");
        oT.setTripDescription("Morning drive");
        int iTripID = (int) oDBH.insertTrip(oT);
        for (double[] dPoint : dPoints) {
            TripLocation oTL = new TripLocation();
            oTL.setTripID(iTripID);
            oTL.setLatitude(dPoint[0]);
            oTL.setLongitude(dPoint[1]);
            oTL.setLocationDateTime("2026-12-18 08:00:00");
            oDBH.insertTripLocation(oTL);
        }
        return iTripID;
    }

    /**
     * Holds the activity most recently built by row(); assertions on started intents and toasts
     * refer to it.
     */
    private LandingActivity oLA;

    /** Starts the landing screen and returns its first trip row. */
    private View row() {
        oLA = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // After this, getNextStartedActivity returns only intents caused by the test's own clicks.
        shadowOf(oLA).clearNextStartedActivities();
        ListView oLV = oLA.findViewById(R.id.lvTrip);
        return oLV.getAdapter().getView(0, null, oLV);
    }

    @Test
    public void shareTripWritesJsonAndOpensChooser() throws Exception {
        storeTrip(new double[]{23.5, 72.5}, new double[]{23.6, 72.6});
        row().findViewById(R.id.llShare).performClick();
        // Sharing writes tripfiles/Home_Office.txt, named from start and end, holding the same
        // locationdata shape the importer reads: latitude, longitude and tripdatetime for each
        // point.
        File oF = new File(Environment.getExternalStorageDirectory(), "tripfiles/Home_Office.txt");
        JSONObject oJ = new JSONObject(new String(Files.readAllBytes(oF.toPath())));
        assertEquals(2, oJ.getJSONArray("locationdata").length());
        assertEquals(23.6, oJ.getJSONArray("locationdata").getJSONObject(1).getDouble("latitude"), 0);
        assertEquals("2026-12-18 08:00:00", oJ.getJSONArray("locationdata").getJSONObject(1).getString("tripdatetime"));
        Intent oI = shadowOf(oLA).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, oI.getAction());
        Intent oSend = oI.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, oSend.getAction());
        // The chooser wraps an ACTION_SEND whose stream URI points at the written file.
        assertEquals(oF.getAbsolutePath(), ((android.net.Uri) oSend.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        storeTrip();
        View oRow = row();
        ListView oLV = oLA.findViewById(R.id.lvTrip);
        // The rebuilt list puts the newer, point-less trip at index 1, and sharing it only shows a
        // toast.
        oLV.getAdapter().getView(1, null, oLV).findViewById(R.id.llShare).performClick();
        assertEquals("Sorry, there is no location data.", ShadowToast.getTextOfLatestToast());

        // Storage that cannot be written shows a message and opens no chooser.
        ShadowEnvironment.setExternalStorageDirectory(new File(oF.getParentFile(), "missing").toPath());
        oRow.findViewById(R.id.llShare).performClick();
        assertEquals("Sorry, the trip file could not be written.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(oLA).getNextStartedActivity());
    }

    @Test
    public void deleteTripAsksFirst() {
        int iTripID = storeTrip(new double[]{23.5, 72.5});
        View oRow = row();
        DBHelper oDBH = new DBHelper(oLA);
        oRow.findViewById(R.id.llDelete).performClick();
        Dialog oD = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps the trip.
        oD.findViewById(R.id.llDeleteCancel).performClick();
        assertFalse(oD.isShowing());
        assertEquals(1, oDBH.getTrips().size());

        oRow.findViewById(R.id.llDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llDeleteOk).performClick();
        // OK deletes the trip and its points, and the list falls back to the empty view.
        assertEquals(0, oDBH.getTrips().size());
        assertEquals(0, oDBH.getTripLocationCount(iTripID));
        assertEquals(View.GONE, oLA.findViewById(R.id.lvTrip).getVisibility());
        assertEquals(View.VISIBLE, oLA.findViewById(R.id.tvNoTrip).getVisibility());
    }

    @Test
    public void recordOpensOnlyForTripWithoutPoints() {
        int iTripID = storeTrip();
        // A trip without points opens RecordMapActivity with its ID and "Home - Office" as title.
        row().findViewById(R.id.llRecording).performClick();
        Intent oI = shadowOf(oLA).getNextStartedActivity();
        assertEquals(RecordMapActivity.class.getName(), oI.getComponent().getClassName());
        assertEquals(iTripID, oI.getIntExtra("tripid", 0));
        assertEquals("Home - Office", oI.getStringExtra("tripname"));

        storeTrip(new double[]{23.5, 72.5});
        ListView oLV = oLA.findViewById(R.id.lvTrip);
        // refreshList reloads the list in place, so the new trip appears as row 1 without
        // rebuilding the activity.
        oLA.refreshList();
        oLV.getAdapter().getView(1, null, oLV).findViewById(R.id.llRecording).performClick();
        // A trip that already has points shows a toast and starts nothing.
        assertEquals("You cannot overwrite recorded trip, please start new trip.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(oLA).getNextStartedActivity());
    }

    @Test
    public void detailsShowStoredPoints() {
        storeTrip(new double[]{23.5, 72.5}, new double[]{23.6, 72.6});
        row().findViewById(R.id.llTripDetails).performClick();
        Intent oI = shadowOf(oLA).getNextStartedActivity();
        assertEquals("details", oI.getStringExtra("mode"));
        // map is read right after setup, so the map callback has run by then. Details mode draws
        // one marker per stored point, in stored order.
        MapActivity oMA = Robolectric.buildActivity(MapActivity.class, oI).setup().get();
        assertEquals("Home - Office", ((TextView) oMA.findViewById(R.id.tvTitle)).getText().toString());
        List<Marker> oMarkers = oMA.map.getMarkers();
        assertEquals(2, oMarkers.size());
        assertEquals(23.5, oMarkers.get(0).getPosition().latitude, 0);
        assertEquals(72.6, oMarkers.get(1).getPosition().longitude, 0);
        oMA.findViewById(R.id.llBack).performClick();
        assertTrue(oMA.isFinishing());
    }

    @Test
    public void followTripTowardChosenEnd() {
        storeTrip(new double[]{23.5, 72.5}, new double[]{23.6, 72.6});
        View oRow = row();
        oRow.findViewById(R.id.llFollow).performClick();
        Dialog oD = ShadowDialog.getLatestDialog();
        // The follow dialog shows the start as the source, and cancelling starts nothing.
        assertEquals("Home", ((TextView) oD.findViewById(R.id.tvSourceLocation)).getText().toString());
        oD.findViewById(R.id.llCancel).performClick();
        assertFalse(oD.isShowing());
        assertNull(shadowOf(oLA).getNextStartedActivity());

        oRow.findViewById(R.id.llFollow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTargetLocation).performClick();
        Intent oI = shadowOf(oLA).getNextStartedActivity();
        assertEquals("follow", oI.getStringExtra("mode"));
        assertEquals("Office", oI.getStringExtra("targetlocation"));
        // Permissions are granted before the activity is built, so onCreate takes the GPS branch.
        shadowOf(oLA.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MapActivity oMA = Robolectric.buildActivity(MapActivity.class, oI).setup().get();
        List<Marker> oMarkers = oMA.map.getMarkers();
        // The target "Office" differs from the start "Home", so the last marker, index 1, carries
        // the title and the first has none.
        assertNull(oMarkers.get(0).getTitle());
        assertEquals("Office", oMarkers.get(1).getTitle());

        // A GPS fix moves the camera onto its latitude, which works because the map is ready by
        // now.
        RecordMapActivityTest.gpsFix(oMA, 23.55, 0);
        assertEquals(23.55, oMA.map.getCameraPosition().target.latitude, 0);
    }
}
