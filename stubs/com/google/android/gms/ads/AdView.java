// Stand-in for the mobile-ads SDK's banner view, which no reachable registry serves. It is a plain
// view that holds the banner's place in the layout; with no ad server, no ad is ever loaded into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private String mAdUnitId;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // No ad server: nothing is loaded.
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
