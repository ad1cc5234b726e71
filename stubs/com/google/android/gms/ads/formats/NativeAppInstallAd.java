/*
 * Stand-in for Google Mobile Ads' NativeAppInstallAd (not rebuilt here): a placeholder app install
 * ad with an icon and no star rating.
 */
package com.google.android.gms.ads.formats;

public final class NativeAppInstallAd extends NativeAd {

    public Image getIcon() {
        return new Image(0xFFF9A825);
    }

    /**
     * Always null here; the SDK gives the app's rating when known.
     */
    public Double getStarRating() {
        return null;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
