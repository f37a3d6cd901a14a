/*
 * Base class for Robolectric tests of MainActivity. Before each test the shared fix is cleared,
 * and after it the launched activity is torn down. Helpers set up the world before launch:
 * permissions, the accelerometer and magnetometer shadows, preferences and database rows. After
 * launch they drive the app by pushing sensor events, accuracy changes, clicks and location fixes
 * through the shadow services. Most drivers then idle the main looper so that posted UI work has
 * run before assertions read views. launch sets controller and activity, which the view helpers
 * then read.
 */
package quasavo.com.recklessnavigation;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.time.Duration;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import quasavo.com.recklessnavigation.settings.adapter.IconType;
import quasavo.com.recklessnavigation.settings.database.SettingsDatabase;
import quasavo.com.recklessnavigation.util.SharedMemory;

/**
 * Launches MainActivity as its manifest does, and feeds it sensor readings and location fixes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Null until launch; closeActivity uses null to skip teardown in tests that never launched.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void clearLastFix() {
        // SharedMemory lives as long as the process, so one test's fix must not reach the next.
        SharedMemory.getInstance().setLocationAccuracy(0);
        SharedMemory.getInstance().setLocationLatitude(0);
        SharedMemory.getInstance().setLocationLongitude(0);
    }

    @After
    public void closeActivity() {
        // Detaching the screens closes their databases.
        if (controller != null) {
            // Runs the callbacks in the order a real exit would, so each screen's pause and stop
            // handling runs before destroy.
            controller.pause().stop().destroy();
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what the main looper has queued, frames and layout passes included. */
    protected static void idle() {
        // Advances the paused main looper by 100 ms of clock time. Tasks posted for later than
        // that stay queued, so tests needing more idle longer themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void grantLocation() {
        // Grants on the shadow application so permission checks pass; it must come before launch
        // for the activity to find them granted at start.
        shadowOf((android.app.Application) context()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected static ShadowSensorManager sensors() {
        // Sensors added and listeners registered on this shadow stay for the rest of the test.
        return shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE));
    }

    protected static void addSensors() {
        // Without these two, getDefaultSensor returns null for both types, and send and
        // reportAccuracy would have no sensor to report.
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    protected MainActivity launch() {
        // setup() drives create, start, postCreate, resume and visible in turn.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the fragment transactions and layout queued during start-up finish before a test
        // reads views.
        idle();
        return activity;
    }

    /** Launches with location granted, both sensors present and the GPS provider on. */
    protected MainActivity launchWithSensors() {
        grantLocation();
        addSensors();
        return launch();
    }

    /**
     * Sends one gravity reading of a phone lying flat, then `readings` magnetic readings with its
     * top pointing `heading` degrees east of magnetic north: each magnetic reading gives a heading.
     */
    protected static void sendHeading(double heading, int readings) {
        // Gravity lies only along +z, as for a device lying face up, so the heading depends only
        // on the magnetic x and y; it is sent first so the magnetic readings have a gravity vector
        // to pair with.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        for (int i = 0; i < readings; i++) {
            sendMagnetic(heading);
        }
        idle();
    }

    protected static void sendMagnetic(double heading) {
        double radians = Math.toRadians(heading);
        // The field vector is (-20 sin h, 20 cos h, -40). For h = 90 it is (-20, 0, -40): north
        // lies along the device's -x, to its left, as when its top faces east. The negative z
        // points the field into the ground.
        send(Sensor.TYPE_MAGNETIC_FIELD, (float) (-20 * Math.sin(radians)), (float) (20 * Math.cos(radians)), -40f);
    }

    /** The angle, 0 to 359, that the view's last rotation leaves it at; -1 when it never turned. */
    protected int rotation(int id) {
        Animation animation = view(id).getAnimation();
        if (animation == null) {
            return -1;
        }
        Transformation transformation = new Transformation();
        // A rotation with a pivot needs initialize before getTransformation. The 100 px sizes only
        // place the pivot, which leaves the angle read below unchanged.
        animation.initialize(100, 100, 100, 100);
        // A time one millisecond past start plus duration puts the interpolation at its end, so
        // the matrix holds the final angle.
        animation.getTransformation(animation.getStartTime() + animation.getDuration() + 1, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // For a rotation matrix MSCALE_X is cos θ and MSKEW_Y is sin θ, so atan2 returns θ in
        // -180..180. A turn to 315 reads back as -45, and the next line maps it to 315.
        long degrees = Math.round(Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])));
        return (int) ((degrees + 360) % 360);
    }

    protected static void setPreference(int keyId, boolean value) {
        // commit writes synchronously, so the value is in place when the activity reads
        // preferences on launch.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(context().getString(keyId), value).commit();
    }

    protected static void insertPlace(boolean destination, boolean display, String name, IconType icon, String coordinate) {
        // Opens its own helper on the app context, against the same file the app reads. Ids rise
        // in call order, so the insert order fixes the row order the app sees.
        SettingsDatabase database = new SettingsDatabase(context());
        database.openDatabase();
        database.insertToDatabase(destination, display, name, icon.toString(), coordinate);
        database.closeDatabase();
    }

    /** The fragment shown in this container, whichever screen's manager holds it. */
    protected Fragment fragmentIn(int containerId) {
        return fragmentIn(activity.getSupportFragmentManager(), containerId);
    }

    private static Fragment fragmentIn(FragmentManager manager, int containerId) {
        Fragment found = manager.findFragmentById(containerId);
        // Depth-first: when a manager lacks the container, each of its fragments' child managers
        // is searched in turn. The result is null when none holds it.
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            found = fragmentIn(manager.getFragments().get(i).getChildFragmentManager(), containerId);
        }
        return found;
    }

    private static void send(int type, float x, float y, float z) {
        // Null here if addSensors did not run first.
        Sensor sensor = ((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build());
    }

    /** Each sensor listener hears that the sensor of this type now reports this accuracy. */
    protected static void reportAccuracy(int type, int accuracy) {
        Sensor sensor = ((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
        for (SensorEventListener listener : sensors().getListeners()) {
            // The shadow has no accuracy event, so onAccuracyChanged is called directly on every
            // registered listener.
            listener.onAccuracyChanged(sensor, accuracy);
        }
        idle();
    }

    protected static void sendFix(double latitude, double longitude, double altitude) {
        // A GPS fix with a fixed 5 m accuracy, stamped with the current wall-clock and
        // elapsed-realtime values; simulateLocation hands it to the registered location listeners.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps an item of the settings list. */
    protected void clickPreference(int keyId) {
        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) fragmentIn(R.id.fragment_container_of_settings);
        // The settings fragment is found through fragmentIn, so it may sit in a child fragment
        // manager.
        preferences.findPreference(context().getString(keyId)).performClick();
        idle();
    }

    /** The drawable resource that an ImageView shows. */
    protected static int imageOf(View imageView) {
        // Compares by the resource the drawable was created from, not by its pixels.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** The map stand-in that the map fragment in this container hands its callbacks. */
    protected GoogleMap mapIn(int containerId) {
        // Uses the platform FragmentManager, not the support one, because MapFragment is a
        // platform fragment.
        MapFragment mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(containerId);
        final GoogleMap[] map = new GoogleMap[1];
        // The one-element array lets the anonymous callback hand back its result. The assertion
        // right after expects the callback to have run inside getMapAsync; if it did not, map[0]
        // is still null and the test fails there.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        assertNotNull(map[0]);
        return map[0];
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }
}
