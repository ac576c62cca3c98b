/*
 * Keeps trips and the points recorded or imported for them in two SQLite tables, triplocation rows
 * pointing at trip rows through TripID. A caller inserts the trip first and stores each point
 * under the row id that insertTrip returns. The read methods run a query and copy every cursor row
 * into a new list, ordered by id, so rows come back in insert order. Deleting a trip removes its
 * points and then the trip row.
 */
package com.raldezo.triptracker.DBAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldezo.triptracker.pojo.Trip;
import com.raldezo.triptracker.pojo.TripLocation;

import java.util.ArrayList;

/**
 * The app's database: trips and the points recorded or imported for them. Screens and background
 * threads each create their own helper on the same file.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Every helper instance opens this same file, so a trip stored through one screen's helper is
     * read by another's.
     */
    private static final String DATABASE_NAME = "triptracker.db";
    /**
     * onCreate runs only when the file has no schema yet; raising this number calls onUpgrade,
     * whose body changes nothing.
     */
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context oC) {
        super(oC, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted trip, and ids start at 1, so
        // an id of 0 matches no row; date-times are stored as plain text.
        db.execSQL("CREATE TABLE trip (TripID INTEGER PRIMARY KEY AUTOINCREMENT, StartLocation TEXT, "
                + "EndLocation TEXT, TripDateTime TEXT, TripDescription TEXT)");
        // TripID carries no foreign key, so the tables stay linked only by the code that inserts
        // and deletes.
        db.execSQL("CREATE TABLE triplocation (LocationID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "TripID INTEGER, Latitude REAL, Longitude REAL, LocationDateTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) {
    }

    /**
     * An empty table gives an empty list, not null.
     */
    public ArrayList<Trip> getTrips() {
        ArrayList<Trip> oALTrip = new ArrayList<>();
        Cursor oC = getReadableDatabase().rawQuery("SELECT TripID, StartLocation, EndLocation, "
                + "TripDateTime, TripDescription FROM trip ORDER BY TripID", null);
        while (oC.moveToNext()) {
            Trip oT = new Trip();
            // The column indexes follow the SELECT order above, so reordering either one breaks
            // the other.
            oT.setTripID(oC.getInt(0));
            oT.setStartLocation(oC.getString(1));
            oT.setEndLocation(oC.getString(2));
            oT.setTripDateTime(oC.getString(3));
            oT.setTripDescription(oC.getString(4));
            oALTrip.add(oT);
        }
        oC.close();
        return oALTrip;
    }

    /**
     * Returns the new trip's row id, which its points are stored under.
     */
    public long insertTrip(Trip oT) {
        ContentValues oCV = new ContentValues();
        oCV.put("StartLocation", oT.getStartLocation());
        oCV.put("EndLocation", oT.getEndLocation());
        oCV.put("TripDateTime", oT.getTripDateTime());
        oCV.put("TripDescription", oT.getTripDescription());
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and callers would then
        // store points under -1.
        return getWritableDatabase().insert("trip", null, oCV);
    }

    /**
     * TripID goes in as a long, the same type insertTrip returns.
     */
    public long insertTripLocation(TripLocation oTL) {
        ContentValues oCV = new ContentValues();
        oCV.put("TripID", oTL.getTripID());
        oCV.put("Latitude", oTL.getLatitude());
        oCV.put("Longitude", oTL.getLongitude());
        oCV.put("LocationDateTime", oTL.getLocationDateTime());
        return getWritableDatabase().insert("triplocation", null, oCV);
    }

    /**
     * The id is bound as a string argument; an unknown trip counts 0.
     */
    public long getTripLocationCount(int tripID) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "triplocation", "TripID = ?",
                new String[]{String.valueOf(tripID)});
    }

    /**
     * The trip's points in the order they were stored.
     */
    public ArrayList<TripLocation> getTripLocation(int tripID) {
        ArrayList<TripLocation> oALTL = new ArrayList<>();
        // ORDER BY LocationID returns points in the order they were inserted, which is the order
        // markers are drawn and files written.
        Cursor oC = getReadableDatabase().rawQuery("SELECT TripID, Latitude, Longitude, LocationDateTime "
                + "FROM triplocation WHERE TripID = ? ORDER BY LocationID", new String[]{String.valueOf(tripID)});
        while (oC.moveToNext()) {
            TripLocation oTL = new TripLocation();
            // getLong matches the long field, so any stored row id fits.
            oTL.setTripID(oC.getLong(0));
            oTL.setLatitude(oC.getDouble(1));
            oTL.setLongitude(oC.getDouble(2));
            oTL.setLocationDateTime(oC.getString(3));
            oALTL.add(oTL);
        }
        oC.close();
        return oALTL;
    }

    /**
     * Removes the trip and every point stored for it.
     */
    public void deleteTrip(int tripID) {
        String[] sArgs = new String[]{String.valueOf(tripID)};
        SQLiteDatabase db = getWritableDatabase();
        // Both deletes use the same bound id: points first, then the trip row.
        db.delete("triplocation", "TripID = ?", sArgs);
        db.delete("trip", "TripID = ?", sArgs);
    }
}
