/*
 * Gives native code static entry points, reached over JNI, for AdGeneration banners, interstitials
 * and rewarded videos. Each entry point logs an "in" and an "out" line around one call to the
 * AdGenerationHelper singleton from shared(), passes its arguments on unchanged and returns that
 * helper's boolean as is. The native on... methods declared here go the other way, carrying later
 * results for an adType back to native code as a success flag plus an error code. Apart from its
 * log prefix the class holds no state.
 */
package jp.co.welrovan.ad;

import android.util.Log;

/** JNI経由でAdGenerationへのアクセスを橋渡すクラス */
public class AdGenerationBridge
{
	/**
	 * Each log tag is this prefix plus a method name, so filtering logcat on the prefix shows
	 * every bridge call.
	 */
	private static final String LOG_PREFIX = "[hozukiforeign] AdGenerationBridge::";

    /** バナーを初期化 */
    public static boolean initializeBanner(int adType, String id, int frameSize, int width, int height, double scale, boolean preLoad)
    {
        Log.d(LOG_PREFIX + "initializeBanner", "in");
        
        // frameSize, width, height, scale and preLoad reach the helper exactly as native code gave
        // them; this method adds no checks or conversion.
        boolean result = AdGenerationHelper.shared().initializeBanner(adType, id, frameSize, width, height, scale, preLoad);

        Log.d(LOG_PREFIX + "initializeBanner", "out");

        return result;
    }
    
    /** バナーのロード */
    public static boolean loadBanner(int adType)
    {
        Log.d(LOG_PREFIX + "showBanner", "in");
        
        // Only adType is passed here; the id and sizes given to initializeBanner are not sent
        // again.
        boolean result = AdGenerationHelper.shared().loadBanner(adType);

        Log.d(LOG_PREFIX + "showBanner", "out");

        return result;
    }
    
    /** バナーを表示 */
    public static boolean showBanner(int adType)
    {
        Log.d(LOG_PREFIX + "showBanner", "in");
        
        // showBanner and showStaticBanner both pass only adType and differ only in which helper
        // method they call.
        boolean result = AdGenerationHelper.shared().showBanner(adType);

        Log.d(LOG_PREFIX + "showBanner", "out");

        return result;
    }
    
    /** バナーを表示 */
    public static boolean showStaticBanner(int adType)
    {
        Log.d(LOG_PREFIX + "showStaticBanner", "in");
        
        boolean result = AdGenerationHelper.shared().showStaticBanner(adType);

        Log.d(LOG_PREFIX + "showStaticBanner", "out");

        return result;
    }
    
    /** バナーを非表示 */
    public static boolean hideBanner(int adType)
    {
        Log.d(LOG_PREFIX + "hideBanner", "in");
        
        // Hiding also takes only adType, so it acts on whatever the helper holds for that slot.
        boolean result = AdGenerationHelper.shared().hideBanner(adType);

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
    public static boolean initializeInterstitial(int adType, String id, boolean fullScreen, int bgType, int btnType)
    {
        // Interstitial calls pass id, fullScreen, bgType and btnType through as given; checking them
        // is left to the helper.
        Log.d(LOG_PREFIX + "initializeInterstitial", "in");
        
        boolean result = AdGenerationHelper.shared().initializeInterstitial(adType, id, fullScreen, bgType, btnType);
        
        Log.d(LOG_PREFIX + "initializeInterstitial", "out");
        
        return result;
    }
    
    /** インタースティシャルのロード */
    public static boolean loadInterstitial(int adType)
    {
        Log.d(LOG_PREFIX + "loadInterstitial", "in");
        
        // As with banners, loading and showing an interstitial pass only adType; the id and
        // options went in at initialization.
        boolean result = AdGenerationHelper.shared().loadInterstitial(adType);
        
        Log.d(LOG_PREFIX + "loadInterstitial", "out");
        
        return result;
    }
    
    /** インタースティシャルを表示 */
    public static boolean showInterstitial(int adType)
    {
        Log.d(LOG_PREFIX + "showInterstitial", "in");
        
        // The helper's boolean comes straight back to native code; results that arrive later come
        // through the native callbacks below.
        boolean result = AdGenerationHelper.shared().showInterstitial(adType);
        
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
    public static boolean initializeRewardedVideo(int adType, String id, int timeout)
    {
        Log.d(LOG_PREFIX + "initializeRewardedVideo", "in");
        
        // timeout goes to the helper as given; this bridge does not fix its unit or range.
        boolean result = AdGenerationHelper.shared().initializeRewardedVideo(adType, id, timeout);
        
        Log.d(LOG_PREFIX + "initializeRewardedVideo", "out");
        
        return result;
    }
    
    /** リワードビデオのロード */
    public static boolean loadRewardedVideo(int adType)
    {
        Log.d(LOG_PREFIX + "loadRewardedVideo", "in");
        
        // Only adType is sent; the id and timeout passed to initializeRewardedVideo are not
        // repeated.
        boolean result = AdGenerationHelper.shared().loadRewardedVideo(adType);
        
        Log.d(LOG_PREFIX + "loadRewardedVideo", "out");
        
        return result;
    }
    
    /** リワードビデオを表示 */
    public static boolean showRewardedVideo(int adType)
    {
        Log.d(LOG_PREFIX + "showRewardedVideo", "in");
        
        // Show returns the helper's boolean at once, while the shown, closed and status results
        // reach native code through the callbacks declared below.
        boolean result = AdGenerationHelper.shared().showRewardedVideo(adType);
        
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
