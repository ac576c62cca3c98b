/*
 * Lists text files as tappable rows and, on a tap, imports the chosen file as a new trip. getView
 * binds each DownloadFile to a row and sends clicks to readFile. readFile reads the whole file and
 * parses a JSON object with a "locationdata" array. It inserts one Trip named from the file name,
 * then one TripLocation per array element linked to that trip's row id. The description EditText,
 * dialog and RefreshListListener come from the caller, so a finished import cancels that dialog
 * and asks the caller to reload its list.
 */
package com.raldezo.triptracker.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldezo.triptracker.DBAdapter.DBHelper;
import com.raldezo.triptracker.LandingActivity;
import com.raldezo.triptracker.R;
import com.raldezo.triptracker.component.Common;
import com.raldezo.triptracker.pojo.DownloadFile;
import com.raldezo.triptracker.pojo.Trip;
import com.raldezo.triptracker.pojo.TripLocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileAdapter extends BaseAdapter{

    /**
     * Backing rows for getCount, getItem and getView, which all index into it.
     */
    ArrayList<DownloadFile> oALDF;
    LandingActivity oLA;
    Common oCommon;
    EditText oETImportTripDescrition;
    Dialog oDialog;
    RefreshListListener oRLL;

    public FileAdapter(Activity oA, ArrayList<DownloadFile> oal, EditText et, Dialog oD, RefreshListListener rll){
        oALDF = oal;
        // The cast throws ClassCastException unless the activity passed in is a LandingActivity.
        oLA = (LandingActivity)oA;
        oCommon = new Common(oLA);
        oETImportTripDescrition = et;
        oDialog = oD;
        oRLL = rll;
    }

    @Override
    public int getCount() {
        return oALDF.size();
    }

    @Override
    public Object getItem(int i) {
        return oALDF.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled views keep an old tag and listener, so both are replaced below and a click
        // reads the item now shown at position i.
        if(view == null){
            view = oLA.getLayoutInflater().inflate(R.layout.trip_single_file, null);
        }
        oCommon.setFont((ViewGroup)view);
        TextView oTVFileName = view.findViewById(R.id.tvDownloadFileName);
        oTVFileName.setText(oALDF.get(i).getFileName());
        view.setTag(oALDF.get(i));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadFile oDF = (DownloadFile)view.getTag();
                readFile(oDF);
            }
        });
        return view;
    }

    private void readFile(DownloadFile df){
        // Row id of the inserted trip. It stays 0 until insertTrip returns, so the catch block
        // uses l > 0 to tell whether a trip row exists to delete.
        long l = 0;
        try {
            String path = df.getFileNameWithPath();
            File oF = new File(path);
            // Cuts the name at its first dot, then splits on underscores: "Pune_Mumbai.txt" gives
            // ["Pune", "Mumbai"] and "Home.txt" gives ["Home"]. A name with no dot makes indexOf
            // return -1, substring throws, and the catch block handles it.
            String sFileNameWithoutTxt = df.getFileName().substring(0, df.getFileName().indexOf("."));
            final String sFileNM[] = sFileNameWithoutTxt.split("_");
            BufferedReader br = new BufferedReader(new FileReader(oF));
            String line;
            StringBuilder text = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // Lines are joined with no separator, which the JSON parser tolerates.
                text.append(line);
            }
            br.close();
            System.out.println("<><> Read Data " + text.toString());
            // A malformed body, a missing key or a wrong value type throws here or in the loop and
            // ends in the catch block.
            JSONObject oJRoot = new JSONObject(text.toString());
            final JSONArray oJAry = oJRoot.getJSONArray("locationdata");
            // An empty array returns before anything is inserted and leaves the dialog open.
            if (oJAry.length() == 0) {
                Toast.makeText(oLA, "There is not waypoint.", Toast.LENGTH_SHORT).show();
                return;
            }
            final DBHelper oDBH = new DBHelper(oLA);
            Trip oT = new Trip();
            // Only the first two parts are used, so "A_B_C.txt" gives start A and end B, and C is
            // dropped.
            if (sFileNM.length > 1) {
                oT.setStartLocation(sFileNM[0]);
                oT.setEndLocation(sFileNM[1]);
            } else {
                oT.setStartLocation(sFileNM[0]);
                oT.setEndLocation("");
            }
            oT.setTripDateTime(oCommon.getCurrentDateTimeWithoutMilli());
            oT.setTripDescription(oETImportTripDescrition.getText().toString().trim());
            l = oDBH.insertTrip(oT);
            for(int i = 0; i < oJAry.length(); i++){
                final TripLocation oTL = new TripLocation();
                JSONObject oJChild = (JSONObject)oJAry.get(i);
                oTL.setLatitude(oJChild.getDouble("latitude"));
                oTL.setLongitude(oJChild.getDouble("longitude"));
                oTL.setLocationDateTime(oJChild.getString("tripdatetime"));
                // Every waypoint points at the trip row inserted just above.
                oTL.setTripID(l);
                oDBH.insertTripLocation(oTL);
            }
            // Reached only after every waypoint was inserted without an exception.
            oDialog.cancel();
            Toast.makeText(oLA, "Trip data has been inserted successfully.", Toast.LENGTH_SHORT).show();
            oRLL.refreshList();
        }catch (Exception e){
            // A waypoint that fails to read takes back the trip row and the points stored before it.
            if (l > 0) {
                new DBHelper(oLA).deleteTrip((int) l);
            }
            oDialog.cancel();
            System.out.println("<><> Error " + e.toString());
            Toast.makeText(oLA, "Invalid file format.", Toast.LENGTH_SHORT).show();
        }
    }
}
