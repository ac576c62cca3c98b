package com.raldezo.triptracker.pojo;

/**
 * One stored point of a trip. TripID is a long so the row id returned by an insert can be set
 * directly; an int trip id widens to it.
 */
public class TripLocation {
    private long TripID;
    private double Latitude, Longitude;
    /**
     * Plain text; no date format is parsed or checked.
     */
    private String LocationDateTime;

    public long getTripID() {
        return TripID;
    }

    public void setTripID(long tripID) {
        TripID=tripID;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude=latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude=longitude;
    }

    public String getLocationDateTime() {
        return LocationDateTime;
    }

    public void setLocationDateTime(String locationDateTime) {
        LocationDateTime=locationDateTime;
    }
}
