/*
 * Wraps the Google Mobile Ads banner and interstitial for one activity. setup builds a single
 * AdRequest carrying two test devices. adView looks up the banner in the activity's layout and
 * loads it, and interstitialAd creates the interstitial and starts loading it; both reuse that one
 * request. adView reads mActivity and both read mAdRequest, which setup assigns. pause, resume and
 * destroy pass the activity lifecycle on to the banner.
 */
package quasavo.com.recklessnavigation.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Drives the banner in the layout and one interstitial. Built in a chain:
 * setup, then adView, then interstitialAd.
 */
public class AdController {
    private final Context mContext;
    private final String mBannerUnitId;
    private Activity mActivity;
    private AdRequest mAdRequest;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    public AdController(Context context, String bannerUnitId) {
        mContext = context;
        mBannerUnitId = bannerUnitId;
    }

    public AdController setup(Activity activity, String testDevice1, String testDevice2) {
        Logger.v("");
        mActivity = activity;
        mAdRequest = new AdRequest.Builder()
                .addTestDevice(testDevice1)
                .addTestDevice(testDevice2)
                .build();
        return this;
    }

    public AdController adView(int adViewId) {
        Logger.v("");
        // Needs mActivity from setup and the activity's content view already set, or findViewById
        // finds nothing.
        mAdView = mActivity.findViewById(adViewId);
        mAdView.setAdUnitId(mBannerUnitId);
        mAdView.loadAd(mAdRequest);
        return this;
    }

    public AdController interstitialAd(String unitId) {
        Logger.v("");
        // Built with the constructor's context, not the activity given to setup.
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(unitId);
        mInterstitialAd.loadAd(mAdRequest);
        return this;
    }

    public void showInterstitialAd() {
        // An interstitial that has not finished loading is skipped.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void pause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void resume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void destroy() {
        Logger.v("");
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        // Once the reference is cleared, showInterstitialAd does nothing until interstitialAd runs
        // again.
        mInterstitialAd = null;
    }
}
