/*
 * Stand-in for Google Mobile Ads' BaseAdView (com.google.android.gms.ads), an ad service no
 * registry serves: an empty box of the ad size that loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {
    public BaseAdView(Context context) {
        super(context);
    }

    /** No ad is fetched, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Sizes the empty box; the sizes are in dp. */
    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(adSize.width * density));
        setMinimumHeight(Math.round(adSize.height * density));
    }

    /** Loads nothing: the box stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
