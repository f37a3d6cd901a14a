/*
 * Shows the settings list loaded from the preferences XML resource and turns each tap into an
 * action. onPreferenceTreeClick compares the tapped key with string resources and runs one
 * matching action. Three actions can swap a screen into the settings container with a back-stack
 * entry. The others open the store page, pop the parent's back stack or finish the host activity.
 * The only state kept between taps is the last toast, so a new warning replaces the one before it.
 */
package quasavo.com.recklessnavigation.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import quasavo.com.recklessnavigation.R;
import quasavo.com.recklessnavigation.util.Logger;
import quasavo.com.recklessnavigation.util.SharedMemory;

public class SettingsPreferencesFragment extends PreferenceFragmentCompat {
    final String MY_APP_URL = "https://play.google.com/store/apps/details?id=quasavo.com.recklessnavigation";
    /**
     * Holds the last toast shown so the next warning can cancel it first; stays null until the
     * first warning.
     */
    Toast mToast = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        boolean result = false;
        Logger.d("Key is %s.", preference.getKey());
        // Keys are compared with getString of each resource, so the keys in the XML must match
        // those strings exactly; a key that matches none sets result to true.
        if (preference.getKey().equals(getString(R.string.preferences_key_point_register))) {
            showDestinationSetting();
        }
        else if (preference.getKey().equals(getString(R.string.preferences_key_show_map))) {
            mapLocation();
        }
        else if (preference.getKey().equals(getString(R.string.preferences_key_compensation))) {
            showCalibrationSetting();
        }
        else if (preference.getKey().equals(getString(R.string.preferences_key_scoring))) {
            showPlayStoreOfMyApp();
        }
        else if (preference.getKey().equals(getString(R.string.preferences_key_back))) {
            // Without a fragment manager there is no back stack to pop, so the tap does nothing.
            // This list sits in the settings screen, which is on its parent's back stack.
            if (getFragmentManager() != null) {
                getParentFragment().getFragmentManager().popBackStack();
            }
        }
        else if (preference.getKey().equals(getString(R.string.preferences_key_finish))) {
            finishActivity();
        }
        else {
            result = true;
        }

        return result;
    }

    private void showCalibrationSetting() {
        if (getFragmentManager() != null) {
            AboutCalibrationFragment aboutCalibrationFragment = new AboutCalibrationFragment();
            // addToBackStack lets the back action pop this screen and return to the list.
            getFragmentManager().beginTransaction().addToBackStack("")
                    .replace(R.id.fragment_container_of_settings, aboutCalibrationFragment).commit();
        }
    }

    private void showDestinationSetting() {
        SettingsDestinationFragment destinationFragment = new SettingsDestinationFragment();
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().addToBackStack("")
                    .replace(R.id.fragment_container_of_settings, destinationFragment).commit();
        }
    }

    private void mapLocation() {
        final SharedMemory sharedMemory = SharedMemory.getInstance();
        // Accuracy, latitude and longitude all exactly zero are taken as no position received yet:
        // 0.0f, 0.0, 0.0 shows the toast and stops, while any one non-zero value opens the map.
        if (sharedMemory.getLocationAccuracy() == 0.0f && sharedMemory.getLocationLatitude() == 0.0 && sharedMemory.getLocationLongitude() == 0.0) {
            // Cancelling the previous toast first keeps repeated taps from queueing several
            // copies.
            if (mToast != null) {
                mToast.cancel();
            }

            mToast = Toast.makeText(getContext(), R.string.preferences_toast_not_location, Toast.LENGTH_SHORT);
            mToast.show();
            return;
        }

        NowCoordinateMapFragment mapFragment = new NowCoordinateMapFragment();
        getFragmentManager().beginTransaction().addToBackStack("")
                .replace(R.id.fragment_container_of_settings, mapFragment).commit();
    }

    private void showPlayStoreOfMyApp() {
        // ACTION_VIEW with the store URL lets the system choose an app that can open the link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MY_APP_URL));
        startActivity(intent);
    }

    private void finishActivity() {
        // Ends the host activity, which closes the whole settings screen rather than one fragment.
        getActivity().finish();
    }
}
