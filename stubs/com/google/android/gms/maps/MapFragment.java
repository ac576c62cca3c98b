/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose real library hands out no
 * map without the Google Play services app. Only the members the app calls; it draws nothing.
 */
package com.google.android.gms.maps;

import android.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** Hands its map to each callback once the fragment has started, and at once after that. */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean ready;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (ready) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ready = true;
        for (OnMapReadyCallback callback : waiting) {
            callback.onMapReady(map);
        }
        waiting.clear();
    }
}
