/*
 * End-to-end tests of the navigation screen, built on AppTestCase. Each test sets preferences,
 * database rows, permissions and sensors before launch, then feeds headings and fixes. It checks
 * texts, drawables, slot visibility, compass rotation and icon positions. Expected values are
 * worked out from geometry, the 1500 m default range and the range steps the zoom test walks
 * through, so changing ranges, rounding or layout formulas in the app means recomputing them here.
 * locationManager and locationListeners read the shadow LocationManager to see whether location
 * updates were requested.
 */
package quasavo.com.recklessnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import quasavo.com.recklessnavigation.navigation.DetailRecklessNavigationFragment;
import quasavo.com.recklessnavigation.navigation.SimpleRecklessNavigationFragment;
import quasavo.com.recklessnavigation.settings.adapter.IconType;

public class NavigationTest extends AppTestCase {

    @Test
    public void openingTheAppShowsDetailViewWithNoLocationYet() {
        // No permission is granted, so no fix can arrive and both texts show their no-data state.
        launch();
        assertTrue(fragmentIn(R.id.fragment_container_of_navigation) instanceof DetailRecklessNavigationFragment);
        assertEquals("No location yet", text(R.id.textViewRemainingDistance));
        assertEquals("Accuracy: no contact", text(R.id.textViewAltitudeAndMagneticFieldStrength));
        assertNotNull(view(R.id.adView));
    }

    @Test
    public void grantingLocationStartsSensorsAndLocation() {
        // Sensors are present but the permission is not granted, so the activity asks for it at
        // start and no location listener exists yet.
        addSensors();
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertTrue(locationListeners().isEmpty());

        grantLocation();
        // Robolectric records the permission request but does not answer it, so the result is
        // delivered by hand after the shadow grant.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, locationListeners().size());
        // The first registered sensor listener must also be listening to the magnetometer.
        assertTrue(sensors().hasListener(sensors().getListeners().get(0),
                ((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)));
    }

    @Test
    public void withNoProviderOnLocationSettingsAreAskedForAndLocationStartsOnReturn() {
        // Set before launch so the start-up check finds the provider off.
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launchWithSensors();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.getAction());
        assertTrue(locationListeners().isEmpty());

        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The result code is CANCELED, as when the user backs out of the settings screen; location
        // still starts because the provider is on by then.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, locationListeners().size());
    }

    @Test
    public void medianHeadingTurnsTheCompassAfterTenReadings() {
        launchWithSensors();
        // Ten readings leave the compass unturned (-1); the eleventh is the first that turns it.
        sendHeading(45.5, 10);
        assertEquals(-1, rotation(R.id.imageView_compass));
        sendHeading(45.5, 1);
        // The face turns against the heading so that it keeps pointing north.
        assertEquals(360 - 45, rotation(R.id.imageView_compass));
    }

    @Test
    public void trueNorthAddsTheDeclinationOfTheLastFixOnce() {
        launchWithSensors();
        sendHeading(100.5, 11);
        sendFix(64.0, -150.0, 0);
        // The expected declination comes from the same field model for the same place and time.
        // The next check makes sure it is large enough that adding it shows in the angle.
        int declination = (int) new GeomagneticField(64.0f, -150.0f, 0f, System.currentTimeMillis()).getDeclination();
        assertTrue(Math.abs(declination) > 10);
        // With heading 100 and declination d, the true heading is 100 + d and the face turns to
        // 360 minus that, modulo 360.
        assertEquals((360 - (100 + declination)) % 360, rotation(R.id.imageView_compass));
        // A later fix, 50 m on, changes the declination a little: it replaces the first, not adds to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        sendFix(64.0, -149.999, 0);
        declination = (int) new GeomagneticField(64.0f, -149.999f, 0f, System.currentTimeMillis()).getDeclination();
        assertEquals((360 - (100 + declination)) % 360, rotation(R.id.imageView_compass));
    }

    @Test
    public void withTrueNorthOffTheSensorHeadingIsShown() {
        setPreference(R.string.preferences_key_true_north, false);
        launchWithSensors();
        sendHeading(100.5, 11);
        sendFix(64.0, -150.0, 0);
        // The declination is ignored here: the face turns to 360 - 100 = 260.
        assertEquals(260, rotation(R.id.imageView_compass));
    }

