/*
 * Turns accelerometer and magnetometer readings into a smoothed compass heading and passes on
 * location fixes, all through one ISensorCallback. setup checks location permission, stores the
 * context and callback, then registers for sensor events and location updates; teardown
 * unregisters both. Each accelerometer or magnetic event recomputes the azimuth once both readings
 * exist, pushes it into a ten-entry window, and reports the window's median only when it changes.
 * Accuracy changes are merged into one per-type map that is handed to the callback. The callback
 * is stored before any listener is registered, so the event handlers call it without a null check.
 */
package quasavo.com.recklessnavigation.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the sensor manager class to use multiple sensor.
 * <p>
 * This class will use a few sensor and calculate direction result.
 * Sensor involve magnetic sensor, acceleration sensor.
 */
public class SensorManager implements android.hardware.SensorEventListener, LocationListener {
    /**
     * sensor callback interface.
     */
    public interface ISensorCallback {
        /**
         * Receives a whole-degree heading from 0 to 359, the median of the last ten readings, and
         * only when it differs from the last reported value.
         */
        void updateDegree(int direction);

        /**
         * Receives the same mutable map each time, keyed by sensor type, so later accuracy changes
         * alter an array the receiver already holds.
         */
        void updateAccuracies(@NonNull SparseIntArray accuracies);

        /**
         * Called for every fix from each registered provider, so GPS and network fixes can arrive
         * interleaved.
         */
        void updateGPSInformation(Location location);
    }


    //region Constant
    private static final int MATRIX_SIZE = 16;
    /**
     * Window length for the median filter; with ten entries the sorted median index is 5, the
     * upper of the two middle values.
     */
    private static final int DEGREE_QUEUE_SIZE = 10;
    private static final int DIMENSION = 3;
    /**
     * Minimum interval in milliseconds between location updates, passed to requestLocationUpdates.
     */
    private static final int GPS_NOTIFY_MIN_TIMER = 1000;
    /**
     * Minimum movement in metres before another location update is delivered.
     */
    private static final int GPS_NOTIFY_MIN_DISTANCE = 3;
    //endregion

    //region MemberValue
    private Context mContext;
    private ISensorCallback mCallback;
    private android.hardware.SensorManager mSensor;
    private LocationManager mLocationManager;
    private float[] mAccelerometerValues;
    private float[] mMagneticValues;
    /**
     * Newest heading at the front; trimmed from the back so it holds at most DEGREE_QUEUE_SIZE
     * entries after each calculation.
     */
    private final ArrayDeque<Integer> mDegreeQueue = new ArrayDeque<>();
    /**
     * Set to -1 in initialSensor so the first median is always reported, since no real heading is
     * negative.
     */
    private int mLastDegree;
    /**
     * Maps each registered sensor type to its latest accuracy status.
     */
    private SparseIntArray mSensorAccuracy = new SparseIntArray();
    private final String[] NEED_PERMISSION_LIST =
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * True when at least one requested sensor was registered.
     */
    private boolean mIsSensorValid = false;
    /**
     * True once at least one location provider was registered; initialLocation skips all work
     * while it is set.
     */
    private boolean mIsLocationValid = false;
    //endregion

    //region PublicMethod

    /**
     * Sensor exception class
     */
    public class SensorException extends Exception {
        private static final long serialVersionUID = 1L;

        SensorException() {
        }

        SensorException(String msg) {
            super(msg);
        }
    }


    /**
     * Sensor setup.
     * <p>
     * Check sensor permission, initial sensor and location callback.
     *
     * @param context       Set location/sensor context.
     * @param useSensorList always use sensor list.
     * @param callback      sensor callback.
     * @throws SensorException when the location permission is denied.
     */
    public void setup(@NonNull Context context, @NonNull List<Integer> useSensorList, @NonNull ISensorCallback callback)
            throws SensorException {
        Logger.v("");

        // Check sensor permission
        if (!checkPermission(context)) {
            Logger.w("Sensor permission deny.");
            // Thrown before any field changes, so state and registrations from an earlier setup
            // stay as they were.
            throw new SensorException();
        }

        mContext = context;
        mCallback = callback;
        // Both flags are cleared first so they describe only this setup; without clearing
        // mIsLocationValid, initialLocation would return early and register nothing.
        mIsLocationValid = false;
        mIsSensorValid = false;

        initialSensor(useSensorList);
        initialLocation();
    }


