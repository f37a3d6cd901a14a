/*
 * Process-wide holder for the latest location fix. It is one eagerly created instance reached
 * through getInstance, with plain accessors for accuracy, latitude and longitude. Values set by
 * one screen stay visible to the others, and to later tests run in the same process.
 */
package quasavo.com.recklessnavigation.util;

/**
 * The last location fix, shared between the screens. All values are 0 until a fix arrives.
 */
public class SharedMemory {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final SharedMemory sSharedMemory = new SharedMemory();

    private float mLocationAccuracy;
    private double mLocationLatitude;
    private double mLocationLongitude;

    public static SharedMemory getInstance() {
        return sSharedMemory;
    }

    public float getLocationAccuracy() {
        return mLocationAccuracy;
    }

    public void setLocationAccuracy(float accuracy) {
        mLocationAccuracy = accuracy;
    }

    public double getLocationLatitude() {
        return mLocationLatitude;
    }

    public void setLocationLatitude(double latitude) {
        mLocationLatitude = latitude;
    }

    public double getLocationLongitude() {
        return mLocationLongitude;
    }

    public void setLocationLongitude(double longitude) {
        mLocationLongitude = longitude;
    }
}
