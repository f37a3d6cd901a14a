/*
 * Draws a radar-like view in which the destination and up to fifteen registrations appear as
 * icons, placed by bearing and distance around the bottom centre of the navigation display on a
 * scale chosen from five radii. As a NavigationBaseFragment it supplies the view ids and the hooks
 * run on azimuth, location and accuracy changes, and setup fills mRegisterList and mAccuracy from
 * the arguments. onViewCreated reads the scale settings, writes names, waits for the first layout
 * to size icons and capture the display size, then wires the zoom and calibration controls. Each
 * location update moves the icons, may re-pick the scale when auto scaling is on, and shows the
 * icons.
 */
package quasavo.com.recklessnavigation.navigation;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import quasavo.com.recklessnavigation.R;
import quasavo.com.recklessnavigation.settings.AboutCalibrationFragment;
import quasavo.com.recklessnavigation.settings.adapter.Destination;
import quasavo.com.recklessnavigation.util.Logger;
import quasavo.com.recklessnavigation.util.SharedPreferencesWrapper;

import java.util.ArrayList;
import java.util.Locale;

public class DetailRecklessNavigationFragment extends NavigationBaseFragment {

    /**
     * Scale radii in meters, as the magnification label shows: 250 displays as "250 m" and 1500 as
     * "1.50 km".
     */
    private static final int BASE_DISTANCE_1 = 250;
    private static final int BASE_DISTANCE_2 = 500;
    private static final int BASE_DISTANCE_3 = 1000;
    private static final int BASE_DISTANCE_4 = 1500;
    private static final int BASE_DISTANCE_5 = 3000;

    /**
     * Slot i holds the icon for mRegisterList element i, with destination entries also taking up
     * an index, so list entries past index 14 get no slot.
     */
    private static final ArrayList<Integer> REGISTER_LAYOUT_IDS = new ArrayList<Integer>() {
        {
            add(R.id.layout_register_1);
            add(R.id.layout_register_2);
            add(R.id.layout_register_3);
            add(R.id.layout_register_4);
            add(R.id.layout_register_5);
            add(R.id.layout_register_6);
            add(R.id.layout_register_7);
            add(R.id.layout_register_8);
            add(R.id.layout_register_9);
            add(R.id.layout_register_10);
            add(R.id.layout_register_11);
            add(R.id.layout_register_12);
            add(R.id.layout_register_13);
            add(R.id.layout_register_14);
            add(R.id.layout_register_15);
        }
    };

    /**
     * Indexed by mBaseDistance: the plus button lowers the index (closer zoom) and the minus
     * button raises it, so the index stays within 0 to 4.
     */
    private static final int[] BASE_DISTANCE_ARRAY = new int[]{
            BASE_DISTANCE_1, BASE_DISTANCE_2, BASE_DISTANCE_3, BASE_DISTANCE_4, BASE_DISTANCE_5
    };

    /**
     * Pixel size of layoutNaviDisplay, captured on the first global layout; both stay zero until
     * then.
     */
    private int mNavigationViewerWidth;
    private int mNavigationViewerHeight;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = null;
    /**
     * Replaced from preferences in initializeParameters, which runs before any use in
     * onViewCreated.
     */
    private int mBaseDistance = 3; // The index that enables to get the real distance from BASE_DISTANCE_ARRAY.
    private boolean mIsAutoScaling;

