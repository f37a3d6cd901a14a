/*
 * Edits the list of saved destinations. setup opens the settings database, pads it to 15 rows and
 * builds the adapter from a snapshot list read back from it. onCreateView applies any coordinate
 * reported from a map screen, binds the list, and wires the save, display-all, display-deny and
 * map buttons and the back key. Save writes each adapter entry to the row at the matching ID
 * offset and refreshes the snapshot. The back key compares the snapshot with the adapter and asks
 * before leaving with unsaved changes. The database stays open until teardown.
 */
package quasavo.com.recklessnavigation.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import quasavo.com.recklessnavigation.R;
import quasavo.com.recklessnavigation.settings.adapter.Destination;
import quasavo.com.recklessnavigation.settings.adapter.DestinationAdapter;
import quasavo.com.recklessnavigation.settings.adapter.IconType;
import quasavo.com.recklessnavigation.settings.database.SettingsDatabase;
import quasavo.com.recklessnavigation.util.BaseFragment;
import quasavo.com.recklessnavigation.util.Logger;
import quasavo.com.recklessnavigation.util.SharedMemory;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsDestinationFragment extends BaseFragment implements DestinationAdapter.ICoordinateMapResult {

    private DestinationAdapter mAdapter;
    /**
     * Snapshot of what the database holds, used by the back key to detect unsaved edits; Save
     * brings it up to date.
     */
    private final ArrayList<Destination> mDestinationList = new ArrayList<>();

    private SettingsDatabase mDatabase;

    private int mIndex = -1;    // Map表示したFragmentからのコールバック用
    /**
     * Longitude and latitude from the last notifyCoordinate call; they are read only while mIndex
     * is not -1.
     */
    private double mLongitude = -1;
    private double mLatitude = -1;


    @Override
    public void setup(Context context) {
        // Clears any pending map result before the adapter is built.
        mIndex = -1;
        mLongitude = -1;
        mLatitude = -1;
        setDatabase();
        mAdapter = getDestinationAdapter();
    }

    /**
     * Writes the pending map result into the adapter entry at mIndex, then resets mIndex so the
     * result is applied once. Example: latitude 35.681236 and longitude 139.767125 become
     * "35.681236, 139.767125", latitude first, which is the form the display-all check accepts.
     */
    private void updateCoordinateWithSelectFromMap() {
        if (-1 != mIndex) {
            Destination destination = (Destination) mAdapter.getItem(mIndex);
            String childText = String.format(Locale.US, "%f, %f", mLatitude, mLongitude);
            destination.setCoordinate(childText);
            mIndex = -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v("");
        View view = inflater.inflate(R.layout.fragment_destination, container, false);

        // Runs before the adapter is bound, so the list shows the new coordinate on its first
        // draw.
        updateCoordinateWithSelectFromMap();

        // Adapterの設定
        ListView listView = view.findViewById(R.id.listViewDestination);
        listView.setAdapter(mAdapter);

        setSaveButton(view);
        setDispButton(view);
        setMapButton(view);
        setBackKeyEvent(view);


        return view;
    }

    @Override
    protected void teardown() {
        Logger.v("");
        mDatabase.closeDatabase();
    }

    /**
     * The view takes focus so that it receives key events. When the back key is released, the
     * first index whose snapshot entry differs from the adapter entry opens the confirm dialog and
     * consumes the event. If every entry matches, returning false lets normal back handling go on.
     * Only the snapshot's length is walked.
     */
    private void setBackKeyEvent(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ){
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                    Logger.v("");
                    for (int index = 0; index < mDestinationList.size(); index++) {
                        Logger.v(mDestinationList.get(index).toString());
                        Logger.v(mAdapter.getItem(index).toString());

                        if (!mDestinationList.get(index).equals(mAdapter.getItem(index))) {
                            showCloseYesNoDialog();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private void showCloseYesNoDialog() {
        Logger.v("");
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.confirm_close_yes_no)
                .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes leaves without saving by popping the back stack; No just closes the
                        // dialog.
                        getFragmentManager().popBackStack();
                    }
                })
                .setNegativeButton(R.string.common_no, null)
                .show();
    }


    /**
     * Opens the database kept for this screen and pads it to 15 rows of empty entries. With 12
     * rows, three inserts follow of hidden, unnamed eGeneral rows with empty coordinates. An
     * insert that returns -1 stops the padding early and leaves fewer rows.
     */
    private void setDatabase() {
        mDatabase = new SettingsDatabase(mContext);
        mDatabase.openDatabase();
        SparseArray<Bundle> list = mDatabase.searchAll();
        if (list.size() < 15) {
            // データベースの初期化
            for (int index = list.size(); index < 15; index++) {
                if (-1 == mDatabase.insertToDatabase(false, false, "", IconType.eGeneral.toString(), "")) {
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds mDestinationList from every database row, in the index order searchAll keys them,
     * and gives it to the adapter with this fragment as the map-result callback. A row whose
     * icon_type is not an IconType name makes valueOf throw.
     */
    private DestinationAdapter getDestinationAdapter() {
        DestinationAdapter destinationAdapter = new DestinationAdapter(mContext, this);
        SparseArray<Bundle> result = mDatabase.searchAll();
        Logger.d("List size is %d", result.size());

        mDestinationList.clear();
        for (int index = 0; index < result.size(); index++) {
            Bundle data = result.get(index);
            mDestinationList.add(new Destination(
                    data.getBoolean("disp_destination"),
                    data.getBoolean("disp_register"),
                    data.getString("register_name"),
                    IconType.valueOf(data.getString("icon_type")),
                    data.getString("coordinate")
                    ));
        }

        destinationAdapter.setDestinationList(mDestinationList);

        if (-1 != mIndex) {
            Destination destination = (Destination) destinationAdapter.getItem(mIndex);
            String childText = String.format(Locale.US, "%f, %f", mLatitude, mLongitude);
            destination.setCoordinate(childText);
        }

        return destinationAdapter;
    }

    private void setSaveButton(@NonNull View view) {
        View buttonSave = view.findViewById(R.id.button_save);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rows are written to IDs startIndex, startIndex plus 1 and so on, so the row IDs
                // must be consecutive from the smallest. With smallest ID 4, entry 0 goes to row 4
                // and entry 14 to row 18.
                int startIndex = mDatabase.searchMinId();
                for (int index = 0; index < mAdapter.getCount(); index++) {
                    Destination destination = (Destination) mAdapter.getItem(index);
                    mDatabase.updateDatabase(
                            startIndex + index,                 // ID
                            destination.isDestination(),
                            destination.isDisplay(),
                            destination.getName(),
                            destination.getIcon().toString(),
                            destination.getCoordinate()
                    );
                    // The snapshot takes a clone of the saved entry, so the back-key check
                    // compares against what was written.
                    mDestinationList.set(index, destination.clone());
                }
            }
        });
    }

    private void setDispButton(@NonNull View view) {

        View buttonDisplayAll = view.findViewById(R.id.button_display_all);
        buttonDisplayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int index = 0; index < mAdapter.getCount(); index++) {
                    Destination destination = (Destination) mAdapter.getItem(index);
                    // Only "[-]digits[.digits], [-]digits[.digits]" passes. "35.6, 139.7" and
                    // "-33.8, 151.2" are marked for display, while an empty coordinate is left
                    // unchanged.
                    if (destination.getCoordinate().matches("[-]{0,1}[0-9]{1,}[.]{0,1}[0-9]*[ ]*[,][ ]*[-]{0,1}[0-9]{1,}[.]{0,1}[0-9]*")) {    // Validate coordinate.
                        destination.setDisplay(true);
                    }
                }
                // Refreshes the list so the changed flags show.
                mAdapter.notifyDataSetChanged();
            }
        });

        View buttonDisplayDeny = view.findViewById(R.id.button_display_deny);
        buttonDisplayDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the display flag of every entry, whatever its coordinate.
                for (int index = 0; index < mAdapter.getCount(); index++) {
                    Destination destination = (Destination) mAdapter.getItem(index);
                    destination.setDisplay(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setMapButton(@NonNull View view) {
        View buttonMap = view.findViewById(R.id.button_show_map);
        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedMemory sharedMemory = SharedMemory.getInstance();

                // Opens whichever app handles geo: URIs at the current location from SharedMemory,
                // for example "geo:35.681236,139.767125"; the list is not changed.
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(String.format(Locale.US, "geo:%f,%f", sharedMemory.getLocationLatitude(), sharedMemory.getLocationLongitude()))));
            }
        });
    }

    /**
     * Called by the map screen through the adapter. It only stores the result, which onCreateView
     * applies when this view is built again.
     */
    @Override
    public void notifyCoordinate(int fromFragmentIndex, double longitude, double latitude) {
        mIndex = fromFragmentIndex;
        mLongitude = longitude;
        mLatitude = latitude;
    }
}
