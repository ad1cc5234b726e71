/*
 * Stand-in for Google Mobile Ads' NativeExpressAdView (not rebuilt here): a view that shows nothing
 * until loadAd, which is answered as AdView's.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
        // This stub presets a medium rectangle; the SDK sets no size.
        setAdSize(AdSize.MEDIUM_RECTANGLE);
    }
}
