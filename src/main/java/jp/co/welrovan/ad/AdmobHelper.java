/*
 * Places Google Mobile Ads banners, interstitials and a rewarded video over an Android activity,
 * and reports each step to AdmobBridge. A single instance from shared() keeps one map of ad
 * objects per kind and a shared state_ map keyed by ad type. setActivity must run before any ad
 * call, because every public method posts its SDK work through activity_.runOnUiThread and banners
 * are added to ad_container_. Each ad follows initialize, then load, then show: the public method
 * checks the arguments and state on the caller's thread, may set the state, and queues the SDK
 * call. The nested listener classes then move the state to ready or not ready, and pick a "loaded"
 * or an "update status" bridge callback depending on whether a load was pending.
 */
package jp.co.welrovan.ad;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extends AdHelper, which supplies the ad type, state and error code constants that every method
 * here compares against.
 */
public class AdmobHelper extends AdHelper {

	/** ============ */
	/** === 定数 === */
	/** ============ */
	
	//==============================
	// === Admob:広告サイズタイプ ===
	//==============================

	// スマートフォン用サイズ【 320x50 】
	private static final int FrameSizeSP = 0;
	// 大判サイズ【 320x100 】
	private static final int FrameSizeLarge = 1;
	// 矩形サイズ【 300x250 】
	private static final int FrameSizeRect = 2;
	// タブレット用サイズ【 728x90 】
	private static final int FrameSizeTablet = 3;
	// フリーサイズ【 width × height 】
	private static final int FrameSizeFree = 4;
	
	//=========================
	// === Admob:表示タイプ ===
	//=========================

	private static final int MatchParent = ViewGroup.LayoutParams.MATCH_PARENT;
	/**
	 * Used for the AdView's own layout so the banner keeps the pixel size chosen by its AdSize
	 * instead of stretching to the wrapper.
	 */
	private static final int WarpContent = ViewGroup.LayoutParams.WRAP_CONTENT;

	// インタースティシャル表示タイプ
	private static final int BgType_1 = 0;
	/**
	 * initializeInterstitial accepts bgType only in the range BgType_1 to BgType_4, that is 0 to
	 * 3; a value of 4 or -1 is rejected with ErrorCodeInvalidParameter.
	 */
	private static final int BgType_2 = 1;
	private static final int BgType_3 = 2;
	private static final int BgType_4 = 3;
	
	/**
	 * Range-checked the same way as the background types: btnType must lie between 0 and 3
	 * inclusive.
	 */
	private static final int BtnType_1 = 0;
	private static final int BtnType_2 = 1;
	private static final int BtnType_3 = 2;
	private static final int BtnType_4 = 3;

	// ログタグ
	private static final String LOG_PREFIX = "[hozukiforeign] AdmobHelper::";
	
	// テスト設定
	private static final String testDeviceId_ = "78444D9090279815922E40F0C38CD786";
	private static final boolean testMode_ = false;
	
	//=====================
	// === データ保持用 ===
	//=====================
	
	private Activity activity_;				// コンテキスト
	/**
	 * Full-screen FrameLayout created by setActivity. Each banner's wrapper LinearLayout is added
	 * as a child, so removing a banner means removing the wrapper, not the AdView.
	 */
	private FrameLayout ad_container_;		// マスターレイアウト
	/**
	 * At most one AdView per banner ad type; initializeBanner destroys and replaces the existing
	 * entry for the same key.
	 */
	private HashMap<Integer, AdView> adView_ = null;
	/**
	 * One InterstitialAd per interstitial ad type, replaced when initializeInterstitial is called
	 * again for that key.
	 */
	private HashMap<Integer, InterstitialAd> interstitialAd_ = null;
	/**
	 * Holds the rewarded video object, which is loaded with a unit id on each request rather than
	 * once at creation.
	 */
	private HashMap<Integer, RewardedVideoAd> rewardedVideoAd_ = null;	// rewarded video
	/**
	 * Unit id saved at initialization and passed to loadAd by loadRewardedVideo, since the
	 * rewarded video object does not store it itself.
	 */
	private HashMap<Integer, String> rewardedVideoAdId_ = null;
	/**
	 * Concurrent because the load methods write it on the caller's thread while listener callbacks
	 * and UI runnables read and write it on the UI thread. A missing key is treated as
	 * uninitialized by every check.
	 */
	private ConcurrentHashMap<Integer, Integer> state_ = null;

	
	//=================
	// === SINGLETON ===
	//=================
	private static AdmobHelper admobHelper_ = null;
	/**
	 * Creates the instance lazily on the first call; later calls return the same object until
	 * reset() clears it.
	 */
	public static AdmobHelper shared() {
		if(admobHelper_ == null) {
			Log.d(LOG_PREFIX + "shared", "in");
			admobHelper_ = new AdmobHelper();
			Log.d(LOG_PREFIX + "shared", "create instane.");
			Log.d(LOG_PREFIX + "shared", "out");
		}
		return admobHelper_; 
	}
	/**
	 * Destroys the banner and rewarded video objects, then drops the instance so the next shared()
	 * builds fresh, empty maps. setActivity must be called again on the new instance.
	 */
	public static void reset() {
		Log.d(LOG_PREFIX + "reset", "in");
		if(admobHelper_ != null) {
			admobHelper_.destroy();	
		}
		admobHelper_ = null;
		Log.d(LOG_PREFIX + "reset", "out");
	}
	// コンストラクタ
	private AdmobHelper() {
		// All maps start empty and activity_ stays null until setActivity, so ad calls must wait
		// for that call.
		Log.d(LOG_PREFIX + "AdmobHelper", "in");
		activity_ = null;
		adView_ = new HashMap<Integer, AdView>();
		interstitialAd_ = new HashMap<Integer, InterstitialAd>();
		rewardedVideoAd_ = new HashMap<Integer, RewardedVideoAd>();
		rewardedVideoAdId_ = new HashMap<Integer, String>();
		state_ = new ConcurrentHashMap<Integer, Integer>();
		Log.d(LOG_PREFIX + "AdmobHelper", "out");
	}
	
