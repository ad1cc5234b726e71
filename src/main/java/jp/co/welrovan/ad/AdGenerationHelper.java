/*
 * Drives banner, interstitial, rectangle and rewarded-video ads through one singleton. The game
 * calls the public initialize, load and show methods, which check the adType and the slot's state
 * on the caller's thread and then post the view and SDK work to the UI thread with runOnUiThread.
 * SDK callbacks land in the inner listener classes, which move the slot's state_ entry to Ready or
 * NotReady and report back through AdGenerationBridge: the loaded callback when a load was
 * pending, the update-status callback otherwise. All slots share maps keyed by adType, and each
 * slot's entry is filled by its initialize method, so the instance from shared() needs setActivity
 * before anything else. Rectangles take a separate path through initRectangle, showRectangle and
 * RectAdListener, tracked in rectState_, while the two static consent methods pass privacy
 * settings to VAMP.
 */
package jp.co.welrovan.ad;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;
import com.socdm.d.adgeneration.utils.DisplayUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.welrovan.otome.games.lamentglobal.R;
import jp.obnotia.vamp.AdvancedListener;
import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPListener;
import jp.obnotia.vamp.VAMPPrivacySettings;

/**
 * Singleton bridge between the game's JS-facing AdGenerationBridge callbacks and the ad SDKs.
 * Every ad slot is keyed by an int adType: 0 and 1 are banners, 2 and 3 are interstitials, 4 is
 * the rectangle, 5 is the rewarded video. These slots share one state_ map, so each adType must
 * stay unique across ad kinds; the rectangles keep theirs in rectState_, since the rectangle on the
 * first interstitial's layout is adType 2 as well.
 */
public class AdGenerationHelper extends AdHelper
{
    /**
     * Start of the log tags used here. Method tags append the function name and, through
     * logPrefix, the slot name, so one slot's calls can be filtered together in logcat.
     */
    private static final String LOG_PREFIX = "[hozukiforeign] AdGenerationHelper::";

    /**
     * Passed to each banner ADG and each ADGInterstitial through setEnableTestMode. The VAMP setup
     * does not read this flag and sets VAMP test mode to false directly.
     */
    private static final boolean testMode_ = false;
    /**
     * The single instance, created lazily by shared() and cleared by reset(). The static consent
     * methods read its activity_, so shared() and setActivity must have run before they are
     * called.
     */
    private static AdGenerationHelper adgHelper_;
    /**
     * Created together with the instance in shared() and handed to VAMP.isEUAccess by
     * consentPrivacyPolicy. reset() leaves it in place, and the next shared() replaces it with a
     * new one.
     */
    private static PrivacySettingsUserConsentListener privacySettingsUserConsentListener_;

    /**
     * Records accepted consent with VAMP, then asks VAMP whether this activity's user is in the
     * EU. The answer arrives later in onRequired of the shared listener, which sets the
     * age-of-consent or child-directed flag. This reads adgHelper_.activity_, so it needs the
     * instance to exist.
     */
    public static void consentPrivacyPolicy() {
        final String __FUNC_NAME__ = "consentPrivacyPolicy";
        Log.d(LOG_PREFIX + __FUNC_NAME__, "in");

        VAMP.setUserConsent(VAMPPrivacySettings.ConsentStatus.ACCEPTED);
        VAMP.isEUAccess(adgHelper_.activity_, privacySettingsUserConsentListener_);

        Log.d(LOG_PREFIX + __FUNC_NAME__, "out");
    }

    /**
     * Records denied consent and sets the remaining flags directly, without asking VAMP about the
     * region: age of consent stays unknown and requests are marked child-directed.
     */
    public static void dissentPrivacyPolicy() {
        final String __FUNC_NAME__ = "dissentPrivacyPolicy";
        Log.d(LOG_PREFIX + __FUNC_NAME__, "in");

        VAMP.setUserConsent(VAMPPrivacySettings.ConsentStatus.DENIED);
        VAMP.setUnderAgeOfConsent(VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN);
        VAMP.setChildDirected(true);

        Log.d(LOG_PREFIX + __FUNC_NAME__, "out");
    }

    /**
     * Creates the instance and the consent listener on the first call and returns that same
     * instance on later calls until reset() clears it.
     */
    public static AdGenerationHelper shared() {
        final String __FUNC_NAME__ = "shared";

        if(adgHelper_ == null) {
            Log.d(LOG_PREFIX + __FUNC_NAME__, "in");

            adgHelper_ = new AdGenerationHelper();
            privacySettingsUserConsentListener_ = new PrivacySettingsUserConsentListener();
            Log.d(LOG_PREFIX + __FUNC_NAME__, "create instane.");

            Log.d(LOG_PREFIX + __FUNC_NAME__, "out");
        }

        return adgHelper_;
    }

    /**
     * Drops only the static reference, so the next shared() builds a fresh instance with empty
     * maps and a null activity. The old instance's ADG views and layouts are neither stopped nor
     * removed here.
     */
    public static void reset() {
        final String __FUNC_NAME__ = "reset";
        Log.d(LOG_PREFIX + __FUNC_NAME__, "in");
        adgHelper_ = null;
        Log.d(LOG_PREFIX + __FUNC_NAME__, "out");
    }

    /**
     * Private, so instances come only from shared(). state_ is the only concurrent map: the load
     * methods write it on the caller's thread, and the SDK listener callbacks write it too.
     */
    private AdGenerationHelper() {
        final String __FUNC_NAME__ = "AdGenerationHelper";
        Log.d(LOG_PREFIX + __FUNC_NAME__, "in");

        activity_ = null;
        adg_ = new HashMap<Integer, ADG>();
        adgInterstitial_ = new HashMap<Integer, ADGInterstitial>();
        vamp_ = new HashMap<Integer, VAMP>();
        view_ = new HashMap<Integer, ViewGroup>();
        state_ = new ConcurrentHashMap<Integer, Integer>();
        rectState_ = new HashMap<Integer, Integer>();

        Log.d(LOG_PREFIX + __FUNC_NAME__, "out");
    }

    /**
     * Must be called before any initialize method, because their runnables are posted through this
     * activity and inflate layouts into it. Swapping in a new activity leaves views already added
     * to the old one where they are.
     */
    public void setActivity(Activity activity) {
        final String __FUNC_NAME__ = "setActivity";
        Log.d(LOG_PREFIX + __FUNC_NAME__, "in");
        activity_ = activity;
        Log.d(LOG_PREFIX + __FUNC_NAME__, "out");
    }

    /**
     * Frame size codes accepted by initializeBanner, each mapped to an ADG.AdFrameSize. Only
     * FrameSizeFree uses the caller's width and height, and any value outside these five is
     * refused as an invalid parameter.
     */
    private static final int FrameSizeSP = 0;
    private static final int FrameSizeLarge = 1;
    private static final int FrameSizeRect = 2;
    private static final int FrameSizeTablet = 3;
    private static final int FrameSizeFree = 4;

    /**
     * Background types checked by initializeInterstitial as the range 0 to 3 inclusive. The value
     * is passed to ADGInterstitial unchanged, and only when the interstitial is not full screen.
     */
    private static final int BgType_1 = 0;
    private static final int BgType_2 = 1;
    private static final int BgType_3 = 2;
    private static final int BgType_4 = 3;

    /**
     * Close button types, range-checked and passed on in the same way as the background types.
     */
    private static final int BtnType_1 = 0;
    private static final int BtnType_2 = 1;
    private static final int BtnType_3 = 2;
    private static final int BtnType_4 = 3;

