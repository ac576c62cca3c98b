/*
 * Shows a stored trip's points as flag markers on a map fragment that is added at runtime, and in
 * follow mode also tracks the device by GPS. onCreate reads the trip ID, title, mode and target
 * from the launching intent. It loads the trip's points from DBHelper before the map exists and,
 * in follow mode, starts GPS updates when both location permissions are held. The map arrives
 * later through getMapAsync, whose callback draws the markers and centres the camera. From then on
 * each fix in onLocationChanged recentres the camera, and onDestroy stops the updates.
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
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldezo.triptracker.DBAdapter.DBHelper;
import com.raldezo.triptracker.pojo.TripLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Shows a trip's stored points. In mode "details" it only shows them; in mode "follow" GPS fixes
 * move the camera and the point at the chosen target carries the target's name. Nothing is
 * stored.
 */
public class MapActivity extends Activity implements LocationListener {
    MapFragment mMapFragment;
    GoogleMap map;
    LinearLayout oLLBack;
    TextView oTVTitle;
    Intent mIntent;
    LocationManager mLocationManager;
    int iTripID;
    /**
     * isLocating becomes true only when GPS updates were actually requested, and it decides
     * whether the map shows its my-location layer.
     */
    boolean isFollow, isLocating;
    String sTargetLocation;
    DBHelper oDBH;
    /**
     * Loaded once in onCreate and read later by the map callback; marker order and the target
     * index follow the order DBHelper returns.
     */
    ArrayList<TripLocation> oALTL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map);
        mIntent = getIntent();
        mMapFragment = MapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.my_container, mMapFragment);
        fragmentTransaction.commit();
        oLLBack = findViewById(R.id.llBack);
        oTVTitle = findViewById(R.id.tvTitle);
        // A launch without "tripid" falls back to 0.
        iTripID = mIntent.getIntExtra("tripid", 0);
        oTVTitle.setText(mIntent.getStringExtra("tripname"));
        // The intent is reused by the trip list, so a details launch may still carry an earlier
        // follow's target; it is read only in follow mode.
        isFollow = "follow".equals(mIntent.getStringExtra("mode"));
        sTargetLocation = mIntent.getStringExtra("targetlocation");
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        oLLBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oDBH = new DBHelper(this);
        oALTL = oDBH.getTripLocation(iTripID);
        // Only follow mode touches GPS; details mode never requests updates.
        if (isFollow) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // When a permission is missing, only fine location is requested, with code 1001,
                // and a toast is shown. isLocating stays false, so this launch neither requests
                // updates nor turns on the my-location layer.
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
                Toast.makeText(this, "Location permission is not granted", Toast.LENGTH_SHORT).show();
            } else {
                isLocating = true;
                // Asks for GPS fixes no more often than every 1000 ms and only after at least 10 m
                // of movement, delivered to onLocationChanged.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
            }
        }
        // Markers and camera moves need the ready map, so all drawing waits for this callback;
        // until it runs, map is null.
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setMyLocationEnabled(isLocating);
                // The target is the route's first point when the start location was chosen, else
                // its last; in details mode the camera opens on the first point.
                int iTarget = 0;
                if (isFollow && !sTargetLocation.equals(mIntent.getStringExtra("startlocation").trim())) {
                    // Example: for the points Home and Office with target "Office" and start
                    // "Home", iTarget becomes 1, so the second marker gets the title and the
                    // camera opens on it. For an empty trip iTarget becomes -1, but no marker
                    // reads it and the size check below skips the camera.
                    iTarget = oALTL.size() - 1;
                }
                for (int i = 0; i < oALTL.size(); i++) {
                    LatLng latLng = new LatLng(oALTL.get(i).getLatitude(), oALTL.get(i).getLongitude());
                    MarkerOptions oMO = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.flag_2));
                    // In details mode no marker gets a title.
                    if (isFollow && i == iTarget) {
                        oMO.title(sTargetLocation);
                    }
                    map.addMarker(oMO);
                }
                // An empty trip leaves the camera where the map starts.
                if (oALTL.size() > 0) {
                    moveCamera(new LatLng(oALTL.get(iTarget).getLatitude(), oALTL.get(iTarget).getLongitude()), 0);
                }
            }
        });
    }

    /**
     * Jumps the camera without animation to a fixed zoom of 16.8 and a flat tilt, turned to the
     * given bearing; it uses map, so it may only run after onMapReady.
     */
    private void moveCamera(LatLng latLng, float fBearing) {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).bearing(fBearing).tilt(0).zoom(16.8f).build()));
    }

    @Override
    protected void onDestroy() {
        // Removes this listener so GPS fixes stop reaching a destroyed activity.
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive before the map is ready are dropped, not queued; the fix's bearing
        // turns the camera toward the direction of travel.
        if (map != null) {
            moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), location.getBearing());
        }
    }

    /**
     * Required by LocationListener; provider status and on/off changes are ignored here.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
