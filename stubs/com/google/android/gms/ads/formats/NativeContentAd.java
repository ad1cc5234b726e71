/*
 * Stand-in for Google Mobile Ads' NativeContentAd (not rebuilt here): a placeholder content ad
 * with no logo.
 */
package com.google.android.gms.ads.formats;

public final class NativeContentAd extends NativeAd {

    public Image getLogo() {
        return null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
