// Stand-in for the mobile-ads SDK's InterstitialAd, which no reachable registry serves. With no ad
// server an interstitial never finishes loading, so it is never ready to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String mAdUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // No ad server: nothing is loaded.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