    /**
     * Host activity for all UI work. It is null until setActivity runs.
     */
    private Activity activity_ = null;
    /**
     * ADG views by adType. It holds banners from initializeBanner and rectangles from init, and
     * pause, resume and RectAdListener walk it.
     */
    private HashMap<Integer, ADG> adg_ = null;
    /**
     * Interstitial instances by adType, filled on the UI thread. stop() dismisses each of them.
     */
    private HashMap<Integer, ADGInterstitial> adgInterstitial_ = null;
    /**
     * VAMP rewarded-video instances by adType, filled on the UI thread by initializeRewardedVideo
     * and used by the load and show runnables.
     */
    private HashMap<Integer, VAMP> vamp_ = null;
    /**
     * Container layouts by adType: the header or footer overlay for banners, and the
     * RelativeLayout passed to initRectangle for rectangles. The show and hide code toggles their
     * visibility.
     */
    private HashMap<Integer, ViewGroup> view_ = null;
    /**
     * Per-adType state: 0 or absent means uninitialized, 1 means initialized or idle, 2 means
     * loading, and 3 means loaded and ready to show.
     */
    private ConcurrentHashMap<Integer, Integer> state_ = null;
    /**
     * Per-adType rectangle state: 4 for shown and 5 for hidden.
     */
    private HashMap<Integer, Integer> rectState_ = null;

    /**
     * Builds a tag such as LOG_PREFIX followed by "loadBanner::HeaderBanner". Any adType outside
     * the five named ones, the rectangle included, is labelled Unknown.
     */
    private String logPrefix(int adType, String funcName) {
        String adTypeString = "Unknown";
        if (adType == AdTypeHeaderBanner) {
            adTypeString = "HeaderBanner";
        } else if (adType == AdTypeFooterBanner) {
            adTypeString = "FooterBanner";
        } else if (adType == AdTypeStartInterstitial) {
            adTypeString = "StartInterstitial";
        } else if (adType == AdTypeStoryInterstitial) {
            adTypeString = "StoryInterstitial";
        } else if (adType == AdTypeTicketRewardedVideo) {
            adTypeString = "RewardedVideo";
        }

        return LOG_PREFIX + funcName + "::" + adTypeString;
    }

