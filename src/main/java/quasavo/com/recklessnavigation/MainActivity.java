/*
 * Hosts the app's screens in one fragment container. On first creation it shows
 * RecklessNavigationFragment. When a fragment reports an interaction URI whose fragment part is
 * "RecklessNavigationFragment" and which carries a SETTING_DISPLAY query parameter, it swaps in
 * SettingsFragment on the back stack. The preferences wrapper is set up before any fragment is
 * created.
 */
package quasavo.com.recklessnavigation;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import quasavo.com.recklessnavigation.navigation.RecklessNavigationFragment;
import quasavo.com.recklessnavigation.settings.SettingsFragment;
import quasavo.com.recklessnavigation.util.BaseFragment;
import quasavo.com.recklessnavigation.util.Logger;
import quasavo.com.recklessnavigation.util.SharedPreferencesWrapper;

public class MainActivity extends AppCompatActivity
        implements BaseFragment.OnFragmentInteractionListener {

    private Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.v("");
        super.onCreate(savedInstanceState);
        // Runs before setContentView and before any fragment transaction, so it precedes every
        // fragment that reads preferences through SharedPreferencesWrapper.getInstance.
        SharedPreferencesWrapper.factory(this);
        setContentView(R.layout.activity_main);
        // A recreated activity gets its fragments and back stack back from the saved state.
        if (savedInstanceState == null) {
            inflateInitialFragment();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Logger.v("");
        // Only URIs whose fragment part names the navigation screen are handled; any other
        // interaction is ignored.
        if (uri.getFragment().equals("RecklessNavigationFragment")) {
            String settingDisplayString = uri.getQueryParameter("SETTING_DISPLAY");
            // The parameter's value is never read; its presence alone opens the settings screen.
            if (settingDisplayString != null) {
                mCurrentFragment = new SettingsFragment();
                // Added to the back stack so Back returns to the navigation screen. As the primary
                // navigation fragment, it gets Back first for the screens opened inside it.
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack("")
                        .replace(R.id.fragment_container, mCurrentFragment)
                        .setPrimaryNavigationFragment(mCurrentFragment)
                        .commit();
            }
        }
    }

    private void inflateInitialFragment() {
        Logger.v("");
        // The transaction has no addToBackStack, so this is the root screen and Back from it
        // leaves the activity.
        mCurrentFragment = new RecklessNavigationFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mCurrentFragment)
                .setPrimaryNavigationFragment(mCurrentFragment)
                .commit();
    }
}
