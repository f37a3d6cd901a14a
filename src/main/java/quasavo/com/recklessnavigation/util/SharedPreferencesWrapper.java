package quasavo.com.recklessnavigation.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import quasavo.com.recklessnavigation.R;

/**
 * This is a preference maintenance class.
 * <p>
 * This class uses android.content.SharedPreferences to save value.
 * The SharedPreferences class makes it easy to read and write the values to be saved.
 */
public class SharedPreferencesWrapper {

    //region private type

    //region private static constant
    /**
     * Default value.
     */
    private static final int DEFAULT_VALUE_AUTO_SCALE_LEVEL = 3;
    /**
     * Defaults are returned when the key was never saved.
     */
    private static final int DEFAULT_VALUE_DISPLAY_MAP_TYPE = 0;
    //endregion

    //region private static constant
    /**
     * Preference file name for app.
     */
    private static final String SHARED_PREFERENCES_NAME = "RecklessNavigationSettings";

    /**
     * Preferences save/load key used.
     */
    private static final String KEY_AUTO_SCALE_LEVEL = "KEY_AUTO_SCALE_LEVEL";
    private static final String KEY_DISPLAY_MAP_TYPE = "KEY_DISPLAY_MAP_TYPE";
    //endregion

    //region private static member
    /**
     * Instance self.
     */
    private static SharedPreferencesWrapper mSharedPreferencesWrapper;

    /**
     * Use context.
     */
    private static Context mContext;
    //endregion

    //endregion

    //region public method

    /**
     * Create shared preferences wrapper instance.
     *
     * @param context Set application context.
     */
    public static void factory(@NonNull Context context) {
        // Each call replaces the instance and the static context, which all instances share.
        mContext = context;
        mSharedPreferencesWrapper = new SharedPreferencesWrapper();
    }

    /**
     * Get instance.
     *
     * @return Instance self.
     */
    public static SharedPreferencesWrapper getInstance() {
        // Returns null until factory has run.
        return mSharedPreferencesWrapper;
    }
    //endregion

    //region private method

    private void saveCommonInt(@NonNull String key, int value) {
        // Integer settings live in their own named file, separate from the default preferences
        // read by the boolean getters below.
        SharedPreferences data = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putInt(key, value);
        // apply updates memory at once and writes to disk in the background, so a load right after
        // this sees the new value.
        editor.apply();
    }

    private int loadCommonInt(@NonNull String key, int defaultValue) {
        SharedPreferences data = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Throws ClassCastException if the key holds a value that is not an int.
        return data.getInt(key, defaultValue);
    }
    //endregion

    //region public method

    /**
     * Save auto scale level parameter.
     *
     * @param level save auto scale level.
     */
    public void saveAutoScaleLevel(int level) {
        saveCommonInt(KEY_AUTO_SCALE_LEVEL, level);
    }

    /**
     * Load auto scale level parameter.
     *
     * @return auto scale level value.
     */
    public int loadAutoScaleLevel() {
        return loadCommonInt(KEY_AUTO_SCALE_LEVEL, DEFAULT_VALUE_AUTO_SCALE_LEVEL);
    }

    /**
     * Save map type.
     *
     * @param type save display map type.
     */
    public void saveDisplayMapType(int type) {
        saveCommonInt(KEY_DISPLAY_MAP_TYPE, type);
    }

    /**
     * Load map type.
     *
     * @return display map type.
     */
    public int loadDisplayMapType() {
        return loadCommonInt(KEY_DISPLAY_MAP_TYPE, DEFAULT_VALUE_DISPLAY_MAP_TYPE);
    }

    /**
     * Is enable auto scale.
     *
     * @return is enable auto scale.
     */
    public boolean isAutoScaling() {
        // These keys come from string resources and are read from the default preferences file;
        // auto scaling and screen-on default to off.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getBoolean(mContext.getString(R.string.preferences_key_auto), false);
    }

    /**
     * Enable screen on display.
     *
     * @return Is enable screen on.
     */
    public boolean enableScreenOn() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getBoolean(mContext.getString(R.string.preferences_key_fixed_screen_on), false);
    }

    /**
     * Enable true north.
     *
     * @return Is enable true north.
     */
    public boolean enableTrueNorth() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // True north defaults to on when the setting was never stored.
        return pref.getBoolean(mContext.getString(R.string.preferences_key_true_north), true);
    }
    //endregion
}