    /**
     * Validates adType and frameSize on the caller's thread, then builds the ADG and its overlay
     * layout on the UI thread and reports success from there. A bad parameter is reported at once
     * with ErrorCodeInvalidParameter and returns false. A true return only means the runnable was
     * posted. The banner starts hidden in NotReady and fetches nothing until loadBanner starts it.
     */
    @Override
    public boolean initializeBanner(final int adType, final String id, final int frameSize , final int width, final int height, final double scale, final boolean preLoad) {
        final String __FUNC_NAME__ = "initializeBanner";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = true;
        try {
            if(adType != AdTypeHeaderBanner && adType != AdTypeFooterBanner) {
                throw new IllegalArgumentException("invalid adType.");
            }

            if(frameSize != FrameSizeSP && frameSize != FrameSizeLarge && frameSize != FrameSizeRect && frameSize != FrameSizeTablet && frameSize != FrameSizeFree) {
                throw new IllegalArgumentException("invalid frameSize.");
            }

            // Everything that touches views runs inside this runnable, so the bridge's success
            // callback arrives after this method has already returned.
            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String __FUNC_NAME2__ = "initializeBanner(UiThread)";
                    Log.d(logPrefix(adType, __FUNC_NAME2__), "in");

                    // Re-initializing stops the old ADG, removes its header or footer layout and
                    // discards its map entries.
                    if (adg_.get(adType) != null) {
                        Log.d(logPrefix(adType, __FUNC_NAME2__), "removing current instance.");
                        adg_.get(adType).stop();
                        ((ViewGroup) view_.get(adType).getParent()).removeView(view_.get(adType));
                        adg_.remove(adType);
                        view_.remove(adType);
                        state_.remove(adType);
                    }

                    // The ADG is fully configured before it is attached. It has no reload on
                    // visibility change and no filler retry, and preLoad is passed through as
                    // given.
                    ADG adg = new ADG(activity_);
                    adg.setEnableTestMode(testMode_);
                    adg.setLocationId(id);
                    // The range check above guarantees that one of these five cases matches. FREE
                    // is the only case that uses width and height.
                    switch(frameSize) {
                        case FrameSizeSP:
                            adg.setAdFrameSize(ADG.AdFrameSize.SP);
                            break;
                        case FrameSizeLarge:
                            adg.setAdFrameSize(ADG.AdFrameSize.LARGE);
                            break;
                        case FrameSizeRect:
                            adg.setAdFrameSize(ADG.AdFrameSize.RECT);
                            break;
                        case FrameSizeTablet:
                            adg.setAdFrameSize(ADG.AdFrameSize.TABLET);
                            break;
                        case FrameSizeFree:
                            adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(width, height));
                            break;
                    }
                    adg.setAdScale(scale);
                    adg.setAdBackGroundColor(0);
                    adg.setPreLoad(preLoad);
                    adg.setReloadWithVisibilityChanged(false);
                    adg.setFillerRetry(false);
                    // The listener carries adType, so its callbacks update this slot's state_
                    // entry and no other.
                    adg.setAdListener(new BannerAdListener(adType));

                    // Header and footer overlays are inflated from separate layouts, so both
                    // banners can be present at once. The findViewById below picks the one that
                    // matches this adType.
                    if (adType == AdTypeHeaderBanner) {
                        activity_.addContentView((ViewGroup) View.inflate(activity_, R.layout.adg_header, null),
                                new RelativeLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
                    }
                    else {
                        activity_.addContentView((ViewGroup) View.inflate(activity_, R.layout.adg_footer, null),
                                new RelativeLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
                    }

                    RelativeLayout rl = (RelativeLayout) activity_.findViewById(adType == AdTypeHeaderBanner ? R.id.adg_header : R.id.adg_footer);
                    // The ADG goes into the child tagged adg_container, the same tag that
                    // showRectangle looks up in rectangle layouts.
                    LinearLayout container = (LinearLayout) rl.findViewWithTag("adg_container");
                    container.addView(adg);
                    // The overlay stays hidden until showBanner or showStaticBanner makes it
                    // visible.
                    rl.setVisibility(View.GONE);

                    adg_.put(adType, adg);
                    view_.put(adType, rl);
                    // This NotReady entry is what lets loadBanner proceed. Until this runnable
                    // runs, the slot has no state entry and load requests are refused.
                    state_.put(adType, StateNotReady);

                    // Success is reported only after the maps are filled, so a load requested in
                    // response to this callback finds the slot NotReady.
                    AdGenerationBridge.onInitializedBanner(adType, true, 0);

                    Log.d(logPrefix(adType, __FUNC_NAME2__), "out");
                }
            });

        } catch(IllegalArgumentException e) {
            // Only parameter errors are caught here. Anything thrown inside the runnable happens
            // later on the UI thread, outside this try.
            Log.e(LOG_PREFIX, e.getMessage());
            AdGenerationBridge.onInitializedBanner(adType, false, ErrorCodeInvalidParameter);
            ret = false;
        }

        Log.d(logPrefix(adType, __FUNC_NAME__), "out");
        return ret;
    }

    /**
     * Starts the ADG and marks the slot Loading. BannerAdListener later moves it to Ready or
     * NotReady and calls onLoadedBanner. A slot with no state entry, including one whose
     * initialize runnable has not run yet, is refused with ErrorCodeInvalidStatus: either the
     * isEmpty test fires, or unboxing the missing value throws a NullPointerException that the
     * RuntimeException handler catches. Ready and NotReady slots may both load again.
     */
    public boolean loadBanner(final int adType) {
        final String __FUNC_NAME__ = "loadBanner";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = true;
        try {
            if(adType != AdTypeHeaderBanner && adType != AdTypeFooterBanner) {
                throw new IllegalArgumentException("invalid adType.");
            }

            if (state_.isEmpty() || state_.get(adType) == StateUninitialized) {
                throw new RuntimeException("uninitialized.");
            }

            // A second load while one is still pending is refused as busy rather than starting the
            // ADG twice.
            if (state_.get(adType) == StateLoading) {
                throw new RuntimeException("busy.");
            }

            // start() runs on the caller's thread, and the state is written after it.
            // loadRewardedVideo does the opposite: it writes the state first and posts the load.
            adg_.get(adType).start();

            state_.put(adType, StateLoading);
            /* change status in onReceiveAd() */

        } catch(IllegalArgumentException e) {
            // This handler comes before the RuntimeException one because IllegalArgumentException
            // is a subclass of it. In the other order, the second handler would be unreachable and
            // the code would not compile.
            Log.e(LOG_PREFIX, e.getMessage());
            AdGenerationBridge.onLoadedBanner(adType, false, ErrorCodeInvalidParameter);
            ret = false;
        } catch(RuntimeException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            AdGenerationBridge.onLoadedBanner(adType, false, ErrorCodeInvalidStatus);
            ret = false;
        }

        Log.d(logPrefix(adType, __FUNC_NAME__), "out");
        return ret;
    }

    /**
     * Shows the overlay only for a Ready banner. The state check runs on the caller's thread and
     * the visibility change is posted, so false means refused and true means queued. Showing
     * leaves state_ unchanged, and no outcome is sent to the bridge.
     */
    @Override
    public boolean showBanner(final int adType) {
        final String __FUNC_NAME__ = "showBanner";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = true;
        try {
            if(adType != AdTypeHeaderBanner && adType != AdTypeFooterBanner) {
                throw new IllegalArgumentException("invalid adType.");
            }

            if(state_.isEmpty() || state_.get(adType) != StateReady) {
                throw new RuntimeException("invalid status.");
            }

            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String __FUNC_NAME2__ = "showBanner(UiThread)";
                    Log.d(logPrefix(adType, __FUNC_NAME2__), "in");

                    ViewGroup vg = view_.get(adType);
                    vg.setVisibility(View.VISIBLE);

                    Log.d(logPrefix(adType, __FUNC_NAME2__), "out");
                }
            });

        } catch(IllegalArgumentException e) {
            Log.e(logPrefix(adType, __FUNC_NAME__), e.getMessage());
            ret = false;
        } catch(RuntimeException e) {
            Log.e(logPrefix(adType, __FUNC_NAME__), e.getMessage());
            ret = false;
        }

        Log.d(logPrefix(adType, __FUNC_NAME__), "out");
        return ret;
    }

    /**
     * Unlike showBanner, this makes the overlay visible in any initialized state, Loading and
     * NotReady included, so the container can appear before an ad has arrived.
     */
    @Override
    public boolean showStaticBanner(final int adType) {
        final String __FUNC_NAME__ = "showStaticBanner";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = true;
        try {
            if(adType != AdTypeHeaderBanner && adType != AdTypeFooterBanner) {
                throw new IllegalArgumentException("invalid adType.");
            }

            if(state_.isEmpty() || state_.get(adType) == StateUninitialized) {
                throw new RuntimeException("uninitialized .");
            }

            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String __FUNC_NAME2__ = "showStaticBanner(UiThread)";
                    Log.d(logPrefix(adType, __FUNC_NAME2__), "in");

                    ViewGroup vg = view_.get(adType);
                    vg.setVisibility(View.VISIBLE);

                    Log.d(logPrefix(adType, __FUNC_NAME2__), "out");
                }
            });

        } catch(IllegalArgumentException e) {
            Log.e(logPrefix(adType, __FUNC_NAME__), e.getMessage());
            ret = false;
        } catch(RuntimeException e) {
            Log.e(logPrefix(adType, __FUNC_NAME__), e.getMessage());
            ret = false;
        }

        Log.d(logPrefix(adType, __FUNC_NAME__), "out");
        return ret;
    }

    /**
     * Hides the overlay without stopping the ADG or touching state_. A Ready banner therefore
     * stays Ready and can be shown again without reloading.
     */
    @Override
    public boolean hideBanner(final int adType) {
        final String __FUNC_NAME__ = "hideBanner";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = true;
        try {
            if(adType != AdTypeHeaderBanner && adType != AdTypeFooterBanner) {
                throw new IllegalArgumentException("invalid adType.");
            }

            if(state_.isEmpty() || state_.get(adType) == StateUninitialized) {
                throw new RuntimeException("uninitialized .");
            }

            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String __FUNC_NAME2__ = "hideBanner(UiThread)";
                    Log.d(logPrefix(adType, __FUNC_NAME2__), "in");

                    ViewGroup vg = view_.get(adType);
                    vg.setVisibility(View.GONE);

                    Log.d(logPrefix(adType, __FUNC_NAME2__), "out");
                }
            });

        } catch(IllegalArgumentException e) {
            Log.e(logPrefix(adType, __FUNC_NAME__), e.getMessage());
            ret = false;
        } catch(RuntimeException e) {
            Log.e(logPrefix(adType, __FUNC_NAME__), e.getMessage());
            ret = false;
        }

        Log.d(logPrefix(adType, __FUNC_NAME__), "out");
        return ret;
    }

    /**
     * Validates adType, bgType and btnType, then on the UI thread builds an ADGInterstitial, adds
     * an overlay layout for the slot and reports success through onInitializedInterstitial. ret
     * starts false and becomes true only once the runnable has been posted.
     */
    @Override
    public boolean initializeInterstitial(final int adType, final String id, final boolean fullScreen, final int bgType, final int btnType) {
        final String __FUNC_NAME__ = "initializeInterstitial";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = false;
        try {
            if(adType != AdTypeStartInterstitial && adType != AdTypeStoryInterstitial) {
                throw new IllegalArgumentException("invalid adType.");
            }

            if(bgType < BgType_1 || bgType > BgType_4) {
                throw new IllegalArgumentException("invalid parameter.(bgType = " + bgType + ")");
            }

            if(btnType < BtnType_1 || btnType > BtnType_4) {
                throw new IllegalArgumentException("invalid parameter.(btnType = " + btnType + ")");
            }

            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final String __FUNC_NAME2__ = "initializeInterstitial(UiThread)";
                    Log.d(logPrefix(adType, __FUNC_NAME2__), "in");

                    // An earlier instance is removed from the map and marked Uninitialized before
                    // its replacement is built. It is not dismissed here.
                    if (adgInterstitial_.get(adType) != null) {
                        Log.d(logPrefix(adType, __FUNC_NAME2__), "removing current instance.");
                        adgInterstitial_.remove(adType);
                        state_.put(adType, StateUninitialized);
                    }

                    ADGInterstitial adgInterstitial = new ADGInterstitial(activity_);
                    adgInterstitial.setEnableTestMode(testMode_);
                    adgInterstitial.setLocationId(id);
                    adgInterstitial.setSpan(1);
                    adgInterstitial.setFullScreen(fullScreen);
                    // Background and close-button types apply only to the non-full-screen style.
                    // They are validated in every case but sent to the SDK only here.
                    if (!fullScreen) {
                        adgInterstitial.setBackgroundType(bgType);
                        adgInterstitial.setCloseButtonType(btnType);
                    }
                    adgInterstitial.setAdListener(new InterstitialAdListener(adType));

                    // The start interstitial's overlay has a close button. It calls
                    // showRectangle(false) for this same adType, which hides and stops a rectangle
                    // registered under that adType by initRectangle. Without a rectState_ entry
                    // for the adType, the click does nothing.
                    if (adType == AdTypeStartInterstitial) {
                        activity_.addContentView((ViewGroup) View.inflate(activity_, R.layout.adg_interstitial_one, null),
                                new RelativeLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));

                        View v = View.inflate(activity_, R.layout.adg_interstitial_one, null);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        // findViewById searches the whole activity content, so it finds the close
                        // button in the overlay added just above.
                        Button btn = (Button) activity_.findViewById(R.id.adg_inter_one_close);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showRectangle(false, activity_.getString(R.string.adg_inter_one_adid), AdTypeStartInterstitial);
                            }
                        });
                    }
                    else {
                        // The story interstitial gets its own overlay layout, with no close
                        // handler attached.
                        activity_.addContentView((ViewGroup) View.inflate(activity_, R.layout.adg_interstitial_two, null),
                                new RelativeLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));

                        View v = View.inflate(activity_, R.layout.adg_interstitial_two, null);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }

                    // The state becomes NotReady only after the new instance is in the map. Once
                    // loadInterstitial passes its state check, it therefore finds the matching
                    // instance.
                    adgInterstitial_.put(adType, adgInterstitial);
                    state_.put(adType, StateNotReady);

                    AdGenerationBridge.onInitializedInterstitial(adType, true, 0);

                    Log.d(logPrefix(adType, __FUNC_NAME2__), "out");
                }
            });
            ret = true;
        } catch(IllegalArgumentException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            AdGenerationBridge.onInitializedInterstitial(adType, false, ErrorCodeInvalidParameter);
            ret = false;
        }

        Log.d(logPrefix(adType, __FUNC_NAME__), "out");
        return ret;
    }

    /**
     * Preloads the interstitial on the caller's thread and marks the slot Loading.
     * InterstitialAdListener later sets Ready or NotReady and calls onLoadedInterstitial. As with
     * banners, a slot with no state entry is refused with ErrorCodeInvalidStatus, and a Loading
     * slot is refused as busy.
     */
    @Override
    public boolean loadInterstitial(final int adType) {
        final String __FUNC_NAME__ = "loadInterstitial";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = false;
        try {
            if (adType != AdTypeStartInterstitial && adType != AdTypeStoryInterstitial) {
                throw new IllegalArgumentException("invalid adType.");
            }

            if (state_.isEmpty() || state_.get(adType) == StateUninitialized) {
                throw new RuntimeException("uninitialized.");
            }

            if (state_.get(adType) == StateLoading) {
                throw new RuntimeException("busy.");
            }

            adgInterstitial_.get(adType).preload();

            state_.put(adType, StateLoading);
            /* change status in onReceiveAd() */
            ret = true;
        } catch (IllegalArgumentException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            AdGenerationBridge.onLoadedInterstitial(adType, false, ErrorCodeInvalidParameter);
        } catch (RuntimeException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            AdGenerationBridge.onLoadedInterstitial(adType, false, ErrorCodeInvalidStatus);
        }

        Log.d(logPrefix(adType, __FUNC_NAME__), "out");
        return ret;
    }

    /**
     * Requires a Ready slot. The show call runs on the UI thread, and a false result from it is
     * only logged, so this method's true return means the request was queued. The state stays
     * Ready until onCloseInterstitial sets NotReady.
     */
    @Override
    public boolean showInterstitial(final int adType) {
        final String __FUNC_NAME__ = "showInterstitial";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = true;
        try {
            if(adType != AdTypeStartInterstitial && adType != AdTypeStoryInterstitial) {
                throw new IllegalArgumentException("invalid adType.");
            }

            if(state_.isEmpty() || state_.get(adType) != StateReady) {
                throw new RuntimeException("invalid status.");
            }

            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final String __FUNC_NAME2__ = "showInterstitial(UiThread)";
                    Log.d(logPrefix(adType, __FUNC_NAME2__), "in");

                    if(!adgInterstitial_.get(adType).show()) {
                        Log.d(logPrefix(adType, __FUNC_NAME2__), "failed to show().");
                    }

                    Log.d(logPrefix(adType, __FUNC_NAME2__), "out");
                }
            });

        } catch(IllegalArgumentException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            ret = false;
        } catch(RuntimeException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            ret = false;
        }

        Log.d(logPrefix(adType, __FUNC_NAME__), "out");
        return ret;
    }

    @Override
    public boolean showStaticInterstitial(final int adType) {
        final String __FUNC_NAME__ = "showStaticInterstitial";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = true;
        try {
            if(adType != AdTypeStartInterstitial && adType != AdTypeStoryInterstitial) {
                throw new IllegalArgumentException("invalid adType.");
            }

            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String __FUNC_NAME2__ = "showStaticInterstitial(UiThread)";
                    Log.d(logPrefix(adType, __FUNC_NAME2__), "in");

                    Log.d(logPrefix(adType, __FUNC_NAME2__), "out");
                }
            });

        } catch(IllegalArgumentException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            ret = false;
        }

        Log.d(logPrefix(adType, "showStaticIntrstitial"), "out");
        return ret;
    }

    @Override
    public boolean hideInterstitial(final int adType) {
        final String __FUNC_NAME__ = "hideInterstitial";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = true;
        try {
            if(adType != AdTypeStartInterstitial && adType != AdTypeStoryInterstitial) {
                throw new IllegalArgumentException("invalid adType.");
            }

            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String __FUNC_NAME2__ = "hideInterstitial(UiThread)";
                    Log.d(logPrefix(adType, __FUNC_NAME2__), "in");

                    Log.d(logPrefix(adType, __FUNC_NAME2__), "out");
                }
            });

        } catch(IllegalArgumentException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            ret = false;
        }

        Log.d(logPrefix(adType, __FUNC_NAME__), "out");
        return ret;
    }

    /**
     * Accepts only the rewarded-video adType. On the UI thread it gets a VAMP instance for id,
     * applies test mode, debug mode and timeout through static VAMP calls rather than on the
     * instance, attaches both listeners and stores the instance as NotReady.
     */
    @Override
    public boolean initializeRewardedVideo(final int adType, final String id, final int timeout) {
        final String __FUNC_NAME__ = "initializeRewardedVideo";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = false;
        try {
            if(adType != AdTypeTicketRewardedVideo) {
                throw new IllegalArgumentException("invalid adType.");
            }

            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String __FUNC_NAME2__ = "initializeRewardedVideo(UiThread)";
                    Log.d(logPrefix(adType, __FUNC_NAME2__), "in");

                    // A previous instance is only removed from the map and marked Uninitialized.
                    // getVampInstance is then asked again for the given id.
                    if (vamp_.get(adType) != null) {
                        Log.d(logPrefix(adType, __FUNC_NAME2__), "removing current instance.");
                        vamp_.remove(adType);
                        state_.put(adType, StateUninitialized);
                    }

                    VAMP vamp = VAMP.getVampInstance(activity_, id);
                    VAMP.setTestMode(false);
                    VAMP.setDebugMode(false);
                    VAMP.setMediationTimeout(timeout);
                    vamp.setVAMPListener(new RewardedVideoVampListener(adType));
                    vamp.setAdvancedListener(new RewardedVideoAdvancedListener(adType));

                    AdGenerationBridge.onInitializedRewardedVideo(adType, true, 0);
                    
                    vamp_.put(adType, vamp);
                    state_.put(adType, StateNotReady);

                    Log.d(logPrefix(adType, __FUNC_NAME2__), "out");
                }
            });
            // true only confirms that the runnable was posted. The initialize callback itself
            // comes from the UI thread.
            ret = true;
        } catch(IllegalArgumentException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            AdGenerationBridge.onInitializedRewardedVideo(adType, false, ErrorCodeInvalidParameter);
            ret = false;
        }

        Log.d(logPrefix(adType, __FUNC_NAME__), "out");
        return ret;
    }

    /**
     * Unlike the banner and interstitial loads, this posts the SDK load call to the UI thread and
     * marks the slot Loading before posting. RewardedVideoVampListener.onReceive or onFailedToLoad
     * later ends the Loading state and reports through onLoadedRewardedVideo.
     */
    @Override
    public boolean loadRewardedVideo(final int adType) {
        final String __FUNC_NAME__ = "loadRewardedVideo";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = false;
        try {
            if(adType != AdTypeTicketRewardedVideo) {
                throw new IllegalArgumentException("invalid adType.");
            }

            if(state_.isEmpty() || state_.get(adType) == StateUninitialized) {
                throw new RuntimeException("uninitialized.");
            }

            if(state_.get(adType) == StateLoading) {
                throw new RuntimeException("busy.");
            }

            // The state is set to 2 on the caller thread, so a second quick call is refused as
            // busy.
            state_.put(adType, StateLoading);
            /* change status in onReceive() */
            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String __FUNC_NAME2__ = "loadRewardedVideo(UiThread)";
                    Log.d(logPrefix(adType, __FUNC_NAME2__), "in");

                    // The instance is looked up when the runnable runs, so a re-initialization
                    // that is already queued ahead of this runnable decides which instance loads.
                    vamp_.get(adType).load();

                    Log.d(logPrefix(adType, __FUNC_NAME2__), "out");
                }
            });

            ret = true;
        } catch(IllegalArgumentException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            AdGenerationBridge.onLoadedRewardedVideo(adType, false, ErrorCodeInvalidParameter);
        } catch(RuntimeException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            AdGenerationBridge.onLoadedRewardedVideo(adType, false, ErrorCodeInvalidStatus);
        }

        Log.d(logPrefix(adType, __FUNC_NAME__), "out");
        return ret;
    }

    /**
     * Requires a Ready slot and posts the show to the UI thread. The return value only says
     * whether the show was queued, and the outcome arrives through the listener callbacks.
     */
    @Override
    public boolean showRewardedVideo(final int adType) {
        final String __FUNC_NAME__ = "showRewardedVideo";
        Log.d(logPrefix(adType, __FUNC_NAME__), "in");

        boolean ret = true;
        try {
            if(adType != AdTypeTicketRewardedVideo) {
                throw new IllegalArgumentException("invalid adType.");
            }

            if(state_.isEmpty() || state_.get(adType) != StateReady) {
                throw new RuntimeException("invalid status.");
            }

            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String __FUNC_NAME2__ = "showRewardedVideo(UiThread)";
                    Log.d(logPrefix(adType, __FUNC_NAME2__), "in");

                    // The result arrives through RewardedVideoVampListener: onComplete or
                    // onFailedToShow, and then onClose, which sets the state back to 1.
                    vamp_.get(adType).show();

                    Log.d(logPrefix(adType, __FUNC_NAME2__), "out");
                }
            });
        } catch(IllegalArgumentException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            ret = false;
        } catch(RuntimeException e) {
            Log.e(LOG_PREFIX, e.getMessage());
            ret = false;
        }

        Log.d(logPrefix(adType, __FUNC_NAME__), "out");
        return ret;
    }

    public void start() {
        final String __FUNC_NAME__ = "start";
        Log.d(LOG_PREFIX + __FUNC_NAME__, "in");
        Log.d(LOG_PREFIX + __FUNC_NAME__, "out");
    }

    /**
     * Dismisses every interstitial in the map. Banners and rectangles keep running, and this
     * method does not write state_ itself.
     */
    public void stop() {
        final String __FUNC_NAME__ = "stop";
        Log.d(LOG_PREFIX + __FUNC_NAME__, "in");
        if (!adgInterstitial_.isEmpty()) {
            for(Integer adType : adgInterstitial_.keySet()) {
                ADGInterstitial adgInterstitial = adgInterstitial_.get(adType);
                if(adgInterstitial != null) {
                    Log.d(LOG_PREFIX + __FUNC_NAME__, "ADGInterstitial(" + adType + ") is dismiss.");
                    adgInterstitial.dismiss();
                }
            }
        }
        Log.d(LOG_PREFIX + __FUNC_NAME__, "out");
    }

    /**
     * Pauses every ADG in adg_, rectangles as well as banners. Interstitials and VAMP instances
     * are not touched.
     */
    public void pause() {
        final String __FUNC_NAME__ = "pause";
        Log.d(LOG_PREFIX + __FUNC_NAME__, "in");
        if (!adg_.isEmpty()) {
            for (Integer adType : adg_.keySet()) {
                ADG adg = adg_.get(adType);
                if (adg != null) {
                    Log.d(LOG_PREFIX + __FUNC_NAME__, "ADG(" + adType + ") is pause.");
                    adg.pause();
                }
            }
        }
        Log.d(LOG_PREFIX + __FUNC_NAME__, "out");
    }

    /**
     * Calls start() on every ADG in adg_, including rectangles that showRectangle(false) had
     * stopped while hidden. It checks neither state_ nor visibility.
     */
    public void resume() {
        final String __FUNC_NAME__ = "resume";
        Log.d(LOG_PREFIX + __FUNC_NAME__, "in");
        if (!adg_.isEmpty()) {
            for (Integer adType : adg_.keySet()) {
                ADG adg = adg_.get(adType);
                if (adg != null) {
                    Log.d(LOG_PREFIX + __FUNC_NAME__, "ADG(" + adType + ") is start.");
                    adg.start();
                }
            }
        }
        Log.d(LOG_PREFIX + __FUNC_NAME__, "out");
    }

    public void destroy() {
        final String __FUNC_NAME__ = "destroy";
        Log.d(LOG_PREFIX + __FUNC_NAME__, "in");
        Log.d(LOG_PREFIX + __FUNC_NAME__, "out");
    }

    /**
     * Sets up a 300-by-250 ADG in the given layout. The slot ends hidden and stopped: init marks
     * it shown and then calls showRectangle(false), which takes the hide path. A later
     * showRectangle(true) makes it visible.
     */
    public void initRectangle(final String locationId, final RelativeLayout rl, final int adType) {
        init(locationId, rl, 300, 250, 1.0f, adType);
    }

    /**
     * Creates an ADG for adType only if none exists, so a later call keeps the first locationId
     * and listener. The layout stored in view_ ends as rl in both branches. Only the rectangle
     * adType gets a RectAdListener, and filler retry is turned on here, unlike for banners.
     */
    private void init(final String locationId, final RelativeLayout rl, final int frameSizeW, final int frameSizeH, final float scale, final int adType) {
        ADG adg;

        if(adg_.get(adType) == null) {
            adg  = new ADG(activity_);
            adg.setLocationId(locationId);
            adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(frameSizeW, frameSizeH));
            if (adType == AdTypeRectangle) {
                adg.setAdListener(new RectAdListener(locationId, adType));
            }
            adg.setReloadWithVisibilityChanged(false);
            adg.setFillerRetry(true);
            adg.setAdBackGroundColor(0);

            adg_.put(adType, adg);
        }
        else {
            adg = adg_.get(adType);
        }

        if(view_.get(adType) == null) {
            view_.put(adType, rl);
        }
        else {
            view_.remove(adType);
            view_.put(adType, rl);
        }
        adg.start();
        // Trace: the slot is stored as shown, then showRectangle(false) finds that shown differs
        // from the requested hidden state, records hidden, empties the container, stops the ADG
        // started just above and sets rl to GONE.
        rectState_.put(adType, StateShow);

        showRectangle(false, locationId, adType);
    }

    /**
     * This drops all banner and rectangle entries without stopping them. Interstitial and VAMP
     * instances are kept, but their states are wiped, so they must be initialized again before
     * loading. A load result that arrives later for a slot without state is ignored.
     */
    public void clean() {
        adg_.clear();
        view_.clear();
        state_.clear();
        rectState_.clear();
    }

    /**
     * Moves a rectangle slot between shown and hidden. A slot with no rectState_ entry, or a
     * request for the state it already holds, changes nothing. Otherwise the new state is stored
     * first and the view work follows. If the layout or its adg_container child is missing, the
     * method returns after that write, and a repeat of the same request is then ignored.
     */
    public void showRectangle(final boolean show, final String id, final int adType) {
        Integer iv = rectState_.get(adType);
        if (iv == null) {
            return;
        }
        int state = iv;
        // A request for the state already held is ignored.
        if(state == (show ? StateShow : StateHide)) {
            Log.d(LOG_PREFIX, "__showRectangle:表示中広告が呼ばれた id:" + id);
            return;
        }

        /* 遷移中と呼ばれたときに前回のShow/Hide要求を強引に解除し、最新要求を実戦とする */
        rectState_.put(adType, show ? StateShow : StateHide);
        ADG adg = adg_.get(adType);

        if(!view_.isEmpty()) {
            RelativeLayout rl = (RelativeLayout) view_.get(adType);
            if(rl == null) {
                return;
            }
            LinearLayout container = (LinearLayout) rl.findViewWithTag("adg_container");
            if(container == null)
                return;
            // The container is emptied before the ADG is re-added, so the ADG never gets added
            // while it still has a parent. Android refuses to add a view that already has a
            // parent.
            container.removeAllViews();

            if(show) {
                container.addView(adg);

                // Only the start interstitial's layout is brought to the front of its parent's
                // children.
                if (adType == AdTypeStartInterstitial) {
                    rl.bringToFront();
                }

                rl.setVisibility(View.VISIBLE);

                // The rectangle adType's ADG is stopped and started again on every show. ADGs
                // registered under other adTypes keep running from the start() in init.
                if (adType == AdTypeRectangle) {
                    adg.stop();
                    adg.start();
                }
            }
            else {
                // Hiding stops the ADG as well as hiding the layout. Only a later show, or
                // resume(), starts it again.
                adg.stop();
                rl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns ADG banner callbacks into state_ changes and bridge calls for one slot. If the slot
     * was Loading, the result goes to onLoadedBanner; otherwise it goes to onUpdateBannerStatus,
     * which covers ads that arrive without a pending loadBanner.
     */
    class BannerAdListener extends ADGListener
    {
        private static final String BANNER_AD_LISTENER_LOG_PREFIX = LOG_PREFIX + "BannerAdListener::";
        private final int adType_;

        BannerAdListener(int adType) {
            final String __FUNC_NAME__ = "BannerAdListener";
            adType_ = adType;
            Log.d(logPrefix(__FUNC_NAME__), "in");
            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        /**
         * Any adType other than the header banner is labelled FooterBanner.
         */
        private String logPrefix(String funcName) {
            return BANNER_AD_LISTENER_LOG_PREFIX + funcName + "::" + (adType_ == AdTypeHeaderBanner ? "HeaderBanner" : "FooterBanner");
        }

        @Override
        public void onReceiveAd() {
            final String __FUNC_NAME__ = "onReceiveAd";
            Log.d(logPrefix(__FUNC_NAME__), "in");

            // clean() may have removed this adType before the callback arrives.
            if(state_.get(adType_) == null) return;
            // Both branches set Ready; only the bridge call differs. After loadBanner the state is
            // Loading, so this reports onLoadedBanner(adType, true, 0). A later ad finds the slot
            // already Ready and reports onUpdateBannerStatus instead.
            if(state_.get(adType_) == StateLoading) {
                state_.put(adType_, StateReady);
                AdGenerationBridge.onLoadedBanner(adType_, true, 0);
            }
            else {
                state_.put(adType_, StateReady);
                AdGenerationBridge.onUpdateBannerStatus(adType_, true, 0);
            }

            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
            final String __FUNC_NAME__ = "onFailedToReceiveAd";
            Log.d(logPrefix(__FUNC_NAME__), "in");

            Log.e(logPrefix(__FUNC_NAME__), "error code: " + errorCode);
            // Filler counts as a communication failure. Any ADG error code not listed below leaves
            // errorCodeForJs at 0.
            int errorCodeForJs = 0;
            switch(errorCode) {
                case UNKNOWN:
                case COMMUNICATION_ERROR:
                case RECEIVED_FILLER:
                    errorCodeForJs = ErrorCodeBannerCommunication;
                    break;
                case NO_AD:
                    errorCodeForJs = ErrorCodeBannerNoAd;
                    break;
                case NEED_CONNECTION:
                    errorCodeForJs = ErrorCodeBannerNetwork;
                    break;
                case EXCEED_LIMIT:
                    errorCodeForJs = ErrorCodeBannerFatal;
                    break;
            }
            // The error is mapped and logged before this check, so a failure for a slot removed by
            // clean() is still logged before the callback returns.
            if(state_.get(adType_) == null) return;
            if(state_.get(adType_) == StateLoading) {
                state_.put(adType_, StateNotReady);
                AdGenerationBridge.onLoadedBanner(adType_, false, errorCodeForJs);
            }
            else {
                state_.put(adType_, StateNotReady);
                AdGenerationBridge.onUpdateBannerStatus(adType_, false, errorCodeForJs);
            }

            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        @Override
        public void onClickAd() {
            final String __FUNC_NAME__ = "onClickAd";
            Log.d(logPrefix(__FUNC_NAME__), "in");
            Log.d(logPrefix(__FUNC_NAME__), "out");
        }
    }

    /**
     * Same pattern for interstitials, plus onCloseInterstitial. It marks the slot NotReady, so the
     * ad must be loaded again before the next show.
     */
    class InterstitialAdListener extends ADGInterstitialListener
    {
        private static final String INTERSTITIAL_AD_LISTENER_LOG_PREFIX = LOG_PREFIX + "InterstitialAdListener::";
        private final int adType_;

        public InterstitialAdListener(int adType) {
            final String __FUNC_NAME__ = "InterstitialAdListener";
            adType_ = adType;
            Log.d(logPrefix(__FUNC_NAME__), "in");
            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        private String logPrefix(String funcName) {
            return INTERSTITIAL_AD_LISTENER_LOG_PREFIX + funcName + "::" + (adType_ == AdTypeStartInterstitial ? "StartInterstitial" : "StoryInterstitial");
        }

        @Override
        public void onReceiveAd() {
            final String __FUNC_NAME__ = "onReceiveAd";
            Log.d(logPrefix(__FUNC_NAME__), "in");

            // As in the banner listener, a slot with no state entry is ignored. Otherwise Ready is
            // set, and the callback depends on whether a load was pending.
            if(state_.get(adType_) == null) return;
            if(state_.get(adType_) == StateLoading) {
                state_.put(adType_, StateReady);
                AdGenerationBridge.onLoadedInterstitial(adType_, true, 0);
            }
            else {
                state_.put(adType_,StateReady);
                AdGenerationBridge.onUpdateInterstitialStatus(adType_, true, 0);
            }

            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
            final String __FUNC_NAME__ = "onFailedToReceiveAd";
            Log.d(logPrefix(__FUNC_NAME__), "in");

            Log.e(logPrefix(__FUNC_NAME__), "error code: " + errorCode);
            // Mapped like the banner codes, but to the interstitial error constants. An unlisted
            // code is reported as 0.
            int errorCodeForJs = 0;
            switch(errorCode) {
                case UNKNOWN:
                case COMMUNICATION_ERROR:
                case RECEIVED_FILLER:
                    errorCodeForJs = ErrorCodeInterstitialCommunication;
                    break;
                case NO_AD:
                    errorCodeForJs = ErrorCodeInterstitialNoAd;
                    break;
                case NEED_CONNECTION:
                    errorCodeForJs = ErrorCodeInterstitialNetwork;
                    break;
                case EXCEED_LIMIT:
                    errorCodeForJs = ErrorCodeInterstitialFatal;
                    break;
            }
            if(state_.get(adType_) == null) return;
            if(state_.get(adType_) == StateLoading) {
                state_.put(adType_, StateNotReady);
                AdGenerationBridge.onLoadedInterstitial(adType_, false, errorCodeForJs);
            }
            else {
                state_.put(adType_, StateNotReady);
                AdGenerationBridge.onUpdateInterstitialStatus(adType_, false, errorCodeForJs);
            }

            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        @Override
        public void onClickAd() {
            final String __FUNC_NAME__ = "onClickAd";
            Log.d(logPrefix(__FUNC_NAME__), "in");
            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        @Override
        public void onCloseInterstitial() {
            final String __FUNC_NAME__ = "onCloseInterstitial";
            Log.d(logPrefix(__FUNC_NAME__), "in");

            // Unlike the load callbacks, this writes state_ without checking for an entry, so a
            // close after clean() gives the slot a NotReady state again.
            state_.put(adType_, StateNotReady);
            AdGenerationBridge.onClosedInterstitial(adType_);

            Log.d(logPrefix(__FUNC_NAME__), "out");
        }
    }

    /**
     * Maps VAMP callbacks for the rewarded slot. onReceive and onFailedToLoad settle a load the
     * same way the ADG listeners do, onComplete and onFailedToShow report the show result, and
     * onClose and onExpired return the slot to NotReady.
     */
    class RewardedVideoVampListener implements VAMPListener
    {
        private static final String REWARDED_VIDEO_VAMP_LISTENER_LOG_PREFIX = LOG_PREFIX + "RewardedVideoVampListener::";
        private final int adType_;

        public RewardedVideoVampListener(int adType) {
            final String __FUNC_NAME__ = "RewardedVideoVampListener";
            adType_ = adType;
            Log.d(logPrefix(__FUNC_NAME__), "in");
            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        private String logPrefix(String funcName) {
            return REWARDED_VIDEO_VAMP_LISTENER_LOG_PREFIX + funcName + "::" + (adType_ == AdTypeTicketRewardedVideo ? "RewardedVideo" : "Unknown");
        }

        @Override
        public void onReceive(String vendorKey, String placementId) {
            final String __FUNC_NAME__ = "onReceive";
            Log.d(logPrefix(__FUNC_NAME__), "in");

            // A slot with no state entry is ignored. Otherwise the slot becomes Ready, and the
            // callback depends on whether loadRewardedVideo left it Loading.
            if(state_.get(adType_) == null) return;
            if(state_.get(adType_) == StateLoading) {
                state_.put(adType_, StateReady);
                AdGenerationBridge.onLoadedRewardedVideo(adType_, true, 0);
            } else {
                state_.put(adType_, StateReady);
                AdGenerationBridge.onUpdateRewardedVideoStatus(adType_, true, 0);
            }

            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        @Override
        public void onFailedToLoad(VAMPError vampError, String sourceId) {
            final String __FUNC_NAME__ = "onFailedToLoad";
            Log.d(logPrefix(__FUNC_NAME__), "in");
            Log.e(logPrefix(__FUNC_NAME__), "error code: " + vampError);

            // Starts at the fatal code, so any VAMPError not listed below is reported as fatal.
            // The ADG listeners fall back to 0 instead.
            int errorCodeForJs = ErrorCodeRewardedVideoFatal;
            switch (vampError) {
                // Frequency capping is reported as no ad. Timeouts, unloaded ads and ad-network
                // errors are reported as communication failures.
                case NO_ADNETWORK:
                case NO_ADSTOCK:
                case FREQUENCY_CAPPED:
                    errorCodeForJs = ErrorCodeRewardedVideoNoAd;
                    break;
                case NEED_CONNECTION:
                    errorCodeForJs = ErrorCodeRewardedVideoNetwork;
                    break;
                case NOT_SUPPORTED_OS_VERSION:
                    errorCodeForJs = ErrorCodeRewardedVideoVersion;
                    break;
                case UNKNOWN:
                case MEDIATION_TIMEOUT:
                case NOT_LOADED_AD:
                case ADNETWORK_ERROR:
                    errorCodeForJs = ErrorCodeRewardedVideoCommunication;
                    break;
            }
            if(state_.get(adType_) == null) return;
            if (state_.get(adType_) == StateLoading) {
                state_.put(adType_, StateNotReady);
                AdGenerationBridge.onLoadedRewardedVideo(adType_, false, errorCodeForJs);
            } else {
                state_.put(adType_, StateNotReady);
                AdGenerationBridge.onUpdateRewardedVideoStatus(adType_, false, errorCodeForJs);
            }

            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        @Override
        public void onFailedToShow(VAMPError vampError, String sourceId) {
            final String __FUNC_NAME__ = "onFailedToShow";
            Log.d(logPrefix(__FUNC_NAME__), "in");
            Log.e(logPrefix(__FUNC_NAME__), "error code: " + vampError);

            // On the show path, only the OS-version and user-cancel errors get their own codes,
            // and every other error is fatal. The state is not changed here.
            int errorCodeForJs = ErrorCodeRewardedVideoFatal;
            switch (vampError) {
                case NOT_SUPPORTED_OS_VERSION:
                    errorCodeForJs = ErrorCodeRewardedVideoVersion;
                    break;
                case USER_CANCEL:
                    errorCodeForJs = ErrorCodeRewardedVideoCancel;
                    break;
            }

            // No state_ check is made, so a show failure is reported even for a slot removed by
            // clean().
            AdGenerationBridge.onShownRewardedVideo(adType_, false, errorCodeForJs);

            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        @Override
        public void onComplete(String vendorKey, String placementId) {
            final String __FUNC_NAME__ = "onComplete";
            Log.d(logPrefix(__FUNC_NAME__), "in");
            Log.d(logPrefix(__FUNC_NAME__), "AdNetwork name: " + placementId);

            // Reports a successful show and leaves state_ for onClose to change.
            AdGenerationBridge.onShownRewardedVideo(adType_, true, 0);

            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        @Override
        public void onClose(String vendorKey, String placementId) {
            final String __FUNC_NAME__ = "onClose";
            Log.d(logPrefix(__FUNC_NAME__), "in");
            Log.d(logPrefix(__FUNC_NAME__), "AdNetwork name: " + placementId);

            // The shown ad is used up and must be loaded again before the next show.
            state_.put(adType_, StateNotReady);
            AdGenerationBridge.onClosedRewardedVideo(adType_);

            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        @Override
        public void onExpired(String sourceId) {
            final String __FUNC_NAME__ = "onExpired";
            Log.d(logPrefix(__FUNC_NAME__), "in");

            // Dropping to NotReady makes showRewardedVideo refuse the slot until it is loaded
            // again. The bridge is told through the update path with
            // ErrorCodeRewardedVideoExpired, whatever the previous state.
            state_.put(adType_, StateNotReady);
            AdGenerationBridge.onUpdateRewardedVideoStatus(adType_, false, ErrorCodeRewardedVideoExpired);

            Log.d(logPrefix(__FUNC_NAME__), "out");
        }
    }

    /**
     * Only logs each ad network's load start and load result. It changes no state and calls no
     * bridge method.
     */
    class RewardedVideoAdvancedListener implements AdvancedListener
    {
        private static final String REWARDED_VIDEO_ADVANCED_LISTENER_LOG_PREFIX = LOG_PREFIX + "RewardedVideoAdvancedListener::";
        private final int adType_;

        public RewardedVideoAdvancedListener(int adType) {
            final String __FUNC_NAME__ = "RewardedVideoAdvancedListener";
            adType_ = adType;
            Log.d(logPrefix(__FUNC_NAME__), "in");
            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        private String logPrefix(String funcName) {
            return REWARDED_VIDEO_ADVANCED_LISTENER_LOG_PREFIX + funcName + "::" + (adType_ == AdTypeTicketRewardedVideo ? "RewardedVideo" : "Unknown");
        }

        @Override
        public void onLoadStart(String vendorKey, String adNetworkName) {
            final String __FUNC_NAME__ = "onLoadStart";
            Log.d(logPrefix(__FUNC_NAME__), "in");
            Log.d(logPrefix(__FUNC_NAME__), "AdNetwork name: " + adNetworkName);
            Log.d(logPrefix(__FUNC_NAME__), "out");
        }

        @Override
        public void onLoadResult(String vendorKey, boolean loadResult, String adNetworkName, String message) {
            final String __FUNC_NAME__ = "onLoadResult";
            Log.d(logPrefix(__FUNC_NAME__), "in");
            Log.d(logPrefix(__FUNC_NAME__), "AdNetwork name: " + adNetworkName + ": " + message);
            Log.d(logPrefix(__FUNC_NAME__), "out");
        }
    }

    /**
     * Listener for rectangle ADGs. It keeps no state_ entry and reports nothing to the bridge:
     * failures other than no connection or an exceeded limit start the ADG again, and a native ad
     * object is turned into a custom view.
     */
    class RectAdListener extends ADGListener
    {
        private String localId;
        private int adType;

        RectAdListener(String id, int adType) {
            super();
            this.localId = id;
            this.adType = adType;
        }

        @Override
        public void onReceiveAd() {
            Log.d(LOG_PREFIX, "onReceiveAd:" + localId + ":adType:" + adType);
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
            Log.d(LOG_PREFIX, "onFailedToReceiveAd:" + localId + ":adType:" + adType);

            // No connection and an exceeded limit end here. Any other failure calls start() again
            // on the ADG found in adg_ for this adType.
            switch (errorCode) {
                case NEED_CONNECTION:
                case EXCEED_LIMIT:
                    break;

                default:
                    if(!adg_.isEmpty()) {
                        ADG adg = adg_.get(adType);
                        if (adg != null) {
                            adg.start();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onOpenUrl() {
            Log.d(LOG_PREFIX, "onOpenUrl");
        }

        /**
         * Receives a mediated native ad. It is rendered only when the object is a com.facebook.ads
         * NativeAd and a layout is registered for this adType: adg_fan_rect is inflated and
         * filled, then handed to the ADG.
         */
        @Override
        public void onReceiveAd(Object ad) {
            Log.d(LOG_PREFIX, "onReceiveAd + mediationNativeAd:" + localId + ":adType:" + adType);

            if (ad != null && !view_.isEmpty()) {
                RelativeLayout customRectLayout = (RelativeLayout) view_.get(adType);
                if (customRectLayout != null && ad instanceof NativeAd) {
                    LayoutInflater inflater = activity_.getLayoutInflater();

                    LinearLayout ll = new LinearLayout(activity_.getBaseContext());
                    // With a non-null root, inflate attaches the layout to ll and returns ll
                    // itself. The cast therefore holds, and ll is the view registered for
                    // interaction below.
                    ll = (LinearLayout) inflater.inflate(R.layout.adg_fan_rect, ll);

                    NativeAd nativeAd = (NativeAd) ad;

                    MediaView adCoverImage = (MediaView) ll.findViewById(R.id.native_ad_cover_image);
                    TextView adTitle = (TextView) ll.findViewById(R.id.native_title);
                    TextView adBody = (TextView) ll.findViewById(R.id.native_ad_body);
                    TextView adSocialContext = (TextView) ll.findViewById(R.id.native_social_context);
                    Button adCallToAction = (Button) ll.findViewById(R.id.native_action_btn);
                    RelativeLayout adChoicesContainer = (RelativeLayout) ll.findViewById(R.id.native_ad_choice_container);

                    // The cover media's 300 by 157 size is passed through DisplayUtils.getPixels
                    // with the activity's resources before being used as layout parameters.
                    final int nativeAdMedia_W = 300;
                    final int nativeAdMedia_H = 157;

                    final AdIconView icon = (AdIconView) ll.findViewById(R.id.native_icon);

                    String advertiserName = nativeAd.getAdvertiserName();
                    // A name longer than 14 characters is cut to 14 and given "...". A
                    // 20-character name becomes its first 14 characters plus three dots, 17 in
                    // all, while one of exactly 14 characters is kept.
                    int advertiserNameLimit = 14;
                    if (advertiserName.length() > advertiserNameLimit) {
                        advertiserName = advertiserName.substring(0, advertiserNameLimit) + "...";
                    }

                    String tempAdBodyText = nativeAd.getAdBodyText();
                    // A 45-character body becomes its first 30 characters plus "...", 33
                    // characters in all.
                    int adBodyTextLimit = 30;
                    // Like the name, a body of exactly 30 characters is kept whole.
                    if(tempAdBodyText.length() > adBodyTextLimit) {
                        tempAdBodyText = tempAdBodyText.substring(0, adBodyTextLimit) + "...";
                    }

                    adTitle.setText(advertiserName);
                    adBody.setText(tempAdBodyText);
                    // A null social context is shown as an empty string. The call-to-action button
                    // is filled and made visible.
                    adSocialContext.setText(nativeAd.getAdSocialContext() != null ? nativeAd.getAdSocialContext() : "");
                    adCallToAction.setText(nativeAd.getAdCallToAction());
                    adCallToAction.setVisibility(View.VISIBLE);
                    adCoverImage.setLayoutParams(new LinearLayout.LayoutParams(
                            DisplayUtils.getPixels(activity_.getResources(), nativeAdMedia_W),
                            DisplayUtils.getPixels(activity_.getResources(), nativeAdMedia_H))
                    );

                    // Add adChoices icon
                    AdChoicesView adChoicesView = new AdChoicesView(activity_, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the ad
                    nativeAd.registerViewForInteraction(ll,adCoverImage,icon, Arrays.asList(adCallToAction, adCoverImage));

                    // The finished view is handed to the ADG only if the ADG is still in adg_,
                    // which clean() may have emptied.
                    ADG adg = adg_.get(adType);
                    if (adg != null) {
                        adg.addMediationNativeAdView(ll);
                    }
                }
            }
        }
    }

    /**
     * A static nested class, needing no enclosing instance, created once in shared(). VAMP calls
     * onRequired after consentPrivacyPolicy asks isEUAccess.
     */
    static class PrivacySettingsUserConsentListener implements VAMPPrivacySettings.UserConsentListener {
        private static final String PRIVACY_SETTINGS_AD_LISTENER_LOG_PREFIX = LOG_PREFIX + "PrivacySettingsUserConsentListener::";

        PrivacySettingsUserConsentListener() {
            final String __FUNC_NAME__ = "PrivacySettingsUserConsentListener";
            Log.d(PRIVACY_SETTINGS_AD_LISTENER_LOG_PREFIX + __FUNC_NAME__, "in");
            Log.d(PRIVACY_SETTINGS_AD_LISTENER_LOG_PREFIX + __FUNC_NAME__, "out");
        }

        /**
         * For an EU user it marks the user as not under the age of consent and leaves
         * child-directed unchanged. Outside the EU it sets child-directed to false, the opposite
         * of what dissentPrivacyPolicy sets.
         */
        @Override
        public void onRequired(boolean isEURegion) {
            final String __FUNC_NAME__ = "onRequired";
            Log.d(PRIVACY_SETTINGS_AD_LISTENER_LOG_PREFIX + __FUNC_NAME__, "in");
            Log.d(PRIVACY_SETTINGS_AD_LISTENER_LOG_PREFIX + __FUNC_NAME__, "isEU: " + isEURegion);

            if (isEURegion) {
                VAMP.setUnderAgeOfConsent(VAMPPrivacySettings.UnderAgeOfConsent.FALSE);
            } else {
                VAMP.setChildDirected(false);
            }

            Log.d(PRIVACY_SETTINGS_AD_LISTENER_LOG_PREFIX + __FUNC_NAME__, "out");
        }
    }
}
