/*
 * Stand-in for Google Mobile Ads' AdView (not rebuilt here): loadAd posts onAdLoaded and then shows
 * a placeholder creative of the ad size, or posts onAdFailedToLoad with the code a test's own call
 * set (AdRequest.setTestFailure). Like the SDK's banner it refreshes by itself, loading again 60
 * seconds after each answer; pause holds the refresh until resume, destroy ends it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final long REFRESH_MILLIS = 60000;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest request;
    private boolean paused;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        public void run() {
            loadAd(request);
        }
    };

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

    /**
     * The SDK throws IllegalStateException if ad size or unit id is unset; this stub checks
     * neither.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
        handler.removeCallbacks(refresh);
        final Integer failure = AdRequest.testFailure();
        Placeholder.post(new Runnable() {
            public void run() {
                if (AdView.this.request == null) return;
                if (!paused) handler.postDelayed(refresh, REFRESH_MILLIS);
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
        paused = true;
        handler.removeCallbacks(refresh);
    }

    public void resume() {
        if (paused && request != null) handler.postDelayed(refresh, REFRESH_MILLIS);
        paused = false;
    }

    public void destroy() {
        request = null;
        handler.removeCallbacks(refresh);
    }
}
