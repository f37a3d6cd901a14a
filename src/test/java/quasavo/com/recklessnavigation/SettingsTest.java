/*
 * Robolectric tests of the settings screen. The settings button puts it in fragment_container, and
 * its pages swap inside fragment_container_of_settings. Tests check which fragment sits in each
 * container after preference clicks, back presses and activity recreation. They also check what
 * leaves the screen: started intents, toasts, window flags and log lines. openSettings launches
 * only when nothing has yet, so a test can seed places or send a fix first.
 */
package quasavo.com.recklessnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import quasavo.com.recklessnavigation.navigation.DetailRecklessNavigationFragment;
import quasavo.com.recklessnavigation.navigation.RecklessNavigationFragment;
import quasavo.com.recklessnavigation.settings.AboutCalibrationFragment;
import quasavo.com.recklessnavigation.settings.NowCoordinateMapFragment;
import quasavo.com.recklessnavigation.settings.SettingsFragment;
import quasavo.com.recklessnavigation.settings.SettingsPreferencesFragment;
import quasavo.com.recklessnavigation.settings.adapter.IconType;

public class SettingsTest extends AppTestCase {

    private void openSettings() {
        if (activity == null) {
            launch();
        }
        click(R.id.button_settings);
    }

    @Test
    public void settingsOpenWithTheirListAndBackReturnsToNavigation() {
        // Clearing the log makes the destroy line found below come from this test alone.
        ShadowLog.clear();
        grantLocation();
        openSettings();
        assertTrue(fragmentIn(R.id.fragment_container) instanceof SettingsFragment);
        assertTrue(fragmentIn(R.id.fragment_container_of_settings) instanceof SettingsPreferencesFragment);
        // The ad stand-in never has an interstitial ready, and the banner went with the navigation view.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("RecklessNavigation").stream()
                .anyMatch(log -> log.msg.startsWith("AdController.destroy")));

        activity.onBackPressed();
        idle();
        assertTrue(fragmentIn(R.id.fragment_container) instanceof RecklessNavigationFragment);
        // With no fix sent, the restored navigation screen shows the no-location text.
        assertEquals("No location yet", text(R.id.textViewRemainingDistance));
    }

    @Test
    public void toggledPreferencesReachTheNavigationScreen() {
        openSettings();
        // Each click toggles its preference; on return, auto hides the plus button and
        // fixed-screen-on sets FLAG_KEEP_SCREEN_ON, tested as a bitmask.
        clickPreference(R.string.preferences_key_auto);
        clickPreference(R.string.preferences_key_fixed_screen_on);
        activity.onBackPressed();
        idle();
        assertEquals(View.INVISIBLE, view(R.id.button_plus).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void calibrationFromSettingsShowsTheCombinedAccuracy() {
        grantLocation();
        addSensors();
        openSettings();
        clickPreference(R.string.preferences_key_compensation);
        assertTrue(fragmentIn(R.id.fragment_container_of_settings) instanceof AboutCalibrationFragment);
        // High magnetic accuracy with medium accelerometer accuracy gives "middle" and the level-2
        // compass image.
        reportAccuracy(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        reportAccuracy(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        assertEquals("Accuracy: middle", text(R.id.textViewCalibrationResult));
        assertEquals(R.drawable.compass_level2, imageOf(view(R.id.imageViewCalibrationResult)));
    }

    @Test
    public void tappingTheAccuracyImageOpensCalibrationOnceConfirmed() {
        launch();
        // Tapping the accuracy image asks first; calibration opens only after the positive button,
        // inside the navigation container, and back returns to the detail fragment.
        click(R.id.imageViewAccuracy);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(fragmentIn(R.id.fragment_container_of_navigation) instanceof AboutCalibrationFragment);
        activity.onBackPressed();
        idle();
        assertTrue(fragmentIn(R.id.fragment_container_of_navigation) instanceof DetailRecklessNavigationFragment);
    }

    @Test
    public void recreatingKeepsTheOpenSettingsScreenAndItsBackStack() {
        openSettings();
        clickPreference(R.string.preferences_key_compensation);
        // Recreation keeps the calibration page and its back stack, so the next back lands on the
        // preference list.
        recreate();
        assertTrue(fragmentIn(R.id.fragment_container_of_settings) instanceof AboutCalibrationFragment);
        activity.onBackPressed();
        idle();
        assertTrue(fragmentIn(R.id.fragment_container_of_settings) instanceof SettingsPreferencesFragment);
        activity.onBackPressed();
        idle();
        // Nothing of the settings screen outlives it to be restored with the navigation screen.
        assertNull(fragmentIn(R.id.fragment_container_of_settings));
        recreate();
        // The navigation screen is restored with its detail fragment, not with a settings page.
        assertTrue(fragmentIn(R.id.fragment_container_of_navigation) instanceof DetailRecklessNavigationFragment);
    }

    /**
     * controller.recreate builds a new activity instance, so the field is refreshed; without it,
     * later helpers would act on the destroyed activity.
     */
    private void recreate() {
        controller.recreate();
        activity = controller.get();
        idle();
    }

    @Test
    public void scoringOpensTheStorePage() {
        openSettings();
        clickPreference(R.string.preferences_key_scoring);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store page URL carries the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=quasavo.com.recklessnavigation", intent.getDataString());
    }

    @Test
    public void backPopsTheSettingsAndFinishClosesTheApp() {
        openSettings();
        // The back preference pops settings back to navigation, and finish ends the activity.
        clickPreference(R.string.preferences_key_back);
        assertTrue(fragmentIn(R.id.fragment_container) instanceof RecklessNavigationFragment);
        openSettings();
        clickPreference(R.string.preferences_key_finish);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showMapWithoutAFixSaysSo() {
        openSettings();
        clickPreference(R.string.preferences_key_show_map);
        // Without a fix, a toast explains why and the list stays in place.
        assertEquals("There is no location yet.", ShadowToast.getTextOfLatestToast());
        assertTrue(fragmentIn(R.id.fragment_container_of_settings) instanceof SettingsPreferencesFragment);
    }

    @Test
    public void showMapCentresOnTheFixWithAMarkerForEachShownPlace() {
        // Only Station and Cafe have a flag set and a parsable coordinate; Broken fails to parse
        // and Hidden has neither flag, which gives the two markers asserted below.
        insertPlace(true, false, "Station", IconType.eTrain, "35.01, 139.0");
        insertPlace(false, true, "Cafe", IconType.eCaffe, "35.0, 139.01");
        insertPlace(false, true, "Broken", IconType.eShop, "no coordinate");
        insertPlace(false, false, "Hidden", IconType.eHome, "35.02, 139.0");
        launchWithSensors();
        // The fix at 35.0,139.0 is the point the map must centre on.
        sendFix(35.0, 139.0, 0);
        openSettings();
        clickPreference(R.string.preferences_key_show_map);
        assertTrue(fragmentIn(R.id.fragment_container_of_settings) instanceof NowCoordinateMapFragment);
        // The map takes the list's place rather than lying over it.
        assertEquals(1, ((ViewGroup) view(R.id.fragment_container_of_settings)).getChildCount());

        GoogleMap map = mapIn(R.id.fragment_now_map_container);
        // The camera sits on the fix at zoom 15.
        assertEquals(35.0, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(139.0, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(15.0f, map.getCameraPosition().zoom, 0f);
        // The map keeps every marker added to it, so its list counts the places drawn.
        assertEquals(2, map.getMarkers().size());
    }
}
