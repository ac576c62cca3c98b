/*
 * Supplies the rows of a popup overflow menu and carries out the chosen action: adding a trip by
 * hand, importing one from a text file in the public Downloads folder, sharing the app, opening
 * its store page or showing the about screen. Each row's tag holds its position, and the click
 * handler dismisses the popup and switches on that position. Adding and importing both save
 * through DBHelper and then call the RefreshListListener so the caller reloads its trips. For
 * import, getFilesFromDir fills oALDownloadFile first, and showFileListDialog hands that list to a
 * FileAdapter that does the import.
 */
package com.raldezo.triptracker.Adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.raldezo.triptracker.AboutUsActivity;
import com.raldezo.triptracker.DBAdapter.DBHelper;
import com.raldezo.triptracker.LandingActivity;
import com.raldezo.triptracker.R;
import com.raldezo.triptracker.component.Common;
import com.raldezo.triptracker.pojo.DownloadFile;
import com.raldezo.triptracker.pojo.Trip;

import java.io.File;
import java.util.ArrayList;

public class ThreeDotMenuAdapter extends BaseAdapter {

    /**
     * Menu labels. Each entry's index is the case number in the click switch, so reordering or
     * inserting here also requires changing that switch.
     */
    String mMenu[] = {"Add Trip","Import Trip", "Share App", "Rate Us", "About Us"};
    /**
     * Icon glyphs matched to mMenu by index. They are drawn with the asset font set in getView.
     */
    String mMenuIcon[] = {"\uf067","\uf090", "\uf1e0", "\uf006", "\uf05a"};
    LandingActivity mLandingActivity;
    PopupWindow mPopupWindow;
    Common oCommon;
    DBHelper oDBH;
    RefreshListListener mRLL;
    /**
     * Written by getFilesFromDir and read by showFileListDialog, so it holds the most recent scan
     * of the Downloads folder.
     */
    ArrayList<DownloadFile> oALDownloadFile;

    public ThreeDotMenuAdapter(LandingActivity ola, PopupWindow opw, RefreshListListener mrll){
        mLandingActivity = ola;
        mPopupWindow = opw;
        oCommon = new Common(ola);
        oDBH = new DBHelper(ola);
        mRLL = mrll;
    }

    @Override
    public int getCount() {
        return mMenu.length;
    }

