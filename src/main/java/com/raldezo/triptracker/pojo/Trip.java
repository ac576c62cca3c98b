/*
 * Carries one trip's ID, date-time text, description and start and end locations, each set and
 * read separately through plain accessors.
 */
package com.raldezo.triptracker.pojo;

import java.io.Serializable;

/**
 * Every field is an int or String, so Java serialization can write out a whole Trip.
 */
public class Trip implements Serializable {
    /**
     * Defaults to 0 until set, and nothing here keeps it unique.
     */
    private int TripID;
    /**
     * Kept as free text, and nothing here parses or checks its format.
     */
    private String TripDateTime;
    private String TripDescription;
    private String StartLocation, EndLocation;

    public int getTripID() {
        return TripID;
    }

    public void setTripID(int tripID) {
        TripID=tripID;
    }

    public String getTripDateTime() {
        return TripDateTime;
    }

    public void setTripDateTime(String tripDateTime) {
        TripDateTime=tripDateTime;
    }

    public String getTripDescription() {
        return TripDescription;
    }

    public void setTripDescription(String tripDescription) {
        TripDescription=tripDescription;
    }

    public String getStartLocation() {
        return StartLocation;
    }

    public void setStartLocation(String startLocation) {
        StartLocation = startLocation;
    }

    public String getEndLocation() {
        return EndLocation;
    }

    public void setEndLocation(String endLocation) {
        EndLocation = endLocation;
    }
}
