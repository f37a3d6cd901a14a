/*
 * Binds an editable list of destinations to list rows and keeps the user's edits in its own copied
 * list. setDestinationList loads clones, and getView inflates a fresh row for each call. Its
 * helpers fill each widget and attach listeners that write back into the copy at that row's
 * position. Checking one row's destination box clears the flag on another row. Names and
 * coordinates are saved when their fields lose focus, and icons are picked in a dialog.
 * Coordinates chosen on a map screen come back through notifyCoordinate and go to the callback
 * given at construction.
 */
package quasavo.com.recklessnavigation.settings.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import quasavo.com.recklessnavigation.R;
import quasavo.com.recklessnavigation.settings.CoordinateMapFragment;
import quasavo.com.recklessnavigation.settings.SelectIconDialogFragment;
import quasavo.com.recklessnavigation.util.Logger;

import java.util.ArrayList;

/**
 * The adapter registers itself with each map screen it opens, and the row index it placed in that
 * screen's arguments comes back in notifyCoordinate.
 */
public class DestinationAdapter extends BaseAdapter implements CoordinateMapFragment.ICoordinateMapResult {
    private LayoutInflater  mLayoutInflater = null;
    @NonNull
    private ArrayList<Destination> mDestinationList = new ArrayList<>();
    private ICoordinateMapResult mResultCallback = null;
    private Context mContext;

    /**
     * Implemented by the adapter's owner to receive a map pick: index is the row position,
     * followed by longitude and then latitude.
     */
    public interface ICoordinateMapResult {
        void notifyCoordinate(int index, double longitude, double latitude);
    }

