/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), an ad service no registry
 * serves: the banner view, an empty BaseAdView.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
