/*
 * Base class for the navigation views. It turns heading, location and accuracy notifications into
 * animated rotations of a compass image and a destination arrow. The notify methods queue one
 * message per NotifyType ordinal on a main-looper Handler, and first drop any pending message of
 * the same type, so only the newest is handled. handleMessage then rotates the compass, re-aims
 * the arrow from each entry's bearing plus the compass rotation, and calls the subclass update
 * hooks. The Handler exists only between onViewCreated and onDestroy, and notifications outside
 * that window are ignored.
 */
package quasavo.com.recklessnavigation.navigation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import quasavo.com.recklessnavigation.settings.adapter.Destination;
import quasavo.com.recklessnavigation.util.BaseFragment;
import quasavo.com.recklessnavigation.util.Logger;

import java.util.ArrayList;

public abstract class NavigationBaseFragment extends BaseFragment  {

    /**
     * The ordinals double as Message.what codes, and handleMessage and onDestroy index through
     * values(), so a new constant is dispatched and purged by its position.
     */
    protected enum NotifyType {
        eNotifyTypeUpdateAzimuth,
        eNotifyTypeUpdateLocations,
        eNotifyTypeUpdateAccuracy,
        // use for loop!!
    }

    protected ArrayList<Destination> mRegisterList;
    /**
     * Current compass rotation in degrees, stored as 360 minus the reported heading, so heading 90
     * gives 270; arrow angles add it to turn bearings into screen rotations.
     */
    protected int mAzimuth;
    /**
     * Last accuracy received through a notification, -1 until the first one arrives.
     */
    protected int mAccuracy = -1;

    /**
     * Created in onViewCreated and cleared in onDestroy; the notify methods test it for null so
     * late calls are dropped.
     */
    protected Handler mHandler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.v("");
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(0xFFCCCCCC);

        // Bound to the main looper, so the rotations and subclass hooks run on the UI thread.
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Rejects what codes outside the ordinal range instead of letting values()[...]
                // throw.
                if ((msg.what < 0) || (msg.what >= NotifyType.values().length)) {
                    Logger.w("Length of notify is invalid.");
                    return;
                }
                final NotifyType type = NotifyType.values()[msg.what];
                switch (type) {
                    case eNotifyTypeUpdateAzimuth:
                        // The compass goes first because rotateCompass updates mAzimuth, which the
                        // arrow angle then uses.
                        rotateCompass(msg.arg1);
                        rotateArrowToDestination();
                        updateAzimuth();
                        break;
                    case eNotifyTypeUpdateLocations:
                        rotateArrowToDestination();
                        updateLocation();
                        break;
                    case eNotifyTypeUpdateAccuracy:
                        mAccuracy = msg.arg1;
                        updateAccuracy();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        Logger.v("");
        super.onDestroy();
        // Clears the field before purging, so notify calls arriving now are dropped rather than
        // queuing new messages.
        Handler handler = mHandler;
        mHandler = null;
        for (NotifyType type : NotifyType.values()) {
            removeMessages(handler, type.ordinal());
        }
    }

    private void removeMessages(Handler handler, int what) {
        if ((handler != null) && (handler.hasMessages(what))) {
            handler.removeMessages(what);
        }
    }

    // SUBCLASS
    protected abstract int getCompassImageViewId();
    protected abstract int getDestinationImageViewId();
    protected abstract void updateAzimuth();
    protected abstract void updateLocation();
    protected abstract void updateAccuracy();

    //Control
    private void rotateCompass(final int degree) {
        // Headings outside 0..360 are ignored; 0 and 360 both pass and map to rotations 360 and 0.
        if ((degree < 0) || (degree > 360)) {
            Logger.w("%d is invalid data.", degree);
            return;
        }
        final int index = 360 - degree;
        if (mAzimuth == index) {
            return;
        }
        rotateAroundCenter(mAzimuth, index, getCompassImageViewId());
        mAzimuth = index;
    }

    private void rotateAroundCenter(int fromAngle, int toAngle, int resourceId) {
        if (fromAngle == toAngle) {
            return;
        }
        int newFromAngle = fromAngle;
        int newToAngle = toAngle;
        // Chooses the shorter direction. From 10 to 350 the 340-degree gap exceeds 180, so the
        // target becomes -10 and the image turns 20 degrees back. From 350 to 10 the wrapped gap
        // is 10+10=20, so the start becomes -10 and it turns 20 degrees forward.
        if (fromAngle < toAngle) {
            if ((toAngle - fromAngle) > 180) {
                newToAngle -= 360;
            }
        } else {
            if (((360 - fromAngle) + toAngle) < 180) {
                newFromAngle -= 360;
            }
        }

        RotateAnimation rotateAnimation = new RotateAnimation(
                newFromAngle, newToAngle, /// 開始角・終了角
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, /// 中心点 x
                RotateAnimation.RELATIVE_TO_SELF, 0.5f); /// 中心点 y
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(256);
        // Holds the final angle after the 256 ms animation, so the next animation, which starts
        // from the stored previous angle, matches what is on screen.
        rotateAnimation.setFillAfter(true);

        // Looks the view up in the host activity, which requires mContext to be an
        // AppCompatActivity; a missing view just skips the animation.
        ImageView imageView = ((AppCompatActivity) mContext).findViewById(resourceId);
        if (imageView != null) {
            imageView.startAnimation(rotateAnimation);
        }
    }

    private void rotateArrowToDestination() {
        for (Destination destination : mRegisterList) {
            // Entries neither marked as destination nor displayed are skipped and keep their old
            // previous angle.
            if ((!destination.isDestination()) && (!destination.isDisplay())){
                continue;
            }
            if (destination.isDestination()) {
                rotateAroundCenter(
                         destination.getPreAngle(),
                        (destination.getAngle() + mAzimuth),
                        getDestinationImageViewId());
            }
            // Every shown entry records its current screen angle as the start of its next
            // animation, including entries whose arrow was not animated.
            destination.setPreAngle(destination.getAngle() + mAzimuth);
        }
    }

    ////////////////////////////////////////////////////////////
    //
    // Interfaces
    //
    public void notifyAzimuth(final int degree) {
        // Removing the pending azimuth message first collapses a burst of sensor updates into one
        // redraw that carries the newest degree in arg1.
        if (mHandler != null) {
            removeMessages(mHandler, NotifyType.eNotifyTypeUpdateAzimuth.ordinal());
            Message.obtain(mHandler, NotifyType.eNotifyTypeUpdateAzimuth.ordinal(), degree, 0).sendToTarget();
        }
    }

    public void notifyUpdateLocation() {
        if (mHandler != null) {
            removeMessages(mHandler, NotifyType.eNotifyTypeUpdateLocations.ordinal());
            Message.obtain(mHandler, NotifyType.eNotifyTypeUpdateLocations.ordinal()).sendToTarget();
        }
    }

    public void notifyAccuracy(int accuracy) {
        if (mHandler != null) {
            removeMessages(mHandler, NotifyType.eNotifyTypeUpdateAccuracy.ordinal());
            Message.obtain(mHandler, NotifyType.eNotifyTypeUpdateAccuracy.ordinal(), accuracy, 0).sendToTarget();
        }
    }

}
