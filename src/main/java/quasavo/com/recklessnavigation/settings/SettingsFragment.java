package quasavo.com.recklessnavigation.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quasavo.com.recklessnavigation.R;
import quasavo.com.recklessnavigation.util.BaseFragment;
import quasavo.com.recklessnavigation.util.Logger;

/**
 * Settings screen that hosts the preferences fragment in its own container.
 */
public class SettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v("");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.v("");
        super.onViewCreated(view, savedInstanceState);
        // Opaque grey in ARGB form.
        view.setBackgroundColor(0xFFCCCCCC);

        SettingsPreferencesFragment fragment = new SettingsPreferencesFragment();
        // Runs on the first view creation; a recreated screen gets its list, or the screen opened
        // from it, back from the saved state. The child manager ends them with this screen.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container_of_settings, fragment).commit();
        }
    }

    @Override
    public void onDestroyView() {
        Logger.v("");
        super.onDestroyView();
    }

    @Override
    protected void teardown() {
        Logger.v("");
    }
}
