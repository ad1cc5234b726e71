/*
 * Hosts the cocos2d-x engine and serves as the Java half of its native bridge: the library loaded
 * in the static block calls the public static methods here, and results go back through the native
 * methods declared near the top. onCreate stores this instance in a static field that most bridge
 * methods use to reach the UI thread. It also stacks overlay layers above the GL view for local
 * HTML panels, the opening movie and AdMob ads. Three parallel billing flows (main, side story,
 * bonus story) each own an IabHelper, a SKU list, a details cache, a request code and a set of
 * listeners. A product-list call sets up the helper, consumes owned items after checking a stored
 * developer payload, then sends product details to native; a purchase launches the store flow,
 * whose result returns through onActivityResult to the matching helper's listener. A single shared
 * progress dialog is shown during billing work and dismissed from the listeners.
 */
package jp.co.welrovan.game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductAttrModel;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.welrovan.ad.AdGenerationHelper;
import jp.co.welrovan.ad.AdmobHelper;
import jp.co.welrovan.ad.AdmobInterstitialHelper;
import jp.co.welrovan.ad.AdmobNativeHelper;
import jp.co.welrovan.ad.AppLovinHelper;
import jp.co.welrovan.ad.ChartboostHelper;
import jp.co.welrovan.otome.games.lamentglobal.R;
import jp.co.welrovan.privacysettings.PrivacySettingsHelper;
import jp.co.welrovan.tracking.AdbrixHelper;
import jp.co.welrovan.tracking.AdjustHelper;
import jp.co.moregames.InAppBilling.utils.IabException;
import jp.co.moregames.InAppBilling.utils.IabHelper;
import jp.co.moregames.InAppBilling.utils.IabResult;
import jp.co.moregames.InAppBilling.utils.Inventory;
import jp.co.moregames.InAppBilling.utils.Purchase;
import jp.co.moregames.InAppBilling.utils.SkuDetails;

import org.apache.commons.codec.binary.Base64;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Nearly all state is static, so it is reachable from native callers and outlives one activity
 * instance; is_req_back_key is the only instance field. onCreate rebinds the static activity field
 * and rebuilds the overlay layers each time it runs.
 */
public class MainActivity extends Cocos2dxActivity{

    private static final String TAG = "hozukiforeign::";
    
    /**
     * Main-flow billing helper. getSkuDetailsList replaces it with a new one on every call, and
     * purchaseProductId dereferences it directly, so the product list must be fetched before any
     * purchase is started.
     */
    private static IabHelper mHelper;

    /**
     * Read from a string resource in onCreate and passed to every IabHelper constructor, so
     * onCreate must have run before any billing entry point is called.
     */
    private static String base64EncodedPublicKey;
    /**
     * Each billing flow uses its own request code so that onActivityResult can route a store
     * result to the helper that launched it.
     */
    private static final int RC_REQUEST = 1001;
    private static final int RC_REQUEST_SIDESTORY = 1002;
    
    private static String _payload;
    private static String _payloadSideStory;

    /**
     * Cached by getDeviceManufacturer each time it is called; it is not read anywhere else in this
     * class.
     */
    private static String deviceManufacturer_;

    /**
     * Keyed by SKU and filled by getAllSkuDetails. mPurchaseFinishedListener reads it to build the
     * Chartboost purchase event. Entries are only ever put, never removed, so details from earlier
     * product lists stay cached.
     */
    private static HashMap<String,SkuDetails> skuDetailsList = new HashMap<String,SkuDetails>();
    /**
     * Replaced on each getSkuDetailsList call and iterated by the inventory listener,
     * getAllSkuDetails and the purchase listener. A purchase whose SKU is not in this list is
     * ignored by mPurchaseFinishedListener.
     */
    private static ArrayList<String> skuList;
    private static ArrayList<String> skuListSideStory;
    /**
     * Side-story counterpart of skuDetailsList: it is filled by getAllSideStorySkuDetails and read
     * by mSideStoryPurchaseFinishedListener.
     */
    private static HashMap<String,SkuDetails> skuDetailsListSideStory = new HashMap<String,SkuDetails>();
    private static IabHelper mHelperSideStory;

    /**
     * Request code for the bonus-story purchase flow, kept distinct from 1001 and 1002 so that
     * onActivityResult can tell the three billing helpers apart.
     */
    private static final int RC_REQUEST_BONUSSTORY = 1003;
    private static String _payloadBonusStory;
    /**
     * Bonus-story details cache, filled by getAllBonusStorySkuDetails and read by
     * mBonusStoryPurchaseFinishedListener for tracking.
     */
    private static HashMap<String,SkuDetails> skuDetailsListBonusStory = new HashMap<String,SkuDetails>();
    private static ArrayList<String> skuListBonusStory;
    private static IabHelper mHelperBonusStory;

    /**
     * Request code for the review mail composer. When the composer returns, onActivityResult
     * reports success to native whatever result code it sends back.
     */
    private static final int RC_REVIEW_MAIL = 10001;
// Implemented in native code
    public static native void onSuccessGetProductId(String[] productIds,String[] titles,String[] descs,String[] prices);
    /**
     * The four arrays passed to the product callbacks are parallel, so the same index describes
     * one product. The side-story and bonus-story variants receive four nulls when fetching
     * details fails.
     */
    public static native void onSuccessGetSideStoryProductId(String[] productIds,String[] titles,String[] descs,String[] prices);
    /**
     * Called from the movie's completion listener and from its skip click, both after
     * stopOpeningMovie has been posted.
     */
    public native void openingMovieEnd();
    public native void addTicket(int add_ticket);
    public native void cocosEnd();
    public native void keyBackEvent();
    public native void showAfterBanner(boolean enbable);
    /**
     * Receives the device's raw UTC offset in whole minutes, computed in setupTimezone.
     */
    public static native void setTimezoneOffset(int min);
    public static native void onSelectedLanguage(int select_lang_type);
    public static native void enableBGMSound(boolean enable_bgm);
	public static native void onSendMailResult(boolean sussesc);
    /**
     * Called with true once a purchase's payload verifies, and with false when it does not. It is
     * called both for items found at inventory time and for fresh purchases.
     */
    public static native void onFinishedPurchase(Boolean success,String productID);
    /**
     * Called right after the store purchase flow is launched, before any result is known.
     */
    public static native void onPurchase(String productID);
    public static native void onFinishedSideStoryPurchase(Boolean success,String productID);
    public static native void onSideStoryPurchase(String productID);
    public static native void onFinishedBonusStoryPurchase(Boolean success,String productID);
    public static native void onBonusStoryPurchase(String productID);
    public static native void onSuccessGetBonusStoryProductId(String[] productIds,String[] titles,String[] descs,String[] prices);

    /**
     * Set in onCreate. Every bridge method that touches views, dialogs, preferences or intents
     * goes through this field, so none of them can run before the first onCreate.
     */
    private static MainActivity activity;

    /**
     * Set when a back release is intercepted and cleared by the posted Runnable once it has called
     * RecmWebView.goBack. It guards that Runnable so each intercepted release triggers only one
     * goBack.
     */
    private boolean is_req_back_key = false;

    // 画面サイズ
    private static int windowHeight = 0;
    /**
     * Physical display size in pixels, taken once in onCreate from Display.getSize; nothing in
     * this class updates it afterwards.
     */
    private static int windowWidht = 0;

    /**
     * Design width of the HTML panel coordinate space. Positions and sizes from native are scaled
     * by windowWidht divided by this value.
     */
    private static float WEB_VIEW_CONTENT_SIZE = 320.0f;

    // WebViewコンテナ
    private static ConcurrentHashMap<Integer,WebView> mWebViews = null;
    /**
     * Vertical LinearLayout holding every HTML panel. Negative bottom margins make each new child
     * overlap the previous one instead of stacking below it.
     */
    private static LinearLayout mWebViewRoot = null;

    // 進行状態表示
    private static ProgressDialog _progress;

    // static initializer
    static {
        // Runs when the class is initialised, so the native library is loaded before any native
        // method here can be called.
        System.loadLibrary("cocos2dcpp");
    }

	public static final String onLaunchFromMessage = "onLaunchFromMessage";
	
    private static Resources resource;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        Log.i(TAG,"onCreate()");
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard from opening automatically over the game surface.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        base64EncodedPublicKey = getString(R.string.google_public_key);
        FileUtil.setContext(this);
        DebugUtil.init(this);
        LocalPushManager dl = LocalPushManager.getInstance(this);
        // Set up again on every creation of the activity, using the singleton returned for this
        // context.
        dl.setupAllLocalPush();

        resource = this.getResources();

        // The display size is read before any layer is built, because the HTML panel scaling in
        // ServiceRequestLocalLeft and ServiceRequestLocalCenter depends on windowWidht and
        // windowHeight.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        
        // Assigned before any layer or helper setup, because createAdmobViews and the Runnables it
        // triggers reach the activity only through this static field.
        activity = this;
        windowWidht  = outSize.x;
        windowHeight = outSize.y;