    /**
     * Release sensor manager.
     */
    public void teardown() {
        Logger.v("");

        mIsLocationValid = false;
        mIsSensorValid = false;

        // Null checks let teardown run before setup or when a system service was unavailable.
        if (mSensor != null) {
            mSensor.unregisterListener(this);
        }

        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * Check need permission status.
     *
     * @param context application context.
     * @return check permission result.
     */
    public boolean checkPermission(@NonNull Context context) {
        // Either location permission is enough; below Android M, permissions are granted at
        // install, so the check passes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Get need permissions list.
     *
     * @return need permission.
     */
    @NonNull
    public String[] getNeedPermissions() {
        return NEED_PERMISSION_LIST;
    }

    //endregion

    //region PrivateMethod

    /**
     * Initial sensor.
     *
     * @param useSensorList use Sensor List.
     */
    private void initialSensor(@NonNull List<Integer> useSensorList) {
        Logger.v("initiate sensor.");
        // Clearing the window and the last degree keeps headings from an earlier setup out of the
        // new median.
        mDegreeQueue.clear();
        mLastDegree = -1;

        // Get sensor object
        mSensor = (android.hardware.SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensor == null) {
            Logger.w("Sensor object is null.");
        } else {
            mSensorAccuracy.clear();

            for (Integer type : useSensorList) {
                android.hardware.Sensor sensor = mSensor.getDefaultSensor(type);
                if (sensor != null) {
                    // Each sensor starts as unreliable until onAccuracyChanged reports its real
                    // status.
                    mSensorAccuracy.put(type, android.hardware.SensorManager.SENSOR_STATUS_UNRELIABLE);
                    mSensor.registerListener(this, sensor, android.hardware.SensorManager.SENSOR_DELAY_UI);
                    mIsSensorValid = true;
                } else {
                    Logger.w("Sensor[%d] don't support.", type);
                }
            }
        }
    }


    /**
     * Initial GPS location callback.
     */
    public void initialLocation() {
        Logger.v("initiate location.");
        // Prevents registering the listener with the providers a second time.
        if (mIsLocationValid) {
            Logger.d("LocationManager is already valid.");
            return;
        }

        // Get GPS sensor
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            Logger.w("LocationManager is null.");
            return;
        }

        // Check provider; GPS needs the fine location permission, the network provider either.
        List<String> locationProviderList = new ArrayList<>();
        // GPS is added only with fine permission; the network provider relies on the
        // either-permission check below.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationProviderList.add(LocationManager.GPS_PROVIDER);
        }
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationProviderList.add(LocationManager.NETWORK_PROVIDER);
        }

        // Registers nothing when no provider qualifies, leaving mIsLocationValid false.
        if (locationProviderList.size() > 0 && checkPermission(mContext)) {
            // Register GPS change listener
            for (String provider : locationProviderList) {
                mLocationManager.requestLocationUpdates(provider, GPS_NOTIFY_MIN_TIMER, GPS_NOTIFY_MIN_DISTANCE, this);
                mIsLocationValid = true;
            }
        }
    }

    //endregion

    //region CallBack

    @Override
    public void onSensorChanged(android.hardware.SensorEvent event) {
        switch (event.sensor.getType()) {
            case android.hardware.Sensor.TYPE_ACCELEROMETER:
                // Keeps a copy independent of the event's own array.
                mAccelerometerValues = event.values.clone();
                // Does nothing until a magnetic reading has also arrived.
                calculateDegree(mMagneticValues, mAccelerometerValues);
                break;
            case android.hardware.Sensor.TYPE_MAGNETIC_FIELD:
                mMagneticValues = event.values.clone();
                calculateDegree(mMagneticValues, mAccelerometerValues);
                break;
            default:
                //nop
                break;
        }
    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
        // Updates one entry and passes the whole shared map to the callback.
        mSensorAccuracy.put(sensor.getType(), accuracy);
        mCallback.updateAccuracies(mSensorAccuracy);
    }

    private void calculateDegree(float[] magneticValues, float[] accelerometerValues) {
        if (magneticValues != null && accelerometerValues != null) {
            float[] rotationMatrix = new float[MATRIX_SIZE];
            float[] inclinationMatrix = new float[MATRIX_SIZE];
            float[] orientationValues = new float[DIMENSION];
            android.hardware.SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues,
                    magneticValues);
            android.hardware.SensorManager.getOrientation(rotationMatrix, orientationValues);

            // Index 0 of getOrientation's output is the azimuth in radians, from -π to π.
            int degree = toDegrees(orientationValues[0]);
            mDegreeQueue.addFirst(degree);
            // No heading is reported until the eleventh reading; from then on each reading adds
            // one entry and drops the oldest, keeping ten.
            if (mDegreeQueue.size() > DEGREE_QUEUE_SIZE) {
                mDegreeQueue.removeLast();

                ArrayList<Integer> degreeArray = new ArrayList<>(mDegreeQueue);
                Collections.sort(degreeArray);
                // For sorted headings 10,11,...,19 this picks index 5, giving 15.
                int centerDegree = degreeArray.get(DEGREE_QUEUE_SIZE / 2);

                // Suppresses callbacks when the median is unchanged, even though a new reading
                // arrived.
                if (mLastDegree != centerDegree) {
                    mLastDegree = centerDegree;
                    mCallback.updateDegree(mLastDegree);
                }
            }
        }
    }

    private int toDegrees(float radian) {
        // Maps -π..π to 0..359; for example, -0.5 rad is -28.65°, floored to -29, then shifted by
        // 360 to 331.
        int degree = (int) Math.floor(Math.toDegrees(radian));
        if (degree < 0) {
            degree += 360;
        }

        return degree;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Forwards every fix unfiltered; the interval and distance limits are applied only at
        // registration.
        mCallback.updateGPSInformation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Stub
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Stub
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Stub
    }
    //endregion

    /**
     * Check sensor initial status.
     *
     * @return Sensor initial status.
     */
    public boolean isSensorValid() {
        return mIsSensorValid;
    }


    /**
     * Check location initial status.
     *
     * @return location valid status.
     */
    public boolean isLocationValid() {
        return mIsLocationValid;
    }
}
