/*
 * Stand-in for Google Mobile Ads' AdLoader (not rebuilt here): loadAd posts a placeholder native
 * ad of a format asked for to its listener (with both asked for, the loads of the app take turns:
 * app install, content, app install, ...), or posts the failure code a test's own call set
 * (AdRequest.setTestFailure) to the AdListener.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {

    private static int loads;

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        final Integer failure = AdRequest.testFailure();
        final boolean contentTurn = loads++ % 2 == 1;
        Placeholder.post(new Runnable() {
            public void run() {
                if (failure != null) {
                    if (builder.adListener != null) builder.adListener.onAdFailedToLoad(failure);
                } else if (builder.appInstallListener != null && (builder.contentListener == null || !contentTurn)) {
                    builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd());
                } else if (builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded(new NativeContentAd());
                }
            }
        });
    }

    public static final class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        /**
         * Options are ignored in this stub; the SDK applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
