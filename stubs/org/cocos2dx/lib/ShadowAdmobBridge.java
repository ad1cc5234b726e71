/*
 * Stand-in for the game's native side (not rebuilt here): the Robolectric shadow of the native
 * methods of AdmobBridge. Each call is recorded as one line (NativeCalls).
 */
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric calls these bodies in place of the native methods, so no native code runs.
 */
@Implements(jp.co.welrovan.ad.AdmobBridge.class)
public class ShadowAdmobBridge {

    @Implementation
    protected static void onInitializedBanner(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdmobBridge", "onInitializedBanner", adType, success, errorCode);
    }

    @Implementation
    protected static void onLoadedBanner(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdmobBridge", "onLoadedBanner", adType, success, errorCode);
    }

    @Implementation
    protected static void onUpdateBannerStatus(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdmobBridge", "onUpdateBannerStatus", adType, success, errorCode);
    }

    @Implementation
    protected static void onInitializedInterstitial(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdmobBridge", "onInitializedInterstitial", adType, success, errorCode);
    }

    @Implementation
    protected static void onLoadedInterstitial(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdmobBridge", "onLoadedInterstitial", adType, success, errorCode);
    }

    @Implementation
    protected static void onUpdateInterstitialStatus(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdmobBridge", "onUpdateInterstitialStatus", adType, success, errorCode);
    }

    @Implementation
    protected static void onInitializedRewardedVideo(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdmobBridge", "onInitializedRewardedVideo", adType, success, errorCode);
    }

    @Implementation
    protected static void onLoadedRewardedVideo(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdmobBridge", "onLoadedRewardedVideo", adType, success, errorCode);
    }

    @Implementation
    protected static void onShownRewardedVideo(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdmobBridge", "onShownRewardedVideo", adType, success, errorCode);
    }

    @Implementation
    protected static void onUpdateRewardedVideoStatus(int adType, boolean success, int errorCode) {
        NativeCalls.record("AdmobBridge", "onUpdateRewardedVideoStatus", adType, success, errorCode);
    }

    @Implementation
    protected static void onClosedInterstitial(int adType) {
        NativeCalls.record("AdmobBridge", "onClosedInterstitial", adType);
    }

    @Implementation
    protected static void onClosedRewardedVideo(int adType) {
        NativeCalls.record("AdmobBridge", "onClosedRewardedVideo", adType);
    }
}
