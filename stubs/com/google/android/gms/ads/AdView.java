/*
 * Stand-in for Google Mobile Ads' AdView (not rebuilt here): loadAd posts onAdLoaded and then shows
 * a placeholder creative of the ad size, or posts onAdFailedToLoad with the code a test's own call
 * set (AdRequest.setTestFailure). It never refreshes by itself, so the lifecycle calls have nothing
 * to stop.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final Integer failure = AdRequest.testFailure();
        Placeholder.post(new Runnable() {
            public void run() {
                if (failure != null) {
                    if (adListener != null) adListener.onAdFailedToLoad(failure);
                    return;
                }
                removeAllViews();
                float density = getResources().getDisplayMetrics().density;
                addView(Placeholder.creative(getContext(), Color.rgb(0x15, 0x65, 0xC0)),
                        new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
