/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd (not rebuilt here): loadAd posts
 * onRewardedVideoAdLoaded, or onRewardedVideoAdFailedToLoad with the code a test's own call set
 * (AdRequest.setTestFailure); show() posts opened, started, completed, the reward and closed. While
 * paused the video does not play on: the sequence waits for resume.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Placeholder;

public final class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean paused;
    private Runnable held;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final Integer failure = AdRequest.testFailure();
        Placeholder.post(new Runnable() {
            public void run() {
                loaded = failure == null;
                if (listener == null) return;
                if (loaded) listener.onRewardedVideoAdLoaded();
                else listener.onRewardedVideoAdFailedToLoad(failure);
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
                if (paused) {
                    held = this;
                    return;
                }
                if (listener == null) return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                // Fixed reward here; the SDK gives the type and amount set for the ad unit.
                listener.onRewarded(new RewardItem("coins", 1));
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void pause(Context context) {
        paused = true;
    }

    public void resume(Context context) {
        paused = false;
        if (held != null) Placeholder.post(held);
        held = null;
    }

    public void destroy(Context context) {
        listener = null;
        paused = false;
        held = null;
    }
}
