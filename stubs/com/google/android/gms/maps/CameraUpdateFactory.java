/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose real library hands out no
 * map without the Google Play services app. Only the members the app calls; it draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
