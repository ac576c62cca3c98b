/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose real library hands out no
 * map without the Google Play services app. Only the members the app calls; it draws nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
