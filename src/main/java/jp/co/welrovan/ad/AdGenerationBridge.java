package jp.co.welrovan.ad;

import android.util.Log;

/** JNI経由でAdGenerationへのアクセスを橋渡すクラス */
public class AdGenerationBridge
{
	/**
	 * Every log tag is this prefix plus the method name, so the in and out lines of one call share
	 * a tag.
	 */
	private static final String LOG_PREFIX = "[hozukiforeign] AdGenerationBridge::";

    /** バナーを初期化 */
    public static boolean initializeBanner(int adId, String adId2, int ctype, int loc, int mSizeW, double density, boolean moat)
    {
        Log.d(LOG_PREFIX + "initializeBanner", "in");
        
        // Each bridge method only logs and forwards to the AdGenerationHelper singleton, passing
        // its boolean result back to the native caller unchanged.
        boolean result = AdGenerationHelper.shared().initializeBanner(adId, adId2, ctype, loc, mSizeW, density, moat);

        Log.d(LOG_PREFIX + "initializeBanner", "out");

        return result;
    }
    
    /** バナーのロード */
    public static boolean loadBanner(int adId)
    {
        // This logs under the showBanner tag, so load and show calls look alike in the log.
        Log.d(LOG_PREFIX + "showBanner", "in");
        
        boolean result = AdGenerationHelper.shared().loadBanner(adId);

        Log.d(LOG_PREFIX + "showBanner", "out");

        return result;
    }
    
    /** バナーを表示 */
    public static boolean showBanner(int adId)
    {
        Log.d(LOG_PREFIX + "showBanner", "in");
        
        boolean result = AdGenerationHelper.shared().showBanner(adId);

        Log.d(LOG_PREFIX + "showBanner", "out");

        return result;
    }
    
    /** バナーを表示 */
    public static boolean showStaticBanner(int adId)
    {
        Log.d(LOG_PREFIX + "showStaticBanner", "in");
        
        boolean result = AdGenerationHelper.shared().showStaticBanner(adId);

        Log.d(LOG_PREFIX + "showStaticBanner", "out");

        return result;
    }
    
    /** バナーを非表示 */
    public static boolean hideBanner(int adId)
    {
        Log.d(LOG_PREFIX + "hideBanner", "in");
        
        boolean result = AdGenerationHelper.shared().hideBanner(adId);

        Log.d(LOG_PREFIX + "hideBanner", "out");

        return result;
    }
    
    /** バナーの初期化結果のコールバック */
    public static native void onInitializedBanner(int adId, boolean su, int errcd);
    /** バナーのロード結果のコールバック */
    public static native void onLoadedBanner(int adId, boolean su, int errcd);
    /** バナーの状態更新のコールバック */
    public static native void onUpdateBannerStatus(int adId, boolean su, int errcd);
    
 // インタースティシャル
    
    /** インタースティシャルを初期化 */
    public static boolean initializeInterstitial(int adId, String adId2, boolean isForeign, int click_wait, int close_wait)
    {
        // Interstitial calls pass adId2, isForeign and both wait values through as given; checking
        // them is left to the helper.
        Log.d(LOG_PREFIX + "initializeInterstitial", "in");
        
        boolean result = AdGenerationHelper.shared().initializeInterstitial(adId, adId2, isForeign, click_wait, close_wait);
        
        Log.d(LOG_PREFIX + "initializeInterstitial", "out");
        
        return result;
    }
    
    /** インタースティシャルのロード */
    public static boolean loadInterstitial(int adId)
    {
        Log.d(LOG_PREFIX + "loadInterstitial", "in");
        
        boolean result = AdGenerationHelper.shared().loadInterstitial(adId);
        
        Log.d(LOG_PREFIX + "loadInterstitial", "out");
        
        return result;
    }
    
    /** インタースティシャルを表示 */
    public static boolean showInterstitial(int adId)
    {
        Log.d(LOG_PREFIX + "showInterstitial", "in");
        
        boolean result = AdGenerationHelper.shared().showInterstitial(adId);
        
        Log.d(LOG_PREFIX + "showInterstitial", "out");
        
        return result;
    }
    
    /** インタースティシャルの初期化結果のコールバック */
    public static native void onInitializedInterstitial(int adId, boolean su, int errcd);
    /** インタースティシャルのロード結果のコールバック */
    public static native void onLoadedInterstitial(int adId, boolean su, int errcd);
    /** インタースティシャルのクローズ時のコールバック */
    public static native void onClosedInterstitial(int adId);
    /** インタースティシャルの状態更新のコールバック */
    public static native void onUpdateInterstitialStatus(int adId, boolean su, int errcd);
    
    
// リワードビデオ
    
    /** リワードビデオを初期化 */
    public static boolean initializeRewardedVideo(int adId, String adId2, int ctype)
    {
        // Unlike the AdMob bridge, rewarded video here takes one unit string, not two.
        Log.d(LOG_PREFIX + "initializeRewardedVideo", "in");
        
        boolean result = AdGenerationHelper.shared().initializeRewardedVideo(adId, adId2, ctype);
        
        Log.d(LOG_PREFIX + "initializeRewardedVideo", "out");
        
        return result;
    }
    
    /** リワードビデオのロード */
    public static boolean loadRewardedVideo(int adId)
    {
        Log.d(LOG_PREFIX + "loadRewardedVideo", "in");
        
        boolean result = AdGenerationHelper.shared().loadRewardedVideo(adId);
        
        Log.d(LOG_PREFIX + "loadRewardedVideo", "out");
        
        return result;
    }
    
    /** リワードビデオを表示 */
    public static boolean showRewardedVideo(int adId)
    {
        Log.d(LOG_PREFIX + "showRewardedVideo", "in");
        
        boolean result = AdGenerationHelper.shared().showRewardedVideo(adId);
        
        Log.d(LOG_PREFIX + "showRewardedVideo", "out");
        
        return result;
    }
    
    /** リワードビデオの初期化結果のコールバック */
    public static native void onInitializedRewardedVideo(int adId, boolean su, int errcd);
    /** リワードビデオのロード結果のコールバック */
    public static native void onLoadedRewardedVideo(int adId, boolean su, int errcd);
    /** リワードビデオ表示時のコールバック */
    public static native void onShownRewardedVideo(int adId, boolean su, int errcd);
    /** リワードビデオのクローズ時のコールバック */
    public static native void onClosedRewardedVideo(int adId);
    /** リワードビデオの状態更新のコールバック */
    public static native void onUpdateRewardedVideoStatus(int adId, boolean su, int errcd);
}
