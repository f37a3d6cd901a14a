/*
 * Hosts the navigation screen. It chooses a detailed or simple child navigation fragment, feeds it
 * sensor data, and shows altitude, accuracy and remaining walking time in its own text views.
 * Sensor callbacks drive the flow: updateDegree applies an optional magnetic-declination
 * correction before passing the azimuth to the child, and updateAccuracies reduces the per-sensor
 * accuracies to the worst value. updateGPSInformation recomputes each entry's distance and bearing
 * and refreshes the declination. The database opens in setup, destinations load in onViewCreated,
 * and sensors start in onActivityCreated, so mCurrentFragment exists before any callback uses it.
 * Button taps go through FragmentChangeHandler to switch views or open settings.
 */
package quasavo.com.recklessnavigation.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import quasavo.com.recklessnavigation.MainActivity;
import quasavo.com.recklessnavigation.R;
import quasavo.com.recklessnavigation.settings.adapter.Destination;
import quasavo.com.recklessnavigation.settings.adapter.IconType;
import quasavo.com.recklessnavigation.settings.database.SettingsDatabase;
import quasavo.com.recklessnavigation.util.AdController;
import quasavo.com.recklessnavigation.util.BaseFragment;
import quasavo.com.recklessnavigation.util.Logger;
import quasavo.com.recklessnavigation.util.SensorManager;
import quasavo.com.recklessnavigation.util.SharedMemory;
import quasavo.com.recklessnavigation.util.SharedPreferencesWrapper;

