/*
 * Drives LandingActivity through its own views under Robolectric and checks what it shows, stores
 * and starts. The tests cover the empty and filled trip list, the permission request, and the five
 * rows of the three-dot menu with their actions, along with their validation messages. Helpers
 * open the popup and return one row, click dialog buttons and then flush the main looper, write
 * files into the public downloads folder, and run the import dialog. Every test starts its own
 * activity. Trips are stored through TripAdapterTest.storeTrip and read back with a fresh
 * DBHelper.
 */
package com.raldezo.triptracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldezo.triptracker.DBAdapter.DBHelper;
import com.raldezo.triptracker.pojo.Trip;
import com.raldezo.triptracker.pojo.TripLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    /**
     * setup() carries the activity through creation and resume, so its views and trip list are
     * filled before the test reads them.
     */
    private LandingActivity start() {
        return Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    /** Opens the three-dot popup and returns its row at the given position. */
    private View menuItem(LandingActivity oLA, int iPosition) {
        // The popup exists only after this tap, so oPopupWindow is read afterwards. getView with a
        // null convert view inflates a new row that carries the adapter's own click listener.
        oLA.findViewById(R.id.llThreeDots).performClick();
        ListView oLV = oLA.oPopupWindow.getContentView().findViewById(R.id.lvThreeDots);
        return oLV.getAdapter().getView(iPosition, null, oLV);
    }

    private void click(Dialog oD, int iId) {
        oD.findViewById(iId).performClick();
        // Running the looper lets work posted by the click, such as toasts and dismissals, finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tripListShowsStoredTripsAndPermissionGrant() {
        LandingActivity oLA = start();
        assertEquals(View.GONE, oLA.findViewById(R.id.lvTrip).getVisibility());
        assertEquals(View.VISIBLE, oLA.findViewById(R.id.tvNoTrip).getVisibility());
        // With no trips the list is hidden and the empty text shown, and startup asks for
        // permissions with request code 1000.
        assertEquals(1000, shadowOf(oLA).getLastRequestedPermission().requestCode);

        // The grant toast is expected even though the first of the two results is a denial.
        oLA.onRequestPermissionsResult(1000, new String[2], new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());

        // A second activity is built after storing, because the trip list is loaded when the
        // activity is created.
        TripAdapterTest.storeTrip();
        oLA = start();
        ListView oLV = oLA.findViewById(R.id.lvTrip);
        assertEquals(View.VISIBLE, oLV.getVisibility());
        assertEquals(View.GONE, oLA.findViewById(R.id.tvNoTrip).getVisibility());
        View oRow = oLV.getAdapter().getView(0, null, oLV);
        // The row title joins start and end with " - ", and date and description are shown as
        // stored.
        assertEquals("Home - Office", ((TextView) oRow.findViewById(R.id.tvTripName)).getText().toString());
        assertEquals("2026-12-18 08:00:00", ((TextView) oRow.findViewById(R.id.tvTripDateTime)).getText().toString());
        assertEquals("Morning drive", ((TextView) oRow.findViewById(R.id.tvTripDescription)).getText().toString());
    }

    @Test
    public void menuShowsFiveItemsWithGlyphs() {
        LandingActivity oLA = start();
        String[] sItems = {"Add Trip", "Import Trip", "Share App", "Rate Us", "About Us"};
        // Each row's icon is a one-character string in tvActionImage, compared here as plain text
        // in menu order.
        String[] sGlyphs = {"\uf067", "\uf090", "\uf1e0", "\uf006", "\uf05a"};
        oLA.findViewById(R.id.llThreeDots).performClick();
        assertTrue(oLA.oPopupWindow.isShowing());
        ListView oLV = oLA.oPopupWindow.getContentView().findViewById(R.id.lvThreeDots);
        assertEquals(5, oLV.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            View oItem = oLV.getAdapter().getView(i, null, oLV);
            assertEquals(sItems[i], ((TextView) oItem.findViewById(R.id.tvMenuItem)).getText().toString());
            assertEquals(sGlyphs[i], ((TextView) oItem.findViewById(R.id.tvActionImage)).getText().toString());
        }

        // A second tap closes the popup, and the next opens a new one.
        PopupWindow oShown = oLA.oPopupWindow;
        oLA.findViewById(R.id.llThreeDots).performClick();
        assertFalse(oShown.isShowing());
        oLA.findViewById(R.id.llThreeDots).performClick();
        assertTrue(oLA.oPopupWindow.isShowing());
    }

    @Test
    public void shareAppSendsStoreLink() {
        LandingActivity oLA = start();
        menuItem(oLA, 2).performClick();
        // Choosing an item dismisses the popup before the share intent is started.
        assertFalse(oLA.oPopupWindow.isShowing());
        Intent oI = shadowOf(oLA).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, oI.getAction());
        assertEquals("text/plain", oI.getType());
        // Only the store ID inside the shared text is checked, not the whole message.
        assertTrue(oI.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.raldezo.triptracker"));
    }

    @Test
    public void rateUsOpensMarketElseStorePage() {
        LandingActivity oLA = start();
        menuItem(oLA, 3).performClick();
        // By default Robolectric starts any intent, so the first tap records the market URI.
        assertEquals(Uri.parse("market://details?id=com.raldezo.triptracker"), shadowOf(oLA).getNextStartedActivity().getData());

        // With no store app to answer, the browser gets the http store page.
        shadowOf(oLA.getApplication()).checkActivities(true);
        Intent oWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.raldezo.triptracker"));
        ResolveInfo oRI = new ResolveInfo();
        oRI.activityInfo = new android.content.pm.ActivityInfo();
        oRI.activityInfo.packageName = "browser";
        oRI.activityInfo.name = "Browser";
        shadowOf(oLA.getPackageManager()).addResolveInfoForIntent(oWeb, oRI);
        menuItem(oLA, 3).performClick();
        assertEquals(oWeb.getData(), shadowOf(oLA).getNextStartedActivity().getData());
    }

    @Test
    public void aboutUsShowsVersionLinkAndBack() {
        LandingActivity oLA = start();
        menuItem(oLA, 4).performClick();
        Intent oI = shadowOf(oLA).getNextStartedActivity();
        // The About screen is built from the intent the menu started, so it receives exactly what
        // the menu sent.
        AboutUsActivity oAbout = Robolectric.buildActivity(AboutUsActivity.class, oI).setup().get();
        assertEquals("Version 1.0.18", ((TextView) oAbout.findViewById(R.id.tvVersion)).getText().toString());
        // Tapping the container opens the site with ACTION_VIEW, and the back bar finishes the
        // screen.
        oAbout.findViewById(R.id.llContainer).performClick();
        Intent oSite = shadowOf(oAbout).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, oSite.getAction());
        assertEquals(Uri.parse("http://www.company.example"), oSite.getData());
        oAbout.findViewById(R.id.llBack).performClick();
        assertTrue(oAbout.isFinishing());
    }

    @Test
    public void addTripChecksFieldsAndSaves() {
        LandingActivity oLA = start();
        DBHelper oDBH = new DBHelper(oLA);
        menuItem(oLA, 0).performClick();
        Dialog oD = ShadowDialog.getLatestDialog();
        // With every field empty, the start location is checked first.
        click(oD, R.id.llSave);
        assertEquals("Please enter start location", ShadowToast.getTextOfLatestToast());
        ((EditText) oD.findViewById(R.id.etStartLocation)).setText("Home");
        ((EditText) oD.findViewById(R.id.etEndLocation)).setText("  ");
        // An end location of spaces counts as empty, so the text is trimmed before the check, and
        // nothing is stored.
        click(oD, R.id.llSave);
        assertEquals("Please enter end location", ShadowToast.getTextOfLatestToast());
        assertEquals(0, oDBH.getTrips().size());

        ((EditText) oD.findViewById(R.id.etEndLocation)).setText("Office");
        ((EditText) oD.findViewById(R.id.etTripDescription)).setText("Morning drive");
        click(oD, R.id.llSave);
        // A valid save closes the dialog and stamps the trip's time in yyyy-MM-dd HH:mm:ss form.
        // It also refreshes the list in this same activity, unlike the first test, which had to
        // rebuild the activity.
        assertFalse(oD.isShowing());
        ArrayList<Trip> oALT = oDBH.getTrips();
        assertEquals(1, oALT.size());
        assertTrue(oALT.get(0).getTripDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        ListView oLV = oLA.findViewById(R.id.lvTrip);
        assertEquals(View.VISIBLE, oLV.getVisibility());
        assertEquals("Home - Office", ((TextView) oLV.getAdapter().getView(0, null, oLV).findViewById(R.id.tvTripName)).getText().toString());

        menuItem(oLA, 0).performClick();
        oD = ShadowDialog.getLatestDialog();
        ((EditText) oD.findViewById(R.id.etStartLocation)).setText("Gym");
        ((EditText) oD.findViewById(R.id.etEndLocation)).setText("Park");
        // Cancel closes the dialog and discards what was typed, so the count stays 1.
        click(oD, R.id.llCancel);
        assertFalse(oD.isShowing());
        assertEquals(1, oDBH.getTrips().size());
    }

    private File download(String sName, String sText) throws Exception {
        // The public downloads folder lives in Robolectric's fake external storage; mkdirs creates
        // it when absent, and FileWriter replaces an existing file of that name.
        File oDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        oDir.mkdirs();
        File oF = new File(oDir, sName);
        FileWriter oFW = new FileWriter(oF);
        oFW.write(sText);
        oFW.close();
        return oF;
    }

    /** Opens Import Trip, taps the listed file of that name and returns how many were listed. */
    private int importFile(LandingActivity oLA, String sName, String sDescription) {
        // The description is typed before the row click because the click runs the import at once.
        // The count is read after the clicks.
        menuItem(oLA, 1).performClick();
        Dialog oD = ShadowDialog.getLatestDialog();
        ((EditText) oD.findViewById(R.id.etImportTripDescription)).setText(sDescription);
        ListView oLV = oD.findViewById(R.id.lvDownloadFile);
        for (int i = 0; i < oLV.getAdapter().getCount(); i++) {
            View oRow = oLV.getAdapter().getView(i, null, oLV);
            if (((TextView) oRow.findViewById(R.id.tvDownloadFileName)).getText().toString().equals(sName)) {
                oRow.performClick();
            }
        }
        return oLV.getAdapter().getCount();
    }

    @Test
    public void importTripStoresTripAndWaypoints() throws Exception {
        LandingActivity oLA = start();
        StringBuilder oSB = new StringBuilder();
        // Builds 30 points whose latitudes step by 0.01 from 23.0; for example, i = 5 gives 23.05.
        // Only the first point has no leading comma, which keeps the JSON array valid.
        for (int i = 0; i < 30; i++) {
            oSB.append(i == 0 ? "" : ",").append("{\"latitude\":").append(23 + i / 100.0)
                    .append(",\"longitude\":72.5,\"tripdatetime\":\"2026-12-18 08:00:00\"}");
        }
        download("Home_Office.txt", "{\"locationdata\":[" + oSB + "]}");
        download("notes.pdf", "not listed");
        // Only one row is listed, so the .pdf file is left out of the import list.
        assertEquals(1, importFile(oLA, "Home_Office.txt", "Shared by a friend"));
        DBHelper oDBH = new DBHelper(oLA);
        ArrayList<Trip> oALT = oDBH.getTrips();
        assertEquals(1, oALT.size());
        // Start and end come from the file name split at the underscore: Home_Office.txt gives
        // Home and Office.
        assertEquals("Home", oALT.get(0).getStartLocation());
        assertEquals("Office", oALT.get(0).getEndLocation());
        assertEquals("Shared by a friend", oALT.get(0).getTripDescription());
        // Every waypoint is stored, in the file's order, by the time success is shown.
        ArrayList<TripLocation> oALTL = oDBH.getTripLocation(oALT.get(0).getTripID());
        assertEquals(30, oALTL.size());
        for (int i = 0; i < 30; i++) {
            // An exact match (delta 0) holds because the test stores and compares the same double
            // expression.
            assertEquals(23 + i / 100.0, oALTL.get(i).getLatitude(), 0);
        }
        assertEquals(View.VISIBLE, oLA.findViewById(R.id.lvTrip).getVisibility());
    }

    @Test
    public void importTripRejectsBadFiles() throws Exception {
        LandingActivity oLA = start();
        menuItem(oLA, 1).performClick();
        // With the downloads folder holding no files, the menu only shows this message.
        assertEquals("There is no downloaded file(s).", ShadowToast.getTextOfLatestToast());

        // A file without a locationdata array is rejected as invalid. One with an empty array is
        // rejected for having no waypoint, and neither stores a trip.
        download("Bad_File.txt", "{\"points\":[]}");
        importFile(oLA, "Bad_File.txt", "");
        assertEquals("Invalid file format.", ShadowToast.getTextOfLatestToast());
        download("Empty_Trip.txt", "{\"locationdata\":[]}");
        importFile(oLA, "Empty_Trip.txt", "");
        assertEquals("There is not waypoint.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DBHelper(oLA).getTrips().size());
    }
}