    @Override
    protected void setup(Context context) {
        Logger.v("");
        Bundle args = getArguments();
        // Both fields are read by the update methods, so these arguments must be present before
        // any update runs.
        mRegisterList = (ArrayList<Destination>) args.getSerializable(RecklessNavigationFragment.KEY_PARAM_DESTINATION_ARRAY);
        mAccuracy = args.getInt(RecklessNavigationFragment.KEY_PARAM_ACCURACY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v("");
        return inflater.inflate(R.layout.fragment_detail_reckless_navigation, container, false);
    }

    @Override
    protected int getCompassImageViewId() {
        return R.id.imageView_compass;
    }

    @Override
    protected int getDestinationImageViewId() {
        return R.id.imageView_destinationArrow;
    }

    @Override
    protected void updateAzimuth() {
        // A bearing change only moves the icons; scale and visibility are left to updateLocation.
        updateDisplayCoordinateOfRegistration();
    }

    @Override
    protected void updateLocation() {
        updateDisplayCoordinateOfRegistration();
        updateAutoMagnification();
        // Runs last because setIconData leaves every icon GONE, so icons appear only after a first
        // location update has positioned them.
        visibleIcon();
    }

    @Override
    protected void updateAccuracy() {
        Logger.v("Accuracy is %d.", mAccuracy);

        // Any status outside the four known values keeps the level-0 image.
        int i = R.drawable.compass_level0;
        switch (mAccuracy) {
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                i = R.drawable.compass_level0;
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                i = R.drawable.compass_level1;
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                i = R.drawable.compass_level2;
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                i = R.drawable.compass_level3;
                break;
            default:
                break;
        }
        final int imageSource = i;
        // The image is picked on the calling thread, but the view is only changed on the main
        // thread, while this view is still attached.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override public void run() {
                // If mContext is null when the posted task runs, the update is dropped.
                if (mContext == null) {
                    Logger.d("Context is null.");
                    return;
                }
                ImageView view = ((AppCompatActivity) mContext).findViewById(R.id.imageViewAccuracy);
                if (view == null) {
                    Logger.d("ImageView is null.");
                    return;
                }
                view.setImageResource(imageSource);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.v("");
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.imageNavigationRange).setBackgroundColor(Color.parseColor("#CCFFFF"));
        view.findViewById(R.id.layoutCompassPannel).setBackgroundColor(Color.parseColor("#CCFFCC"));

        setDisplayOnOff();
        // Must run before initializeButton and updateMapMagnification, which read mIsAutoScaling
        // and index BASE_DISTANCE_ARRAY with mBaseDistance.
        initializeParameters();
        initializeNameAndImage(view);
        // Sizing is deferred to the first global layout, because widths are zero until the views
        // are measured.
        initializePartsSize();
        initializeButton();
        updateMapMagnification();
        updateAccuracy();
    }

