/*
 * Stand-in for the game's native side (not rebuilt here): the Robolectric shadow of the native
 * methods of AdmobBridge. Each call is recorded as one line (NativeCalls).
 */
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(jp.co.welrovan.ad.AdmobBridge.class)
public class ShadowAdmobBridge {

    @Implementation
    protected static void onInitializedBanner(int adId, boolean su, int errcd) {
        NativeCalls.record("AdmobBridge", "onInitializedBanner", adId, su, errcd);
    }

    @Implementation
    protected static void onLoadedBanner(int adId, boolean su, int errcd) {
        NativeCalls.record("AdmobBridge", "onLoadedBanner", adId, su, errcd);
    }

    @Implementation
    protected static void onUpdateBannerStatus(int adId, boolean su, int errcd) {
        NativeCalls.record("AdmobBridge", "onUpdateBannerStatus", adId, su, errcd);
    }

    @Implementation
    protected static void onInitializedInterstitial(int adId, boolean su, int errcd) {
        NativeCalls.record("AdmobBridge", "onInitializedInterstitial", adId, su, errcd);
    }

    @Implementation
    protected static void onLoadedInterstitial(int adId, boolean su, int errcd) {
        NativeCalls.record("AdmobBridge", "onLoadedInterstitial", adId, su, errcd);
    }

    @Implementation
    protected static void onUpdateInterstitialStatus(int adId, boolean su, int errcd) {
        NativeCalls.record("AdmobBridge", "onUpdateInterstitialStatus", adId, su, errcd);
    }

    @Implementation
    protected static void onInitializedRewardedVideo(int adId, boolean su, int errcd) {
        NativeCalls.record("AdmobBridge", "onInitializedRewardedVideo", adId, su, errcd);
    }

    @Implementation
    protected static void onLoadedRewardedVideo(int adId, boolean su, int errcd) {
        NativeCalls.record("AdmobBridge", "onLoadedRewardedVideo", adId, su, errcd);
    }

    @Implementation
    protected static void onShownRewardedVideo(int adId, boolean su, int errcd) {
        NativeCalls.record("AdmobBridge", "onShownRewardedVideo", adId, su, errcd);
    }

    @Implementation
    protected static void onUpdateRewardedVideoStatus(int adId, boolean su, int errcd) {
        NativeCalls.record("AdmobBridge", "onUpdateRewardedVideoStatus", adId, su, errcd);
    }

    @Implementation
    protected static void onClosedInterstitial(int adId) {
        NativeCalls.record("AdmobBridge", "onClosedInterstitial", adId);
    }

    @Implementation
    protected static void onClosedRewardedVideo(int adId) {
        NativeCalls.record("AdmobBridge", "onClosedRewardedVideo", adId);
    }
}
