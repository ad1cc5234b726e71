/*
 * Stand-in for Audience Network's NativeAd (not rebuilt here), as Ad Generation's mediation hands
 * it on: it holds the texts it was made with.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {

    private final String advertiserName;
    private final String adBodyText;
    private final String adSocialContext;
    private final String adCallToAction;

    public NativeAd(String advertiserName, String adBodyText, String adSocialContext, String adCallToAction) {
        this.advertiserName = advertiserName;
        this.adBodyText = adBodyText;
        this.adSocialContext = adSocialContext;
        this.adCallToAction = adCallToAction;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public String getAdSocialContext() {
        return adSocialContext;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    /**
     * Does nothing here, whereas Audience Network makes these views report clicks and impressions.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }
}