    private void setDisplayOnOff() {
        if (SharedPreferencesWrapper.getInstance().enableScreenOn()) {
            Logger.v("On");
            ((AppCompatActivity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Logger.v("Off");
            ((AppCompatActivity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void initializeParameters() {
        mIsAutoScaling = SharedPreferencesWrapper.getInstance().isAutoScaling();
        // The stored level is used directly as an index into BASE_DISTANCE_ARRAY, so it must lie
        // between 0 and 4.
        mBaseDistance = SharedPreferencesWrapper.getInstance().loadAutoScaleLevel();
    }

    /**
     * Pairs each slot found in the layout with the list element of the same running count. A
     * destination entry reveals the separate destination icon and leaves its own slot GONE. Other
     * entries become visible or invisible by their display flag.
     */
    private void visibleIcon() {
        int i = 0;
        for (int layout_id : REGISTER_LAYOUT_IDS) {
            LinearLayout destinationLayout = ((AppCompatActivity) mContext).findViewById(layout_id);
            if (destinationLayout != null) {
                if (mRegisterList.size() > i) {
                    Destination destination = mRegisterList.get(i);
                    if (destination.isDestination()) {
                        LinearLayout layout = ((AppCompatActivity) mContext).findViewById(R.id.layoutDestinationIcon);
                        if (layout != null) {
                            layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (destination.isDisplay()) {
                            // findViewById on a view matches the view's own id, so this toggles
                            // destinationLayout itself. INVISIBLE keeps its space in the layout,
                            // unlike GONE.
                            destinationLayout.findViewById(layout_id).setVisibility(View.VISIBLE);
                        } else {
                            destinationLayout.findViewById(layout_id).setVisibility(View.INVISIBLE);
                        }
                    }
                }
                i++;
            }
        }
    }

    /**
     * A destination's name goes to textDestination. A displayed registration fills slot i with its
     * name and icon. A hidden registration writes nothing but still uses up index i.
     */
    private void initializeNameAndImage(View view) {
        int i = 0;
        for (Destination destination : mRegisterList) {
            String string = omitRegisterName(destination.getName());
            if (destination.isDestination()) {
                TextView textView = view.findViewById(R.id.textDestination);
                textView.setText(string);
            } else if (destination.isDisplay() && i < REGISTER_LAYOUT_IDS.size()) {
                LinearLayout layout = view.findViewById(REGISTER_LAYOUT_IDS.get(i));
                TextView textView = layout.findViewById(R.id.textRegister);
                textView.setText(string);
                ImageView imageView = layout.findViewById(R.id.imageViewRegister);
                imageView.setImageResource(destination.getIcon().getId());
            }
            i++;
        }
    }

    /**
     * Shortens a name to a width budget of 10 units. A character whose default-charset encoding
     * takes more than one byte counts 2, and any other counts 1. For "ABCDEFGHIJKL" the count
     * passes 10 at i = 10, giving "ABCDEFGHIJ…". A name of exactly 10 units, or an empty name, is
     * returned unchanged.
     */
    private String omitRegisterName(String string) {
        String omitString = string;
        int length = 0;
        int finalIndex = string.length();
        for (int i = 0; i < string.length(); i++) {
            int characterSize = String.valueOf(string.charAt(i)).getBytes().length;
            if (characterSize > 1) {
                length += 2;
            } else {
                length += 1;
            }
            if (length > 10) {
                finalIndex = i;
                break;
            }
        }

        // The ellipsis is added only when the loop stopped early.
        if (finalIndex != string.length()) {
            omitString = string.substring(0, finalIndex);
            omitString += "…";
        }

        return omitString;
    }

    private void initializePartsSize() {
        // Runs on every layout pass until it removes itself. It does so only after
        // layoutNaviDisplay is found, so if the frame is missing it retries on the next pass.
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AppCompatActivity activity = (AppCompatActivity) mContext;
                if (activity == null) {
                    Logger.w("activity is null.");
                    return;
                }

                FrameLayout layoutDisp = activity.findViewById(R.id.layoutNaviDisplay);
                if (layoutDisp != null) {
                    mNavigationViewerWidth = layoutDisp.getWidth();
                    mNavigationViewerHeight = layoutDisp.getHeight();

                    // Example with a 1080 px wide display: each image becomes 108 px wide and each
                    // label 38 px (1080 / 28 in integer division). Every icon is also set to GONE
                    // until visibleIcon runs.
                    setIconData(activity, R.id.layoutDestinationIcon, R.id.imageViewDestination, R.id.textDestination, mNavigationViewerWidth);
                    for (int layout_id : REGISTER_LAYOUT_IDS) {
                        setIconData(activity, layout_id, R.id.imageViewRegister, R.id.textRegister, mNavigationViewerWidth);
                    }
                    // Called again because the label's text size derives from its height, which is
                    // zero before layout.
                    updateMapMagnification();
                    Bundle args = getArguments();
                    // When the arguments say a position is already known, the icons are placed now
                    // that the display size exists.
                    boolean isUpdateLocation = args.getBoolean(RecklessNavigationFragment.KEY_PARAM_LAT_LONG, false);
                    if (isUpdateLocation) {
                        Logger.v("updateLocation");
                        updateLocation();
                    }
                    LinearLayout layout = activity.findViewById(R.id.layoutDestinationIcon);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                    } else {
                        // The listener is removed from the same view it was added to.
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
                    }
                }
            }

            private void setIconData(@NonNull AppCompatActivity parent, int layoutId, int imageViewId, int textRegisterId, int displayWidth) {
                View view = parent.findViewById(layoutId);
                view.setVisibility(View.GONE);
                ImageView imageView = view.findViewById(imageViewId);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = displayWidth / 10;
                imageView.setLayoutParams(params);

                TextView textView = view.findViewById(textRegisterId);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayWidth / 28);
            }
        };

        // If this layout is absent, no listener is added and the display size stays zero.
        LinearLayout layout = ((AppCompatActivity) mContext).findViewById(R.id.layoutDestinationIcon);
        if (layout != null) {
            layout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    private void initializeButton() {
        final ImageButton plusButton = ((AppCompatActivity) mContext).findViewById(R.id.button_plus);
        final ImageButton minusButton = ((AppCompatActivity) mContext).findViewById(R.id.button_minus);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooming in stops at index 0 (250 m); each step is saved so the level is restored
                // on the next view.
                if (mBaseDistance > 0) {
                    --mBaseDistance;
                    SharedPreferencesWrapper.getInstance().saveAutoScaleLevel(mBaseDistance);
                    updateMapMagnification();
                }
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooming out stops at the last index (3000 m).
                if (mBaseDistance + 1 < BASE_DISTANCE_ARRAY.length) {
                    ++mBaseDistance;
                    SharedPreferencesWrapper.getInstance().saveAutoScaleLevel(mBaseDistance);
                    updateMapMagnification();
                }
            }
        });
        // With auto scaling on, both buttons are disabled and hidden, and updateAutoMagnification
        // picks the index instead.
        plusButton.setEnabled(!mIsAutoScaling);
        minusButton.setEnabled(!mIsAutoScaling);
        plusButton.setVisibility(mIsAutoScaling ? View.INVISIBLE : View.VISIBLE);
        minusButton.setVisibility(mIsAutoScaling ? View.INVISIBLE : View.VISIBLE);

        ((AppCompatActivity) mContext).findViewById(R.id.imageViewAccuracy)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.confirm_calibration_title)
                                .setMessage(R.string.confirm_calibration_message)
                                .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The calibration screen opens only when the activity has
                                        // this container; it goes on the back stack of this
                                        // fragment's manager.
                                        if (((AppCompatActivity) mContext).findViewById(R.id.fragment_container_of_navigation) != null){
                                            getFragmentManager()
                                                    .beginTransaction()
                                                    .addToBackStack("")
                                                    .replace(R.id.fragment_container_of_navigation, new AboutCalibrationFragment())
                                                    .commit();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.common_no, null)
                                .show();
                    }
                });
    }

    private void updateMapMagnification() {
        // The index is read now, but the label is changed on the main thread.
        final int magnification = BASE_DISTANCE_ARRAY[mBaseDistance];
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    Logger.d("Context is null.");
                    return;
                }
                TextView view = ((AppCompatActivity) mContext).findViewById(R.id.textViewMagnification);
                if (view == null) {
                    Logger.d("View is null.");
                    return;
                }
                // Example: 500 displays as "500 m", and 1500 as 1.5, shown as "1.50 km".
                if (magnification < 1000) {
                    view.setText(String.format(Locale.US, "%3d m", magnification));
                } else {
                    float kilometerMagnification = (float) magnification / 1000;
                    view.setText(String.format(Locale.US, "%1.2f km", kilometerMagnification));
                }
                // Text is 60% of the label's current height, which is zero before the first
                // layout.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getHeight() * 0.6f);
            }
        });
    }

    /**
     * Places each destination or displayed registration on the display. The radius is scaled from
     * meters to pixels, and the bearing is turned into screen x and y.
     */
    private void updateDisplayCoordinateOfRegistration() {
        for (int i = 0; i < mRegisterList.size(); ++i) {
            Destination destination = mRegisterList.get(i);
            LinearLayout layout;

            if (destination.isDestination() || destination.isDisplay()) {
                if (destination.isDestination()) {
                    layout = ((AppCompatActivity) mContext).findViewById(R.id.layoutDestinationIcon);
                } else {
                    if (i < REGISTER_LAYOUT_IDS.size()) {
                        layout = ((AppCompatActivity) mContext).findViewById(REGISTER_LAYOUT_IDS.get(i));
                    } else {
                        layout = null;
                    }
                }
                int phoneAngle = destination.getPreAngle();
                if (layout == null) {
                    // A missing layout ends the whole pass, so later entries are not moved on this
                    // update.
                    return;
                }
                // The origin puts the icon horizontally centred with its bottom at the display's
                // bottom edge; offsetX is also the largest radius in pixels.
                int offsetX = mNavigationViewerWidth / 2 - layout.getWidth() / 2;
                int offsetY = mNavigationViewerHeight - layout.getHeight();
                // Example: offsetX 486 and a 750 m distance on the 1000 m scale give 486 * 750 /
                // 1000 = 364.5 px. Anything beyond the scale is clamped to the edge.
                double distance = (double) offsetX * destination.getDistance() / BASE_DISTANCE_ARRAY[mBaseDistance];

                if (distance > offsetX) {
                    distance = offsetX;
                }

                // Turns a clockwise bearing into a counter-clockwise math angle. A bearing of 0
                // gives 90°, straight up, and a bearing of 90 gives 0°, to the right.
                int angle = 360 - phoneAngle + 90;
                angle = angle % 360;
                double outX = distance * Math.cos(Math.toRadians(angle));
                double outY = distance * Math.sin(Math.toRadians(angle));

                layout.setX(offsetX + (int) outX);
                // Screen y grows downward, so the upward offset is subtracted.
                layout.setY(offsetY - (int) outY);
            }
        }
    }

    private void updateAutoMagnification() {
        // Nothing happens with auto scaling off or with an empty list.
        if (!mIsAutoScaling || mRegisterList.size() == 0) return;

        Destination targetDestination = null;

        int max = -1;
        int index = 0;
        for (int i = 0; i < mRegisterList.size(); ++i) {
            Destination destination = mRegisterList.get(i);
            // The first entry flagged as destination wins. The farthest-entry search only covers
            // the entries before it.
            if (destination.isDestination()) {
                targetDestination = destination;
                break;
            }


            if (max < destination.getDistance()) {
                max = destination.getDistance();
                index = i;
            }
        }

        if (targetDestination == null) {
            // No destination is set, so scale to the farthest registration.
            targetDestination = mRegisterList.get(index);
        }

        int index_0_to_4 = mBaseDistance;
        // Picks the smallest radius strictly greater than the target distance. 1200 m gives index
        // 3 (1500), and exactly 250 m gives index 1 (500). Distances of 3000 m or more use the
        // last index.
        if (targetDestination.getDistance() < BASE_DISTANCE_ARRAY[BASE_DISTANCE_ARRAY.length - 1]) {
            for (int i = 0; i < BASE_DISTANCE_ARRAY.length; ++i) {
                if (targetDestination.getDistance() < BASE_DISTANCE_ARRAY[i]) {
                    index_0_to_4 = i;
                    break;
                }
            }
        } else {
            index_0_to_4 = BASE_DISTANCE_ARRAY.length - 1;
        }

        // The label is refreshed only on a change. Auto-chosen levels are not saved to
        // preferences.
        if (mBaseDistance != index_0_to_4) {
            Logger.d("Auto Magnification[%d]: %d -> %d", targetDestination.getDistance(), mBaseDistance, index_0_to_4);
            mBaseDistance = index_0_to_4;
            updateMapMagnification();
        }
    }

    @Override
    public void onDestroyView() {
        Logger.v("");
        super.onDestroyView();
    }

    @Override
    protected void teardown() {
        // No resources are released here; only the call is logged.
        Logger.v("");
    }
}
