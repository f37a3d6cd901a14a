/*
 * Shows how well the compass sensors are calibrated. Creating the view starts the SensorManager
 * wrapper on the magnetic field and accelerometer sensors with this fragment as the callback, and
 * teardown stops it. Each accuracy report is folded into the worst level of the two sensors. When
 * that level differs from the one last shown, the code picks a compass image and a text and posts
 * them to the main thread. Heading and GPS callbacks are ignored.
 */
package quasavo.com.recklessnavigation.settings;

import android.hardware.Sensor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import quasavo.com.recklessnavigation.R;
import quasavo.com.recklessnavigation.util.BaseFragment;
import quasavo.com.recklessnavigation.util.Logger;
import quasavo.com.recklessnavigation.util.SensorManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AboutCalibrationFragment extends BaseFragment implements SensorManager.ISensorCallback {

    /**
     * The sensors whose accuracies are combined; their order only changes the order of the log
     * line.
     */
    private final List<Integer> USE_SENSOR_LIST = Arrays.asList(new Integer[]{
            Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_ACCELEROMETER
    });

    @NonNull
    private SensorManager mSensorManager = new SensorManager();

    /**
     * Level last drawn, -1 until the first report. The first report then draws the views unless
     * its combined level is also -1.
     */
    private int mLastAccuracy = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v("");
        View view = inflater.inflate(R.layout.fragment_about_calibration, container, false);


        try {
            // If setup throws, the error is only logged and the result views keep their layout
            // content.
            mSensorManager.setup(mContext, USE_SENSOR_LIST, this);
        } catch (SensorManager.SensorException e) {
            Logger.e(e);
        }

        return view;
    }

    @Override
    protected void teardown() {
        mSensorManager.teardown();
    }


    @Override
    public void updateAccuracies(@NonNull SparseIntArray accuracyList) {
        final int HIGH = android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
        final int MEDIUM = android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;
        final int LOW = android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_LOW;
        final int UNRELIABLE = android.hardware.SensorManager.SENSOR_STATUS_UNRELIABLE;

        int resultAccuracy = HIGH;
        StringBuilder builder = new StringBuilder();

        builder.append("Accuracies: ");
        for (Integer sensorType : USE_SENSOR_LIST) {
            // SparseIntArray.get returns 0 for a sensor with no report yet, and 0 is
            // SENSOR_STATUS_UNRELIABLE, so a silent sensor counts as unreliable.
            builder.append(String.format(Locale.US, "%d[%d] ", sensorType, accuracyList.get(sensorType)));
            // Example: magnetic field MEDIUM, accelerometer HIGH. Starting from HIGH, the first
            // pass takes MEDIUM; on the second pass, case MEDIUM ignores HIGH, so the result stays
            // MEDIUM.
            int accuracy = accuracyList.get(sensorType);
            // Keep the lowest accuracy seen so far; values outside the known levels stay once reached.
            switch (resultAccuracy) {
                case UNRELIABLE:
                    if (accuracy != HIGH && accuracy != MEDIUM && accuracy != LOW) {
                        resultAccuracy = accuracy;
                    }
                    break;
                case LOW:
                    if (accuracy != HIGH && accuracy != MEDIUM) {
                        resultAccuracy = accuracy;
                    }
                    break;
                case MEDIUM:
                    if (accuracy != HIGH) {
                        resultAccuracy = accuracy;
                    }
                    break;
                case HIGH:
                    resultAccuracy = accuracy;
                    break;
                default:
                    break;
            }
        }
        Logger.d(builder.toString());
        // Views change only when the combined level changes, so repeated equal reports cost just
        // the log line.
        if (resultAccuracy != mLastAccuracy) {
            mLastAccuracy = resultAccuracy;
            Logger.v("Accuracy is %d.", mLastAccuracy);

            final int imageId;
            final int stringId;

            switch (mLastAccuracy) {
                case HIGH:
                    imageId = R.drawable.compass_level3;
                    stringId = R.string.text_accuracy_high;
                    break;
                case MEDIUM:
                    imageId = R.drawable.compass_level2;
                    stringId = R.string.text_accuracy_middle;
                    break;
                case LOW:
                    imageId = R.drawable.compass_level1;
                    stringId = R.string.text_accuracy_low;
                    break;
                // Any value outside the three named levels is also shown as unreliable.
                case UNRELIABLE:
                default:
                    imageId = R.drawable.compass_level0;
                    stringId = R.string.text_accuracy_unreliable;
                    break;
            }

            // Posting to the main looper keeps the view changes on the UI thread, whatever thread
            // calls this method. The views are looked up in the activity when the post runs and
            // are skipped if not found, for example after the layout is gone.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = ((AppCompatActivity) mContext).findViewById(R.id.imageViewCalibrationResult);
                    if (null != imageView) {
                        imageView.setImageResource(imageId);
                    } else {
                        Logger.d("ImageView is null.");
                    }
                    TextView textView = ((AppCompatActivity) mContext).findViewById(R.id.textViewCalibrationResult);
                    if (null != textView) {
                        textView.setText(stringId);
                    } else {
                        Logger.d("textView is null.");
                    }
                }
            });
        }
    }

    @Override
    public void updateDegree(int degree) {
        // Do nothing.
    }

    @Override
    public void updateGPSInformation(Location location) {
        // Do nothing.
    }
}
