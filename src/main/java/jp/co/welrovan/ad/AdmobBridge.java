/*
 * Gives native code static entry points, reached over JNI, for AdMob banners, interstitials and
 * rewarded videos, laid out like the AdGeneration bridge. Each entry point logs "in" and "out"
 * around one call to the AdmobHelper singleton from shared() and returns the helper's boolean
 * unchanged. The native on... methods carry results for an adType back to native code with a
 * success flag and an error code. Apart from its log prefix the class keeps no state.
 */
package jp.co.welrovan.ad;

import android.util.Log;

/** JNI経由でAdMobへのアクセスを橋渡すクラス */
public class AdmobBridge
{
	/**
	 * Tags are this prefix plus a method name, so the AdMob bridge's logs can be told apart from
	 * the AdGeneration bridge's.
	 */
	private static final String LOG_PREFIX = "[hozukiforeign] AdmobBridge::";

    /** バナーを初期化 */
    public static boolean initializeBanner(int adType, String id, int frameSize, int width, int height, double scale, boolean isTest)
    {
        Log.d(LOG_PREFIX + "initializeBanner", "in");
        
        // The last argument here is isTest, where the AdGeneration bridge passes preLoad in the
        // same position; it goes to the helper unchanged.
        boolean result = AdmobHelper.shared().initializeBanner(adType, id, frameSize, width, height, scale, isTest);

        Log.d(LOG_PREFIX + "initializeBanner", "out");

        return result;
    }
    
    /** バナーのロード */
    public static boolean loadBanner(int adType)
    {
        Log.d(LOG_PREFIX + "showBanner", "in");
        
        // Only adType is passed; the id, sizes and scale given at initialization are not sent
        // again.
        boolean result = AdmobHelper.shared().loadBanner(adType);

        Log.d(LOG_PREFIX + "showBanner", "out");

        return result;
    }
    
    /** バナーを表示 */
    public static boolean showBanner(int adType)
    {
        Log.d(LOG_PREFIX + "showBanner", "in");
        
        // showBanner and showStaticBanner differ only in which helper method they call.
        boolean result = AdmobHelper.shared().showBanner(adType);

        Log.d(LOG_PREFIX + "showBanner", "out");

        return result;
    }
    
    /** バナーを表示 */
    public static boolean showStaticBanner(int adType)
    {
        Log.d(LOG_PREFIX + "showStaticBanner", "in");
        
        boolean result = AdmobHelper.shared().showStaticBanner(adType);

        Log.d(LOG_PREFIX + "showStaticBanner", "out");

        return result;
    }
    
    /** バナーを非表示 */
    public static boolean hideBanner(int adType)
    {
        Log.d(LOG_PREFIX + "hideBanner", "in");
        
        // Hiding also takes only adType, so it acts on the slot set up earlier for that number.
        boolean result = AdmobHelper.shared().hideBanner(adType);

        Log.d(LOG_PREFIX + "hideBanner", "out");

        return result;
    }
    
    /** バナーの初期化結果のコールバック */
    public static native void onInitializedBanner(int adType, boolean success, int errorCode);
    /** バナーのロード結果のコールバック */
    public static native void onLoadedBanner(int adType, boolean success, int errorCode);
    /** バナーの状態更新のコールバック */
    public static native void onUpdateBannerStatus(int adType, boolean success, int errorCode);
    
 // インタースティシャル
    
    /** インタースティシャルを初期化 */
    public static boolean initializeInterstitial(int adType, String id, boolean isTest, int bgType, int btnType)
    {
        Log.d(LOG_PREFIX + "initializeInterstitial", "in");
        
        // isTest sits where the AdGeneration bridge passes fullScreen; bgType and btnType pass
        // through unchanged.
        boolean result = AdmobHelper.shared().initializeInterstitial(adType, id, isTest, bgType, btnType);
        
        Log.d(LOG_PREFIX + "initializeInterstitial", "out");
        
        return result;
    }
    
    /** インタースティシャルのロード */
    public static boolean loadInterstitial(int adType)
    {
        Log.d(LOG_PREFIX + "loadInterstitial", "in");
        
        // Load and show carry only adType; everything else was given at initialization.
        boolean result = AdmobHelper.shared().loadInterstitial(adType);
        
        Log.d(LOG_PREFIX + "loadInterstitial", "out");
        
        return result;
    }
    
    /** インタースティシャルを表示 */
    public static boolean showInterstitial(int adType)
    {
        Log.d(LOG_PREFIX + "showInterstitial", "in");
        
        // The helper's boolean returns at once, while later outcomes reach native code through the
        // callbacks declared below.
        boolean result = AdmobHelper.shared().showInterstitial(adType);
        
        Log.d(LOG_PREFIX + "showInterstitial", "out");
        
        return result;
    }
    
    /** インタースティシャルの初期化結果のコールバック */
    public static native void onInitializedInterstitial(int adType, boolean success, int errorCode);
    /** インタースティシャルのロード結果のコールバック */
    public static native void onLoadedInterstitial(int adType, boolean success, int errorCode);
    /** インタースティシャルのクローズ時のコールバック */
    public static native void onClosedInterstitial(int adType);
    /** インタースティシャルの状態更新のコールバック */
    public static native void onUpdateInterstitialStatus(int adType, boolean success, int errorCode);
    
    
// リワードビデオ
    
    /** リワードビデオを初期化 */
    public static boolean initializeRewardedVideo(int adType, String appId, String adId, int option)
    {
        // This rewarded video entry takes two strings, appId and adId, where the AdGeneration
        // bridge takes one.
        Log.d(LOG_PREFIX + "initializeRewardedVideo", "in");
        
        // option is passed as given; what it selects is left to the helper.
        boolean result = AdmobHelper.shared().initializeRewardedVideo(adType, appId, adId, option);
        
        Log.d(LOG_PREFIX + "initializeRewardedVideo", "out");
        
        return result;
    }
    
    /** リワードビデオのロード */
    public static boolean loadRewardedVideo(int adType)
    {
        Log.d(LOG_PREFIX + "loadRewardedVideo", "in");
        
        // Only adType is sent; appId, adId and option are not repeated after initialization.
        boolean result = AdmobHelper.shared().loadRewardedVideo(adType);
        
        Log.d(LOG_PREFIX + "loadRewardedVideo", "out");
        
        return result;
    }
    
    /** リワードビデオを表示 */
    public static boolean showRewardedVideo(int adType)
    {
        Log.d(LOG_PREFIX + "showRewardedVideo", "in");
        
        // The shown, closed and status results reach native code through the callbacks below, not
        // through this return value.
        boolean result = AdmobHelper.shared().showRewardedVideo(adType);
        
        Log.d(LOG_PREFIX + "showRewardedVideo", "out");
        
        return result;
    }
    
    /** リワードビデオの初期化結果のコールバック */
    public static native void onInitializedRewardedVideo(int adType, boolean success, int errorCode);
    /** リワードビデオのロード結果のコールバック */
    public static native void onLoadedRewardedVideo(int adType, boolean success, int errorCode);
    /** リワードビデオ表示時のコールバック */
    public static native void onShownRewardedVideo(int adType, boolean success, int errorCode);
    /** リワードビデオのクローズ時のコールバック */
    public static native void onClosedRewardedVideo(int adType);
    /** リワードビデオの状態更新のコールバック */
    public static native void onUpdateRewardedVideoStatus(int adType, boolean success, int errorCode);
}
