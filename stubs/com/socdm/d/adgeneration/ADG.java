/*
 * Stand-in for the Ad Generation SDK's ADG view (not rebuilt here): start() posts onReceiveAd and
 * shows a placeholder creative of the frame size, or posts onFailedToReceiveAd with the code a
 * test's own call set (setTestFailure). With a mediated Audience Network native ad set
 * (setTestMediationNativeAd), start() posts onReceiveAd(nativeAd) instead, as Ad Generation's
 * mediation hands one on for the app to render. It never refreshes by itself.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

public class ADG extends FrameLayout {

    public enum AdFrameSize {
        SP(320, 50), LARGE(320, 100), RECT(300, 250), TABLET(728, 90), FREE(0, 0);

        private int width;
        private int height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }

    private static ADGConsts.ADGErrorCode testFailure;

    /** For tests: the error that the loads from now on fail with (null: they succeed). */
    public static void setTestFailure(ADGConsts.ADGErrorCode errorCode) {
        testFailure = errorCode;
    }

    private static NativeAd testMediationNativeAd;

    /**
     * For tests and the console: loads from now on hand on an Audience Network native ad with these
     * texts (a null advertiser name: none, the plain creative again).
     */
    public static void setTestMediationNativeAd(String advertiserName, String adBodyText, String adSocialContext, String adCallToAction) {
        testMediationNativeAd = advertiserName == null ? null
                : new NativeAd(advertiserName, adBodyText, adSocialContext, adCallToAction);
    }

    private String locationId;
    private AdFrameSize adFrameSize = AdFrameSize.SP;
    private double adScale = 1.0;
    private ADGListener adListener;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize adFrameSize) {
        this.adFrameSize = adFrameSize;
    }

    public void setAdScale(double adScale) {
        this.adScale = adScale;
    }

    public void setAdListener(ADGListener adListener) {
        this.adListener = adListener;
    }

    public void setEnableTestMode(boolean enabled) {
    }

    public void setAdBackGroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setPreLoad(boolean preLoad) {
    }

    public void setReloadWithVisibilityChanged(boolean reload) {
    }

    public void setFillerRetry(boolean retry) {
    }

    public void start() {
        final ADGConsts.ADGErrorCode failure = testFailure;
        final NativeAd nativeAd = testMediationNativeAd;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (failure != null) {
                    if (adListener != null) adListener.onFailedToReceiveAd(failure);
                    return;
                }
                if (nativeAd != null) {
                    if (adListener != null) adListener.onReceiveAd(nativeAd);
                    return;
                }
                float px = (float) (getResources().getDisplayMetrics().density * adScale);
                TextView creative = new TextView(getContext());
                creative.setText("Ad");
                creative.setTextColor(Color.WHITE);
                creative.setGravity(Gravity.CENTER);
                creative.setBackgroundColor(Color.rgb(0xE6, 0x51, 0x00));
                removeAllViews();
                addView(creative, new LayoutParams((int) (adFrameSize.width * px), (int) (adFrameSize.height * px)));
                if (adListener != null) adListener.onReceiveAd();
            }
        });
    }

    public void stop() {
    }

    public void pause() {
    }

    public void addMediationNativeAdView(View view) {
        removeAllViews();
        addView(view);
    }
}