    @Override
    public Object getItem(int i) {
        return mMenu[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view = mLandingActivity.getLayoutInflater().inflate(R.layout.layout_threedot_menu_single_item, null);
        }
        final TextView oTVMenuItem = view.findViewById(R.id.tvMenuItem);
        final TextView oTVActionImage = view.findViewById(R.id.tvActionImage);
        oTVMenuItem.setText(mMenu[i]);
        oTVActionImage.setText(mMenuIcon[i]);
        // The glyph strings need this font from the app's assets, which is loaded again on every
        // getView call.
        oTVActionImage.setTypeface(Typeface.createFromAsset(mLandingActivity.getAssets(),"fontawesome-webfont.ttf"));
        // The position is stored as a boxed Integer and unboxed by the cast in onClick.
        view.setTag(i);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = (int)view.getTag();
                System.out.println("<><> Item " + i);
                // The popup is dismissed for every item before the selected action runs.
                mPopupWindow.dismiss();
                switch (i){
                    case 0:
                        showAddDialog();
                        break;
                    case 1:
                        openDownloadFolder();
                        break;
                    case 2:
                        // ACTION_SEND with a plain-text type lets any app that accepts text
                        // receive the message.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Record your trip and share the trip with others to follow, Check out Trip Tracker App at: https://play.google.com/store/apps/details?id=com.raldezo.triptracker");
                        sendIntent.setType("text/plain");
                        mLandingActivity.startActivity(sendIntent);
                        break;
                    case 3:
                        final Uri uri = Uri.parse("market://details?id=" + mLandingActivity.getPackageName());
                        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store screen out of the back stack once the user
                        // leaves it. NEW_DOCUMENT with MULTIPLE_TASK starts it in its own task
                        // rather than on top of this one.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            mLandingActivity.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            // No store app installed, fall back to the browser
                            Intent intent1 = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + mLandingActivity.getPackageName()));
                            mLandingActivity.startActivity(intent1);
                        }
                        break;
                    case 4:
                        Intent oIntent = new Intent(mLandingActivity, AboutUsActivity.class);
                        oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mLandingActivity.startActivity(oIntent);
                        break;
                    default:
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Builds the manual add-trip dialog. Nothing is written until Save passes validation.
     */
    private void showAddDialog(){
        final Dialog oDialog = new Dialog(mLandingActivity);
        oDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        oDialog.setContentView(R.layout.layout_add_trip_dialog);
        final EditText oETStartLocation = oDialog.findViewById(R.id.etStartLocation);
        final EditText oETEndLocation = oDialog.findViewById(R.id.etEndLocation);
        final EditText oETTripDescription = oDialog.findViewById(R.id.etTripDescription);
        final LinearLayout oLLDialog = oDialog.findViewById(R.id.llDialog);
        final LinearLayout oLLDialogCancle = oDialog.findViewById(R.id.llCancel);
        final LinearLayout oLLDialogSave = oDialog.findViewById(R.id.llSave);
        oCommon.setFont(oLLDialog);

        oLLDialogSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start and end must contain non-blank text, while the description may be empty.
                // The check uses trimmed text, but the stored values are the raw field contents,
                // surrounding spaces included.
                if(oETStartLocation.getText().toString().trim().length() == 0){
                    Toast.makeText(mLandingActivity, "Please enter start location", Toast.LENGTH_SHORT).show();
                } else if(oETEndLocation.getText().toString().trim().length() == 0){
                    Toast.makeText(mLandingActivity, "Please enter end location", Toast.LENGTH_SHORT).show();
                } else {
                    final Trip oT = new Trip();
                    oT.setStartLocation(oETStartLocation.getText().toString());
                    oT.setEndLocation(oETEndLocation.getText().toString());
                    oT.setTripDateTime(oCommon.getCurrentDateTimeWithoutMilli());
                    oT.setTripDescription(oETTripDescription.getText().toString());
                    // insertTrip's return value is ignored here, and the list refresh follows.
                    oDBH.insertTrip(oT);
                    mRLL.refreshList();
                    oDialog.dismiss();
                }
            }
        });
        oLLDialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel also triggers a refresh, even though nothing was saved.
                mRLL.refreshList();
                oDialog.dismiss();
            }
        });
        oDialog.show();
        // Runs after show and stretches the dialog to the screen width, with its height fitted to
        // the content.
        oDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void openDownloadFolder(){
        // Only the top level of the public Downloads directory is scanned; subfolders are not
        // searched.
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        getFilesFromDir(downloadDir);
    }

    public void getFilesFromDir(File filesFromSD)
    {
        // listFiles returns null when the path is not a readable directory, and that case gets the
        // same toast as an empty folder.
        File[] listAllFiles = filesFromSD.listFiles();

        if(listAllFiles != null && listAllFiles.length > 0)
        {
            // A new list is built for each scan, so files from an earlier scan never carry over.
            oALDownloadFile = new ArrayList<>();
            for (File currentFile : listAllFiles)
            {
                if (!currentFile.isDirectory())
                {
                    if (currentFile.getName().endsWith(""))
                    {
                        System.out.println("<><>File path "+ currentFile.getName() + "  " +  currentFile.getAbsolutePath());
                        // Keeps names that contain ".txt" after the first character, e.g.
                        // "trip.txt" and also "trip.txt.bak", but not a file named just ".txt".
                        if(currentFile.getName().indexOf(".txt") > 0){
                            DownloadFile oDF = new DownloadFile();
                            oDF.setFileName(currentFile.getName());
                            oDF.setFileNameWithPath(currentFile.getAbsolutePath());
                            oALDownloadFile.add(oDF);
                        }
                    }
                }
            }
            // The dialog opens whenever the folder has any entry, so a folder with only non-text
            // files shows an empty list. The toast below appears only for an empty or unreadable
            // folder.
            showFileListDialog();
        } else {
            Toast.makeText(mLandingActivity, "There is no downloaded file(s).", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run after getFilesFromDir, because it passes oALDownloadFile to the adapter.
     */
    private void showFileListDialog(){
        final Dialog oDialog = new Dialog(mLandingActivity);
        oDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        oDialog.setContentView(R.layout.layout_file_list_dialog);
        final EditText oETImportTripDescription = oDialog.findViewById(R.id.etImportTripDescription);
        final ListView oLVFiles = oDialog.findViewById(R.id.lvDownloadFile);
        final LinearLayout oLLDialog = oDialog.findViewById(R.id.llDialog);
        final LinearLayout oLLDialogCancle = oDialog.findViewById(R.id.llDownloadFileCancel);
        oCommon.setFont(oLLDialog);

        oLLDialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oDialog.cancel();
            }
        });
        // The adapter gets this dialog and the description field, so a tapped file reads the typed
        // description and can cancel this dialog itself.
        FileAdapter oFA = new FileAdapter(mLandingActivity, oALDownloadFile, oETImportTripDescription, oDialog, mRLL);
        oLVFiles.setAdapter(oFA);
        oDialog.show();
        Window window = oDialog.getWindow();
        // Unlike the add dialog, this one fills the whole screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
