/*
 * Stand-in for Google Mobile Ads' NativeAppInstallAdView (not rebuilt here).
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Setters only store views; the SDK also registers them for click tracking.
 */
public final class NativeAppInstallAdView extends NativeAdView {

    private View iconView;
    private View starRatingView;
    private MediaView mediaView;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }
}