    /**
     * context must be an AppCompatActivity, because the icon dialog casts it to reach the support
     * fragment manager; any other Context throws ClassCastException on the first icon tap.
     */
    public DestinationAdapter(Context context, ICoordinateMapResult resultCallback) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mResultCallback = resultCallback;
    }

    public void setDestinationList(@NonNull ArrayList<Destination> destinationList) {
        // Clearing first makes this a full replace, and cloning each entry means edits made in the
        // rows change only these copies.
        this.mDestinationList.clear();
        for (int i = 0; i < destinationList.size(); i++) {
            this.mDestinationList.add(i, destinationList.get(i).clone());
        }
    }

    @Override
    public int getCount() {
        return this.mDestinationList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mDestinationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so listeners bound to an
        // older position never stay on a reused view.
        convertView = this.mLayoutInflater.inflate(R.layout.destination_item, parent, false);
        setDestinationCheckBox(position, convertView);
        setDisplayCheckBox(position, convertView, parent);
        setNameEditBox(position, convertView);
        setCoordinateEditBoxAndButton(position, convertView);
        setIconImage(position, convertView);

        return convertView;
    }

    private void setDestinationCheckBox(final int position, final View convertView) {
        final Destination destination = this.mDestinationList.get(position);

        CheckBox destinationCheckBox = convertView.findViewById(R.id.checkBox_destination);
        destinationCheckBox.setChecked(destination.isDestination());
        destinationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking a row first clears the flag on the first other row that holds it. For
                // example, with row 2 marked, checking row 0 leaves only row 0 marked. Unchecking
                // clears only this row.
                if (isChecked) {
                    for (int i = 0; i < DestinationAdapter.this.mDestinationList.size(); i++) {
                        if ((position != i) && DestinationAdapter.this.mDestinationList.get(i).isDestination()) {
                            DestinationAdapter.this.mDestinationList.get(i).setDestination(false);
                            convertView.invalidate();

                            break;
                        }
                    }
                }
                DestinationAdapter.this.mDestinationList.get(position).setDestination(isChecked);
                // notifyDataSetChanged rebuilds the rows so the row that was cleared shows its box
                // unchecked.
                DestinationAdapter.this.notifyDataSetChanged();
            }
        });
    }

    private void setDisplayCheckBox(final int position, View convertView, ViewGroup parent) {
        final Destination destination = this.mDestinationList.get(position);

        CheckBox displayCheckBox = convertView.findViewById(R.id.checkBox_display);
        displayCheckBox.setChecked(destination.isDisplay());
        displayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the model changes here; the box already shows the new state, so no redraw
                // is needed.
                DestinationAdapter.this.mDestinationList.get(position).setDisplay(isChecked);
            }
        });
    }

    private void setNameEditBox(final int position, final View convertView) {
        final Destination destination = this.mDestinationList.get(position);

        final EditText nameEditText = convertView.findViewById(R.id.editText_name);
        nameEditText.setText(destination.getName());
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.v("%b", hasFocus);
                // The name is stored only when focus leaves the field, not on each keystroke.
                if (!hasFocus) {
                    destination.setName(nameEditText.getText().toString());
                }
            }
        });
        nameEditText.setText(destination.getName());
    }

    private void setCoordinateEditBoxAndButton(final int position, final View convertView) {
        final Destination destination = this.mDestinationList.get(position);

        final EditText coordinateEditText = convertView.findViewById(R.id.editText_coordinate);
        coordinateEditText.setText(destination.getCoordinate());
        coordinateEditText.setFilters(new InputFilter[] {
           new InputFilter() {
               @Override
               public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                   // Keeps only digits, '.', ',' and the '-' of southern or western coordinates
                   // from each insertion; any other character is dropped.
                   return source.toString().replaceAll("[^0-9.,-]", "");
               }
           }
        });
        coordinateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // As with the name, the text is stored only when focus is lost and is not parsed
                // or checked beyond the input filter.
                if (!hasFocus) {
                    destination.setCoordinate(coordinateEditText.getText().toString());
                }
            }
        });
        coordinateEditText.setText(destination.getCoordinate());

        Button coordinateButton = convertView.findViewById(R.id.button_coordinate);
        coordinateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoordinateMapFragment coordinateMapFragment = new CoordinateMapFragment();
                Bundle args = new Bundle();
                // The row position goes into the arguments so the map screen can report which
                // destination its pick belongs to.
                args.putInt(CoordinateMapFragment.ARGS_MAP_INDEX, position);
                coordinateMapFragment.setArguments(args);
                // The map screen reports to this adapter, which passes the result on to
                // mResultCallback. It opens in the manager of the screen that shows this row.
                coordinateMapFragment.registerResultCallback(DestinationAdapter.this);
                FragmentManager.findFragment(v).getFragmentManager().beginTransaction()
                        .addToBackStack("")
                        .replace(R.id.fragment_container_of_settings, coordinateMapFragment).commit();
            }
        });
    }

    private void setIconImage(final int position, final View convertView) {
        final Destination destination = this.mDestinationList.get(position);

        final ImageView view = convertView.findViewById(R.id.imageView_icon);
        view.setImageResource(destination.getIcon().getId());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.v("");
                SelectIconDialogFragment iconDialogFragment = new SelectIconDialogFragment();
                iconDialogFragment.registerCallback(new SelectIconDialogFragment.Callback() {
                    @Override
                    public void onIconSelected(@NonNull IconType iconType) {
                        Logger.v("position: %d, id: %d", position, iconType.getId());
                        // Updates the image at once and stores the choice in the adapter's copy at
                        // this position.
                        view.setImageResource(iconType.getId());
                        DestinationAdapter.this.mDestinationList.get(position).setIcon(iconType);
                    }
                });
                // The dialog is shown through the activity's support fragment manager rather than
                // a fragment's, tagged with the dialog class's simple name.
                iconDialogFragment.show(((AppCompatActivity)DestinationAdapter.this.mContext).getSupportFragmentManager(), SelectIconDialogFragment.class.getSimpleName());
            }
        });
    }

    @Override
    public void notifyCoordinate(int index, double longitude, double latitude) {
        // Reads the field once into a local; when no callback was given, the pick is dropped.
        ICoordinateMapResult resultCallback = this.mResultCallback;
        if (resultCallback != null) {
            resultCallback.notifyCoordinate(index, longitude, latitude);
        }
    }
}
