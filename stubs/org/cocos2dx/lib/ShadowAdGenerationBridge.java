/*
 * Stand-in for the game's native side (not rebuilt here): the Robolectric shadow of the native
 * methods of AdGenerationBridge. Each call is recorded as one line (NativeCalls).
 */
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On a device these native methods enter the game's native code over JNI. In this shadow each one
 * only records its arguments through NativeCalls and then returns.
 */
@Implements(jp.co.welrovan.ad.AdGenerationBridge.class)
public class ShadowAdGenerationBridge {

    @Implementation
    protected static void onInitializedBanner(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdGenerationBridge", "onInitializedBanner", adType, success, errorCode);
    }

    @Implementation
    protected static void onLoadedBanner(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdGenerationBridge", "onLoadedBanner", adType, success, errorCode);
    }

    @Implementation
    protected static void onUpdateBannerStatus(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdGenerationBridge", "onUpdateBannerStatus", adType, success, errorCode);
    }

    @Implementation
    protected static void onInitializedInterstitial(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdGenerationBridge", "onInitializedInterstitial", adType, success, errorCode);
    }

    @Implementation
    protected static void onLoadedInterstitial(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdGenerationBridge", "onLoadedInterstitial", adType, success, errorCode);
    }

    @Implementation
    protected static void onUpdateInterstitialStatus(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdGenerationBridge", "onUpdateInterstitialStatus", adType, success, errorCode);
    }

    @Implementation
    protected static void onInitializedRewardedVideo(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdGenerationBridge", "onInitializedRewardedVideo", adType, success, errorCode);
    }

    @Implementation
    protected static void onLoadedRewardedVideo(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdGenerationBridge", "onLoadedRewardedVideo", adType, success, errorCode);
    }

    @Implementation
    protected static void onShownRewardedVideo(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdGenerationBridge", "onShownRewardedVideo", adType, success, errorCode);
    }

    @Implementation
    protected static void onUpdateRewardedVideoStatus(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdGenerationBridge", "onUpdateRewardedVideoStatus", adType, success, errorCode);
    }

    @Implementation
    protected static void onClosedInterstitial(int adType) {
        NativeCalls.record("AdGenerationBridge", "onClosedInterstitial", adType);
    }

    @Implementation
    protected static void onClosedRewardedVideo(int adType) {
        NativeCalls.record("AdGenerationBridge", "onClosedRewardedVideo", adType);
    }
}