        // Webコンテナ作成
        mWebViews   = new ConcurrentHashMap<Integer,WebView>();
        FrameLayout main_frame = new FrameLayout(activity);
        // Content views added later are stacked on top of earlier ones. This frame comes first, so
        // HTML panels sit under the movie layer and the AdMob layer.
        activity.addContentView(main_frame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        mWebViewRoot = new LinearLayout(activity);
        mWebViewRoot.setBackgroundColor(Color.TRANSPARENT);
        mWebViewRoot.setOrientation(LinearLayout.VERTICAL);
        mWebViewRoot.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        main_frame.addView(mWebViewRoot);

        // ムービーフレーム
        FrameLayout movie_frame = new FrameLayout(activity);
        movie_frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Full-screen frame added after the panel frame, so a playing movie covers any HTML
        // panels.
        activity.addContentView(movie_frame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Container into which playOpeningMovie inflates the movie layout and from which
        // stopOpeningMovie removes all children.
        mVideoViewRoot = new LinearLayout(activity);
        mVideoViewRoot.setBackgroundColor(Color.TRANSPARENT);
        mVideoViewRoot.setOrientation(LinearLayout.VERTICAL);
        mVideoViewRoot.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        movie_frame.addView(mVideoViewRoot);

        PrivacySettingsHelper.reset();
        PrivacySettingsHelper.shared().setActivity(this);
        AdbrixHelper.reset();
        AdbrixHelper.shared().setActivity(this);
        AdjustHelper.reset();
        AdjustHelper.shared().setActivity(this);
        AdGenerationHelper.reset();
        AdGenerationHelper.shared().setActivity(this);
        AdmobHelper.reset();
        AdmobHelper.shared().setActivity(this);
        // Runs after AdmobHelper has been bound to this activity. It adds the topmost overlay
        // frame and rebuilds any banners or native ad whose unit IDs were saved by an earlier
        // activity instance.
        createAdmobViews();
        AppLovinHelper.reset();
        AppLovinHelper.shared().setActivity(this);
        ChartboostHelper.reset();
        ChartboostHelper.shared().setActivity(this);


        // 進行状態表示初期化
        _progress = new ProgressDialog(this);
        _progress.setCancelable(false);
        _progress.setIndeterminate(true);
        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the intent that brought the
        // running activity forward rather than the one that first created it.
        setIntent(intent);
	}
	
    @Override
    protected void onStart() {
        Log.i(TAG,"onStart()");
        super.onStart();
        // Lets the ad helpers start alongside the activity; onStop stops them in the same order.
        AdGenerationHelper.shared().start();
        AdmobHelper.shared().start();
	}

    @Override
    protected void onResume(){

        Log.i(TAG,"onResume()");
        // Runs on every resume, before the superclass call, so a timezone change made while the
        // app was in the background reaches native before the game resumes.
        setupTimezone();
        super.onResume();
        AdGenerationHelper.shared().resume();
        AdmobHelper.shared().resume();
        // Seeks the opening movie back to the position saved in onPause; this does nothing when no
        // movie is showing.
        resumeOpeningMovie();
        AdbrixHelper.shared().resume();
        AdjustHelper.shared().resume();
        // admobNativeHelper stays null until initAdmobNativeAd has run, so the lifecycle
        // forwarding is skipped before then.
        if (admobNativeHelper != null) {
            admobNativeHelper.resume();
        }
    }

    @Override
    protected void onPause(){
        Log.i(TAG,"onPause()");
        // The same helpers are paused that onResume resumes, and the superclass pause runs last.
        AdGenerationHelper.shared().pause();
        AdmobHelper.shared().pause();
        pauseOpeningMovie();
        AdbrixHelper.shared().pause();
        AdjustHelper.shared().pause();
        if (admobNativeHelper != null) {
            admobNativeHelper.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "--> onStop()");
        AdGenerationHelper.shared().stop();
        AdmobHelper.shared().stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "--> onDestroy()");
        
        // The main helper is disposed and set to null, so the consume listeners of the main flow
        // take their failure branch if they fire afterwards.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;

        AdGenerationHelper.shared().destroy();
        AdGenerationHelper.reset();
        AdmobHelper.shared().destroy();
        AdmobHelper.reset();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A billing request code goes to its helper only when that helper exists. If the helper
        // does not handle the result, or the helper is null, the result falls through to the
        // superclass.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

        // Pass on the activity result to the helper for handling
        if(requestCode == RC_REQUEST && mHelper != null){
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)){
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if(requestCode == RC_REQUEST_SIDESTORY && mHelperSideStory != null){
            if (!mHelperSideStory.handleActivityResult(requestCode, resultCode, data)){
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if(requestCode == RC_REQUEST_BONUSSTORY && mHelperBonusStory != null){
            if (!mHelperBonusStory.handleActivityResult(requestCode, resultCode, data)){
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if( requestCode == RC_REVIEW_MAIL) {
        	Log.i("------------", "----------RC_REVIEW_MAIL---- resultCode = "+resultCode);
        	onSendMailResult(true);
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Cocos2dxGLSurfaceView onCreateView(){
        Log.d(TAG,"onCreateView()");
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for an RGB565 colour buffer with no alpha channel, a 16-bit depth buffer and an
        // 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the recommendation web view is showing, a back-key release is turned into a
        // history step in that view instead of reaching the game. The step is posted to the UI
        // thread and guarded by is_req_back_key.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP
                && RecmWebView.is_show) {
            is_req_back_key = true;
            Log.i("keydown", "KEYCODE_BACK=" + KeyEvent.KEYCODE_BACK
                    + " event=" + event.getKeyCode());
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.i("","onKeyDown: KEYCODE_BACK");
                    if(is_req_back_key) {
                        RecmWebView.goBack();
                        is_req_back_key = false;
                    }
                }
            });
            return true;
        }
        // Other back-key events, such as the key press before the release, are also consumed while
        // that view is showing, so the engine never sees half of a back gesture.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && RecmWebView.is_show) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Places an asset HTML panel whose left, width and height are given in 320-wide design units,
     * while top is used as raw pixels. Example with windowWidht 1080: rate is 3.375, so left 10,
     * width 300, height 50 and top 100 become v_left 33, v_width 1012, v_height 168 and v_top 100.
     */
    public static void ServiceRequestLocalLeft(final String l_load_file,final float fLeft,final float fTop,final float fWidth,final float fHeight,final int l_tag_id){
        Log.d(TAG,"ServiceRequestLocalLeft:"+l_tag_id);

        // The floats are truncated before scaling, so a width of 300.9 is treated as 300.
        final int l_left = (int)fLeft;
        final int l_top = (int)fTop;
        final int l_width = (int)fWidth;
        final int l_height = (int)fHeight;

        // The panel is built on the UI thread and registered in mWebViews only when that Runnable
        // runs. ServiceExist called straight after this method can therefore still return 0 for
        // the tag.
        activity.runOnUiThread(new Runnable(){
            public void run(){
                WebView webView = null;
                webView = new WebView(MainActivity.activity);
                webView.setBackgroundColor(0x00000000);
                // JavaScript is enabled so the bundled HTML can run scripts; link handling is
                // decided by the client set up below.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG, "shouldOverrideUrlLoading:" + String.valueOf(url));
                        // This length check comes before substring, which would throw on URLs
                        // shorter than the prefix being tested.
                        if( url.length() < 9 )
                            return false;

                        String sub = url.substring(0, 9);
                        if (sub.equals("native://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("native", "http")));
                            activity.startActivity(intent);
                            return true;
                        }

                        if( url.length() < 10 )
                            return false;

                        sub = url.substring(0, 10);
                        if (sub.equals("natives://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("natives", "https")));
                            activity.startActivity(intent);
                            return true;
                        }
                        // Returning false lets the WebView load any other URL itself, inside the
                        // panel.
                        return false;
                    }
                });
                // Scale factor from design units to pixels. For a 1080-pixel-wide screen it is
                // 1080 / 320 = 3.375.
                float rate = (float)MainActivity.windowWidht/MainActivity.WEB_VIEW_CONTENT_SIZE;
                int v_width = (int)(l_width * rate);
                int v_height = (int)(l_height * rate);
                int v_top = l_top;
                int v_left = (int)(l_left * rate);

                Log.d(TAG, "windowWidht:" + MainActivity.windowWidht);
                Log.d(TAG, "windowHeight:" + MainActivity.windowHeight);
                Log.d(TAG, "l_width:" + l_width);
                Log.d(TAG, "l_height:" + l_height);
                Log.d(TAG, "v_width:" + v_width);
                Log.d(TAG, "v_height:" + v_height);
                Log.d(TAG, "v_top:" + v_top);
                Log.d(TAG, "v_left:" + v_left);

                String web_url = String.format("file:///android_asset/%s.html", l_load_file);
                Log.d(TAG,"load url:"+web_url);
                webView.loadUrl(web_url);
                // The entry is stored under the native tag; reusing a tag overwrites the earlier
                // map entry.
                mWebViews.put(l_tag_id,webView);

                // 直前のViewに新しいViewを重ねる
                View prev_view = mWebViewRoot.getChildAt(mWebViewRoot.getChildCount()-1);
                // getChildAt returns null when the root has no children yet, so the first panel is
                // added without adjusting anything.
                if( prev_view != null ) {
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)prev_view.getLayoutParams();
                    param.bottomMargin = prev_view.getHeight()*(-1);
                    prev_view.setLayoutParams(param);
                }
                // The new panel's own offset is carried entirely by its left and top margins
                // inside the root.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(v_width,v_height);
                param.setMargins(v_left, v_top, 0, 0);
                webView.setLayoutParams(param);
                mWebViewRoot.addView(webView);
            }
        });
    }
    
    /**
     * Same panel creation as ServiceRequestLocalLeft, but the panel is positioned from the
     * vertical centre of the screen and shifted right by ten design units. Example with a
     * 1080x1920 screen and left 0, top 20: v_top = 960 + 67.5, truncated to 1027; v_left = 0 +
     * 33.75, truncated to 33.
     */
    public static void ServiceRequestLocalCenter(final String l_load_file, float fLeft, float fTop, float fWidth, float fHeight, final int l_tag_id){
        Log.d(TAG,"ServiceRequestLocalCenter:"+l_tag_id);

        final int l_left = (int)fLeft;
        final int l_top = (int)fTop;
        final int l_width = (int)fWidth;
        final int l_height = (int)fHeight;

        activity.runOnUiThread(new Runnable(){
            public void run(){
                WebView webView = null;
                webView = new WebView(MainActivity.activity);
                webView.setBackgroundColor(0x00000000);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                // In this variant every link is opened outside the app. The method always returns
                // true, so the panel never navigates away from its asset page.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG, "shouldOverrideUrlLoading:" + String.valueOf(url));
                        if( url.length() >= 6 ) {
                            String sub = url.substring(0, 6);
                            if (sub.equals("native")) {
                                url = url.replaceFirst("native", "http");
                            }
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                    }
                });
                // The same width-based rate also scales the top offset here, unlike the
                // left-aligned variant, which uses top as raw pixels.
                float rate = (float)MainActivity.windowWidht/MainActivity.WEB_VIEW_CONTENT_SIZE;
                int v_width = (int)(l_width * rate);
                int v_height = (int)(l_height * rate);
                int v_top = (int)(MainActivity.windowHeight/2.0f + l_top * rate);
                int v_left = (int)(l_left * rate + rate*10.0f);

                Log.d(TAG, "windowWidht:" + MainActivity.windowWidht);
                Log.d(TAG, "windowHeight:" + MainActivity.windowHeight);
                Log.d(TAG, "l_width:" + l_width);
                Log.d(TAG, "l_height:" + l_height);
                Log.d(TAG, "v_width:" + v_width);
                Log.d(TAG, "v_height:" + v_height);
                Log.d(TAG, "v_top:" + v_top);
                Log.d(TAG, "v_left:" + v_left);

                String web_url = String.format("file:///android_asset/%s.html", l_load_file);
                Log.d(TAG,"load url:"+web_url);
                webView.loadUrl(web_url);
                mWebViews.put(l_tag_id,webView);

                // 直前のViewに新しいViewを重ねる
                View prev_view = mWebViewRoot.getChildAt(mWebViewRoot.getChildCount()-1);
                if( prev_view != null ) {
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)prev_view.getLayoutParams();
                    param.bottomMargin = prev_view.getHeight()*(-1);
                    prev_view.setLayoutParams(param);
                }
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(v_width,v_height);
                param.setMargins(v_left, v_top, 0, 0);
                webView.setLayoutParams(param);
                mWebViewRoot.addView(webView);
            }
        });
    }
    
    /**
     * Reports to native as 1 or 0 whether a panel is currently registered for the tag. It reads
     * the concurrent map directly, without posting to the UI thread.
     */
    public static int ServiceExist(int l_tag){
        Log.d(TAG,"ServiceExist:"+l_tag);
        if( mWebViews.containsKey(l_tag) )
            return 1;
        return 0;
    }
    
    /**
     * Removes the panel registered under the tag on the UI thread; an unknown tag does nothing.
     */
    public static void ServiceRemove(final int l_tag) {
        Log.d(TAG,"ServiceRemove:"+l_tag);

        activity.runOnUiThread(new Runnable(){
            public void run(){
                WebView webView = mWebViews.get(l_tag);
                if( webView != null ) {
                    mWebViewRoot.removeView(webView);
                    mWebViews.remove(l_tag);

                    // 直前のViewを手前に戻す
                    View prev_view = mWebViewRoot.getChildAt(mWebViewRoot.getChildCount()-1);
                    if( prev_view != null ) {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)prev_view.getLayoutParams();
                        param.bottomMargin = 0;
                        prev_view.setLayoutParams(param);
                    }
                }
            }
        });
    }
    
    /**
     * Asks for confirmation before ending. Only "Yes" reaches native through cocosEnd; "No" has an
     * empty listener, and the dialog is simply dismissed by the default button behaviour.
     */
    public static void showAidExit(){
        Log.i(TAG,"showAidExit()");

        activity.runOnUiThread(new Runnable(){
            public void run(){

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("End of application");
                builder.setMessage("Are you sure you want to exit the application?");
                builder.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                    	// Cocosに移動
                    	activity.cocosEnd();
                    }
                });
                builder.setNegativeButton("No",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                    }
                });
                builder.show();
            }
        });
    }

    // タブレット判定
    // return true: タブレット
    public static boolean isTablet(){
        Configuration configuration = activity.getApplicationContext().getResources().getConfiguration();
        boolean isTablet = false;
        // Before API 13, the screen size bucket is used (large or xlarge counts as a tablet). From
        // API 13 on, the smallest width must be at least 600dp: a 600dp seven-inch device returns
        // true, a 360dp phone returns false.
        if(android.os.Build.VERSION.SDK_INT<13){
            int screenLayout = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
            isTablet = (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        }else{
            isTablet = (configuration.smallestScreenWidthDp>=600);
        }
        Log.i(TAG,"  isTablet = "+isTablet);
        return isTablet;
    }
    
    /**
     * Opens the URL through an ACTION_VIEW intent posted to the UI thread. launchUrl below does
     * the same thing directly on the calling thread.
     */
    public static void goURL(final String lc_UrlName,int lc_type){
        Log.d(TAG,"hozukiforeign::goURL");
        activity.runOnUiThread(new Runnable(){
            public void run(){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lc_UrlName));
                activity.startActivity(intent);
            }
        });

    }

    /**
     * Writes the raw bytes to the path native supplies. The public Pictures directory is created
     * first if it is missing, and an I/O failure is only logged.
     */
    public static void saveStill(final byte[] pData_,final String saveFilePath) {

        activity.runOnUiThread(new Runnable(){
            public void run(){
                File directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                );
                File write_pdf = new File(saveFilePath);
                if (!directory.exists()) {
                    directory.mkdir();
                }

                // try-with-resources closes the stream even when write throws.
                try (FileOutputStream file_write = new FileOutputStream(write_pdf))
                {

                    file_write.write(pData_);
                }
                catch (Exception e)
                {
                    Log.e("Debug", e.getMessage());
                }

            }
        });
    }

    /**
     * Starts the viewer on the calling thread, without posting to the UI thread.
     */
    public static void launchUrl(String web_url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web_url));
        activity.startActivity(intent);
    }

    ///////////////////////////////////////////////////
    // オープニングムービー
    ///////////////////////////////////////////////////
    private static VideoView    mVideoView = null;
    private static LinearLayout mVideoViewRoot = null;

    /**
     * Playback position in milliseconds, saved in onPause and applied in onResume.
     * stopOpeningMovie resets it to 0, so the next movie starts from the beginning.
     */
    private static int     seekPoint  = 0;
    /**
     * Music-stream volume before the movie began, restored by stopOpeningMovie.
     */
    private static int old_volume = 0;

    public static void playOpeningMovie( int is_enable_skip_, final float volume_scale, final int lang_type) {
        // Native passes the skip flag as an int; any non-zero value enables tap-to-skip.
        final boolean isEnableSkip = is_enable_skip_ != 0;

        activity.runOnUiThread(new Runnable(){
            public void run(){

                // The movie layout is inflated and added to mVideoViewRoot, the full-screen layer
                // that sits above the HTML panels.
                FrameLayout movie_root = (FrameLayout)activity.getLayoutInflater().inflate(R.layout.movie_layout, null);
                movie_root.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mVideoViewRoot.addView(movie_root);

                mVideoView = (VideoView) movie_root.findViewById(R.id.movie_videoView);

                // English is the default. lang_type 1, 2 or 3 selects the French resource, 4
                // selects German, and any other value keeps English.
                int res = R.raw.opening_movie_en;
                switch(lang_type)
                {
                case 1:
                case 2:
                case 3:
                    res = R.raw.opening_movie_fr;
                    break;
                case 4:
                    res = R.raw.opening_movie_de;
                    break;
                }

                // Builds an android.resource URI from the package name and the numeric raw
                // resource id, which is the form VideoView.setVideoPath accepts for bundled media.
                String filePath = "android.resource://" + activity.getPackageName() + "/" + res;

                Log.i(TAG, "filepath = " + filePath + " isEnableSkip: " + isEnableSkip);
                movie_root.setBackgroundColor(0);	// 背景透明

                // 再生中は音量をvolume_scale倍にする
                final AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                // The current music volume is saved and replaced by a truncated product. A volume
                // of 12 with volume_scale 0.5 plays at 6; a volume of 7 plays at 3.
                old_volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(old_volume*volume_scale), 0);

                // Puts the video surface above the GL surface view, so the movie is drawn on top
                // of the game.
                mVideoView.setZOrderMediaOverlay(true);
                mVideoView.setVideoPath(filePath);

                // 再生開始
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mVideoView.start();
                    }
                });

                // ビデオ終了時
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopOpeningMovie();
                        activity.openingMovieEnd();
                    }
                });

                // スキップを許す場合のみタッチイベントを受け取る
                if( isEnableSkip ) {
                    LinearLayout frame = (LinearLayout)movie_root.findViewById(R.id.movie_frame);
                    frame.setClickable(true);
                    frame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.i(TAG, "  onClick");
                            stopOpeningMovie();
                            activity.openingMovieEnd();
                        }
                    });
                }
            }
        });
    }

    /**
     * Restores the saved music volume, stops playback, and removes the whole movie layer. It is
     * posted to the UI thread because native and the media callbacks may call it.
     */
    public static void stopOpeningMovie() {
        activity.runOnUiThread(new Runnable(){
            public void run() {
                // 音量を戻す
                final AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, old_volume, 0);

                if (mVideoView != null) {
                    mVideoView.setZOrderMediaOverlay(false);
                    mVideoView.stopPlayback();
                    mVideoView = null;
                }
                // Resetting the saved position keeps a later onResume from seeking a newly started
                // movie to an old position.
                seekPoint = 0;
                // 消す
                mVideoViewRoot.removeAllViews();
            }
        });
    }

    /**
     * Called from onPause. It records the playback position while the player still exists.
     */
    public static void pauseOpeningMovie()
    {
        activity.runOnUiThread(new Runnable(){
            public void run() {
                if( mVideoView != null ) {
                    seekPoint = mVideoView.getCurrentPosition();
                }
            }
        });
    }

    /**
     * Called from onResume. It seeks back to the position recorded at pause time.
     */
    public static void resumeOpeningMovie()
    {
        activity.runOnUiThread(new Runnable(){
            public void run() {
                if( mVideoView != null ) {
                    mVideoView.seekTo(seekPoint);
                }
            }
        });
    }

    ///////////////////////////////////////////////////
    // 広告
    ///////////////////////////////////////////////////
    private static final int AdgAdType_inter_one 	= 	2;
    private static final int  AdgAdType_rect= 	4;

    /**
     * Tag 2 uses the adg_inter_one view that already exists in the activity's layout. Tag 4
     * inflates adg_rect as a new full-screen content view and uses its root. Any other tag does
     * nothing.
     */
    static void initAdgRect( final String location_id,final int tag ) {

        Log.i("Adgeneration", "initAdgRect() location_id = "+location_id);
        activity.runOnUiThread(new Runnable(){
            public void run(){
                switch (tag)
                {
                    case AdgAdType_inter_one:
                        // 繋ぎレクタングル
                        RelativeLayout inter_one = (RelativeLayout) activity.findViewById(R.id.adg_inter_one);
                        AdGenerationHelper.shared().initRectangle(location_id, inter_one, AdgAdType_inter_one);
                        break;



                    case AdgAdType_rect:
                        // 広告
                        View adgView = View.inflate(activity, R.layout.adg_rect,null);
                        activity.addContentView(adgView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        RelativeLayout rect_root = (RelativeLayout)activity.findViewById(R.id.adg_rect);

                        AdGenerationHelper.shared().initRectangle(location_id, rect_root, AdgAdType_rect);
                        break;

                }

            }
        });
    }

    /**
     * Forwards the show or hide request to AdGenerationHelper on the UI thread, with the same
     * location id and ad type used for initialisation.
     */
    static void showAdgRect( final boolean is_show, final String location_id,final int ad_type ) {
        activity.runOnUiThread(new Runnable(){
            public void run(){
                AdGenerationHelper.shared().showRectangle(is_show, location_id, ad_type);
            }
        });
    }

    ///////////////////////////////////////////////////
    // ローカルプッシュ通知
    ///////////////////////////////////////////////////
    public static void RequestLocalPush(int time_intval,String alart_str,String pushId_str) {
        // Turns a delay in seconds into an absolute epoch time in milliseconds. With time_intval
        // 3600, the notification is scheduled 3,600,000 ms after the current time.
        Date currentTime = new Date();
        long milisecond = currentTime.getTime();
        milisecond += time_intval * 1000;
        currentTime.setTime(milisecond);
        Log.i(TAG, "scheduleLocalNotification::"+String.valueOf(currentTime));
        LocalPushManager dl = LocalPushManager.getInstance(MainActivity.activity);
        // The push id keys the notification, so CancelLocalPush can later cancel it with the same
        // id.
        dl.setLocalPush(pushId_str, alart_str, (currentTime.getTime()));
    }

    public static void CancelLocalPush(String pushId) {
        LocalPushManager dl = LocalPushManager.getInstance(MainActivity.activity);
        dl.resetLocalPush(pushId);

    }

    ///////////////////////////////////////////////////
    // バージョンコード取得
    ///////////////////////////////////////////////////
    public static int getVersionCode(){
        // Returns the installed versionCode, or 0 if the package manager cannot find this package.
        PackageManager packageManager = activity.getPackageManager();
        int versioncode = 0;
        try{
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            versioncode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return versioncode;
    }

    ///////////////////////////////////////////////////
    // Admob
    ///////////////////////////////////////////////////
    private static LinearLayout mAdmobHeaderViewRoot = null;
    private static LinearLayout mAdmobFooterViewRoot = null;
    private static AdView       mAdmobHeaderView     = null;
    private static AdView       mAdmobFooterView     = null;
    private static LinearLayout mAdmobRectViewRoot = null;


    /**
     * The unit IDs are static and set when a banner is shown. This lets createAdmobViews rebuild
     * the same banners after the activity is recreated.
     */
    private static String       mAdmobHeaderUnitId   = null;
    private static String       mAdmobFooterUnitId   = null;
    /**
     * Created by initAdmobInterstatial; stays null until then, and the interstitial methods check
     * for null first.
     */
    private static AdmobInterstitialHelper mAdmobInterstitialHelper = null;

    /**
     * Public and static so onResume and onPause can forward lifecycle calls. admobNativeRectUnitId
     * is kept so createAdmobViews can re-create the native ad.
     */
    public static AdmobNativeHelper admobNativeHelper = null;
    public static String admobNativeRectUnitId = null;


    /**
     * Builds the topmost overlay frame with header, footer and rectangle containers. onCreate runs
     * on the UI thread, so the runOnUiThread calls made here run immediately.
     */
    private static void createAdmobViews() {
        // ヘッダーとフッター
        FrameLayout admob_frame = new FrameLayout(activity);
        admob_frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        activity.addContentView(admob_frame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mAdmobHeaderViewRoot = new LinearLayout(activity);
        mAdmobHeaderViewRoot.setBackgroundColor(Color.TRANSPARENT);
        mAdmobHeaderViewRoot.setOrientation(LinearLayout.VERTICAL);
        mAdmobHeaderViewRoot.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        mAdmobHeaderViewRoot.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        admob_frame.addView(mAdmobHeaderViewRoot);

        mAdmobFooterViewRoot = new LinearLayout(activity);
        mAdmobFooterViewRoot.setBackgroundColor(Color.TRANSPARENT);
        mAdmobFooterViewRoot.setOrientation(LinearLayout.VERTICAL);
        mAdmobFooterViewRoot.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mAdmobFooterViewRoot.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        admob_frame.addView(mAdmobFooterViewRoot);

        // RECTANGLE
        mAdmobRectViewRoot = new LinearLayout(activity);
        mAdmobRectViewRoot.setBackgroundColor(Color.TRANSPARENT);
        mAdmobRectViewRoot.setOrientation(LinearLayout.VERTICAL);
        mAdmobRectViewRoot.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mAdmobRectViewRoot.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        admob_frame.addView(mAdmobRectViewRoot);

        // The old AdView belonged to the previous activity's layout. Clearing the reference makes
        // showAdmobHeader build and load a fresh view in the new container.
        if( mAdmobHeaderUnitId != null ) {
            mAdmobHeaderView = null;
            showAdmobHeader(mAdmobHeaderUnitId);
        }
        if( mAdmobFooterUnitId != null )
        {
            mAdmobFooterView = null;
            showAdmobFooter(mAdmobFooterUnitId);
        }

        // Re-creates the native ad in the new rectangle container when a unit id was saved
        // earlier.
        if (admobNativeRectUnitId != null) {
            initAdmobNativeAd(admobNativeRectUnitId);
        }

    }

    /**
     * The first call creates a standard banner, adds it to the header container and loads one ad.
     * Later calls only make the existing view visible, and the stored unitID changes while the
     * existing view keeps the unit it was created with.
     */
    public static void showAdmobHeader(final String unitID) {
        Log.i(TAG,"showAdmobHeader()");
        activity.runOnUiThread(new Runnable(){
            public void run(){
                mAdmobHeaderUnitId = unitID;
                if (mAdmobHeaderView != null) {
                    mAdmobHeaderView.setVisibility(View.VISIBLE);
                } else {
                    mAdmobHeaderView = new AdView(activity);
                    mAdmobHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mAdmobHeaderView.setAdSize(AdSize.BANNER);
                    mAdmobHeaderView.setAdUnitId(unitID);
                    mAdmobHeaderView.setVisibility(View.VISIBLE);
                    mAdmobHeaderViewRoot.addView(mAdmobHeaderView);

                    // An ad is requested only when the view is created, so hiding and showing
                    // again does not fetch a new ad.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdmobHeaderView.loadAd(adRequest);
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the view and its loaded ad, so the next show is instant.
     */
    public static void hideAdmobHeader() {
        Log.i(TAG,"hideAdmobHeader()");
        activity.runOnUiThread(new Runnable(){
            public void run(){
                if( mAdmobHeaderView != null ) {
                    mAdmobHeaderView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Same create-once-then-show behaviour as the header, applied to the bottom-aligned footer
     * container.
     */
    public static void showAdmobFooter(final String unitID) {
        Log.i(TAG,"showAdmobFooter()");
        activity.runOnUiThread(new Runnable(){
            public void run(){
                mAdmobFooterUnitId = unitID;
                if (mAdmobFooterView != null) {

                    mAdmobFooterView.setVisibility(View.VISIBLE);
                } else {
                    mAdmobFooterView = new AdView(activity);
                    mAdmobFooterView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mAdmobFooterView.setAdSize(AdSize.BANNER);
                    mAdmobFooterView.setAdUnitId(unitID);
                    mAdmobFooterView.setVisibility(View.VISIBLE);
                    mAdmobFooterViewRoot.addView(mAdmobFooterView);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdmobFooterView.loadAd(adRequest);
                }
            }
        });
    }

    /**
     * Hides the footer the same way hideAdmobHeader hides the header, keeping the loaded ad for
     * the next show.
     */
    public static void hideAdmobFooter() {
        Log.i(TAG,"hideAdmobFooter()");
        activity.runOnUiThread(new Runnable(){
            public void run(){
                if( mAdmobFooterView != null ) {
                    mAdmobFooterView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    ///////////////////////////////////////////////////
    // Admob interstatial
    ///////////////////////////////////////////////////
    public static void initAdmobInterstatial(final String unitID) {
        Log.i(TAG,"initAdmobInterstatial()");
        activity.runOnUiThread(new Runnable(){
            public void run(){
                mAdmobInterstitialHelper = new AdmobInterstitialHelper(activity);
                mAdmobInterstitialHelper.initAdmobInterstatial(unitID);
            }
        });
    }

    /**
     * Runs on the caller's thread and returns false before initAdmobInterstatial has created the
     * helper.
     */
    public static boolean isReadyAdmobInterstatial() {
        if( mAdmobInterstitialHelper == null ) return false;
        return mAdmobInterstitialHelper.isReadyAdmobInterstatial();
    }

    /**
     * Posted to the UI thread; does nothing before initialisation.
     */
    public static void forceReloadAdmobInterstatial() {
        activity.runOnUiThread(new Runnable(){
            public void run(){
                if (mAdmobInterstitialHelper != null) {
                    mAdmobInterstitialHelper.forceReloadAdmobInterstatial();
                }
            }
        });
    }

    public static void showAdmobInterstatial() {
        activity.runOnUiThread(new Runnable(){
            public void run(){
                if( mAdmobInterstitialHelper != null) {
                    mAdmobInterstitialHelper.showAdmobInterstatial();
                }
            }
        });
    }

    ///////////////////////////////////////////////////
    // Admob Native
    ///////////////////////////////////////////////////
    public static void initAdmobNativeAd(final String unit_id) {
        activity.runOnUiThread(new Runnable(){
            public void run(){
                admobNativeRectUnitId = unit_id;
                admobNativeHelper = new AdmobNativeHelper(activity);
                admobNativeHelper.init(unit_id, mAdmobRectViewRoot);
            }
        });
    }

    /**
     * The null check runs on the calling thread, so nothing is posted when the native ad was never
     * initialised.
     */
    public static void showAdmobNativeAd() {
        if ( admobNativeHelper == null) {
            return;
        }
        activity.runOnUiThread(new Runnable(){
            public void run(){
                admobNativeHelper.show();
            }
        });
    }

    public static void hideAdmobNativeAd() {
        if ( admobNativeHelper == null) {
            return;
        }
        activity.runOnUiThread(new Runnable(){
            public void run(){
                admobNativeHelper.hide();
            }
        });
    }

    /**
     * Runs after the main helper's inventory query. It collects every owned SKU from skuList for
     * consumption, settles each with native according to the payload check, then starts
     * consumption and the product-details fetch.
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener(){
        public void onQueryInventoryFinished(IabResult result, Inventory inventory){
            Log.d(TAG, "hozukiforeign::Query inventory finished.");
            // On failure the progress dialog is closed but native gets no product callback in the
            // main flow, whereas the side-story flow sends nulls.
            if (result.isFailure()){
                Log.d(TAG, "hozukiforeign::Query inventory finished. failure");
                dismissProgress();
                return;
            }

            List<Purchase> purchases = new ArrayList<Purchase>();
            Log.d(TAG, "hozukiforeign::Query inventory was successful.");


            for (String sku:skuList){
                Log.d(TAG, "hozukiforeign::before request comsume:" + sku);
                Purchase purchase = inventory.getPurchase(sku);
                Log.d(TAG, "hozukiforeign::before request comsume:" + purchase);
                if (purchase != null){

                    // 承認待ちのアイテムをコンシュームする
                    Log.d(TAG, "hozukiforeign::We have purchase. Consuming it." + sku);


                    // The purchase joins the consume list before its payload is checked, so owned
                    // items are consumed whether or not they verify.
                    purchases.add(purchase);

                    if (purchase != null && verifyDeveloperPayload(purchase)){
                        Log.d(TAG, "hozukiforeign::server_update::valid payload");

                        // Native is credited first. The Chartboost report after it sits in its own
                        // try block, so a tracking failure cannot stop the loop.
                        onFinishedPurchase(true,sku);
                        Log.d(TAG, " ####### Its in the inventory consuming the item !!!!");

                        try{
                            Log.d(TAG, "########## Send it to Chartboost PIT ###########");
                            String description = "";
                            String title = "";
                            String price = "";
                            String currencyCode = "";
                            String productIdentifier = "";
                            String base64EncodedReceipt = "";
                            String chartboost_sign = "";
                            SkuDetails skuDetail = inventory.getSkuDetails(sku);
                            // Title, description and price come from the inventory's details for
                            // this SKU. Without details, the Chartboost event is skipped.
                            if (skuDetail != null) {
                                description = skuDetail.getDescription();
                                title = skuDetail.getTitle();
                                price = skuDetail.getPrice();
                                currencyCode = "JPY";

                            }

                            if (purchase != null) {
                                productIdentifier = purchase.getSku();
                                base64EncodedReceipt = purchase.getOriginalJson();
                                chartboost_sign = purchase.getSignature();
                                if(TextUtils.isEmpty(chartboost_sign)) {
                                    chartboost_sign = "test";
                                }
                            }
                            if(TextUtils.isEmpty(chartboost_sign)) {
                                chartboost_sign = "test";
                            }
                            if (skuDetail != null) {
                                CBAnalytics.trackInAppGooglePlayPurchaseEvent(title,description,price,currencyCode,productIdentifier,base64EncodedReceipt,chartboost_sign);
                            }
                        }
                        catch(Exception e){
                            Log.d(TAG, e.getMessage());
                        }
                    }else{
                        Log.d(TAG, "hozukiforeign::server_update::invalid payload");
                        // 当該プロダクトIDのペイロードを無効化
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(sku+"payload", "");
                        editor.commit();
                        onFinishedPurchase(false,sku);

                    }
                }
            }
            // Consumption of all collected purchases and the details fetch are started one after
            // the other. Both end by dismissing the shared progress dialog.
            showProgress("","処理中...");
            mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
            getAllSkuDetails();
        }
    };

    /**
     * Side-story twin of mGotInventoryListener. It iterates skuListSideStory and reports to native
     * through the side-story callbacks.
     */
    static IabHelper.QueryInventoryFinishedListener mGotSideStoryInventoryListener = new IabHelper.QueryInventoryFinishedListener(){
        public void onQueryInventoryFinished(IabResult result, Inventory inventory){
            Log.d(TAG, "hozukiforeign::Query inventory finished.");
            if (result.isFailure()){
                Log.d(TAG, "hozukiforeign::Query inventory finished. failure");
                dismissProgress();
                // In this flow native is told about an inventory failure with four null arrays.
                onSuccessGetSideStoryProductId(null,null,null,null);
                return;
            }

            List<Purchase> purchases = new ArrayList<Purchase>();
            Log.d(TAG, "hozukiforeign::Query inventory was successful.");


            for (String sku:skuListSideStory){
                Log.d(TAG, "hozukiforeign::before request comsume:" + sku);
                Purchase purchase = inventory.getPurchase(sku);
                Log.d(TAG, "hozukiforeign::before request comsume:" + purchase);
                if (purchase != null){

                    // 承認待ちのアイテムをコンシュームする
                    Log.d(TAG, "hozukiforeign::We have purchase. Consuming it." + sku);


                    purchases.add(purchase);

                    if (purchase != null && verifyDeveloperSideStoryPayload(purchase)){
                        Log.d(TAG, "hozukiforeign::server_update::valid payload");

                        onFinishedSideStoryPurchase(true,sku);
                        Log.d(TAG, "hozukiforeign::onFinishedSideStoryPurchase::");
                        Log.d(TAG, " ####### Its in the inventory consuming the item !!!!");

                        try{
                            Log.d(TAG, "########## Send it to Chartboost PIT ###########");
                            String description = "";
                            String title = "";
                            String price = "";
                            String currencyCode = "";
                            String productIdentifier = "";
                            String base64EncodedReceipt = "";
                            String chartboost_sign = "";
                            SkuDetails skuDetail = inventory.getSkuDetails(sku);
                            if (skuDetail != null) {
                                description = skuDetail.getDescription();
                                title = skuDetail.getTitle();
                                price = skuDetail.getPrice();
                                currencyCode = "JPY";

                            }

                            if (purchase != null) {
                                productIdentifier = purchase.getSku();
                                base64EncodedReceipt = purchase.getOriginalJson();
                                chartboost_sign = purchase.getSignature();
                                if(TextUtils.isEmpty(chartboost_sign)) {
                                    chartboost_sign = "test";
                                }
                            }
                            if(TextUtils.isEmpty(chartboost_sign)) {
                                chartboost_sign = "test";
                            }
                            if (skuDetail != null) {
                                CBAnalytics.trackInAppGooglePlayPurchaseEvent(title,description,price,currencyCode,productIdentifier,base64EncodedReceipt,chartboost_sign);
                            }
                        }
                        catch(Exception e){
                            Log.d(TAG, e.getMessage());
                        }
                    }else{
                        Log.d(TAG, "hozukiforeign::server_update::invalid payload");
                        // 当該プロダクトIDのペイロードを無効化
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(sku+"payload", "");
                        editor.commit();

                        onFinishedSideStoryPurchase(false,sku);

                    }
                }
            }
            showProgress("","処理中...");
            mHelperSideStory.consumeAsync(purchases, mSideStoryConsumeMultiFinishedListener);
            getAllSideStorySkuDetails();
        }
    };
    /**
     * Single-item consume callback used after a fresh main purchase. Both the failure and success
     * branches close the progress dialog; they differ only in what they log.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener(){
        public void onConsumeFinished(Purchase purchase, IabResult result){
            Log.d(TAG, "hozukiforeign::Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isFailure() || mHelper == null){
                Log.d(TAG, "hozukiforeign::End consumption flow. failure");
                dismissProgress();
                return;
            }

            Log.d(TAG, "hozukiforeign::End consumption flow.");
            dismissProgress();
        }
    };
    /**
     * Single-item consume callback for side-story purchases; like the main one, it closes the
     * progress dialog on both branches.
     */
    static IabHelper.OnConsumeFinishedListener mSideStoryConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener(){
        public void onConsumeFinished(Purchase purchase, IabResult result){
            Log.d(TAG, "hozukiforeign::Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isFailure() || mHelperSideStory == null){
                Log.d(TAG, "hozukiforeign::End consumption flow. failure");
                dismissProgress();
                return;
            }

            Log.d(TAG, "hozukiforeign::End consumption flow.");
            dismissProgress();
        }
    };

    /**
     * Multi-item consume callback. The first failed result, or a main helper disposed in the
     * meantime, ends the loop early; every path closes the progress dialog.
     */
    static IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener(){
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results){
            Log.d(TAG, "hozukiforeign::Consumption finished. Purchase: " + purchases.toString() + ", result: " + results.toString());
            for (IabResult result:results){
                if (result.isFailure() || mHelper == null){
                    Log.d(TAG, "hozukiforeign::End consumption flow. failure");
                    dismissProgress();
                    return;
                }
            }

            Log.d(TAG, "hozukiforeign::End consumption flow.");
            dismissProgress();
        }
    };
    /**
     * Side-story multi-item consume callback; it checks mHelperSideStory in place of mHelper and
     * otherwise behaves the same.
     */
    static IabHelper.OnConsumeMultiFinishedListener mSideStoryConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener(){
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results){
            Log.d(TAG, "hozukiforeign::Consumption finished. Purchase: " + purchases.toString() + ", result: " + results.toString());
            for (IabResult result:results){
                if (result.isFailure() || mHelperSideStory == null){
                    Log.d(TAG, "hozukiforeign::End consumption flow. failure");
                    dismissProgress();
                    return;
                }
            }

            Log.d(TAG, "hozukiforeign::End consumption flow.");
            dismissProgress();
        }
    };

    /**
     * Bonus-story twin of mGotInventoryListener. On inventory failure it only closes the dialog,
     * without a native callback.
     */
    static IabHelper.QueryInventoryFinishedListener mGotBonusStoryInventoryListener = new IabHelper.QueryInventoryFinishedListener(){
        public void onQueryInventoryFinished(IabResult result, Inventory inventory){
            Log.d(TAG, "hozukiforeign::Query inventory finished.");
            if (result.isFailure()){
                Log.d(TAG, "hozukiforeign::Query inventory finished. failure");
                dismissProgress();
                return;
            }

            List<Purchase> purchases = new ArrayList<Purchase>();
            Log.d(TAG, "hozukiforeign::Query inventory was successful.");


            for (String sku:skuListBonusStory){
                Log.d(TAG, "hozukiforeign::before request comsume:" + sku);
                Purchase purchase = inventory.getPurchase(sku);
                Log.d(TAG, "hozukiforeign::before request comsume:" + purchase);
                if (purchase != null){

                    // 承認待ちのアイテムをコンシュームする
                    Log.d(TAG, "hozukiforeign::We have purchase. Consuming it." + sku);


                    purchases.add(purchase);

                    if (purchase != null && verifyDeveloperBonusStoryPayload(purchase)){
                        Log.d(TAG, "hozukiforeign::server_update::valid payload");

                        onFinishedBonusStoryPurchase(true,sku);
                        Log.d(TAG, "hozukiforeign::onFinishedBonusStoryPurchase::");
                        Log.d(TAG, " ####### Its in the inventory consuming the item !!!!");

                        try{
                            Log.d(TAG, "########## Send it to Chartboost PIT ###########");
                            String description = "";
                            String title = "";
                            String price = "";
                            String currencyCode = "";
                            String productIdentifier = "";
                            String base64EncodedReceipt = "";
                            String chartboost_sign = "";
                            SkuDetails skuDetail = inventory.getSkuDetails(sku);
                            if (skuDetail != null) {
                                description = skuDetail.getDescription();
                                title = skuDetail.getTitle();
                                price = skuDetail.getPrice();
                                currencyCode = "JPY";

                            }

                            if (purchase != null) {
                                productIdentifier = purchase.getSku();
                                base64EncodedReceipt = purchase.getOriginalJson();
                                chartboost_sign = purchase.getSignature();
                                if(TextUtils.isEmpty(chartboost_sign)) {
                                    chartboost_sign = "test";
                                }
                            }
                            if(TextUtils.isEmpty(chartboost_sign)) {
                                chartboost_sign = "test";
                            }
                            if (skuDetail != null) {
                                CBAnalytics.trackInAppGooglePlayPurchaseEvent(title,description,price,currencyCode,productIdentifier,base64EncodedReceipt,chartboost_sign);
                            }
                        }
                        catch(Exception e){
                            Log.d(TAG, e.getMessage());
                        }
                    }else{
                        Log.d(TAG, "hozukiforeign::server_update::invalid payload");
                        // 当該プロダクトIDのペイロードを無効化
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(sku+"payload", "");
                        editor.commit();

                        onFinishedBonusStoryPurchase(false,sku);

                    }
                }
            }
            showProgress("","処理中...");
            mHelperBonusStory.consumeAsync(purchases, mBonusStoryConsumeMultiFinishedListener);
            getAllBonusStorySkuDetails();
        }
    };
    /**
     * Single-item consume callback for bonus-story purchases; both branches close the progress
     * dialog.
     */
    static IabHelper.OnConsumeFinishedListener mBonusStoryConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener(){
        public void onConsumeFinished(Purchase purchase, IabResult result){
            Log.d(TAG, "hozukiforeign::Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isFailure() || mHelperBonusStory == null){
                Log.d(TAG, "hozukiforeign::End consumption flow. failure");
                dismissProgress();
                return;
            }

            Log.d(TAG, "hozukiforeign::End consumption flow.");
            dismissProgress();
        }
    };
    /**
     * Multi-item consume callback for bonus-story inventory consumption, checking
     * mHelperBonusStory.
     */
    static IabHelper.OnConsumeMultiFinishedListener mBonusStoryConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener(){
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results){
            Log.d(TAG, "hozukiforeign::Consumption finished. Purchase: " + purchases.toString() + ", result: " + results.toString());
            for (IabResult result:results){
                if (result.isFailure() || mHelperBonusStory == null){
                    Log.d(TAG, "hozukiforeign::End consumption flow. failure");
                    dismissProgress();
                    return;
                }
            }

            Log.d(TAG, "hozukiforeign::End consumption flow.");
            dismissProgress();
        }
    };

    /**
     * Entry point for the main flow. It copies the product ids into skuList, builds a new helper
     * with the public key and starts setup. On success it queries inventory, which leads to
     * consumption and then to onSuccessGetProductId.
     */
    public static void getSkuDetailsList(final String[] lc_product_id_list){
        activity.runOnUiThread(new Runnable(){
            public void run(){
                // The one-argument overload shows the dialog with the default loading message.
                showProgress("");
                skuList = new ArrayList<String>();
                for (String item:lc_product_id_list){
                    skuList.add(item);
                }

                mHelper = new IabHelper(activity, base64EncodedPublicKey);
                mHelper.enableDebugLogging(false);

                Log.d(TAG, "hozukiforeign::Starting setup.");
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
                    public void onIabSetupFinished(IabResult result){
                        Log.d(TAG, "hozukiforeign::Setup finished.");
                        // If setup fails, the dialog is closed and native receives no callback.
                        if (!result.isSuccess()){
                            dismissProgress();
                            return;
                        }

                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                });
            }
        });
    }

    /**
     * Side-story entry point, mirroring getSkuDetailsList with its own list, helper and inventory
     * listener.
     */
    public static void getSideStorySkuDetailsList(final String[] lc_product_id_list){
        activity.runOnUiThread(new Runnable(){
            public void run(){
                showProgress("");
                skuListSideStory = new ArrayList<String>();
                for (String item:lc_product_id_list){
                    skuListSideStory.add(item);
                }

                mHelperSideStory = new IabHelper(activity, base64EncodedPublicKey);
                mHelperSideStory.enableDebugLogging(false);

                Log.d(TAG, "hozukiforeign::Starting setup.");
                mHelperSideStory.startSetup(new IabHelper.OnIabSetupFinishedListener(){
                    public void onIabSetupFinished(IabResult result){
                        Log.d(TAG, "hozukiforeign::Setup finished.");
                        if (!result.isSuccess()){
                            dismissProgress();
                            return;
                        }

                        mHelperSideStory.queryInventoryAsync(mGotSideStoryInventoryListener);
                    }
                });
            }
        });
    }

    /**
     * Queries the main helper for details of every SKU in skuList. It fills four parallel arrays
     * in list order, caches each entry, and sends the arrays to native only when every SKU has
     * details.
     */
    public static void getAllSkuDetails(){
        new Thread(new Runnable(){
            @Override
            public void run(){
                Log.d(TAG, "hozukiforeign::getAllSkuDetails:start");
                Inventory inventory = null;
                boolean condition = false;
                try{
                    // Passing true asks for SKU details in addition to ownership. condition
                    // becomes true only if the query does not throw.
                    inventory = mHelper.queryInventory(true, skuList);
                    condition = true;
                }
                catch (IabException e){
                    Log.d(TAG, "hozukiforeign::getAllSkuDetails:IabException");
                    e.printStackTrace();
                }


                if(inventory != null){
                    if(condition){
                        int skuListSize = skuList.size();
                        Log.d(TAG, "hozukiforeign::getAllSkuDetails::"+skuListSize);

                        String[] productIds = new String[skuListSize];
                        String[] titles = new String[skuListSize];
                        String[] descs = new String[skuListSize];
                        String[] prices = new String[skuListSize];
                        int index = 0;
                        // index always equals i, because it advances once per completed iteration.
                        for (int i=0; i<skuListSize; i++){
                            // The first SKU without details ends the loop. Nothing is sent, but
                            // entries cached for the SKUs before it stay in skuDetailsList.
                            if (!inventory.hasDetails(skuList.get(i))){
                                condition = false;
                                break;
                            }
                            SkuDetails detail = inventory.getSkuDetails(skuList.get(i));

                            skuDetailsList.put(detail.getSku(),detail);
                            prices[index] = detail.getPrice();
                            productIds[index] = detail.getSku();
                            titles[index] = detail.getTitle();
                            descs[index] = detail.getDescription();

                            index++;

                            Log.d(TAG, "hozukiforeign::getAllSkuDetails::price:" + detail.getPrice());
                            Log.d(TAG, "hozukiforeign::getAllSkuDetails::productID:" + detail.getSku());
                            Log.d(TAG, "hozukiforeign::getAllSkuDetails::title:" + detail.getTitle());
                            Log.d(TAG, "hozukiforeign::getAllSkuDetails::desc:" + detail.getDescription());
                        }

                        if (condition){
                            dismissProgress();
                            onSuccessGetProductId(productIds, titles, descs, prices);
                        }
                    }
                }

                // Covers both a thrown query and a missing detail. In the main flow, native is not
                // told about the failure.
                if (!condition){

                    dismissProgress();
                }
            }
        }).run();
    }

    /**
     * Side-story version of getAllSkuDetails. A failure sends four nulls to native so it can stop
     * waiting.
     */
    public static void getAllSideStorySkuDetails(){
        new Thread(new Runnable(){
            @Override
            public void run(){
                Log.d(TAG, "hozukiforeign::getAllSkuDetails:start");
                Inventory inventory = null;
                boolean condition = false;
                try{
                    inventory = mHelperSideStory.queryInventory(true, skuListSideStory);
                    condition = true;
                }
                catch (IabException e){
                    Log.d(TAG, "hozukiforeign::getAllSkuDetails:IabException");
                    e.printStackTrace();
                }


                if(inventory != null){
                    if(condition){
                        int skuListSize = skuListSideStory.size();
                        Log.d(TAG, "hozukiforeign::getAllSkuDetails::"+skuListSize);

                        String[] productIds = new String[skuListSize];
                        String[] titles = new String[skuListSize];
                        String[] descs = new String[skuListSize];
                        String[] prices = new String[skuListSize];
                        int index = 0;
                        for (int i=0; i<skuListSize; i++){
                            if (!inventory.hasDetails(skuListSideStory.get(i))){
                                condition = false;
                                break;
                            }
                            SkuDetails detail = inventory.getSkuDetails(skuListSideStory.get(i));

                            skuDetailsListSideStory.put(detail.getSku(),detail);
                            prices[index] = detail.getPrice();
                            productIds[index] = detail.getSku();
                            titles[index] = detail.getTitle();
                            descs[index] = detail.getDescription();

                            index++;

                            Log.d(TAG, "hozukiforeign::getAllSideStorySkuDetails::price:" + detail.getPrice());
                            Log.d(TAG, "hozukiforeign::getAllSideStorySkuDetails::productID:" + detail.getSku());
                            Log.d(TAG, "hozukiforeign::getAllSideStorySkuDetails::title:" + detail.getTitle());
                            Log.d(TAG, "hozukiforeign::getAllSideStorySkuDetails::desc:" + detail.getDescription());
                        }

                        if (condition){
                            dismissProgress();
                            onSuccessGetSideStoryProductId(productIds, titles, descs, prices);
                        }
                    }
                }

                if (!condition){

                    dismissProgress();
                    // 失敗したらその旨をネイティブ側に通知する。
                    onSuccessGetSideStoryProductId(null,null,null,null);
                }
            }
        }).run();
    }

    /**
     * Bonus-story entry point. Unlike the other two flows, it turns on the helper's debug logging.
     */
    public static void getBonusStorySkuDetailsList(final String[] lc_product_id_list){
        activity.runOnUiThread(new Runnable(){
            public void run(){
                showProgress("");
                skuListBonusStory = new ArrayList<String>();
                for (String item:lc_product_id_list){
                    skuListBonusStory.add(item);
                }

                mHelperBonusStory = new IabHelper(activity, base64EncodedPublicKey);
                mHelperBonusStory.enableDebugLogging(true);

                Log.d(TAG, "hozukiforeign::Starting setup.");
                mHelperBonusStory.startSetup(new IabHelper.OnIabSetupFinishedListener(){
                    public void onIabSetupFinished(IabResult result){
                        Log.d(TAG, "hozukiforeign::Setup finished.");
                        if (!result.isSuccess()){
                            dismissProgress();
                            return;
                        }

                        mHelperBonusStory.queryInventoryAsync(mGotBonusStoryInventoryListener);
                    }
                });
            }
        });
    }

    /**
     * Bonus-story version of getAllSkuDetails, which also reports failure to native with four
     * nulls.
     */
    public static void getAllBonusStorySkuDetails(){
        new Thread(new Runnable(){
            @Override
            public void run(){
                Log.d(TAG, "hozukiforeign::getAllSkuDetails:start");
                Inventory inventory = null;
                boolean condition = false;
                try{
                    inventory = mHelperBonusStory.queryInventory(true, skuListBonusStory);
                    condition = true;
                }
                catch (IabException e){
                    Log.d(TAG, "hozukiforeign::getAllSkuDetails:IabException");
                    e.printStackTrace();
                }


                if(inventory != null){
                    if(condition){
                        int skuListSize = skuListBonusStory.size();
                        Log.d(TAG, "hozukiforeign::getAllSkuDetails::"+skuListSize);

                        String[] productIds = new String[skuListSize];
                        String[] titles = new String[skuListSize];
                        String[] descs = new String[skuListSize];
                        String[] prices = new String[skuListSize];
                        int index = 0;
                        for (int i=0; i<skuListSize; i++){
                            if (!inventory.hasDetails(skuListBonusStory.get(i))){
                                condition = false;
                                break;
                            }
                            SkuDetails detail = inventory.getSkuDetails(skuListBonusStory.get(i));

                            skuDetailsListBonusStory.put(detail.getSku(),detail);
                            prices[index] = detail.getPrice();
                            productIds[index] = detail.getSku();
                            titles[index] = detail.getTitle();
                            descs[index] = detail.getDescription();

                            index++;

                            Log.d(TAG, "hozukiforeign::getAllBonusStorySkuDetails::price:" + detail.getPrice());
                            Log.d(TAG, "hozukiforeign::getAllBonusStorySkuDetails::productID:" + detail.getSku());
                            Log.d(TAG, "hozukiforeign::getAllBonusStorySkuDetails::title:" + detail.getTitle());
                            Log.d(TAG, "hozukiforeign::getAllBonusStorySkuDetails::desc:" + detail.getDescription());
                        }

                        if (condition){
                            dismissProgress();
                            onSuccessGetBonusStoryProductId(productIds, titles, descs, prices);
                        }
                    }
                }

                if (!condition){

                    dismissProgress();
                    // 失敗したらその旨をネイティブ側に通知する。
                    onSuccessGetBonusStoryProductId(null,null,null,null);
                }
            }
        }).run();
    }

    /**
     * Launches the store purchase with a new payload, which overwrites the one stored for this
     * SKU. Native is notified immediately afterwards; the outcome arrives later through
     * onActivityResult and mPurchaseFinishedListener.
     */
    public static void purchaseProductId(final String lc_product_id){
        activity.runOnUiThread(new Runnable(){
            public void run(){
                mHelper.launchPurchaseFlow(activity, lc_product_id, RC_REQUEST, mPurchaseFinishedListener, createPayload(lc_product_id));
                onPurchase(lc_product_id);
            }
        });

    }
    /**
     * Side-story purchase, routed back through RC_REQUEST_SIDESTORY. The payload uses the same
     * per-SKU preference key as the main flow.
     */
    public static void purchaseSideStoryProductId(final String lc_product_id){
        activity.runOnUiThread(new Runnable(){
            public void run(){
                mHelperSideStory.launchPurchaseFlow(activity, lc_product_id, RC_REQUEST_SIDESTORY, mSideStoryPurchaseFinishedListener, createPayload(lc_product_id));

                onSideStoryPurchase(lc_product_id);
            }
        });

    }
    /**
     * Bonus-story purchase, routed back through RC_REQUEST_BONUSSTORY to
     * mBonusStoryPurchaseFinishedListener.
     */
    public static void purchaseBonusStoryProductId(final String lc_product_id){
        activity.runOnUiThread(new Runnable(){
            public void run(){
                mHelperBonusStory.launchPurchaseFlow(activity, lc_product_id, RC_REQUEST_BONUSSTORY, mBonusStoryPurchaseFinishedListener, createPayload(lc_product_id));

                onBonusStoryPurchase(lc_product_id);
            }
        });

    }

    // ペイロード管理

    static String createPayload(String sku){
        // 現在時刻のMD5をBase64化したものをペイロードとする
        Date date = new Date();
        // The payload starts as the current time, formatted down to milliseconds with the zone
        // name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd(EE)HH:mm:ss.SSSzz");
        String ret = sdf.format(date);
        byte[] bMD5 = null;
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final byte[] byteArray = ret.getBytes();
            // The MD5 digest is 16 bytes; Base64 turns it into a 24-character string with two
            // padding characters. If MD5 or UTF-8 is unavailable, the formatted time text is kept
            // as the payload.
            bMD5 = md.digest(byteArray);
            bMD5 = Base64.encodeBase64(bMD5);
            ret = new String(bMD5, "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = pref.edit();
        // Stored under the SKU followed by "payload" (SKU "coin_a" uses key "coin_apayload").
        // commit writes synchronously, so the value is stored before the purchase flow is
        // launched.
        editor.putString(sku+"payload", ret);
        editor.commit();
        return ret;
    }

    /**
     * True only when the purchase carries the payload most recently stored for its SKU. If the
     * same SKU's flow is launched twice, the second createPayload call replaces the first value,
     * and a purchase from the first launch no longer matches.
     */
    static boolean verifyDeveloperPayload(Purchase p){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String payload = pref.getString(p.getSku()+"payload", "");
        if (p.getDeveloperPayload().equals(payload)){
            return true;
        }
        return false;
    }
    /**
     * Same per-SKU key and comparison as verifyDeveloperPayload.
     */
    static boolean verifyDeveloperSideStoryPayload(Purchase p){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String payload = pref.getString(p.getSku()+"payload", "");
        if (p.getDeveloperPayload().equals(payload)){
            return true;
        }
        return false;
    }
    /**
     * Same per-SKU key and comparison as verifyDeveloperPayload, called from the bonus-story
     * inventory listener.
     */
    static boolean verifyDeveloperBonusStoryPayload(Purchase p){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String payload = pref.getString(p.getSku()+"payload", "");
        if (p.getDeveloperPayload().equals(payload)){
            return true;
        }
        return false;
    }


    /**
     * Handles a finished main purchase. A failed result returns at once, with no failure callback
     * to native. A successful purchase is matched against skuList; a SKU not in the list is
     * neither consumed nor reported.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){

            if (result.isFailure()){
                return;
            }
            for (String sku:skuList){
                if (purchase.getSku().equals(sku)){

                    showProgress("","処理中...");
                    // Consumption starts before the payload check, so the item is consumed
                    // whatever the check decides.
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    if (verifyDeveloperPayload(purchase)){
                        Log.d(TAG, " ####### Its in the inventory consuming the item !!!!");

                        try
                        {
                            Log.d(TAG, "########## Send it to Chartboost PIT ###########");
                            String description = "";
                            String title = "";
                            String price = "";
                            String currencyCode = "";
                            String productIdentifier = "";
                            String base64EncodedReceipt = "";
                            String chartboost_sign = "";
                            // Details come from the cache filled by getAllSkuDetails. If no
                            // details were fetched for this SKU, the Chartboost event is skipped.
                            SkuDetails skuDetail = skuDetailsList.get(sku);
                            if (skuDetail != null) {
                                description = skuDetail.getDescription();
                                title = skuDetail.getTitle();
                                price = skuDetail.getPrice();
                                currencyCode = "JPY";

                            }

                            if (purchase != null) {
                                productIdentifier = purchase.getSku();
                                base64EncodedReceipt = purchase.getOriginalJson();
                                chartboost_sign = purchase.getSignature();
                                if(TextUtils.isEmpty(chartboost_sign)) {
                                    chartboost_sign = "test";
                                }
                            }
                            if(TextUtils.isEmpty(chartboost_sign)) {
                                chartboost_sign = "test";
                            }
                            if (skuDetail != null) {
                                CBAnalytics.trackInAppGooglePlayPurchaseEvent(title,description,price,currencyCode,productIdentifier,base64EncodedReceipt,chartboost_sign);
                            }
                        }
                        catch(Exception e){
                            Log.d(TAG, e.getMessage());
                        }
       					// Native is credited before the Adjust and Adbrix reports. When
       					// AdjustPurchaseEvent has no entry for the SKU, both reports are skipped.
       					onFinishedPurchase(true,sku);
        				AdjustPurchaseEvent purchase_event = AdjustPurchaseEvent.getPurchaseEvent(sku);
       					if( purchase_event != null ) {
							AdjustEvent event = new AdjustEvent(purchase_event.getAdjustToken());
							// Revenue uses the price held by the AdjustPurchaseEvent entry, not
							// the store's price string.
							event.setRevenue(purchase_event.getPrice(), "JPY");
							Adjust.trackEvent(event);
       						
	    					{
	    						HashMap<String,String> detail = new HashMap<String, String>();
	    						IgawCommerceProductAttrModel productAttr = new IgawCommerceProductAttrModel(detail);
	    						// The Adbrix purchase uses the store order id, the SKU as both
	    						// product id and name, the event's price, quantity 1, discount
	    						// 0.0, category "item" and an empty attribute map.
	    						IgawAdbrix.purchase(activity, purchase.getOrderId(), IgawCommerceProductModel.create( sku, sku , Double.valueOf(purchase_event.getPrice()), Double.valueOf(0.0), Integer.valueOf(1), IgawCommerce.Currency.JP_JPY, IgawCommerceProductCategoryModel.create("item"), productAttr) , IgawCommerce.IgawPaymentMethod.MobilePayment);
	    					}

	    				}
       				}
       				else {
						onFinishedPurchase(false,sku);
       				}
                }
            }
        }
    };

    /**
     * Side-story version of the purchase handler. It uses skuListSideStory, the side-story consume
     * listener, the side-story details cache and the side-story Adjust lookup.
     */
    static IabHelper.OnIabPurchaseFinishedListener mSideStoryPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){

            if (result.isFailure()){
                return;
            }
            for (String sku:skuListSideStory){
                if (purchase.getSku().equals(sku)){

                    showProgress("","処理中...");
                    mHelperSideStory.consumeAsync(purchase, mSideStoryConsumeFinishedListener);
                    if (verifyDeveloperPayload(purchase)){
                        Log.d(TAG, " ####### Its in the inventory consuming the item !!!!");

                        try
                        {
                            Log.d(TAG, "########## Send it to Chartboost PIT ###########");
                            String description = "";
                            String title = "";
                            String price = "";
                            String currencyCode = "";
                            String productIdentifier = "";
                            String base64EncodedReceipt = "";
                            String chartboost_sign = "";
                            SkuDetails skuDetail = skuDetailsListSideStory.get(sku);
                            if (skuDetail != null) {
                                description = skuDetail.getDescription();
                                title = skuDetail.getTitle();
                                price = skuDetail.getPrice();
                                currencyCode = "JPY";

                            }

                            if (purchase != null) {
                                productIdentifier = purchase.getSku();
                                base64EncodedReceipt = purchase.getOriginalJson();
                                chartboost_sign = purchase.getSignature();
                                if(TextUtils.isEmpty(chartboost_sign)) {
                                    chartboost_sign = "test";
                                }
                            }
                            if(TextUtils.isEmpty(chartboost_sign)) {
                                chartboost_sign = "test";
                            }
                            if (skuDetail != null) {
                                CBAnalytics.trackInAppGooglePlayPurchaseEvent(title,description,price,currencyCode,productIdentifier,base64EncodedReceipt,chartboost_sign);
                            }
                        }
                        catch(Exception e){
                            Log.d(TAG, e.getMessage());
                        }
                        onFinishedSideStoryPurchase(true,sku);
                        Log.i(TAG, "OnIabPurchaseFinishedListener::");
                        AdjustPurchaseEvent purchase_event = AdjustPurchaseEvent.getSideStoryPurchaseEvent(sku);
                        if( purchase_event != null ) {
                            AdjustEvent event = new AdjustEvent(purchase_event.getAdjustToken());
                            event.setRevenue(purchase_event.getPrice(), "JPY");
                            Adjust.trackEvent(event);

                            {
                                HashMap<String,String> detail = new HashMap<String, String>();
                                IgawCommerceProductAttrModel productAttr = new IgawCommerceProductAttrModel(detail);
                                IgawAdbrix.purchase(activity, purchase.getOrderId(), IgawCommerceProductModel.create( sku, sku , Double.valueOf(purchase_event.getPrice()), Double.valueOf(0.0), Integer.valueOf(1), IgawCommerce.Currency.JP_JPY, IgawCommerceProductCategoryModel.create("item"), productAttr) , IgawCommerce.IgawPaymentMethod.MobilePayment);
                            }

                        }
                    }
                    else {
                        onFinishedSideStoryPurchase(false,sku);
                    }
                }
            }
        }
    };

    /**
     * Bonus-story version of the purchase handler, with the bonus-story list, helper, consume
     * listener, cache and Adjust lookup.
     */
    static IabHelper.OnIabPurchaseFinishedListener mBonusStoryPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){

            if (result.isFailure()){
                return;
            }
            Log.d(TAG, "[Bonus]onIabPurchaseFinished. result.isFailure()="+result.isFailure());
            for (String sku:skuListBonusStory){
                if (purchase.getSku().equals(sku)){

                    showProgress("","処理中...");
                    mHelperBonusStory.consumeAsync(purchase, mBonusStoryConsumeFinishedListener);
                    if (verifyDeveloperPayload(purchase)){
                        Log.d(TAG, " ####### Its in the inventory consuming the item !!!!");

                        try
                        {
                            Log.d(TAG, "########## Send it to Chartboost PIT ###########");
                            String description = "";
                            String title = "";
                            String price = "";
                            String currencyCode = "";
                            String productIdentifier = "";
                            String base64EncodedReceipt = "";
                            String chartboost_sign = "";
                            SkuDetails skuDetail = skuDetailsListBonusStory.get(sku);
                            if (skuDetail != null) {
                                description = skuDetail.getDescription();
                                title = skuDetail.getTitle();
                                price = skuDetail.getPrice();
                                currencyCode = "JPY";

                            }

                            if (purchase != null) {
                                productIdentifier = purchase.getSku();
                                base64EncodedReceipt = purchase.getOriginalJson();
                                chartboost_sign = purchase.getSignature();
                                if(TextUtils.isEmpty(chartboost_sign)) {
                                    chartboost_sign = "test";
                                }
                            }
                            if(TextUtils.isEmpty(chartboost_sign)) {
                                chartboost_sign = "test";
                            }
                            if (skuDetail != null) {
                                CBAnalytics.trackInAppGooglePlayPurchaseEvent(title,description,price,currencyCode,productIdentifier,base64EncodedReceipt,chartboost_sign);
                            }
                        }
                        catch(Exception e){
                            Log.d(TAG, e.getMessage());
                        }
                        onFinishedBonusStoryPurchase(true,sku);
                        Log.i(TAG, "OnIabPurchaseFinishedListener::");
                        AdjustPurchaseEvent purchase_event = AdjustPurchaseEvent.getBonusStoryPurchaseEvent(sku);
                        if( purchase_event != null ) {
                            AdjustEvent event = new AdjustEvent(purchase_event.getAdjustToken());
                            event.setRevenue(purchase_event.getPrice(), "JPY");
                            Adjust.trackEvent(event);

                            {
                                HashMap<String,String> detail = new HashMap<String, String>();
                                IgawCommerceProductAttrModel productAttr = new IgawCommerceProductAttrModel(detail);
                                IgawAdbrix.purchase(activity, purchase.getOrderId(), IgawCommerceProductModel.create( sku, sku , Double.valueOf(purchase_event.getPrice()), Double.valueOf(0.0), Integer.valueOf(1), IgawCommerce.Currency.JP_JPY, IgawCommerceProductCategoryModel.create("item"), productAttr) , IgawCommerce.IgawPaymentMethod.MobilePayment);
                            }

                        }
                    }
                    else {
                        onFinishedBonusStoryPurchase(false,sku);
                    }
                }
            }
        }
    };


    /**************************************************
     * 進行状態ダイアログ
     **************************************************/
    protected static void showProgress(final String lc_title){
        // Posts to the UI thread, which then calls the two-argument overload, which posts again.
        // The dialog therefore appears only after both posts have run.
        activity.runOnUiThread(new Runnable(){
            public void run(){
                showProgress(lc_title,"ロード中...");
            }
        });
    }

    /**************************************************
     * 進行状態ダイアログ
     **************************************************/
    protected static void showProgress(final String lc_title,final String lc_msg){
        // Title and message are replaced on every call, so the last caller's text is what shows.
        activity.runOnUiThread(new Runnable(){
            public void run(){
                _progress.setTitle(lc_title);
                _progress.setMessage(lc_msg);
                _progress.show();
            }
        });
    }

    /**************************************************
     * 進行状態ダイアログ消去
     **************************************************/
    protected static void dismissProgress(){
        // Cancels only a visible dialog, so when several billing callbacks dismiss in turn, the
        // later calls do nothing.
        if (_progress.isShowing()){
            _progress.cancel();
        }
    }

/////////////////////////////
// Mail

    public static void sendMail(String address, String subject, String body){
    	
    	// ACTION_SENDTO with a mailto URI limits the chooser to mail apps. The address is appended
    	// to the scheme as given, and subject and body go in as extras.
    	final String l_adress = address;
    	final String	l_subject = subject;
    	final String l_body = body;
    	
    	
        activity.runOnUiThread(new Runnable(){
        	
            public void run(){
            	   Intent intent = new Intent();
            	   intent.setAction(Intent.ACTION_SENDTO);
            	   intent.setData(Uri.parse("mailto:"+l_adress));
            	   intent.putExtra(Intent.EXTRA_SUBJECT, l_subject);
            	   intent.putExtra(Intent.EXTRA_TEXT, l_body);

            	   activity.startActivity(intent);
            }
        });
    	
    }	

    /**
     * Same composer as sendMail, but started for a result with RC_REVIEW_MAIL, so onActivityResult
     * can tell native that the mail step is finished.
     */
    public static void sendMailForReview(String address, String subject, String body){
    	
    	final String l_adress = address;
    	final String	l_subject = subject;
    	final String l_body = body;
    	
    	
        activity.runOnUiThread(new Runnable(){
        	
            public void run(){
            	   Intent intent = new Intent();
            	   intent.setAction(Intent.ACTION_SENDTO);
            	   intent.setData(Uri.parse("mailto:"+l_adress));
            	   intent.putExtra(Intent.EXTRA_SUBJECT, l_subject);
            	   intent.putExtra(Intent.EXTRA_TEXT, l_body);

            	   activity.startActivityForResult(intent, RC_REVIEW_MAIL);
            }
        });
    	
    }	

    void setupTimezone() {
		// GMT時間からの差分を算出する
	    // get time zone.
	    TimeZone timezone = TimeZone.getDefault();
	    // getRawOffset excludes daylight saving time. For UTC+9 it is 32,400,000 ms, which becomes
	    // 32,400 s and then 540 minutes; UTC-5 gives -300 minutes.
	    long msRawOffset = timezone.getRawOffset();
	    long sRawOffset = msRawOffset/1000;
	    long mRawOffset = sRawOffset/60;

	    Log.i("-------------","-------------------------");
	    Log.i("-------------","timezone.getRawOffset()");
	    Log.i("-------------","  "+msRawOffset+"[ms]");
	    Log.i("-------------","  "+sRawOffset+"[sec]");
	    Log.i("-------------","  "+mRawOffset+"[min]");
	    Log.i("-------------","  "+mRawOffset/60+"[hour]");
	    
	    // The minute count fits easily in an int, because offsets are within a day.
	    setTimezoneOffset((int)mRawOffset);
	}

    /**************************************************
     * 言語選択リストの表示
     **************************************************/
    public static void showSelectLangListView(int lang_type){
    	
    	// Shows a non-cancellable list of four languages titled in the current language and
    	// returns the user's choice to native as a language code.
    	final int langType = lang_type;
    	
        activity.runOnUiThread(new Runnable(){
            public void run(){
            	
            	// The order of this array fixes the index in "which" that the click handler maps
            	// to a code.
            	final CharSequence[] items = {
            			activity.getString(R.string.lang_select_1),
            			activity.getString(R.string.lang_select_4),
            			activity.getString(R.string.lang_select_5),
            			activity.getString(R.string.lang_select_7)};
            	
            	AlertDialog.Builder alertDlg = new AlertDialog.Builder( activity );
            	// langType 1 selects title_4, 2 selects title_5, 3 selects title_7, and any other
            	// value keeps title_1.
            	int lang = R.string.lang_select_list_title_1;
            	switch(langType) {
            	case 2:	lang = R.string.lang_select_list_title_5;	break;
            	case 3:	lang = R.string.lang_select_list_title_7;	break;
            	case 1:	lang = R.string.lang_select_list_title_4;	break;
            	}
            	alertDlg.setTitle( activity.getString(lang) );

                alertDlg.setItems(items, new DialogInterface.OnClickListener() {
                  public void onClick( DialogInterface dialog, int which ) {
                	  int result = 0;
                	  Log.i("SelectLang","  onclick: which="+which);
                	  // List position maps to the code native expects: 0 gives 0, 1 gives 3, 2
                	  // gives 4 and 3 gives 6.
                	  switch(which) {
	              	  case 0: 
	              		  result = 0;	break;
	              	  case 3: 
	              		  result = 6;	break;
	                  case 2:
	                	  result = 4;	break;
	              	  case 1: 
	              		  result = 3;	break;
                	  }
                	  Log.i("SelectLang","  onclick: ここだ="+result);
                	  onSelectedLanguage(result);	// Cocos側の処理

                  }
                });

                // The dialog cannot be dismissed with back or an outside tap, so it closes only
                // through a choice, which always reaches onSelectedLanguage.
                alertDlg.setCancelable( false );
                AlertDialog alert = alertDlg.create();
                alert.show();
            }
        });
    	
    }    

    /**************************************************
     * RecmWebViewの表示
     **************************************************/
    public static void showRecmWebView(String url){
    	// The recommendation view's visibility flag, RecmWebView.is_show, is what dispatchKeyEvent
    	// checks to redirect the back key.
    	RecmWebView.loadurl(activity, url);
    }
    
    /**************************************************
     * 端末メーカー取得
     **************************************************/
    public static String getDeviceManufacturer()
    {
    	// メーカー取得
    	deviceManufacturer_ = Build.MANUFACTURER;
    	// Brand and model are read only for logging; the manufacturer is both cached in
    	// deviceManufacturer_ and returned.
    	Log.d(TAG, "Manufacturer: "+deviceManufacturer_);
        String deviceBrand_ = Build.BRAND;
    	Log.d(TAG, "Brand: "+deviceBrand_);
        String deviceModel_ = Build.MODEL;
    	Log.d(TAG, "Model: "+deviceModel_);
    	return deviceManufacturer_;
    }
}
