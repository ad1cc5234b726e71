/*
 * Stand-in for the game's native side (not rebuilt here): the Robolectric shadow of the native
 * methods of AdGenerationBridge. Each call is recorded as one line (NativeCalls).
 */
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(jp.co.welrovan.ad.AdGenerationBridge.class)
public class ShadowAdGenerationBridge {

    @Implementation
    protected static void onInitializedBanner(int adId, boolean su, int errcd) {
        NativeCalls.record("AdGenerationBridge", "onInitializedBanner", adId, su, errcd);
    }

    @Implementation
    protected static void onLoadedBanner(int adId, boolean su, int errcd) {
        NativeCalls.record("AdGenerationBridge", "onLoadedBanner", adId, su, errcd);
    }

    @Implementation
    protected static void onUpdateBannerStatus(int adId, boolean su, int errcd) {
        NativeCalls.record("AdGenerationBridge", "onUpdateBannerStatus", adId, su, errcd);
    }

    @Implementation
    protected static void onInitializedInterstitial(int adId, boolean su, int errcd) {
        NativeCalls.record("AdGenerationBridge", "onInitializedInterstitial", adId, su, errcd);
    }

    @Implementation
    protected static void onLoadedInterstitial(int adId, boolean su, int errcd) {
        NativeCalls.record("AdGenerationBridge", "onLoadedInterstitial", adId, su, errcd);
    }

    @Implementation
    protected static void onUpdateInterstitialStatus(int adId, boolean su, int errcd) {
        NativeCalls.record("AdGenerationBridge", "onUpdateInterstitialStatus", adId, su, errcd);
    }

    @Implementation
    protected static void onInitializedRewardedVideo(int adId, boolean su, int errcd) {
        NativeCalls.record("AdGenerationBridge", "onInitializedRewardedVideo", adId, su, errcd);
    }

    @Implementation
    protected static void onLoadedRewardedVideo(int adId, boolean su, int errcd) {
        NativeCalls.record("AdGenerationBridge", "onLoadedRewardedVideo", adId, su, errcd);
    }

    @Implementation
    protected static void onShownRewardedVideo(int adId, boolean su, int errcd) {
        NativeCalls.record("AdGenerationBridge", "onShownRewardedVideo", adId, su, errcd);
    }

    @Implementation
    protected static void onUpdateRewardedVideoStatus(int adId, boolean su, int errcd) {
        NativeCalls.record("AdGenerationBridge", "onUpdateRewardedVideoStatus", adId, su, errcd);
    }

    @Implementation
    protected static void onClosedInterstitial(int adId) {
        NativeCalls.record("AdGenerationBridge", "onClosedInterstitial", adId);
    }

    @Implementation
    protected static void onClosedRewardedVideo(int adId) {
        NativeCalls.record("AdGenerationBridge", "onClosedRewardedVideo", adId);
    }
}