	/**
	 * Activity を設定
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		Log.d(LOG_PREFIX + "setActivity", "in");
		// addContentView lays the new container over the activity's existing content instead of
		// replacing it, so ads draw on top of the app's views.
		activity_ = activity; 
		ad_container_ = new FrameLayout(activity_);
		ad_container_.setLayoutParams(new LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		activity_.addContentView(ad_container_, new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		Log.d(LOG_PREFIX + "setActivity", "out");
	}

	/**
	 * ログの接頭辞を取得
	 * @param adType
	 * @param method
	 * @return
	 */
	private String logPrefix(int adType, String method) {
		// Builds the tag for the outer class's logs, for example a footer banner with method
		// "loadBanner" gives the prefix followed by "loadBanner(FooterBanner)". An ad type not in
		// the switch is named "Unknown".
		String adName = "Unknown";
		switch(adType) {
		case AdTypeHeaderBanner:
	      adName = "HeaderBanner";
			break;
		case AdTypeFooterBanner:
	      adName = "FooterBanner";
			break;
		case AdTypeStartInterstitial:
	      adName = "StartInterstitial";
			break;
		case AdTypeStoryInterstitial:
	      adName = "StoryInterstitial";
			break;
		case AdTypeTicketRewardedVideo:
			adName = "RewardedVideo";
			break;
		}
		return LOG_PREFIX + method + "(" +  adName + ")";
	}
	

	/**
	 * バナーを初期化
	 */
	@Override
	public boolean initializeBanner(final int adType, final String id, final int frameSize,
		final int width, final int height, final double scale, final boolean isTest) {
	    // Checks run on the caller's thread: a bad adType or frameSize reports onInitializedBanner
	    // with false and ErrorCodeInvalidParameter and returns false at once. On success it
	    // returns true as soon as the work is queued; the success callback arrives later from the
	    // UI thread.
	    Log.d(logPrefix(adType, "initializeBanner"), "in");
	    boolean result = true;
		try {
	    	if(adType != AdTypeHeaderBanner &&
	       		adType != AdTypeFooterBanner) {
	    		throw new IllegalArgumentException("invalid adType.");
		    }
		    if(frameSize != FrameSizeSP &&
		       	frameSize != FrameSizeLarge &&
		        frameSize != FrameSizeRect &&
		       	frameSize != FrameSizeTablet &&
		       	frameSize != FrameSizeFree) {
				throw new IllegalArgumentException("invalid frameSize.");
		    }
	    	// Views must be created and attached on the UI thread; if this method is already on
	    	// it, the runnable runs immediately.
	    	activity_.runOnUiThread(new Runnable(){
	    	public void run() {
	    		Log.d(logPrefix(adType, "initializeBanner(UiThread)"), "in");
	    		
	    		// 既に initializeBanner が呼ばれている場合は adView_ の内容をクリアする
	    		if(adView_.get(adType) != null) {
					// Re-initialization tears down the old AdView first so two banners of the same
					// type never sit in the container.
					Log.d(logPrefix(adType, "initializeBanner(UiThread)"), "removing current instance.");
					adView_.get(adType).destroy();
					// The container's child is the wrapper LinearLayout, so the AdView's parent is
					// what gets removed.
					ad_container_.removeView((View) adView_.get(adType).getParent());
					adView_.remove(adType);
					state_.remove(adType);
	    		}
		    		
				// adView_ を初期化
				AdView adView = new AdView(activity_);
	    		adView.setAdUnitId(id);
				// The first four sizes map to fixed SDK sizes given in the constant comments;
				// FrameSizeFree builds a custom AdSize from width and height. The default branch
				// cannot be reached because frameSize was checked above.
				switch(frameSize) {
				case FrameSizeSP:		// スマートフォン用
					adView.setAdSize(AdSize.BANNER);
					break;
				case FrameSizeLarge:	// 大判サイズ
					adView.setAdSize(AdSize.LARGE_BANNER);
					break;
				case FrameSizeRect:	// 矩形サイズ
					adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
					break;
				case FrameSizeTablet:	// タブレット用
					adView.setAdSize(AdSize.LEADERBOARD);
					break;
				case FrameSizeFree:
					adView.setAdSize(new AdSize(width, height));
			        break;
				default:break;
				}
				// Each listener is bound to its adType so its callbacks update the matching state_
				// entry and bridge type.
				adView.setAdListener(new BannerAdListener(adType));
				adView.setLayoutParams(new LayoutParams(WarpContent, WarpContent));
	          
				// AdView をラップする LinearLayout を作成
				LinearLayout layout = new LinearLayout(activity_);
				layout.setBackgroundColor(Color.TRANSPARENT);
				layout.setOrientation(LinearLayout.VERTICAL );
				// The wrapper fills the container, so gravity pins the banner: a header sits
				// top-centre and any other banner type bottom-centre.
				layout.setGravity(
					((adType == AdTypeHeaderBanner) ? Gravity.TOP : Gravity.BOTTOM)|
					Gravity.CENTER_HORIZONTAL);
	            layout.setLayoutParams(new LayoutParams(MatchParent, MatchParent));
				layout.addView(adView); 
	              
				// AdView をコンテナに追加
				adView.setVisibility(View.GONE);
				// The banner is attached while hidden; it becomes visible only through showBanner
				// or showStaticBanner.
				ad_container_.addView(layout);
				adView_.put(adType, adView);
					
				// 状態を変更 (1: 初期化済み)
				state_.put(adType, StateNotReady);
					
				// ブリッジを呼ぶ
				AdmobBridge.onInitializedBanner(adType, true, 0);
			    Log.d(logPrefix(adType, "initializeBanner(UiThread)"), "out");
	    	}});
		} catch(IllegalArgumentException e) {
			// Only the argument checks can throw here; the UI runnable's work is not covered by
			// this catch.
			Log.e(LOG_PREFIX, e.getMessage());
			AdmobBridge.onInitializedBanner(adType, false, ErrorCodeInvalidParameter);
			result = false;
		}
	    Log.d(logPrefix(adType, "initializeBanner"), "out");
	    return result;
	}