    @Test
    public void sensorAccuracyShowsTheWorstOfTheTwo() {
        launchWithSensors();
        // High on one sensor and low on the other shows low, so the poorer accuracy of the two
        // decides.
        reportAccuracy(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        reportAccuracy(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals("Accuracy: low", text(R.id.textViewAltitudeAndMagneticFieldStrength));
        assertEquals(R.drawable.compass_level1, imageOf(view(R.id.imageViewAccuracy)));

        reportAccuracy(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        assertEquals("Accuracy: middle", text(R.id.textViewAltitudeAndMagneticFieldStrength));
        reportAccuracy(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals(R.drawable.compass_level3, imageOf(view(R.id.imageViewAccuracy)));
        // One unreliable sensor is enough to show unreliable, whatever the other reports.
        reportAccuracy(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_STATUS_UNRELIABLE);
        assertEquals("Accuracy: unreliable", text(R.id.textViewAltitudeAndMagneticFieldStrength));
    }

    @Test
    public void fixShowsDistanceToDestinationAndPlacesDisplayedIcons() {
        setPreference(R.string.preferences_key_true_north, false);
        // Coordinates are "latitude, longitude" strings. Station is about 1000 m due north, Cafe
        // about 750 m north, and Hidden is neither destination nor displayed.
        insertPlace(true, false, "Station", IconType.eTrain, "35.008983, 139.0");
        insertPlace(false, true, "Cafe", IconType.eCaffe, "35.006737, 139.0");
        insertPlace(false, false, "Hidden", IconType.eHome, "35.0, 139.1");
        launchWithSensors();
        sendFix(35.0, 139.0, 12.7);

        assertEquals("1000 m / 12 min", text(R.id.textViewRemainingDistance));
        // 12.7 m shows as 12 m, so the altitude is truncated, not rounded.
        assertEquals("Altitude 12 m / Accuracy: no contact", text(R.id.textViewAltitudeAndMagneticFieldStrength));
        // Station is the destination but is not displayed. Its name goes to the destination field,
        // and row n fills slot n, so Cafe, the second row, is in slot 2.
        assertEquals("Station", text(R.id.textDestination));
        View cafe = view(R.id.layout_register_2);
        assertEquals(View.VISIBLE, cafe.getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.layout_register_3).getVisibility());
        // The fix placed the icons by their hidden size; each heading places them by their shown size.
        sendHeading(0.5, 11);
        // Due north at half the 1500 m range: straight above the bottom centre by half the radius.
        View display = view(R.id.layoutNaviDisplay);
        // offsetX is the radius: the left edge of an icon centred across the display. offsetY is
        // the bottom edge, the origin for distance. A place at 750 of 1500 m sits radius/2 above
        // it, and the 1 px tolerance absorbs integer rounding.
        int offsetX = display.getWidth() / 2 - cafe.getWidth() / 2;
        int offsetY = display.getHeight() - cafe.getHeight();
        assertEquals(offsetX, cafe.getX(), 1);
        assertEquals(offsetY - offsetX / 2, cafe.getY(), 1);
    }

    @Test
    public void placesEastAndSouthAreDrawnByTheirBearingAndScaledDistance() {
        setPreference(R.string.preferences_key_true_north, false);
        insertPlace(false, true, "East", IconType.eShop, "35.0, 139.0082");
        insertPlace(false, true, "South", IconType.ePark, "34.9955, 139.0");
        launchWithSensors();
        sendFix(35.0, 139.0, 0);
        sendHeading(0.5, 11);
        View east = view(R.id.layout_register_1);
        View south = view(R.id.layout_register_2);
        int width = view(R.id.layoutNaviDisplay).getWidth();
        int height = view(R.id.layoutNaviDisplay).getHeight();
        // 748 m at 90 degrees and 501 m at 180 degrees, on the 1500 m range.
        int eastRadius = width / 2 - east.getWidth() / 2;
        // East moves right from the centre by radius × 748 / 1500 at unchanged height; for a 300
        // px radius that is 300 + 149 = 449.
        assertEquals(eastRadius + eastRadius * 748 / 1500, east.getX(), 1);
        assertEquals(height - east.getHeight(), east.getY(), 1);
        int southRadius = width / 2 - south.getWidth() / 2;
        assertEquals(southRadius, south.getX(), 1);
        // South moves down from the bottom origin by radius × 501 / 1500, so places behind the
        // viewer are drawn below the baseline.
        assertEquals(height - south.getHeight() + southRadius * 501 / 1500, south.getY(), 1);
    }

    @Test
    public void longNamesAreShortenedToTenHalfWidthUnits() {
        // Empty coordinates still get a named slot. Twelve letters exceed ten units and keep ten
        // plus a trailing mark, while exactly ten letters keep all with no mark.
        insertPlace(false, true, "ABCDEFGHIJKL", IconType.eHome, "");
        insertPlace(false, true, "\u3042\u3044\u3046\u3048\u304a\u304b", IconType.eHome, "");
        insertPlace(false, true, "ABCDEFGHIJ", IconType.eHome, "");
        launch();
        assertEquals("ABCDEFGHIJ\u2026", nameIn(R.id.layout_register_1));
        // Each of the six characters counts two units, so five fit in ten and the sixth is
        // replaced by the mark.
        assertEquals("\u3042\u3044\u3046\u3048\u304a\u2026", nameIn(R.id.layout_register_2));
        assertEquals("ABCDEFGHIJ", nameIn(R.id.layout_register_3));
    }

    @Test
    public void onlyTheFirstFifteenPlacesGetASlot() {
        // A sixteenth row is inserted to show it does not push the fifteenth out of the last slot.
        for (int i = 1; i <= 16; i++) {
            insertPlace(false, true, "Place " + i, IconType.eHome, "");
        }
        launch();
        assertEquals("Place 15", nameIn(R.id.layout_register_15));
    }

    private String nameIn(int slotId) {
        return ((TextView) view(slotId).findViewById(R.id.textRegister)).getText().toString();
    }

    @Test
    public void fixWithoutDestinationSaysSo() {
        // A displayed place but no row marked as destination.
        insertPlace(false, true, "Cafe", IconType.eCaffe, "35.006737, 139.0");
        launchWithSensors();
        sendFix(35.0, 139.0, 0);
        assertEquals("No destination", text(R.id.textViewRemainingDistance));
    }

    @Test
    public void zoomButtonsStepTheRangeAndTheLevelComesBack() {
        launch();
        assertEquals("1.50 km", text(R.id.textViewMagnification));
        click(R.id.button_minus);
        assertEquals("3.00 km", text(R.id.textViewMagnification));
        // A second minus press at 3.00 km changes nothing, so 3.00 km is the widest range.
        click(R.id.button_minus);
        assertEquals("3.00 km", text(R.id.textViewMagnification));
        for (int i = 0; i < 5; i++) {
            click(R.id.button_plus);
        }
        assertEquals("250 m", text(R.id.textViewMagnification));
        click(R.id.button_minus);
        assertEquals("500 m", text(R.id.textViewMagnification));

        // Switching views twice and relaunching keeps 500 m, so the zoom level is stored and not
        // reset by either.
        click(R.id.button_change_view);
        click(R.id.button_change_view);
        assertEquals("500 m", text(R.id.textViewMagnification));
        // The test tears down the first launch itself; closeActivity then only tears down the
        // second controller.
        controller.pause().stop().destroy();
        launch();
        assertEquals("500 m", text(R.id.textViewMagnification));
    }

    @Test
    public void autoScalingHidesZoomButtonsAndFollowsTheDestination() {
        setPreference(R.string.preferences_key_auto, true);
        insertPlace(false, true, "Far", IconType.eMountain, "35.03, 139.0");
        insertPlace(true, false, "Shop", IconType.eShop, "35.0072, 139.0");
        launchWithSensors();
        // The zoom buttons are hidden at launch, before any fix arrives.
        assertEquals(View.INVISIBLE, view(R.id.button_plus).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.button_minus).getVisibility());
        sendFix(35.0, 139.0, 0);
        // The destination (802 m) wins over the farther place: the first range above it.
        assertEquals("1.00 km", text(R.id.textViewMagnification));
    }

    @Test
    public void autoScalingWithoutDestinationFollowsTheFarthestPlace() {
        setPreference(R.string.preferences_key_auto, true);
        insertPlace(false, true, "Near", IconType.eShop, "35.0072, 139.0");
        insertPlace(false, true, "Far", IconType.eMountain, "35.03, 139.0");
        launchWithSensors();
        sendFix(35.0, 139.0, 0);
        // Far lies about 3.3 km away, beyond the widest range, so the range stops at 3.00 km.
        assertEquals("3.00 km", text(R.id.textViewMagnification));
    }

    @Test
    public void changeViewSwitchesToSimpleAndTheChoiceComesBack() {
        launch();
        // The chosen view is stored, so the relaunch opens in the simple view and a second click
        // returns to the detail view.
        click(R.id.button_change_view);
        assertTrue(fragmentIn(R.id.fragment_container_of_navigation) instanceof SimpleRecklessNavigationFragment);
        controller.pause().stop().destroy();
        launch();
        assertTrue(fragmentIn(R.id.fragment_container_of_navigation) instanceof SimpleRecklessNavigationFragment);
        click(R.id.button_change_view);
        assertTrue(fragmentIn(R.id.fragment_container_of_navigation) instanceof DetailRecklessNavigationFragment);
    }

    private static org.robolectric.shadows.ShadowLocationManager locationManager() {
        // Shadow of the app's LocationManager, used to toggle providers and read listeners.
        return shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
    }

    private static java.util.List<android.location.LocationListener> locationListeners() {
        // An empty list means location updates were never requested.
        return locationManager().getLocationUpdateListeners();
    }
}
