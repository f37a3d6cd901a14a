/*
 * Shows an AlertDialog whose rows are images, one per IconType constant in declaration order, and
 * passes the tapped row's type to the most recently registered Callback. The adapter and the click
 * listener index the same values() array, so a row's position always matches the type it reports.
 */
package quasavo.com.recklessnavigation.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import quasavo.com.recklessnavigation.settings.adapter.IconType;

/**
 * Lists every IconType by its icon. A tap hands the type to the registered callback and closes the
 * dialog.
 */
public class SelectIconDialogFragment extends DialogFragment {

    public interface Callback {
        void onIconSelected(@NonNull IconType iconType);
    }

    /**
     * Set only through registerCallback; while it is null, a tap reports nothing.
     */
    private Callback mCallback;

    public void registerCallback(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final IconType[] iconTypes = IconType.values();
        // Resource id 0 is passed because getView is overridden and inflates no layout;
        // convertView is not reused, so every call builds a fresh ImageView showing that type's
        // drawable.
        ArrayAdapter<IconType> adapter = new ArrayAdapter<IconType>(requireContext(), 0, iconTypes) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(iconTypes[position].getId());
                return imageView;
            }
        };
        return new AlertDialog.Builder(requireContext())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position, the same index getView used to draw
                        // it.
                        if (mCallback != null) {
                            mCallback.onIconSelected(iconTypes[which]);
                        }
                    }
                })
                .create();
    }
}