import static android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
import static android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_LOW;
import static android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;
import static android.hardware.SensorManager.SENSOR_STATUS_UNRELIABLE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class RecklessNavigationFragment extends BaseFragment implements SensorManager.ISensorCallback {

    /**
     * Request code for the system location-settings screen; onActivityResult matches it to
     * re-initialise location.
     */
    private static final int LOCATION_START_ACTIVITY_CODE = 1;
    /**
     * Request code that onRequestPermissionsResult matches when starting sensors after a grant.
     */
    private static final int LOCATION_REQUEST_PERMISSION_CODE = 101;

    /**
     * Negative sentinels passed to updateDistance in place of a distance in metres: -1 means no
     * location yet, -2 means no entry is marked as the destination.
     */
    private static final int UPDATE_DISTANCE_PARAM_INIT = -1;
    private static final int UPDATE_DISTANCE_PARAM_NOTHING_DESTINATION = -2;

    /**
     * Runs on the main looper, so view switching and settings navigation happen on the UI thread
     * in the order the buttons were tapped.
     */
    class FragmentChangeHandler extends Handler {
        static final int FRAGMENT_CHANGE_HANDLER_SWITCH_NAVIGATION_TYPE = 0;
        static final int FRAGMENT_CHANGE_HANDLER_DISPLAY_SETTING = 1;

        FragmentChangeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FRAGMENT_CHANGE_HANDLER_SWITCH_NAVIGATION_TYPE:
                    // Toggles between 0, the detailed child, and 1, the simple child;
                    // setNavigationViewer also saves the choice to preferences.
                    mNavigationType = (mNavigationType == 0) ? 1 : 0;
                    setNavigationViewer(mNavigationType);
                    break;
                case FRAGMENT_CHANGE_HANDLER_DISPLAY_SETTING:
                    // Drops a still-queued view switch, so it cannot replace the child fragment
                    // after settings have been requested.
                    removeMessages(FRAGMENT_CHANGE_HANDLER_SWITCH_NAVIGATION_TYPE);
                    // Signals mListener with a URI whose fragment is this class name and whose
                    // SETTING_DISPLAY query parameter marks the settings request.
                    mListener.onFragmentInteraction(new Uri.Builder()
                            .fragment("RecklessNavigationFragment")
                            .appendQueryParameter("SETTING_DISPLAY", "")
                            .build()
                    );
                    // The interstitial is requested only when a random int drawn from the whole
                    // int range falls below 60.
                    if (mRandom.nextInt() < 60) {
                        mAdController.showInterstitialAd();
                    }
                    break;
            }
        }
    }

    /**
     * Equatorial radius in km; the distance formula multiplies it by the central angle, so
     * distances come out in km.
     */
    private static final double RADIUS_EARTH = 6378.137; // 地球の赤道半径
    /**
     * Sentinel for no altitude yet; the altitude part of the status text is left out while it
     * holds.
     */
    private static final double INITIAL_VALUE_ALTITUDE = -99999;
    /**
     * Sentinel for latitude and longitude before the first fix; the child is told a position
     * exists only when both differ from it.
     */
    private static final double INITIAL_VALUE_LAT_LON = -1;
    /**
     * Walking pace used to turn metres into minutes, so 1200 m gives 15 min.
     */
    private static final int WALKING_SPEED_PER_MINUTE = 80; // 歩く速さ(m/min)

    /**
     * Argument keys under which setNavigationViewer hands state to the child fragment.
     */
    final public static String KEY_PARAM_DESTINATION_ARRAY = "KEY_PARAM_DESTINATION_ARRAY";
    final public static String KEY_PARAM_ACCURACY = "KEY_PARAM_ACCURACY";
    final public static String KEY_PARAM_LAT_LONG = "KEY_PARAM_LAT_LONG";
    // Variables
    private AdController mAdController;
    /**
     * 0 selects the detailed child and any other value the simple one; loaded from preferences in
     * onCreateView.
     */
    int mNavigationType = 0;
    private NavigationBaseFragment mCurrentFragment;

    SettingsDatabase mDatabase;
    @NonNull
    private SensorManager mSensorManager = new SensorManager();

    /**
     * Sensors requested from SensorManager, and the ones whose accuracies updateAccuracies
     * combines, in this order.
     */
    private final List<Integer> USE_SENSOR_LIST = Arrays.asList(
            Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_ACCELEROMETER);

    /**
     * Passed to the child through its arguments; updateAngleToRegister writes angles and distances
     * into these entries.
     */
    final ArrayList<Destination> mDestinationList = new ArrayList<>();
    private int mDegree = 0; // The last sensor heading, before the true-north correction.
    /**
     * Heading sent to the child: the raw degree, or with true-north mode the raw degree plus the
     * declination, wrapped to 0..359.
     */
    private int mAzimuth = 0;
    private double mLastAltitude = INITIAL_VALUE_ALTITUDE;
    /**
     * Worst sensor accuracy last reported, -1 until the first report.
     */
    private int mLastAccuracy = -1;
    private double mLastLatitude = INITIAL_VALUE_LAT_LON;
    private double mLastLongitude = INITIAL_VALUE_LAT_LON;
    /**
     * Magnetic declination in degrees for the last fix, reset to 0 when a null location arrives.
     */
    private float mTrueNorth = 0;
    private Random mRandom = new Random();
    private Handler mHandler = new FragmentChangeHandler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v("");
        // Restores the last chosen view type before onViewCreated builds the child fragment.
        mNavigationType = SharedPreferencesWrapper.getInstance().loadDisplayMapType();
        return inflater.inflate(R.layout.fragment_reckless_navigation, container, false);
    }

    @Override
    protected void setup(Context context) {
        Logger.v("");
        mDatabase = new SettingsDatabase(mContext);
        // Opened here and closed in teardown; getDestinationFromDatabase reads from it in
        // onViewCreated.
        mDatabase.openDatabase();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.v("");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_REQUEST_PERMISSION_CODE:
                // An empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.d("Permission is Granted.");
                    try {
                        // Starts sensors once permission is granted; a SensorException is only
                        // logged.
                        mSensorManager.setup(mContext, USE_SENSOR_LIST, this);
                    } catch (SensorManager.SensorException e) {
                        Logger.e(e);
                    }
                } else {
                    Logger.w("Permission is not Granted.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v("request: %d, result: %d", requestCode, resultCode);
        switch (requestCode) {
            case LOCATION_START_ACTIVITY_CODE:
                // Runs whatever the result code, so location is retried after any return from the
                // settings screen.
                mSensorManager.initialLocation();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.v("");
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(0xFFFFCCCC);
        // The child is built first, so mCurrentFragment is set before sensors start; the distance
        // text starts with the no-location message until a fix arrives.
        setNavigationViewer(mNavigationType);
        initialButton(view);
        getDestinationFromDatabase();
        updateDistance(UPDATE_DISTANCE_PARAM_INIT);
        initialAd();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.v("");
        super.onActivityCreated(savedInstanceState);
        // Sensors start here, after onViewCreated has created mCurrentFragment, which every sensor
        // callback uses without a null check.
        initialSensorManager();
    }

    @Override
    public void onDestroyView() {
        Logger.v("");
        super.onDestroyView();
        // Stops sensor callbacks when the view goes away. teardown also destroys the ad
        // controller, and resetting it to null limits it to a single destroy.
        mSensorManager.teardown();
        if(mAdController != null) {
            mAdController.destroy();
            mAdController = null;
        }
    }

    @Override
    protected void teardown() {
        Logger.v("");
        mDatabase.closeDatabase();
        if(mAdController != null) {
            mAdController.destroy();
            mAdController = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mAdController != null) {
            mAdController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdController != null) {
            mAdController.resume();
        }
    }

    private void initialAd() {
        // Sets up the banner in R.id.adView and an interstitial with a second unit id, which
        // DISPLAY_SETTING may later show.
        mAdController = new AdController(mContext, getString(R.string.reckless_navigation_admob_unitid));
        mAdController
                .setup((MainActivity) mContext, "YOUR_TEST_DEVICE_ID_1", "YOUR_TEST_DEVICE_ID_2")
                .adView(R.id.adView)
                .interstitialAd(getString(R.string.reckless_navigation_admob_unitid_inter));
    }

    private void initialSensorManager() {
        // With permission, sensors start, and if location is not usable the system location
        // settings open, with the return handled in onActivityResult. Without permission, Android
        // M and later ask for it and continue in onRequestPermissionsResult.
        if (mSensorManager.checkPermission(mContext)) {
            try {
                mSensorManager.setup(mContext, USE_SENSOR_LIST, this);
                if (!mSensorManager.isLocationValid()) {
                    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, LOCATION_START_ACTIVITY_CODE);
                }
            } catch (SensorManager.SensorException e) {
                Logger.e(e);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.d("requestPermissions");
                requestPermissions(mSensorManager.getNeedPermissions(), LOCATION_REQUEST_PERMISSION_CODE);
            }
        }
    }

    private void getDestinationFromDatabase () {
        // Cleared first, so reloading does not duplicate entries.
        mDestinationList.clear();
        SparseArray<Bundle> destinationArray = mDatabase.searchAll();
        for (int i = 0; i < destinationArray.size(); i++) {
            Bundle bundle = destinationArray.get(i);
            // IconType.valueOf throws IllegalArgumentException for a stored name matching no
            // constant, and NullPointerException for a null name.
            Destination destination = new Destination(
                    bundle.getBoolean("disp_destination")
                    , bundle.getBoolean("disp_register")
                    , bundle.getString("register_name")
                    , IconType.valueOf(bundle.getString("icon_type"))
                    , bundle.getString("coordinate"));
            mDestinationList.add(destination);
            Logger.v(destination.toString());
        }
    }

    private void setNavigationViewer(int type) {
        Logger.v("");
        // Create Fragment Object
        if (type == 0) {
            mCurrentFragment = new DetailRecklessNavigationFragment();
        } else {
            mCurrentFragment = new SimpleRecklessNavigationFragment();
        }

        // create arguments of fragment.
        Bundle args = new Bundle();
        // Passes the destination list, the last accuracy, and a flag that is true only once both
        // coordinates differ from the -1 initial value.
        args.putSerializable(KEY_PARAM_DESTINATION_ARRAY, mDestinationList);
        args.putInt(KEY_PARAM_ACCURACY, mLastAccuracy);
        args.putBoolean(KEY_PARAM_LAT_LONG,
                ((mLastLatitude != INITIAL_VALUE_LAT_LON) && (mLastLongitude != INITIAL_VALUE_LAT_LON)));

        //Fragment attaches arguments from Activity.
        mCurrentFragment.setArguments(args);

        // Add the fragment to the 'fragment_container'
        if (((AppCompatActivity) mContext).findViewById(R.id.fragment_container_of_navigation) != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container_of_navigation, mCurrentFragment).commit();
        }
        SharedPreferencesWrapper.getInstance().saveDisplayMapType(type);
    }

    private void initialButton(View view){
        // button control
        view.findViewById(R.id.button_change_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps post messages instead of acting directly, so DISPLAY_SETTING can cancel a
                // queued view switch.
                Message.obtain(mHandler, FragmentChangeHandler.FRAGMENT_CHANGE_HANDLER_SWITCH_NAVIGATION_TYPE).sendToTarget();
            }
        });
        view.findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message.obtain(mHandler, FragmentChangeHandler.FRAGMENT_CHANGE_HANDLER_DISPLAY_SETTING).sendToTarget();
            }
        });
    }

    //////////////////////////////////////////////////////
    // ISensorCallback
    //
    @Override
    public void updateAccuracies(@NonNull SparseIntArray types) {
        // 3: high, 2: middle, 1: low, 0: unreliable
        int accuracy = SENSOR_STATUS_ACCURACY_HIGH;
        final StringBuilder strings = new StringBuilder();
        strings.append("Accuracies: ");
        for (Integer type : USE_SENSOR_LIST) {
            strings.append(String.format(Locale.US, "%d[%d] ", type, types.get(type)));
            int value = types.get(type);
            // Keeps the worst value seen. Starting from HIGH, each case adopts the sensor's value
            // only if it is lower, so magnetic 3 and accelerometer 1 give 1, while 1 then 3 stays
            // 1. A sensor missing from types reads as 0 (unreliable) through SparseIntArray's
            // default. A value outside 0..3, such as -1, matches no case and then sticks.
            switch (accuracy) {
                case SENSOR_STATUS_ACCURACY_HIGH: // select low value
                    accuracy = value;
                    break;
                case SENSOR_STATUS_ACCURACY_MEDIUM:
                    if ((value != SENSOR_STATUS_ACCURACY_HIGH)) {
                        accuracy = value;
                    }
                    break;
                case SENSOR_STATUS_ACCURACY_LOW:
                    if ((value != SENSOR_STATUS_ACCURACY_HIGH) && (value != SENSOR_STATUS_ACCURACY_MEDIUM)) {
                        accuracy = value;
                    }
                    break;
                case SENSOR_STATUS_UNRELIABLE:
                    if ((value != SENSOR_STATUS_ACCURACY_HIGH)
                            && (value != SENSOR_STATUS_ACCURACY_MEDIUM)
                            && (value != SENSOR_STATUS_ACCURACY_LOW)) {
                        accuracy = value;
                    }
                    break;
            }
        }
        Logger.d(strings.toString());
        // The text and the child are updated only on change; the first report always differs from
        // the initial -1 unless it is -1 itself.
        if (accuracy != mLastAccuracy) {
            mLastAccuracy = accuracy;
            updateAltitudeAndAccuracy(mLastAltitude, mLastAccuracy);
            mCurrentFragment.notifyAccuracy(mLastAccuracy);
        }
    }

    @Override
    public void updateDegree(int degree) {
        // The raw heading is kept so updateGPSInformation can reapply a new declination without
        // waiting for the next sensor reading.
        mDegree = degree;
        if (SharedPreferencesWrapper.getInstance().enableTrueNorth()) {
            // Adds the declination truncated to whole degrees; the +360 keeps the sum positive
            // before the modulo. Heading 3 with declination -7.4 gives (3+360-7)%360 = 356;
            // heading 355 with 8.2 gives 723%360 = 3.
            mAzimuth = (degree + 360 + (int) mTrueNorth) % 360;
        } else {
            mAzimuth = degree;
        }
        mCurrentFragment.notifyAzimuth(mAzimuth);
    }

    @Override
    public void updateGPSInformation(Location location) {
        if (location == null) {
            Logger.w("Location is null.");
            mTrueNorth = 0;
            return;
        }
        boolean bUpdateTrueNorth = false;
        // Horizontal accuracy goes to SharedMemory on every fix, even when nothing else changed.
        SharedMemory.getInstance().setLocationAccuracy(location.getAccuracy());
        if (mLastAltitude != location.getAltitude()) {
            bUpdateTrueNorth = true;
            mLastAltitude = location.getAltitude();
            updateAltitudeAndAccuracy(mLastAltitude, mLastAccuracy);
        }
        // Bearings and distances are recomputed only when the position moves, after the new
        // coordinates are shared through SharedMemory.
        if ((mLastLatitude != location.getLatitude())
                || (mLastLongitude != location.getLongitude())) {
            Logger.d("accuracy: %f, lat: %f, long: %f, Altitude: %f",
                    location.getAccuracy(),
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getAltitude());
            bUpdateTrueNorth = true;
            mLastLatitude = location.getLatitude();
            mLastLongitude = location.getLongitude();
            SharedMemory.getInstance().setLocationLatitude(mLastLatitude);
            SharedMemory.getInstance().setLocationLongitude(mLastLongitude);
            updateAngleToRegister(mLastLatitude, mLastLongitude);
        }
        // A change in altitude or position recomputes the declination, only in true-north mode,
        // using the current time as the model date.
        if (bUpdateTrueNorth) {
            if(SharedPreferencesWrapper.getInstance().enableTrueNorth()) {
                GeomagneticField geomagnetic
                        = new GeomagneticField((float) mLastLatitude,  // latitude
                        (float) mLastLongitude,                   // longitude,
                        (float) mLastAltitude,                    // altitude,
                        new Date().getTime());   // timestamp.
                float trueNorth = geomagnetic.getDeclination();
                if (mTrueNorth != trueNorth) {
                    mTrueNorth = trueNorth;
                    // Re-runs the heading path with the stored raw degree, so the child gets the
                    // corrected azimuth at once.
                    updateDegree(mDegree);
                }
            }
        }
    }

    //////////////////////////////////////////////////////
    // UI Control
    //
    private void updateAltitudeAndAccuracy(final double altitude, final int accuracy) {
        // Posts to the main looper so the text view is touched on the UI thread; nothing is shown
        // if mContext is null when the post runs.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    TextView view = ((AppCompatActivity) mContext).findViewById(R.id.textViewAltitudeAndMagneticFieldStrength);
                    if (view != null) {
                        final StringBuilder builder = new StringBuilder();
                        // The altitude part, truncated to whole metres, appears only after a real
                        // altitude has arrived.
                        if (altitude != INITIAL_VALUE_ALTITUDE) {
                            builder.append(getString(R.string.text_altitude_location, (int) altitude));
                            builder.append(getString(R.string.text_slash));
                        }
                        switch (accuracy) {
                            case SENSOR_STATUS_ACCURACY_HIGH:
                                builder.append(getString(R.string.text_accuracy_high));
                                break;
                            case SENSOR_STATUS_ACCURACY_MEDIUM:
                                builder.append(getString(R.string.text_accuracy_middle));
                                break;
                            case SENSOR_STATUS_ACCURACY_LOW:
                                builder.append(getString(R.string.text_accuracy_low));
                                break;
                            case SENSOR_STATUS_UNRELIABLE:
                                builder.append(getString(R.string.text_accuracy_unreliable));
                                break;
                            // Any other accuracy, including the initial -1, shows the no-contact
                            // text.
                            default:
                                builder.append(getString(R.string.text_accuracy_no_contact));
                            break;
                        }
                        view.setText(builder.toString());
                    }
                }
            }
        });
    }

    // CONTROL DISTANCE
    private void updateAngleToRegister(double latitude, double longitude) {
        boolean haveDestination = false;
        // Sine and cosine of the current latitude are computed once for all entries.
        double latrad = Math.toRadians(latitude);
        double siny1 = Math.sin(latrad);
        double cosy1 = Math.cos(latrad);
        for (int i = 0; i < mDestinationList.size(); i++) {
            Logger.d("%s", mDestinationList.get(i).toString());
            // Uses the same filter as the child's arrow loop, so hidden entries that are not the
            // destination are not recalculated.
            if (!mDestinationList.get(i).isDestination() && !mDestinationList.get(i).isDisplay()) {
                // nothing...
                continue;
            }
            String coordinates = mDestinationList.get(i).getCoordinate();
            String[] coordinate = coordinates.split(",");
            double la, lo;
            // Coordinates are stored as "lat,lon"; entries with a missing part or an unparsable
            // number are skipped and keep their previous angle and distance.
            try {
                la = Double.valueOf(coordinate[0]);
                lo = Double.valueOf(coordinate[1]);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                // nothing...
                continue;
            }
            // distance
            double reglatrad = Math.toRadians(la);
            double deltax = lo - longitude;
            double siny2 = Math.sin(reglatrad);
            double cosy2 = Math.cos(reglatrad);
            double tany2 = Math.tan(reglatrad);
            double deltaxrad = Math.toRadians(deltax);
            double sindelta = Math.sin(deltaxrad);
            double cosdelta = Math.cos(deltaxrad);
            // Spherical law of cosines: central angle = acos(sin lat1 sin lat2 + cos lat1 cos lat2
            // cos dLon), times the radius, giving km.
            double distance = RADIUS_EARTH * Math.acos(siny1 * siny2 + cosy1 * cosy2 * cosdelta);
            // atan2 gives a direction counterclockwise from east, and 90 minus it turns that into
            // a bearing clockwise from north. Due north (dLon 0, target further north) gives
            // atan2(+, 0) = 90, so bearing 0; due east on the equator gives atan2(0, +) = 0, so
            // bearing 90. Results fall between -90 and 270.
            double angle = 90 - Math.toDegrees(Math.atan2(cosy1 * tany2 - siny1 * cosdelta, sindelta));
            Logger.d("%d(%f km, %f deg.)", i, distance, angle);

            // Adding 0.5 before the int cast rounds positive angles to the nearest degree.
            mDestinationList.get(i).setAngle((int) (angle + 0.5));
            // Converts km to whole metres with rounding, so 1.2346 km becomes 1235 m.
            mDestinationList.get(i).setDistance((int) ((distance + 0.0005)* 1000));
            // Each marked destination posts its own distance; posts run in order, so with several
            // the last one posted is what is shown.
            if (mDestinationList.get(i).isDestination()) {
                updateDistance(mDestinationList.get(i).getDistance());
                haveDestination = true;
            }
        }
        if (!haveDestination) {
            updateDistance(UPDATE_DISTANCE_PARAM_NOTHING_DESTINATION);
        }
        // The child is notified after every recompute, so it re-aims its arrow with the new
        // angles.
        mCurrentFragment.notifyUpdateLocation();
    }


    private void updateDistance(final int distance) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    final TextView remainingDistance = ((AppCompatActivity) mContext).findViewById(R.id.textViewRemainingDistance);
                    if (remainingDistance != null) {
                        if (distance == UPDATE_DISTANCE_PARAM_INIT) {
                            remainingDistance.setText(R.string.text_remain_time_no_location);
                        } else if (distance == UPDATE_DISTANCE_PARAM_NOTHING_DESTINATION) {
                            remainingDistance.setText(R.string.text_remain_time_no_destination);
                        } else {
                            // Integer division truncates the minutes, so 1250 m at 80 m/min shows
                            // 15.
                            int lengthOfTime = distance / WALKING_SPEED_PER_MINUTE;
                            remainingDistance.setText(getString(R.string.text_remain_time_location, distance, lengthOfTime));
                        }
                    }
                }
            }
        });
    }

}
