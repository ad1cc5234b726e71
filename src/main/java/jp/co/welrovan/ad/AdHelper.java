/*
 * Base class for the ad helpers. It names the shared ad states, the adType slot numbers and the
 * error codes. It also gives every ad operation a default that only logs "null function." and
 * returns false. A subclass overrides the operations its ad network supports, and any operation it
 * leaves alone reports failure through that false. Because the constructor has package access,
 * subclasses must live in this package.
 */
package jp.co.welrovan.ad;

import android.util.Log;

public abstract class AdHelper
{
    // 設定されていない状態
    protected static final int StateUninitialized = 0;
    // 広告がまだ準備できていない状態
    protected static final int StateNotReady = 1;
    // 広告情報をロード中の状態
    protected static final int StateLoading = 2;
    // ロード完了（広告表示準備済みの状態）
    protected static final int StateReady = 3;
    // 広告が表示されている状態
    protected static final int StateShow = 4;
    // 広告が非表示の状態
    protected static final int StateHide = 5;

    /**
     * Banner
     */
    // ヘッダーバナー
    protected static final int AdTypeHeaderBanner = 0;
    // フッターバナー
    protected static final int AdTypeFooterBanner = 1;

    /**
     * Interstitial
     */
    protected static final int AdTypeStartInterstitial = 2;
    /**
     * Interstitial slots take 2 and 3, and 4 goes to the rectangle declared further down, so
     * rewarded video starts at 5; each number from 0 to 6 names one slot.
     */
    protected static final int AdTypeStoryInterstitial = 3;

    /**
     * Rewarded Video
     */
    protected static final int AdTypeTicketRewardedVideo = 5;
    protected static final int AdTypeSideStoryRewardedVideo = 6;

    /**
     * 矩形
     */
    protected static final int AdTypeRectangle = 4;

    // エラーコード
    protected static final int ErrorCodeBannerCommunication = 1001;		// 通信エラー
    protected static final int ErrorCodeBannerNoAd = 1002;			// 広告なしエラー
    protected static final int ErrorCodeBannerNetwork = 1003;		// ネットワークエラー
    protected static final int ErrorCodeBannerFatal = 1004;			// 致命的エラー

    /**
     * The thousands digit of an error code tells the ad kind: 1 for banner, 2 for interstitial, 4
     * for rewarded video and 9 for errors common to all; for example 2002 is an interstitial with
     * no ad.
     */
    protected static final int ErrorCodeInterstitialCommunication = 2001;	// 通信エラー
    protected static final int ErrorCodeInterstitialNoAd = 2002;		    // 広告なしエラー
    protected static final int ErrorCodeInterstitialNetwork = 2003;	        // ネットワークエラー
    protected static final int ErrorCodeInterstitialFatal = 2004;	        // 致命的エラー

    protected static final int ErrorCodeRewardedVideoCommunication = 4001;	// 通信エラー
    protected static final int ErrorCodeRewardedVideoNoAd = 4002;		    // 広告なしエラー
    protected static final int ErrorCodeRewardedVideoNetwork = 4003;		// ネットワークエラー
    /**
     * Only rewarded video has expiry, cancel and version codes, so its fatal code is 4007 rather
     * than 4004 as for the other kinds.
     */
    protected static final int ErrorCodeRewardedVideoExpired = 4004;		// 広告の有効期限切れ
    protected static final int ErrorCodeRewardedVideoCancel = 4005;			// キャンセル
    protected static final int ErrorCodeRewardedVideoVersion = 4006;		// バージョンエラー
    protected static final int ErrorCodeRewardedVideoFatal = 4007;	        // 致命的エラー

    /**
     * These two codes are shared by every ad kind, for calls made in the wrong state or with bad
     * arguments.
     */
    protected static final int ErrorCodeInvalidStatus = 9001;				// 不正なステータス
    protected static final int ErrorCodeInvalidParameter = 9002;			// 不正なパラメータ

    private static final String LOG_PREFIX = "[hozukiforeign] AdHelper::";


    /**
     * The constructor does no setup beyond its two log lines; subclasses bring all real state.
     */
    AdHelper()
    {
        Log.d(LOG_PREFIX + "AdHelper()", "in");


        Log.d(LOG_PREFIX + "AdHelper()", "out");
    }

    /**
     * Default for each operation below: log and return false, so a caller sees a helper that lacks
     * the method the same way it sees a failed call.
     */
    public boolean initializeBanner(int adType, String id, int frameSize, int width, int height, double scale, boolean preLoad)
    {
        Log.d(LOG_PREFIX + "initializeBanner()", "null function.");

        return false;
    }

    public boolean showBanner(int adType)
    {
        Log.d(LOG_PREFIX + "showBanner()", "null function.");

        return false;
    }

    public boolean showStaticBanner(int adType)
    {
        Log.d(LOG_PREFIX + "showStaticBanner()", "null function.");

        return false;
    }

    public boolean hideBanner(int adType)
    {
        Log.d(LOG_PREFIX + "hideBanner()", "null function.");

        return false;
    }

    public boolean initializeInterstitial(int adType, String id, boolean fullScreen, int bgType, int btnType)
    {
        Log.d(LOG_PREFIX + "initializeInterstitial()", "null function.");

        return false;
    }

    public boolean loadInterstitial(int adType)
    {
        Log.d(LOG_PREFIX + "loadInterstitial()", "null function.");

        return false;
    }

    public boolean showInterstitial(int adType)
    {
        Log.d(LOG_PREFIX + "showInterstitial()", "null function.");

        return false;
    }
    
    /**
     * Interstitials get static-show and hide defaults as banners do; rewarded video has neither.
     */
    public boolean showStaticInterstitial(int adType)
    {
        Log.d(LOG_PREFIX + "showStaticInterstitial()", "null function.");
        return false;
    }

    public boolean hideInterstitial(int adType)
    {
        Log.d(LOG_PREFIX + "hideInterstitial()", "null function.");
        return false;
    }

    /**
     * The base rewarded signature takes one id and a timeout, matching the AdGeneration bridge,
     * not the two-string form of the AdMob bridge.
     */
    public boolean initializeRewardedVideo(int adType, String id, int timeout)
    {
        Log.d(LOG_PREFIX + "initializeRewardedVideo()", "null function.");
        
        return false;
    }
    
    public boolean loadRewardedVideo(int adType)
    {
        Log.d(LOG_PREFIX + "loadRewardedVideo()", "null function.");
        
        return false;
    }
    
    public boolean showRewardedVideo(int adType)
    {
        Log.d(LOG_PREFIX + "showRewardedVideo()", "null function.");
        
        return false;
    }
}