	/**
	 * バナーを読み込み
	 */
	public boolean loadBanner(final int adType) {
	    // Rejects wrong ad types with ErrorCodeInvalidParameter, and a missing or uninitialized
	    // state or a load already in progress with ErrorCodeInvalidStatus, each sent through
	    // onLoadedBanner and returning false.
	    Log.d(logPrefix(adType, "loadBanner"), "in");
	    boolean result = true;
		try {
	    	if(adType != AdTypeHeaderBanner &&
	   	   	   adType != AdTypeFooterBanner) {
	    		throw new IllegalArgumentException("invalid adType.");
	    	}
	        
	    	// A null entry means initializeBanner has not yet run its UI runnable for this type,
	    	// so a load issued straight after initialization can be refused.
	    	if(state_.isEmpty() || state_.get(adType) == null || state_.get(adType) == StateUninitialized) {
		    	throw new RuntimeException("uninitialized.");
	    	}
	    	if(state_.get(adType) == StateLoading) {
		    	throw new RuntimeException("busy.");
			}
	    	// The state is set to 2 here on the caller's thread, so a second call is refused as
	    	// busy. The listener's onAdLoaded then sees 2 and reports through onLoadedBanner. The
	    	// caller gets true as soon as the work is queued, before loadAd runs.
	    	state_.put(adType, StateLoading);
	    	activity_.runOnUiThread(new Runnable(){
	    		public void run() {
	    			Log.d(logPrefix(adType, "loadBanner(UiThread)"), "in");
	    			// adView_ を Request
	    			(adView_.get(adType)).loadAd(new AdRequest.Builder().build());
	        	    Log.d(logPrefix(adType, "loadBanner(UiThread)"), "out");
	    	
	    		}
	    	});
	    
		}catch(IllegalArgumentException e) {
	    Log.e(LOG_PREFIX, e.getMessage());
	    	AdmobBridge.onLoadedBanner(adType, false, ErrorCodeInvalidParameter);
		    result = false;
		}catch(RuntimeException e) {
	    	// Reached for the uninitialized and busy checks. IllegalArgumentException is a
	    	// RuntimeException, so its catch has to stay above this one or the parameter errors
	    	// would be reported as status errors.
	    	Log.e(LOG_PREFIX, e.getMessage());
			AdmobBridge.onLoadedBanner(adType, false, ErrorCodeInvalidStatus);
			result = false;
		}
	    Log.d(logPrefix(adType, "loadBanner"), "out");
	    return result;
	}
	
	/**
	 * バナーを表示
	 */
	@Override
	public boolean showBanner(final int adType) {
	    // Requires StateReady when called. The runnable then checks again on the UI thread,
	    // because the state can change between posting and running; failures there are only
	    // logged, with no bridge callback, and the method has already returned true.
	    Log.d(logPrefix(adType, "showBanner"), "in");
	    boolean result = true;
	    try {
		    if(adType != AdTypeHeaderBanner &&
		       adType != AdTypeFooterBanner) {
		    	throw new IllegalArgumentException("invalid adType.");
		    }
	        
	    	// For example, a banner still loading fails here, logs "invalid status." and returns
	    	// false without any bridge callback.
	    	if(!state_.isEmpty() && state_.get(adType) != null && state_.get(adType) == StateReady) {
	    		activity_.runOnUiThread(new Runnable(){
		    		public void run() {
	        	    	Log.d(logPrefix(adType, "showBanner(UiThread)"), "in");
		    			try {
		    				AdView adView = adView_.get(adType);
		    				// The state is not changed when the banner is shown, so it stays ready
		    				// and a later onAdLoaded reports through onUpdateBannerStatus.
		    				int state = state_.get(adType);
		    				if(adView == null || state == StateUninitialized) {
		    					throw new RuntimeException("uninitialized.");
		    				}
		    				if(state == StateShow) {
		    					throw new RuntimeException("invalid status.");
		    				}
		    				adView.setVisibility(View.VISIBLE);
		    			} catch(RuntimeException e) {
		    				Log.e(logPrefix(adType, "showBanner(UiThread)"), e.getMessage());
		    			}
	    	    	    Log.d(logPrefix(adType, "showBanner(UiThread)"), "out");
		    		}
		    	});	    		
	    	} else {
	    		throw new RuntimeException("invalid status.");
	    	}
	    	
	    } catch(IllegalArgumentException e) {
	    	Log.e(logPrefix(adType, "showBanner"), e.getMessage());
	    	result = false;
	    } catch(RuntimeException e) {
	    	Log.e(logPrefix(adType, "showBanner"), e.getMessage());
	    	result = false;
	    }
	   
	    Log.d(logPrefix(adType, "shoBanner"), "out");
	    return result;
	}

	/**
	 * バナーを再表示
	 */
	@Override
	public boolean showStaticBanner(final int adType) {
		// Unlike showBanner, it only needs the banner initialized, so it makes the AdView visible
		// even while it is loading or after a failed load. No bridge callback is sent.
		Log.d(logPrefix(adType, "showStaticBanner"), "in");
		boolean result = true;
		try {
			if(adType != AdTypeHeaderBanner &&
			   adType != AdTypeFooterBanner) {
				throw new IllegalArgumentException("invalid adType.");
			}
			if(state_.isEmpty() || state_.get(adType) == null || state_.get(adType) == StateUninitialized) {
				throw new RuntimeException("uninitialized .");
			}
		
			activity_.runOnUiThread(new Runnable(){
				public void run() {
					Log.d(logPrefix(adType, "showStaticBanner(UiThread)"), "in");
					AdView adView = adView_.get(adType);
					adView.setVisibility(View.VISIBLE);
					Log.d(logPrefix(adType, "showStaticBanner(UiThread)"), "out");
				}
			});
		
		} catch(IllegalArgumentException e) {
			Log.e(logPrefix(adType, "showStaticBanner"), e.getMessage());
		    result = false;
		} catch(RuntimeException ex) {
			Log.e(logPrefix(adType, "showStaticBanner"), ex.getMessage());
		    result = false;
		}
		Log.d(logPrefix(adType, "showStaticBanner"), "out");
		return result;
	}
	
