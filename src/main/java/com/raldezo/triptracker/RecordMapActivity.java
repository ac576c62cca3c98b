/*
 * Records a trip's route on a map. onCreate adds a MapFragment and reads the trip id and name from
 * the intent. If location permission is already held, it subscribes to GPS updates and starts a
 * background loop. onLocationChanged stores the latest fix in mLocation and moves the camera to
 * it. Every five seconds the loop takes that fix, drops a flag marker on the UI thread, saves a
 * TripLocation row through DBHelper, and clears mLocation unless a newer fix has replaced it.
 * onDestroy stops the loop and the updates.
 */
package com.raldezo.triptracker;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldezo.triptracker.DBAdapter.DBHelper;
import com.raldezo.triptracker.component.Common;
import com.raldezo.triptracker.pojo.TripLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class RecordMapActivity extends Activity implements LocationListener {
    MapFragment mMapFragment;
    /**
     * Stays null until onMapReady assigns it.
     */
    GoogleMap map;
    LinearLayout oLLBack;
    TextView oTVTitle;
    Intent mIntent;
    LocationManager mLocationManager;
    /**
     * Defaults to 0 when the intent has no "tripid", and the loop saves nothing while it is 0.
     */
    int iTripID;
    /**
     * Loop flag for the background thread, cleared in onDestroy.
     */
    boolean isRunning = true;
    Common oCommon;
    /**
     * Previous and latest fixes, used only for the time and accuracy log lines.
     */
    Location mOldLocation, mNewLocation;

    /**
     * Pause between loop turns; 5 gives Thread.sleep(5000).
     */
    int mIntervalSeconds = 5;

    DBHelper oDBH;
    /**
     * Latest fix not yet saved, written by onLocationChanged and read and cleared by the loop
     * thread. volatile makes each write visible to the other thread.
     */
    volatile Location mLocation;

    /**
     * Activity.requestPermissions exists only from API 23 (M).
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record_map);
        mIntent = getIntent();
        mMapFragment = MapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.my_container, mMapFragment);
        fragmentTransaction.commit();
        oLLBack = findViewById(R.id.llBack);
        oTVTitle = findViewById(R.id.tvTitle);
        iTripID = mIntent.getIntExtra("tripid", 0);
        System.out.println("<><> Trip Name " + mIntent.getStringExtra("tripname"));
        oTVTitle.setText(mIntent.getStringExtra("tripname"));
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        oLLBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oDBH = new DBHelper(this);
        oCommon = new Common(this);
        System.out.println("<><> 1");
        // Both fine and coarse location are checked, but only fine is requested, under code 1001.
        // onRequestPermissionsResult only calls super, so recording starts only in a later
        // onCreate that finds the permission already held.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            Toast.makeText(this, "Location permission is not granted", Toast.LENGTH_SHORT).show();

        } else {

            // Updates come from GPS at most about once every 1000 ms and only after at least 10 m
            // of movement. They arrive on the main thread, because the subscription is made here.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
            System.out.println("<><> 2");
            // map stays null until onMapReady; onLocationChanged and the loop's marker check for that
            // before using it.
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    map.setMyLocationEnabled(true);
                    map.setTrafficEnabled(true);

                }
            });
            // Runs until isRunning is false. Each turn saves at most one fix and then sleeps for
            // the interval.
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    while (isRunning) {
                        try {
                            // One fix is taken for the whole save, as onLocationChanged may replace
                            // mLocation meanwhile.
                            Location oLocation = mLocation;
                            // With no new fix, or with trip id 0, the turn saves nothing and only
                            // sleeps.
                            if (oLocation != null && iTripID != 0) {
                                TripLocation oTL = new TripLocation();
                                final LatLng latLng = new LatLng(oLocation.getLatitude(), oLocation.getLongitude());
                                // Markers must be added on the UI thread, so the final latLng is
                                // captured and posted there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MarkerOptions oMO = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.flag_2));
                                        if (map != null) {
                                            map.addMarker(oMO);
                                        }
                                    }
                                });

                                oTL.setTripID(iTripID);
                                oTL.setLatitude(oLocation.getLatitude());
                                oTL.setLongitude(oLocation.getLongitude());
                                // The row is stamped with the save time from Common, not with the
                                // fix's own time.
                                oTL.setLocationDateTime(oCommon.getCurrentDateTimeWithoutMilli());
                                oDBH.insertTripLocation(oTL);
                                // A newer fix that came in during the save is kept for the next turn.
                                synchronized (RecordMapActivity.this) {
                                    if (mLocation == oLocation) {
                                        mLocation = null;
                                    }
                                }

                            }
                            Thread.sleep(mIntervalSeconds * 1000);
                        } catch (Exception e) {
                            System.out.println("<><> Error " + e.toString());
                        }

                    }
                }
            };
            Thread mThread = new Thread(mRunnable);
            mThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The loop sees this on its next check, after at most one save and one sleep.
        isRunning = false;
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        mLocation = location;
        // On the first fix, old and new are the same fix, so IsNewTime is false that first time.
        if (mOldLocation == null) {
            mOldLocation = location;
            mNewLocation = location;
        } else {
            mOldLocation = mNewLocation;
            mNewLocation = location;
        }
        boolean IsNewTime = (mNewLocation.getTime() > mOldLocation.getTime());
        System.out.println("<><> new Time " + IsNewTime);
        System.out.println("<><> Accuracy " + mOldLocation.getAccuracy() + "  >>  " + mNewLocation.getAccuracy());
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (map != null && latLng != null) {
            // The camera follows each fix at zoom 16.8, turned to the fix's bearing, with a flat
            // tilt.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).bearing(location.getBearing()).tilt(0).zoom(16.8f).build()));
        }


    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
