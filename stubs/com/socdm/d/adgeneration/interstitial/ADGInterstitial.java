/*
 * Stand-in for the Ad Generation SDK's ADGInterstitial (not rebuilt here): preload() posts
 * onReceiveAd, or onFailedToReceiveAd with the code a test's own call set (ADG.setTestFailure);
 * show() of a loaded ad posts onCloseInterstitial, after which it is no longer loaded.
 */
package com.socdm.d.adgeneration.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.socdm.d.adgeneration.ADG;

public class ADGInterstitial {

    private final ADG adg;
    private ADGInterstitialListener adListener;
    private boolean loaded;

    public ADGInterstitial(Context context) {
        adg = new ADG(context);
    }

    public void setEnableTestMode(boolean enabled) {
    }

    public void setLocationId(String locationId) {
        adg.setLocationId(locationId);
    }

    public void setSpan(int span) {
    }

    public void setFullScreen(boolean fullScreen) {
    }

    public void setBackgroundType(int backgroundType) {
    }

    public void setCloseButtonType(int closeButtonType) {
    }

    public void setAdListener(final ADGInterstitialListener listener) {
        adListener = listener;
        adg.setAdListener(new ADGInterstitialListener() {
            public void onReceiveAd() {
                loaded = true;
                listener.onReceiveAd();
            }

            public void onFailedToReceiveAd(com.socdm.d.adgeneration.ADGConsts.ADGErrorCode errorCode) {
                loaded = false;
                listener.onFailedToReceiveAd(errorCode);
            }
        });
    }

    public void preload() {
        adg.start();
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null) adListener.onCloseInterstitial();
            }
        });
        return true;
    }

    /**
     * Does nothing here, since show() closes at once; the SDK's dismiss() closes a shown
     * interstitial.
     */
    public void dismiss() {
    }
}