	/**
	 * バナーを非表示
	 */
	@Override
	public boolean hideBanner(final int adType) {
		// Only sets visibility to GONE; state_ is left as is, so the banner can be shown again
		// without reloading.
		Log.d(logPrefix(adType, "hideBanner"), "in");
		boolean result = true;
		try {
			if(adType != AdTypeHeaderBanner &&
			   adType != AdTypeFooterBanner) {
				throw new IllegalArgumentException("invalid adType.");
			}
			if(state_.isEmpty() || state_.get(adType) == null || state_.get(adType) == StateUninitialized) {
				throw new RuntimeException("uninitialized .");
			}
		
			activity_.runOnUiThread(new Runnable(){
				public void run() {
					Log.d(logPrefix(adType, "hideBanner(UiThread)"), "in");
					AdView adView = adView_.get(adType);
					adView.setVisibility(View.GONE);
					Log.d(logPrefix(adType, "hideBanner(UiThread)"), "out");
				}
			});

		} catch(IllegalArgumentException e) {
			Log.e(logPrefix(adType, "hideBanner"), e.getMessage());
		    result = false;
		} catch(RuntimeException ex) {
			Log.e(logPrefix(adType, "hideBanner"), ex.getMessage());
		    result = false;
		}
		Log.d(logPrefix(adType, "hideBanner"), "out");
		return result;
	}
	
	/** 
	 * インタースティシャルを初期化
	 */
	@Override
	public boolean initializeInterstitial(final int adType, final String id, final boolean isTest,
		final int bgType, final int btnType) {
	    // result starts false and becomes true only after the runnable is queued, so a parameter
	    // error returns false and reports onInitializedInterstitial with
	    // ErrorCodeInvalidParameter.
	    Log.d(logPrefix(adType, "initializeInterstitial"), "in");
	    boolean result = false;
		try {
	    	if(adType != AdTypeStartInterstitial &&
	    	   adType != AdTypeStoryInterstitial) {
	    		throw new IllegalArgumentException("invalid adType.");
	    	}
	    	if(bgType < BgType_1 || bgType > BgType_4) {
	    		throw new IllegalArgumentException(
	    			"invalid parameter.(bgType = " + bgType + ")");	    		
	    	}
	    	if(btnType < BtnType_1 || btnType > BtnType_4) {
	    		throw new IllegalArgumentException(
	    			"invalid parameter.(btnType = " + btnType + ")");	    		
	    	}

	    	// アクティビティスレッドで設定
	    	activity_.runOnUiThread(new Runnable(){
	    		public void run() {
	    			Log.d(logPrefix(adType, "initializeInterstitial(UiThread)"), "in");

	    			// Re-initialization drops the previous InterstitialAd from the map and marks
	    			// the type uninitialized until the new object is in place.
	    			if(interstitialAd_.get(adType) != null) {
	    				Log.d(logPrefix(adType, "initializeInterstitial"), "removing current instance.");
	    				interstitialAd_.remove(adType);
	    				state_.put(adType, StateUninitialized);	    			
	    			}
	    			// The new ad takes the activity as its context and gets a listener bound to
	    			// this adType before it is stored.
	    			InterstitialAd ad = new InterstitialAd(activity_);
	    			ad.setAdUnitId(id);
	    			ad.setAdListener(new InterstitialAdListener(adType));
	    			interstitialAd_.put(adType, ad);
	    			
	    			state_.put(adType, StateNotReady);	    			
	    	    	AdmobBridge.onInitializedInterstitial(adType, true, 0);
	    	    	Log.d(logPrefix(adType, "initializeInterstitial(UiThread)"), "in");
	    		}
	    	});
	    	result = true;
		}catch(IllegalArgumentException e) {
			Log.e(LOG_PREFIX, e.getMessage());
	    	AdmobBridge.onInitializedInterstitial(adType, false, ErrorCodeInvalidParameter);
		}
	    
	    Log.d(logPrefix(adType, "initializeInterstitial"), "out");
	    return result;
	}
	
	/** 
	 * インタースティシャルを読み込み
	 * @return true - Load OK. false - Load NG.
	 */
	@Override
	public boolean loadInterstitial(final int adType) {
	    // Same checks and error codes as loadBanner, reported through onLoadedInterstitial.
	    // Setting StateLoading before posting the load makes a second call fail as busy, and lets
	    // the listener choose onLoadedInterstitial when the load finishes.
	    Log.d(logPrefix(adType, "loadInterstitial"), "in");
	    boolean result = false;
		try {
	    	if(adType != AdTypeStartInterstitial &&
	   	   	   adType != AdTypeStoryInterstitial) {
	    		throw new IllegalArgumentException("invalid adType.");
	    	}
	        
	    	if(state_.isEmpty() || state_.get(adType) == null || state_.get(adType) == StateUninitialized) {
		    	throw new RuntimeException("uninitialized.");
	    	}
	    	if(state_.get(adType) == StateLoading) {
		    	throw new RuntimeException("busy.");
			}
	    	// Set on the caller's thread before the post, so the busy check above covers a second
	    	// call made before the UI runnable has run.
	    	state_.put(adType, StateLoading);
	    	activity_.runOnUiThread(new Runnable(){
	    		public void run() {
	    			Log.d(logPrefix(adType, "loadInterstitial(UiThread)"), "in");
	    	    	(interstitialAd_.get(adType)).loadAd(new AdRequest.Builder().build());
	    			Log.d(logPrefix(adType, "loadInterstitial(UiThread)"), "out");
	    		}
	    	});
	    	result = true;
		}catch(IllegalArgumentException e) {
	    	Log.e(LOG_PREFIX, e.getMessage());
	    	AdmobBridge.onLoadedInterstitial(adType, false, ErrorCodeInvalidParameter);
		}catch(RuntimeException e) {
	    	Log.e(LOG_PREFIX, e.getMessage());
	    	AdmobBridge.onLoadedInterstitial(adType, false, ErrorCodeInvalidStatus);
		}
	    Log.d(logPrefix(adType, "loadInterstitial"), "out");
	    return result;	
	}

