/*
 * Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads), an ad service no registry
 * serves: a banner size in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** A plain banner's height in dp. */
    private static final int BANNER_HEIGHT = 50;

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as {@code width} dp, at a plain banner's height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, BANNER_HEIGHT);
    }
}
