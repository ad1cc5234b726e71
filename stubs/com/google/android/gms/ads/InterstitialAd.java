/*
 * Stand-in for Google Mobile Ads' InterstitialAd (not rebuilt here): loadAd posts onAdLoaded, or
 * onAdFailedToLoad with the code a test's own call set (AdRequest.setTestFailure); show() posts
 * onAdOpened and then onAdClosed, after which the ad is no longer loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The SDK throws IllegalStateException without an ad unit id; this stub does not.
     */
    public void loadAd(AdRequest request) {
        final Integer failure = AdRequest.testFailure();
        Placeholder.post(new Runnable() {
            public void run() {
                loaded = failure == null;
                if (adListener == null) return;
                if (loaded) adListener.onAdLoaded();
                else adListener.onAdFailedToLoad(failure);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Placeholder.post(new Runnable() {
            public void run() {
                if (adListener != null) adListener.onAdOpened();
            }
        });
        Placeholder.post(new Runnable() {
            public void run() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }
}