	/**
	 * インタースティシャルを表示 
	 */
	@Override
	public boolean showInterstitial(final int adType) {
	    // Requires StateReady. On the UI thread it checks isLoaded as well; if that is false it
	    // only logs, and the method still returns true.
	    Log.d(logPrefix(adType, "showInterstitial"), "in");
	    boolean result = true;
		try {
	    	if(adType != AdTypeStartInterstitial &&
	   	   	   adType != AdTypeStoryInterstitial) {
	    		throw new IllegalArgumentException("invalid adType.");
	    	}
	        
	    	// The state stays Ready while the ad is on screen; InterstitialAdListener.onAdClosed
	    	// resets it to NotReady.
	    	if(state_.isEmpty() || state_.get(adType) == null || state_.get(adType) != StateReady) {
		    	throw new RuntimeException("invalid status.");
	    	}
	    	activity_.runOnUiThread(new Runnable(){
	    		public void run() {
	    			Log.d(logPrefix(adType, "showInterstitial(UiThread)"), "in");
	                if  (interstitialAd_.get(adType).isLoaded()) {
	                	interstitialAd_.get(adType).show();
	                } else {
		    			Log.e(logPrefix(adType, "showInterstitial(UiThread)"),
		    					"The interstitial wasn't loaded yet.");    
	                }
	    	    	Log.d(logPrefix(adType, "showInterstitial(UiThread)"), "out");
	    		}
	    	});
	    } catch(IllegalArgumentException e) {
	    	Log.e(LOG_PREFIX, e.getMessage());
	    	result = false;
		} catch(RuntimeException e) {
	    	Log.e(LOG_PREFIX, e.getMessage());
	        result = false;
	    }
	   
	    Log.d(logPrefix(adType, "showInterstitial"), "out");
	    return result;
	}

	/** 
	 * インタースティシャルを再表示 
	 */
	@Override
	public boolean showStaticInterstitial(final int adType) {
		// Checks only the ad type; the posted runnable only writes logs. It returns true for
		// either interstitial type whatever the state.
		Log.d(logPrefix(adType, "showStaticInterstitial"), "in");
		boolean result = true;
	    try {
	    	if(adType != AdTypeStartInterstitial &&
	    	   adType != AdTypeStoryInterstitial) {
	    		throw new IllegalArgumentException("invalid adType.");
	    	}
	    	activity_.runOnUiThread(new Runnable(){
	    		public void run() {
	    			Log.d(logPrefix(adType, "showStaticInterstitial(UiThread)"), "in");
	    	    	Log.d(logPrefix(adType, "showStaticInterstitial(UiThread)"), "out");
	    		}
	    	});
	    } catch(IllegalArgumentException e) {
	    	Log.e(LOG_PREFIX, e.getMessage());
	    	result = false;
		}

		Log.d(logPrefix(adType, "showStaticIntrstitial"), "out");
		return result;
	}

	/** 
	 * インタースティシャルを非表示 
	 */
	@Override
	public boolean hideInterstitial(final int adType) {
		// Like showStaticInterstitial, it checks the type and posts a runnable that only logs,
		// returning true for a valid type.
		Log.d(logPrefix(adType, "hideInterstitial"), "in");
		boolean result = true;
	    try {
	    	if(adType != AdTypeStartInterstitial &&
	    	   adType != AdTypeStoryInterstitial) {
	    		throw new IllegalArgumentException("invalid adType.");
	    	}
	    	activity_.runOnUiThread(new Runnable() {
	    		public void run() {
	    			Log.d(logPrefix(adType, "hideInterstitial(UiThread)"), "in");
	    	    	Log.d(logPrefix(adType, "hideInterstitial(UiThread)"), "out");
	    		}
	    	});
	    } catch(IllegalArgumentException e) {
	    	Log.e(LOG_PREFIX, e.getMessage());
	    	result = false;
		}

		Log.d(logPrefix(adType, "hideInterstitial"), "out");
		return result;
	}

