/*
 * Shows the stored trips on the start screen. onCreate wires up the views and the three-dot menu,
 * asks once for storage and fine location permission, and then loads the trips from DBHelper into
 * a TripAdapter. The activity passes itself as RefreshListListener to both TripAdapter and
 * ThreeDotMenuAdapter, and refreshList reloads the whole list from the database. The popup field
 * holds the menu while it is open and is null once it has been dismissed through the three-dot
 * row.
 */
package com.raldezo.triptracker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.raldezo.triptracker.Adapter.RefreshListListener;
import com.raldezo.triptracker.Adapter.ThreeDotMenuAdapter;
import com.raldezo.triptracker.Adapter.TripAdapter;
import com.raldezo.triptracker.DBAdapter.DBHelper;
import com.raldezo.triptracker.component.Common;
import com.raldezo.triptracker.pojo.Trip;

import java.util.ArrayList;

public class LandingActivity extends Activity implements RefreshListListener {

    ListView oLVTrips;
    Intent oIntent;
    DBHelper oDBH;
    ArrayList<Trip> oALTrips;
    TripAdapter oTripAdapter;
    Common oCommon;
    TextView oTVNoTrip;
    PopupWindow oPopupWindow;
    LinearLayout mLLThreeDotMenu, mLLLandingActivity;
    Dialog oDialog;

    /**
     * Request code for the combined permission request, matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_landing);
        // setObjects must come first, because populateTrips and the menu use oDBH, oALTrips and
        // the views that it assigns.
        setObjects();
        checkPermission();
        populateTrips();
    }

    private void setObjects() {
        oIntent = getIntent();
        oCommon = new Common(this);
        oALTrips = new ArrayList<>();
        oDBH = new DBHelper(this);
        oLVTrips = findViewById(R.id.lvTrip);
        oTVNoTrip = findViewById(R.id.tvNoTrip);
        mLLThreeDotMenu = findViewById(R.id.llThreeDots);
        mLLLandingActivity = findViewById(R.id.llLandingActivity);
        oCommon.setFont(mLLLandingActivity);
        mLLThreeDotMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generatePopupWindow(v);
            }
        });
    }

    /**
     * Reloads from the database on every call, including each refreshList. An empty result hides
     * the list and shows the no-trip text instead.
     */
    private void populateTrips() {
        // The previous list is emptied and the field is then pointed at the fresh list that
        // getTrips returns.
        oALTrips.clear();
        oALTrips = oDBH.getTrips();
        if (oALTrips.size() > 0) {
            // A new adapter is built on each load with the fresh list, the launching intent and
            // this activity as listener.
            oTripAdapter = new TripAdapter(this, oIntent, oALTrips, this);
            oLVTrips.setVisibility(View.VISIBLE);
            oTVNoTrip.setVisibility(View.GONE);
            oLVTrips.setAdapter(oTripAdapter);
        } else {
            oLVTrips.setVisibility(View.GONE);
            oTVNoTrip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("<><> Resume called");
    }

    /**
     * A popup that is showing is dismissed; otherwise a new popup is built and shown below the
     * three-dot view.
     */
    private void generatePopupWindow(View v) {
        System.out.println("<><> 1");
        // A second tap on the three-dot row closes the open menu, and the next tap builds a new
        // one.
        if (oPopupWindow != null && oPopupWindow.isShowing()) {
            oPopupWindow.dismiss();
            oPopupWindow = null;
        } else {
            oPopupWindow = new PopupWindow();
            final View oMainView = getLayoutInflater().inflate(R.layout.layout_threedot_menu, null);
            oPopupWindow.setContentView(oMainView);
            oPopupWindow.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            System.out.println("<><> 2");
            final ListView oLVThreeDotMenu = oMainView.findViewById(R.id.lvThreeDots);
            // The adapter is given the popup and this activity, which is the same listener that
            // TripAdapter receives.
            ThreeDotMenuAdapter mThreeDotMenuAdapter = new ThreeDotMenuAdapter(this, oPopupWindow, this);
            oLVThreeDotMenu.setAdapter(mThreeDotMenuAdapter);
            oPopupWindow.setOutsideTouchable(true);
            oPopupWindow.showAsDropDown(v, 0, 0);

        }
    }

    private void checkPermission() {
        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum
        // equals GRANTED only when both are granted. For example, granted plus denied gives -1.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown for either permission, this branch is empty and no
            // request is made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
            } else {
                // Both permissions go in one request, under the code that
                // onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();

                }
                if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();

                }
                break;

            }
        }
    }


    /**
     * The adapters call this to reload the trips from the database and rebuild the list.
     */
    @Override
    public void refreshList() {
        populateTrips();
    }
}
