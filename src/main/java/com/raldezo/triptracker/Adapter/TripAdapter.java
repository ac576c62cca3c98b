/*
 * Backs a list of trips with rows that show each trip's route, time and description and offer
 * record, details, share, delete and follow actions. getView binds a Trip to each row by storing
 * it as the tag of every action view, and the click handlers read the Trip back from that tag
 * instead of using the row position. Record, details and follow start map screens through one
 * Intent passed in by the caller and reused for every launch. Share exports the trip's stored
 * locations as a JSON text file and opens a send chooser. Delete removes the trip from the
 * database and asks the listener to reload the list.
 */
package com.raldezo.triptracker.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldezo.triptracker.DBAdapter.DBHelper;
import com.raldezo.triptracker.LandingActivity;
import com.raldezo.triptracker.MapActivity;
import com.raldezo.triptracker.R;
import com.raldezo.triptracker.RecordMapActivity;
import com.raldezo.triptracker.component.Common;
import com.raldezo.triptracker.pojo.Trip;
import com.raldezo.triptracker.pojo.TripLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripAdapter extends BaseAdapter {
	/**
	 * Rows appear in list order and positions index straight into this list, so the caller must
	 * refresh the adapter whenever the list changes.
	 */
	ArrayList<Trip> oALTrip;
	LandingActivity oLandingActivity;
	/**
	 * Supplied by the caller and reused by every launch, so extras put by one launch stay on it
	 * for the next; each handler sets flags, target class and the keys it needs again.
	 */
	Intent oIntent;
	Common oCommon;
	/**
	 * Called after a delete so the owner can reload trips; the adapter never removes the trip from
	 * its own list.
	 */
	RefreshListListener oRLL;

	/**
	 * Follow-dialog choice: set to the trimmed start location when the dialog opens, then
	 * overwritten by whichever option is tapped just before it is sent as targetlocation.
	 */
	String sTargetLocation = "";

	/**
	 * The activity must be a LandingActivity, because the cast below throws ClassCastException
	 * otherwise.
	 */
	public TripAdapter(Activity oA, Intent oI, ArrayList<Trip> oAL,
			RefreshListListener oRL) {
		oALTrip = oAL;
		oLandingActivity = (LandingActivity) oA;
		oIntent = oI;
		oRLL = oRL;
		oCommon = new Common(oLandingActivity);
	}

	@Override
	public int getCount() {
		return oALTrip.size();
	}

	@Override
	public Object getItem(int iPosition) {
		return oALTrip.get(iPosition);
	}

	@Override
	public long getItemId(int iPosition) {
		// The position doubles as the id, so ids shift when trips are added or removed.
		return iPosition;
	}

	@Override
	public View getView(int iPosition, View oV, ViewGroup oParent) {

		// A recycled row is reused as it is, so every text, tag and listener below is set again to
		// match the trip at this position.
		if (oV == null) {
			LayoutInflater oLI = LayoutInflater.from(oLandingActivity);
			oV = oLI.inflate(R.layout.trip_single_item, null);
		}

		oCommon.setFont((ViewGroup) oV);

		TextView oTVTripName = oV.findViewById(R.id.tvTripName);
		TextView oTVTripDateTime = oV
				.findViewById(R.id.tvTripDateTime);
		TextView oTVTripDescription = oV
				.findViewById(R.id.tvTripDescription);

		LinearLayout oLLRecording = oV
				.findViewById(R.id.llRecording);

		LinearLayout oLLDelete = oV.findViewById(R.id.llDelete);
		LinearLayout oLLShare = oV.findViewById(R.id.llShare);
		LinearLayout oLLTripDetails = oV.findViewById(R.id.llTripDetails);

		LinearLayout oLLFollow = oV.findViewById(R.id.llFollow);

		TextView oTVActionShare = oV.findViewById(R.id.tvActionShare);
		TextView oTVActionFollow = oV.findViewById(R.id.tvActionFollow);
		TextView oTVActionDelete = oV.findViewById(R.id.tvActionDelete);
		TextView oTVActionRecord = oV.findViewById(R.id.tvActionRecord);
		
		// Loads the icon font from assets for the four action labels, once per label on every
		// bind.
		oTVActionShare.setTypeface(Typeface.createFromAsset(oLandingActivity.getAssets(),"fontawesome-webfont.ttf"));
		oTVActionFollow.setTypeface(Typeface.createFromAsset(oLandingActivity.getAssets(),"fontawesome-webfont.ttf"));
		oTVActionDelete.setTypeface(Typeface.createFromAsset(oLandingActivity.getAssets(),"fontawesome-webfont.ttf"));
		oTVActionRecord.setTypeface(Typeface.createFromAsset(oLandingActivity.getAssets(),"fontawesome-webfont.ttf"));
		

		// The handler reads the Trip from the tag at click time, so a recycled row acts on the
		// trip it shows now, not on one bound earlier.
		oLLFollow.setTag(oALTrip.get(iPosition));
		oLLFollow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View oV) {
				fnFollowTrip(oV);
			}
		});

		oTVTripDateTime.setText(oALTrip.get(iPosition).getTripDateTime());
		oTVTripDescription.setText(oALTrip.get(iPosition).getTripDescription());
		// Shows start and end joined by " - ", e.g. start "A" and end "B" give "A - B"; the same
		// string is sent as the tripname extra.
		oTVTripName.setText(oALTrip.get(iPosition).getStartLocation() + " - "
				+ oALTrip.get(iPosition).getEndLocation());

		oLLRecording.setTag(oALTrip.get(iPosition));
		oLLRecording.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View oV) {
				Trip oT = (Trip) oV.getTag();

				DBHelper oDBH = new DBHelper(oLandingActivity);
				long lCount = oDBH.getTripLocationCount(oT.getTripID());

				System.out.println("<><> Counts " + lCount);

				// Recording is allowed only for a trip with no stored locations: a count of 0
				// opens RecordMapActivity with tripid and tripname, and any positive count only
				// shows a message.
				if (lCount > 0) {
					Toast.makeText(oLandingActivity,
							"You cannot overwrite recorded trip, please start new trip.",
							Toast.LENGTH_SHORT).show();
				} else {
					// setFlags replaces all flags, so no flags left from an earlier launch carry
					// over.
					oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					oIntent.putExtra("tripid", oT.getTripID());
					oIntent.putExtra("tripname", oT.getStartLocation() + " - "
							+ oT.getEndLocation());

					oIntent.setClass(oLandingActivity, RecordMapActivity.class);
					oLandingActivity.startActivity(oIntent);
				}
			}
		});
		
		oLLTripDetails.setTag(oALTrip.get(iPosition));
		oLLTripDetails.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View oV) {
				Trip oT = (Trip) oV.getTag();

				oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				oIntent.putExtra("tripid", oT.getTripID());
				oIntent.putExtra("tripname", oT.getStartLocation() + " - " + oT.getEndLocation());
				oIntent.putExtra("tripdatetime", oT.getTripDateTime());
				// The mode extra is "details" here and "follow" from the follow dialog;
				// MapActivity receives both.
				oIntent.putExtra("mode", "details");

				oIntent.setClass(oLandingActivity, MapActivity.class);
				oLandingActivity.startActivity(oIntent);
			}
		});

		oLLShare.setTag(oALTrip.get(iPosition));
		oLLShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View oV) {
				Trip oT = (Trip) oV.getTag();
				shareTripData(oT);
			}
		});

		oLLDelete.setTag(oALTrip.get(iPosition));
		oLLDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(v);
			}
		});

		return oV;
	}

	/**
	 * Builds a title-less confirm dialog for the Trip stored in the tag of the tapped delete view.
	 */
	private void showDeleteDialog(View oV) {
		final Trip oT = (Trip) oV.getTag();
		final Dialog oDialog = new Dialog(oLandingActivity);
		oDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		oDialog.setContentView(R.layout.layout_delete_dialog);

		LinearLayout oLLDialog = oDialog
				.findViewById(R.id.llDialog);
		LinearLayout oLLDeleteOk = oDialog
				.findViewById(R.id.llDeleteOk);
		LinearLayout oLLDeleteCancel = oDialog
				.findViewById(R.id.llDeleteCancel);

		oCommon.setFont(oLLDialog);

		oLLDeleteCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oDialog.cancel();
			}
		});

		oLLDeleteOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DBHelper oDBH = new DBHelper(oLandingActivity);
				// The row is deleted before refreshList runs, so the reloaded list no longer holds
				// this trip.
				oDBH.deleteTrip(oT.getTripID());
				oDialog.cancel();
				oRLL.refreshList();				
			}
		});

		// The window is sized after show() so the dialog spans the screen width and wraps its
		// content height.
		oDialog.show();
		oDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Loads the trip's stored locations; if there are none it shows a message and stops. Otherwise
	 * it writes them as JSON to a file on external storage and offers that file through a send
	 * chooser.
	 */
	private void shareTripData(Trip oT) {
		DBHelper oDBH = new DBHelper(oLandingActivity);
		ArrayList<TripLocation> oALTL = oDBH.getTripLocation(oT.getTripID());

		if (oALTL.size() == 0) {
			Toast.makeText(oLandingActivity, "Sorry, there is no location data.", Toast.LENGTH_SHORT).show();
		} else {	
			try {
				// Output shape: {"locationdata":[{"latitude":..,"longitude":..,"tripdatetime":..},
				// ...]}, one object per stored location in list order.
				JSONObject oJRoot = new JSONObject();
				JSONObject oJChild;
				JSONArray oJAry = new JSONArray();

				for (int i = 0; i < oALTL.size(); i++) {
					oJChild = new JSONObject();
					try {
						oJChild.put("latitude", oALTL.get(i).getLatitude());
						oJChild.put("longitude", oALTL.get(i).getLongitude());
						oJChild.put("tripdatetime", oALTL.get(i)
								.getLocationDateTime());
						// The root holds the array by reference, so children appended after this
						// put still appear in the output; repeating the put replaces the same key,
						// leaving one locationdata entry.
						oJRoot.put("locationdata", oJAry);
					} catch (Exception oE) {
					}

					// The child is appended even if one of its puts failed, so such a point keeps
					// whichever fields were set.
					oJAry.put(oJChild);
				}

				String sData = oJRoot.toString();
				
				File oFP;
				File oRoot = Environment.getExternalStorageDirectory();
				// The file is written only when the external storage root is writable; otherwise, or
				// when the file cannot be opened, a message is shown and nothing is shared.
				if (oRoot.canWrite()) {
					File oDirectory = new File(
							oRoot.getAbsolutePath()+"/tripfiles");
					oDirectory.mkdirs();
					// Name is start and end joined by "_", e.g. start "A" and end "B" give
					// tripfiles/A_B.txt; any older file for the same pair is deleted first.
					oFP = new File(oDirectory, oT.getStartLocation()+"_"+
							oT.getEndLocation()+".txt");
					if (oFP.exists()) {
						oFP.delete();
					}

					FileOutputStream oFOS = null;
					try {
						oFOS = new FileOutputStream(oFP);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(oLandingActivity, "Sorry, the trip file could not be written.", Toast.LENGTH_SHORT).show();
						return;
					}

					try {
						// A failed write is only printed; the share intent is still sent with the
						// file as it stands.
						oFOS.write(sData.getBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						oFOS.close();
					} catch (IOException oIOE) {
						System.out.println("<><> Exception "+oIOE.toString());
						oIOE.printStackTrace();
						
					}
				}else{
					Toast.makeText(oLandingActivity, "Sorry, the trip file could not be written.", Toast.LENGTH_SHORT).show();
					return;
				}

				// oFP is always set here, because the branch that skips writing returns first.
				Uri oUri = Uri.fromFile(oFP);

				Intent oItent = new Intent(Intent.ACTION_SEND);
				oItent.putExtra(Intent.EXTRA_SUBJECT, 
						oT.getStartLocation()+" - "+oT.getEndLocation());
				oItent.putExtra(Intent.EXTRA_TEXT, 
						oT.getTripDescription());
				oItent.putExtra(Intent.EXTRA_STREAM, oUri);
				oItent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The JSON file goes as EXTRA_STREAM, while subject and body carry the trip name
				// and description.
				oItent.setType("text/plain");
				oLandingActivity.startActivity(Intent.createChooser(oItent,
						"Email:"));
			} catch (Exception oE) {
				// Any exception from building the JSON, writing the file or launching the chooser
				// ends here and is only printed, so the user sees no message.
				System.out.println("<><> Exception 1 "+oE.toString());
			}
		}
	}
	
	/**
	 * Shows a dialog with the trip's start and end locations as two options; tapping one
	 * highlights it and opens MapActivity in follow mode with that location as target, while
	 * cancel closes the dialog without a launch.
	 */
	private void fnFollowTrip(View v){
		final Trip oT = (Trip) v.getTag();
		final Dialog oFollowupDialog = new Dialog(oLandingActivity);
		oFollowupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		oFollowupDialog.setContentView(R.layout.layout_follow_trip_options);

		final TextView oTVSourceLocation = oFollowupDialog.findViewById(R.id.tvSourceLocation);
		final TextView oTVTargetLocation = oFollowupDialog.findViewById(R.id.tvTargetLocation);
		LinearLayout oLLFollowupDialog = oFollowupDialog.findViewById(R.id.llFollowDialog);
		LinearLayout oLLFollowupCancel = oFollowupDialog.findViewById(R.id.llCancel);

		oCommon.setFont(oLLFollowupDialog);
		
		oTVSourceLocation.setText(oT.getStartLocation());
		oTVTargetLocation.setText(oT.getEndLocation());
		
		// Default target is the start location until an option is tapped.
		sTargetLocation = oTVSourceLocation.getText().toString().trim();
		
		oTVSourceLocation.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				oTVSourceLocation.setBackgroundResource(R.drawable.shape_follow_up_options_selected);
				oTVSourceLocation.setTextColor(oLandingActivity.getResources().getColor( R.color.white));
				oTVTargetLocation.setBackgroundResource(R.drawable.shape_follow_up_options);
				oTVTargetLocation.setTextColor(oLandingActivity.getResources().getColor( R.color.primarycolor));
				// The tapped option's trimmed text becomes the target, e.g. tapping start "A"
				// sends targetlocation "A".
				sTargetLocation = oTVSourceLocation.getText().toString().trim();									
				
				oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				oIntent.putExtra("tripid", oT.getTripID());
				oIntent.putExtra("tripname", oT.getStartLocation() + " - " + oT.getEndLocation());
				oIntent.putExtra("startlocation", oT.getStartLocation());
				oIntent.putExtra("endlocation", oT.getEndLocation());
				oIntent.putExtra("tripdatetime", oT.getTripDateTime());
				oIntent.putExtra("mode", "follow");
				oIntent.putExtra("targetlocation", sTargetLocation);
				
				oFollowupDialog.cancel();
				oIntent.setClass(oLandingActivity, MapActivity.class);
				oLandingActivity.startActivity(oIntent);
			}
		});
		
		oTVTargetLocation.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				oTVTargetLocation.setBackgroundResource(R.drawable.shape_follow_up_options_selected);
				oTVTargetLocation.setTextColor(oLandingActivity.getResources().getColor( R.color.white));
				oTVSourceLocation.setBackgroundResource(R.drawable.shape_follow_up_options);
				oTVSourceLocation.setTextColor(oLandingActivity.getResources().getColor( R.color.primarycolor));
				// Tapping the end option makes it the target, e.g. end "B" sends targetlocation
				// "B".
				sTargetLocation = oTVTargetLocation.getText().toString().trim();
								
				oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				oIntent.putExtra("tripid", oT.getTripID());
				oIntent.putExtra("tripname", oT.getStartLocation() + " - " + oT.getEndLocation());
				oIntent.putExtra("startlocation", oT.getStartLocation());
				oIntent.putExtra("endlocation", oT.getEndLocation());
				oIntent.putExtra("tripdatetime", oT.getTripDateTime());
				oIntent.putExtra("mode", "follow");
				// Cancelling the dialog before the last putExtra doesn't change the extras,
				// because sTargetLocation was already set above.
				oFollowupDialog.cancel();
				oIntent.putExtra("targetlocation",sTargetLocation);
				
				oIntent.setClass(oLandingActivity, MapActivity.class);
				oLandingActivity.startActivity(oIntent);				
			}
		});

		oLLFollowupCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oFollowupDialog.cancel();
			}
		});

		oFollowupDialog.show();
		oFollowupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