	/** 
	 * リワード動画を初期化
	 */
	public boolean initializeRewardedVideo(final int adType,
		final String appId, final String adId, final int option) {
	    // Accepts only AdTypeTicketRewardedVideo. result becomes true once the setup is queued; a
	    // wrong type reports onInitializedRewardedVideo with ErrorCodeInvalidParameter and returns
	    // false.
	    Log.d(logPrefix(adType, "initializeRewardedVideo"), "in");
	    boolean result = false;
		try {
	    	if(adType != AdTypeTicketRewardedVideo) {
	    		throw new IllegalArgumentException("invalid adType.");
	    	}

	    	// アクティビティスレッドで設定
	    	activity_.runOnUiThread(new Runnable(){
	    		public void run() {
	    			Log.d(logPrefix(adType, "initializeRewardedVideo(UiThread)"), "in");

	    			// 存在する場合はクリアして再設定
	    			if(rewardedVideoAd_.get(adType) != null) {
	    				Log.d(logPrefix(adType, "initializeRewardedVideo(UiThread)"), "removing current instance.");
	    				rewardedVideoAdId_.remove(adType);
	    				rewardedVideoAd_.remove(adType);
	    				state_.put(adType, StateUninitialized);	    			
	    			}

	    			// 初期化
	    			MobileAds.initialize(activity_, appId);
	    			
	    			RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity_);
	    			ad.setRewardedVideoAdListener(new RewardedVideoAdListenerEx(adType));
	    	    	// The success callback is sent before the object, id and NotReady state are
	    	    	// stored. All of this runs in one UI runnable, so a loadRewardedVideo issued
	    	    	// later on the caller's thread sees the finished setup.
	    	    	AdmobBridge.onInitializedRewardedVideo(adType, true, 0);
	    			rewardedVideoAd_.put(adType, ad);
	    			rewardedVideoAdId_.put(adType, adId);
	    			
	    			state_.put(adType, StateNotReady);	    			
	    			Log.d(logPrefix(adType, "initializeRewardedVideo(UiThread)"), "out");
	    		}
	    	});
	    	result = true;
		}catch(IllegalArgumentException e) {
			Log.e(LOG_PREFIX, e.getMessage());
	    	AdmobBridge.onInitializedRewardedVideo(adType, false, ErrorCodeInvalidParameter);
		}
	    Log.d(logPrefix(adType, "initializeRewardedVideo"), "out");
	    return result;
	}
	

	/**
	 * リワード動画を読み込み
	 */
	@Override
	public boolean loadRewardedVideo(final int adType) {
	    // Same state rules as the other loads. The unit id saved by initializeRewardedVideo is
	    // passed to loadAd along with a new request.
	    Log.d(logPrefix(adType, "loadRewardedVideo"), "in");
	    boolean result = false;
		try {
	    	if(adType != AdTypeTicketRewardedVideo) {
	    		throw new IllegalArgumentException("invalid adType.");
	    	}
	        
	    	// A type that was never initialized fails here with ErrorCodeInvalidStatus through
	    	// onLoadedRewardedVideo.
	    	if(state_.isEmpty() || state_.get(adType) == null || state_.get(adType) == StateUninitialized) {
		    	throw new RuntimeException("uninitialized.");
	    	}
	    	if(state_.get(adType) == StateLoading) {
		    	throw new RuntimeException("busy.");
			}
	    	state_.put(adType, StateLoading);
	    	activity_.runOnUiThread(new Runnable(){
	    		public void run() {
	    			Log.d(logPrefix(adType, "loadRewardedVideo(UiThread)"), "in");
	    	    	(rewardedVideoAd_.get(adType)).loadAd(rewardedVideoAdId_.get(adType), new AdRequest.Builder().build());
	    			Log.d(logPrefix(adType, "loadRewardedVideo(UiThread)"), "out");
	    		}
	    	});
	    	result = true;
		}catch(IllegalArgumentException e) {
	    	Log.e(LOG_PREFIX, e.getMessage());
	    	AdmobBridge.onLoadedRewardedVideo(adType, false, ErrorCodeInvalidParameter);
		}catch(RuntimeException e) {
	    	Log.e(LOG_PREFIX, e.getMessage());
	    	AdmobBridge.onLoadedRewardedVideo(adType, false, ErrorCodeInvalidStatus);
		}
	    Log.d(logPrefix(adType, "loadRewardedVideo"), "out");
	    return result;	
	}

	/**
	 * リワード動画を表示 
	 */
	@Override
	public boolean showRewardedVideo(final int adType) {
	    // Requires StateReady. If the object reports not loaded on the UI thread, nothing is shown
	    // and nothing is logged, but the method has already returned true.
	    Log.d(logPrefix(adType, "showRewardedVideo"), "in");
	    boolean result = true;
		try {
	    	if(adType != AdTypeTicketRewardedVideo) {
	    		throw new IllegalArgumentException("invalid adType.");
	    	}
	        
	    	// The state stays Ready during playback;
	    	// RewardedVideoAdListenerEx.onRewardedVideoAdClosed sets it back to NotReady.
	    	if(state_.isEmpty() || state_.get(adType) == null || state_.get(adType) != StateReady) {
		    	throw new RuntimeException("invalid status.");
	    	}
	    	activity_.runOnUiThread(new Runnable(){
	    		public void run() {
	    			Log.d(logPrefix(adType, "showRewardedVideo(UiThread)"), "in");
	                if  (rewardedVideoAd_.get(adType).isLoaded()) {
	                	rewardedVideoAd_.get(adType).show();
	                }
	    			Log.d(logPrefix(adType, "showRewardedVideo(UiThread)"), "out");
	    		}
	    	});
	    } catch(IllegalArgumentException e) {
	    	Log.e(LOG_PREFIX, e.getMessage());
	    	result = false;
		} catch(RuntimeException e) {
	    	Log.e(LOG_PREFIX, e.getMessage());
	        result = false;
	    }
	   
	    Log.d(logPrefix(adType, "showRewardedVideo"), "out");
	    return result;
	}


	/** 
	 * Start 
	 */
	public void start() {
		// Only logs on entry and exit.
		Log.d(LOG_PREFIX + "start", "in");
		Log.d(LOG_PREFIX + "start", "out");
	}

	/** 
	 * Stop
	 */
	public void stop() {
		// Only logs, like start.
		Log.d(LOG_PREFIX + "stop", "in");
		Log.d(LOG_PREFIX + "stop", "out");
	}

	/**
	 * 一時停止 
	 */
	public void pause() {
		// Forwards the activity pause to each banner and to the rewarded video, which takes the
		// activity as its context. Interstitials are not included.
		Log.d(LOG_PREFIX + "pause", "in");
		// Banner 
		if(!adView_.isEmpty()) {
			for (Integer key : adView_.keySet()) {
				AdView adView = adView_.get(key);
				if(adView != null) {
					Log.d(LOG_PREFIX + "pause", "AdView(" + key + ") is pause.");
					adView.pause();					
				}
			}
		}
		// rewardedVideo
		if(!rewardedVideoAd_.isEmpty()) {
			for (Integer key : rewardedVideoAd_.keySet()) {
				RewardedVideoAd ad = rewardedVideoAd_.get(key);
				if(ad != null) {
					Log.d(LOG_PREFIX + "pause", "RewardedVideoAd(" + key + ") is pause.");
					ad.pause(activity_);					
				}
			}
		}

		Log.d(LOG_PREFIX + "pause", "out");
	}

	/** 
	 * 再開 
	 */
	public void resume() {
		// Mirrors pause for banners and the rewarded video, each of which is resumed in turn.
		Log.d(LOG_PREFIX + "resume", "in");
		// banner
		if(!adView_.isEmpty()) {
			for (Integer key : adView_.keySet()) {
				AdView adView = adView_.get(key);
				if(adView != null) {
					Log.d(LOG_PREFIX + "resume", "AdView(" + key + ") is resume.");
					adView.resume();
				}
			}
		}
		// rewardedVideo
		if(!rewardedVideoAd_.isEmpty()) {
			for (Integer key : rewardedVideoAd_.keySet()) {
				RewardedVideoAd ad = rewardedVideoAd_.get(key);
				if(ad != null) {
					Log.d(LOG_PREFIX + "resume", "RewardedVideo(" + key + ") is resume.");
					ad.resume(activity_);
				}
			}
		}
		Log.d(LOG_PREFIX + "resume", "out");
	}
	
	/** 
	 * 消去
	 */
	public void destroy() {
		// Destroys each banner and the rewarded video. reset() calls this and then discards the
		// instance with its maps and views.
		Log.d(LOG_PREFIX + "destroy", "in");
		
		// adView
		if(!adView_.isEmpty()) {
			for (Integer key : adView_.keySet()) {
				AdView adView = adView_.get(key);
				if(adView != null) {
					Log.d(LOG_PREFIX + "destroy", "AdView(" + key + ") is destroy.");
					adView.destroy();
				}
			}
		}
	
		// rewardedVideoAd
		if(!rewardedVideoAd_.isEmpty()) {
			for (Integer key : rewardedVideoAd_.keySet()) {
				RewardedVideoAd ad = rewardedVideoAd_.get(key);
				if(ad != null) {
					Log.d(LOG_PREFIX + "destroy", "RewardedVideoAd(" + key + ") is destroy.");
					ad.destroy(activity_);
				}
			}
		}
	
		Log.d(LOG_PREFIX + "destroy", "out");
	}


	
	//------------------------------------------------------
	// === BannerAdListener: バナー進行ステータス処理 ===
	//------------------------------------------------------
	class BannerAdListener extends AdListener
	{

		private static final String BANNER_AD_LISTENER_LOG_PREFIX = 
			"[hozukiforeign] AdmobHelper::BannerAdListener::";
		
		/**
		 * Fixed at construction; chooses which state_ entry and which bridge ad type every
		 * callback uses.
		 */
		private final int adType_;
		BannerAdListener(int adType) {
			adType_ = adType;
			Log.d(logPrefix("BannerAdListener"), "in");
			Log.d(logPrefix("BannerAdListener"), "out");
		}
		/**
		 * Any type other than the header is logged as FooterBanner.
		 */
		private String logPrefix(String method) {
			return BANNER_AD_LISTENER_LOG_PREFIX + method + "::" +
				((adType_ == AdTypeHeaderBanner)?"HeaderBanner":"FooterBanner");
		}
		
		/**
		 * StateLoading means a loadBanner call is waiting, so the result goes to onLoadedBanner.
		 * Otherwise, for example when the SDK refreshes a banner that is already ready, it goes to
		 * onUpdateBannerStatus. Both paths end in StateReady.
		 */
		public void onAdLoaded() {
			Log.d(logPrefix("onAdLoaded"), "in");	
			if(state_.get(adType_) == StateLoading) {
				state_.put(adType_, StateReady);
				AdmobBridge.onLoadedBanner(adType_, true, 0);
			} else {
				state_.put(adType_, StateReady);
				AdmobBridge.onUpdateBannerStatus(adType_, true, 0);
			}
			Log.d(logPrefix("onAdLoaded"), "out");
		}
		/**
		 * SDK error codes map to bridge codes: internal error becomes Communication, network error
		 * becomes Network, no fill becomes NoAd, and any other code, such as an invalid request,
		 * becomes Fatal.
		 */
		public void onAdFailedToLoad(int errorCode) {
			Log.d(logPrefix("onAdFailedToLoad"), "in");
			Log.e(logPrefix("onAdFailedToLoad"), "error code: " + errorCode);
			int bridgeCode;
			switch(errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:	// == 0
				bridgeCode = ErrorCodeBannerCommunication;
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:	// == 2
				bridgeCode = ErrorCodeBannerNetwork;
				break;
			case AdRequest.ERROR_CODE_NO_FILL:		// == 3
				bridgeCode = ErrorCodeBannerNoAd;
				break;
			default:
				bridgeCode = ErrorCodeBannerFatal;
				break;
			}
				
			// Both branches leave the banner NotReady, so after a failed refresh showBanner is
			// refused until a new load succeeds.
			if(state_.get(adType_) == StateLoading) {
				state_.put(adType_, StateNotReady);
				AdmobBridge.onLoadedBanner(adType_, false, bridgeCode);
			} else {
				state_.put(adType_, StateNotReady);
				AdmobBridge.onUpdateBannerStatus(adType_, false, bridgeCode);
			}
		    Log.d(logPrefix("onAdFailedToLoad"), "out");				    
		}
		
		/**
		 * Banner open, leave-app and close events only log and do not change state.
		 */
		public void onAdOpened() {
		    Log.d(logPrefix("onAdOpened"), "in");
		    Log.d(logPrefix("onAdOpened"), "out");
		}
		public void onAdLeftApplication() {
		    Log.d(logPrefix("onAdLeftApplication"), "in");
		    Log.d(logPrefix("onAdLeftApplication"), "out");
		}
		public void onAdClosed() {
		    Log.d(logPrefix("onAdClosed"), "in");
		    Log.d(logPrefix("onAdClosed"), "out");
		}		
	}


	//---------------------------------------------------------------------------------------------
	// === InterstitialAdListener: インタースティシャル進行ステータス処理 ===
	//---------------------------------------------------------------------------------------------
	class InterstitialAdListener extends AdListener
	{

		private static final String INTERSTITIAL_AD_LISTENER_LOG_PREFIX = 
			"[hozukiforeign] AdmobHelper::InterstitialAdListener::";
		
		/**
		 * Chooses the state_ entry and bridge ad type used by every callback of this listener.
		 */
		private final int adType_;
		InterstitialAdListener(int adType) {
			adType_ = adType;
			Log.d(logPrefix("InterstitialAdListener"), "in");
			Log.d(logPrefix("InterstitialAdListener"), "out");
		}
		/**
		 * Any type other than the start interstitial is logged as StoryInterstitial.
		 */
		private String logPrefix(String method) {
			return INTERSTITIAL_AD_LISTENER_LOG_PREFIX + method + "::" +
				((adType_ == AdTypeStartInterstitial)?
						"StartInterstitial":"StoryInterstitial");
		}
		
		/**
		 * A pending loadInterstitial gets onLoadedInterstitial; any other load result gets
		 * onUpdateInterstitialStatus. Both set StateReady.
		 */
		public void onAdLoaded() {
			Log.d(logPrefix("onAdLoaded"), "in");	
		    if(state_.get(adType_) == StateLoading) {
		        state_.put(adType_, StateReady);
		        AdmobBridge.onLoadedInterstitial(adType_, true, 0);
		    } else {
		        state_.put(adType_, StateReady);
		        AdmobBridge.onUpdateInterstitialStatus(adType_, true, 0);
		    }
			Log.d(logPrefix("onAdLoaded"), "out");
		}
		/**
		 * Uses the same mapping of SDK codes as the banner listener, but with the interstitial
		 * error codes.
		 */
		public void onAdFailedToLoad(int errorCode) {
			Log.d(logPrefix("onAdFailedToLoad"), "in");
			Log.e(logPrefix("onAdFailedToLoad"), "error code: " + errorCode);
			int bridgeCode;
			switch(errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:	// == 0
				bridgeCode = ErrorCodeInterstitialCommunication;
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:	// == 2
				bridgeCode = ErrorCodeInterstitialNetwork;
				break;
			case AdRequest.ERROR_CODE_NO_FILL:		// == 3
				bridgeCode = ErrorCodeInterstitialNoAd;
				break;
			default:
				bridgeCode = ErrorCodeInterstitialFatal;
				break;
			}
				
			// Either way the interstitial becomes NotReady, so showInterstitial fails its ready
			// check until a reload succeeds.
			if(state_.get(adType_) == StateLoading) {
				state_.put(adType_, StateNotReady);
				AdmobBridge.onLoadedInterstitial(adType_, false, bridgeCode);
			} else {
				state_.put(adType_, StateNotReady);
				AdmobBridge.onUpdateInterstitialStatus(adType_, false, bridgeCode);
			}
		    Log.d(logPrefix("onAdFailedToLoad"), "out");				    
		}
		
		public void onAdOpened() {
		    Log.d(logPrefix("onAdOpened"), "in");
		    Log.d(logPrefix("onAdOpened"), "out");
		}
		public void onAdLeftApplication() {
		    Log.d(logPrefix("onAdLeftApplication"), "in");
		    Log.d(logPrefix("onAdLeftApplication"), "out");
		}
		/**
		 * An InterstitialAd is shown once per load, so closing marks it NotReady, and
		 * loadInterstitial must succeed again before the next showInterstitial.
		 */
		public void onAdClosed() {
		    Log.d(logPrefix("onAdClosed"), "in");
		    state_.put(adType_, StateNotReady);
		    AdmobBridge.onClosedInterstitial(adType_);
		    Log.d(logPrefix("onAdClosed"), "out");
		}		
	}

	//---------------------------------------------------------------------------------------------
	// === RewardedVideoAdListenerEx: リワードビデオ進行ステータス処理 ===
	//---------------------------------------------------------------------------------------------
	class RewardedVideoAdListenerEx implements RewardedVideoAdListener {

		private static final String REWARDED_VIDEO_AD_LISTENER_EX_LOG_PREFIX = 
			"[hozukiforeign] AdmobHelper::RewardedVideoAdListenerEx::";
		
		/**
		 * Chooses the state_ entry and bridge ad type for every callback of this listener.
		 */
		private final int adType_;
		public RewardedVideoAdListenerEx(int adType) {
			adType_ = adType;
			Log.d(logPrefix("RewardedVideoAdListenerEx"), "in");
			Log.d(logPrefix("RewardedVideoAdListenerEx"), "out");
		}
		/**
		 * Any type other than AdTypeTicketRewardedVideo is logged as Unknown.
		 */
		private String logPrefix(String method) {
			return REWARDED_VIDEO_AD_LISTENER_EX_LOG_PREFIX + method + "::" +
				((adType_ == AdTypeTicketRewardedVideo)?
						"RewardedVideo":"Unknown");
		}
		
		@Override
		public void onRewardedVideoAdLoaded() {
			Log.d(logPrefix("onRewardedVideoAdLoaded"), "in");	
		    // The previous state is read before it is overwritten with Ready, so the branch below
		    // still knows whether a load was pending.
		    int state = state_.get(adType_);
	        state_.put(adType_, StateReady);
	        if(state == StateLoading) {
		        AdmobBridge.onLoadedRewardedVideo(adType_, true, 0);
	        } else {
		        AdmobBridge.onUpdateRewardedVideoStatus(adType_, true, 0);
	        }
			Log.d(logPrefix("onRewardedVideoAdLoaded"), "out");
		}
		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {
			Log.d(logPrefix("onRewardedVideoAdFailedToLoad"), "in");
			Log.e(logPrefix("onRewardedVideoAdFailedToLoad"), "error code: " + errorCode);
			int bridgeCode;
			switch(errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:	// == 0
				bridgeCode = ErrorCodeRewardedVideoCommunication;
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:	// == 2
				bridgeCode = ErrorCodeRewardedVideoNetwork;
				break;
			case AdRequest.ERROR_CODE_NO_FILL:		// == 3
				bridgeCode = ErrorCodeRewardedVideoNoAd;
				break;
			default:
				bridgeCode = ErrorCodeRewardedVideoFatal;
				break;
			}
				
			// Captures the state before setting NotReady: a pending load is answered through
			// onLoadedRewardedVideo, anything else through onUpdateRewardedVideoStatus.
			int state = state_.get(adType_);
			state_.put(adType_, StateNotReady);
			if(state == StateLoading) {
				AdmobBridge.onLoadedRewardedVideo(adType_, false, bridgeCode);
			} else {
				AdmobBridge.onUpdateRewardedVideoStatus(adType_, false, bridgeCode);
			}
		    Log.d(logPrefix("onRewardedVideoAdFailedToLoad"), "out");				    
		}
		@Override
		public void onRewardedVideoAdOpened() {
			// Open, start, complete and leave-app events only log; state changes only on load
			// results and on close.
			Log.d(logPrefix("onRewardedVideoAdOpened"), "in");	
			Log.d(logPrefix("onRewardedVideoAdOpened"), "out");	
		}
		@Override
		public void onRewardedVideoStarted() {
			Log.d(logPrefix("onRewardedVideoStarted"), "in");	
			Log.d(logPrefix("onRewardedVideoStarted"), "out");	
		}
		@Override
		public void onRewardedVideoCompleted() {
			Log.d(logPrefix("onRewardedVideoCompleted"), "in");	
			Log.d(logPrefix("onRewardedVideoCompleted"), "out");	
		}
		@Override
		public void onRewarded(RewardItem rewardItem) {
			// A granted reward is sent to the bridge as onShownRewardedVideo with success and code
			// 0. The reward's type and amount are only logged and are not passed on.
			Log.d(logPrefix("onRewarded"), "in");	
			Log.d(logPrefix("onRewarded"), "type: " + rewardItem.getType() +
				", amount: " + rewardItem.getAmount());
	    	AdmobBridge.onShownRewardedVideo(adType_, true, 0);
			Log.d(logPrefix("onRewarded"), "out");	
		}
		@Override
		public void onRewardedVideoAdClosed() {
			Log.d(logPrefix("onRewardedVideoAdClosed"), "in");	
		    // The shown ad is used up, so a new loadRewardedVideo is needed before the next show.
		    state_.put(adType_, StateNotReady);
		    AdmobBridge.onClosedRewardedVideo(adType_);
			Log.d(logPrefix("onRewardedVideoAdClosed"), "out");	
		}
		@Override
		public void onRewardedVideoAdLeftApplication() {
			Log.d(logPrefix("onRewardedVideoAdLeftApplication"), "in");	
			Log.d(logPrefix("onRewardedVideoAdLeftApplication"), "out");	
		}
	}

}
