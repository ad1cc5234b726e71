/*
 * Robolectric tests that drive AdmobBridge and MainActivity's static AdMob helpers against a live
 * MainActivity. They check the view tree (AdView visibility, native ad placeholders) and the
 * ordered callback strings recorded by NativeCalls. Each step calls a bridge method and then idles
 * the main looper so posted work runs before the assertion. The tests rely on NativeCalls.take()
 * returning only the calls made since the previous take(). AdRequest.setTestFailure forces the
 * next loads to fail with a chosen code. setUp and tearDown clear that failure so it does not
 * carry into another test.
 */
package jp.co.welrovan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.cocos2dx.lib.NativeCalls;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.welrovan.game.MainActivity;
import jp.co.welrovan.otome.games.lamentglobal.R;

/** The game's AdMob jobs, entered as the native side and the game enter them. */
@RunWith(RobolectricTestRunner.class)
public class AdmobTest {

    /**
     * Kept so tests can move the activity through pause, resume, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so any ads created during startup load normally.
        AdRequest.setTestFailure(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs work posted during startup; the take() after it throws those calls away so each
        // test's expected list starts empty.
        ShadowLooper.idleMainLooper();
        NativeCalls.take();
    }

    @After
    public void tearDown() {
        AdRequest.setTestFailure(null);
    }

    /**
     * Depth-first, parent before children, including the starting view itself. For example, a
     * FrameLayout holding one AdView returns [that AdView] when asked for AdView.class.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Searches from the decor view, so AdViews added anywhere in the window are found.
     */
    private List<AdView> adViews() {
        return views(activity.getWindow().getDecorView(), AdView.class);
    }

    /**
     * Advances the looper clock and runs delayed tasks that fall due, which is how the timed
     * banner refresh is triggered.
     */
    private static void idleSeconds(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void bannerLoadsShowsHidesAndRefreshes() {
        // The activity may already own AdViews, so the snapshot lets removeAll leave only the one
        // that initializeBanner added.
        List<AdView> before = adViews();
        assertTrue(AdmobBridge.initializeBanner(0, "banner-unit", 0, 0, 0, 1.0, false));
        ShadowLooper.idleMainLooper();
        List<AdView> banners = adViews();
        banners.removeAll(before);
        AdView banner = banners.get(0);
        // A newly initialised banner stays GONE until shown.
        assertEquals(View.GONE, banner.getVisibility());

        assertTrue(AdmobBridge.loadBanner(0));
        ShadowLooper.idleMainLooper();
        assertTrue(AdmobBridge.showBanner(0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The test ad renders as a single TextView reading "Ad".
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        assertTrue(AdmobBridge.hideBanner(0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(AdmobBridge.showStaticBanner(0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Sixty seconds lets the refresh fire, which adds the third callback. Callbacks carry the
        // id, a success flag and a code, where 0 means success.
        idleSeconds(60);
        assertEquals(Arrays.asList("AdmobBridge.onInitializedBanner(0, true, 0)", "AdmobBridge.onLoadedBanner(0, true, 0)",
                "AdmobBridge.onUpdateBannerStatus(0, true, 0)"), NativeCalls.take());
    }

    @Test
    public void initializingABannerAgainDropsTheOldOne() {
        List<AdView> before = adViews();
        AdmobBridge.initializeBanner(0, "banner-unit", 0, 0, 0, 1.0, false);
        AdmobBridge.loadBanner(0);
        ShadowLooper.idleMainLooper();
        // Same id with another position value; one new AdView remains, so the first was removed.
        // After 60 seconds no onUpdateBannerStatus is recorded, so neither banner refreshes.
        AdmobBridge.initializeBanner(0, "banner-unit", 1, 0, 0, 1.0, false);
        ShadowLooper.idleMainLooper();
        List<AdView> banners = adViews();
        banners.removeAll(before);
        assertEquals(1, banners.size());
        idleSeconds(60);
        assertEquals(Arrays.asList("AdmobBridge.onInitializedBanner(0, true, 0)", "AdmobBridge.onLoadedBanner(0, true, 0)",
                "AdmobBridge.onInitializedBanner(0, true, 0)"), NativeCalls.take());
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        assertTrue(AdmobBridge.initializeInterstitial(2, "interstitial-unit", false, 0, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(AdmobBridge.loadInterstitial(2));
        ShadowLooper.idleMainLooper();
        assertTrue(AdmobBridge.showInterstitial(2));
        ShadowLooper.idleMainLooper();
        // A shown interstitial is used up. A second show is refused, and the expected list shows
        // no callback for the refusal.
        assertFalse(AdmobBridge.showInterstitial(2));
        assertEquals(Arrays.asList("AdmobBridge.onInitializedInterstitial(2, true, 0)",
                "AdmobBridge.onLoadedInterstitial(2, true, 0)", "AdmobBridge.onClosedInterstitial(2)"), NativeCalls.take());
    }

    @Test
    public void rewardedVideoInitialisesMobileAdsAndRewardsBeforeClosing() {
        assertTrue(AdmobBridge.initializeRewardedVideo(5, "app-id", "rewarded-unit", 0));
        ShadowLooper.idleMainLooper();
        // The app id passed to initializeRewardedVideo reaches MobileAds.
        assertEquals("app-id", MobileAds.getApplicationId());
        assertTrue(AdmobBridge.loadRewardedVideo(5));
        ShadowLooper.idleMainLooper();
        assertTrue(AdmobBridge.showRewardedVideo(5));
        ShadowLooper.idleMainLooper();
        // The shown callback, which carries the reward result, arrives before the close.
        assertEquals(Arrays.asList("AdmobBridge.onInitializedRewardedVideo(5, true, 0)",
                "AdmobBridge.onLoadedRewardedVideo(5, true, 0)", "AdmobBridge.onShownRewardedVideo(5, true, 0)",
                "AdmobBridge.onClosedRewardedVideo(5)"), NativeCalls.take());
    }

    @Test
    public void failedLoadsAreReportedWithTheCodeOfTheirKind() {
        // Sets up one ad of each kind under ids 1, 3 and 5. The take() below discards their
        // initialisation callbacks.
        AdmobBridge.initializeBanner(1, "banner-unit", 4, 200, 40, 1.0, false);
        AdmobBridge.initializeInterstitial(3, "interstitial-unit", false, 3, 3);
        AdmobBridge.initializeRewardedVideo(5, "app-id", "rewarded-unit", 0);
        ShadowLooper.idleMainLooper();
        NativeCalls.take();

        // Each load gets its own forced failure just before it. The reported codes fall in a block
        // per kind: 1xxx for banners, 2xxx for interstitials and 4xxx for rewarded video.
        AdRequest.setTestFailure(AdRequest.ERROR_CODE_NO_FILL);
        AdmobBridge.loadBanner(1);
        ShadowLooper.idleMainLooper();
        AdRequest.setTestFailure(AdRequest.ERROR_CODE_NETWORK_ERROR);
        AdmobBridge.loadInterstitial(3);
        ShadowLooper.idleMainLooper();
        AdRequest.setTestFailure(AdRequest.ERROR_CODE_INVALID_REQUEST);
        AdmobBridge.loadRewardedVideo(5);
        ShadowLooper.idleMainLooper();
        // A banner whose load failed cannot be shown. The later refresh also fails and reports
        // 1004 through onUpdateBannerStatus.
        assertFalse(AdmobBridge.showBanner(1));
        idleSeconds(60);
        assertEquals(Arrays.asList("AdmobBridge.onLoadedBanner(1, false, 1002)", "AdmobBridge.onLoadedInterstitial(3, false, 2003)",
                "AdmobBridge.onLoadedRewardedVideo(5, false, 4007)", "AdmobBridge.onUpdateBannerStatus(1, false, 1004)"),
                NativeCalls.take());
    }

    @Test
    public void badInputIsRefusedWith9002AndCallsInTheWrongStateWith9001() {
        // Banner id 2 is refused with 9002 where 0 and 1 are accepted. The next line refuses
        // position 5 where 0, 1 and 4 are accepted elsewhere.
        assertFalse(AdmobBridge.initializeBanner(2, "banner-unit", 0, 0, 0, 1.0, false));
        assertFalse(AdmobBridge.initializeBanner(0, "banner-unit", 5, 0, 0, 1.0, false));
        // A load before initialisation is a wrong-state call and reports 9001.
        assertFalse(AdmobBridge.loadBanner(0));
        AdmobBridge.initializeBanner(0, "banner-unit", 0, 0, 0, 1.0, false);
        assertTrue(AdmobBridge.loadBanner(0));
        // A second load while the first is still pending is refused with 9001 rather than queued.
        assertFalse(AdmobBridge.loadBanner(0));
        // Interstitial id 4 is refused where 2 and 3 are accepted. The next line refuses 4 as the
        // fourth argument where 0 and 3 are accepted.
        assertFalse(AdmobBridge.initializeInterstitial(4, "interstitial-unit", false, 0, 0));
        assertFalse(AdmobBridge.initializeInterstitial(2, "interstitial-unit", false, 4, 0));
        assertFalse(AdmobBridge.loadInterstitial(2));
        // A show with nothing loaded returns false and, as the expected list shows, records no
        // callback.
        assertFalse(AdmobBridge.showInterstitial(2));
        // Rewarded id 6 is refused where 5 is accepted.
        assertFalse(AdmobBridge.initializeRewardedVideo(6, "app-id", "rewarded-unit", 0));
        assertFalse(AdmobBridge.loadRewardedVideo(5));
        assertFalse(AdmobBridge.showRewardedVideo(5));
        assertEquals(Arrays.asList("AdmobBridge.onInitializedBanner(2, false, 9002)", "AdmobBridge.onInitializedBanner(0, false, 9002)",
                "AdmobBridge.onLoadedBanner(0, false, 9001)", "AdmobBridge.onInitializedBanner(0, true, 0)",
                "AdmobBridge.onLoadedBanner(0, false, 9001)", "AdmobBridge.onInitializedInterstitial(4, false, 9002)",
                "AdmobBridge.onInitializedInterstitial(2, false, 9002)", "AdmobBridge.onLoadedInterstitial(2, false, 9001)",
                "AdmobBridge.onInitializedRewardedVideo(6, false, 9002)", "AdmobBridge.onLoadedRewardedVideo(5, false, 9001)"),
                NativeCalls.take());
    }

    @Test
    public void pauseHoldsTheBannerRefreshAndTheRewardedVideoUntilResumeAndDestroyDropsTheBanner() {
        AdmobBridge.initializeBanner(0, "banner-unit", 0, 0, 0, 1.0, false);
        AdmobBridge.initializeRewardedVideo(5, "app-id", "rewarded-unit", 0);
        AdmobBridge.loadBanner(0);
        AdmobBridge.loadRewardedVideo(5);
        ShadowLooper.idleMainLooper();
        NativeCalls.take();

        // The show is requested just before pause. Nothing is reported while paused, not even
        // across 120 seconds (two refresh periods).
        AdmobBridge.showRewardedVideo(5);
        controller.pause();
        idleSeconds(120);
        assertEquals(Arrays.asList(), NativeCalls.take());
        // On resume, the held show and close callbacks arrive and the banner refresh starts again.
        controller.resume();
        idleSeconds(60);
        List<String> calls = NativeCalls.take();
        // Resuming can also trigger callbacks from other bridges; only AdMob ones are compared.
        calls.removeIf(call -> !call.startsWith("AdmobBridge."));
        assertEquals(Arrays.asList("AdmobBridge.onShownRewardedVideo(5, true, 0)", "AdmobBridge.onClosedRewardedVideo(5)",
                "AdmobBridge.onUpdateBannerStatus(0, true, 0)"), calls);

        // A load started just before destroy never reports, and the destroyed banner no longer
        // refreshes.
        AdmobBridge.loadBanner(0);
        controller.pause().stop().destroy();
        idleSeconds(120);
        assertEquals(Arrays.asList(), NativeCalls.take());
    }

    @Test
    public void headerAndFooterShowAndHide() {
        MainActivity.showAdmobHeader("header-unit");
        MainActivity.showAdmobFooter("footer-unit");
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        AdView header = null;
        AdView footer = null;
        for (AdView view : adViews()) {
            // Skips hidden or empty AdViews, such as banners created by other code paths.
            if (view.getVisibility() != View.VISIBLE || view.getChildCount() == 0) continue;
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // The header is the banner at the top of the window, and the footer is the one whose
            // bottom edge meets the root's height.
            if (at[1] == 0) header = view;
            if (at[1] + view.getHeight() == root.getHeight()) footer = view;
        }
        assertNotNull(header);
        assertNotNull(footer);
        MainActivity.hideAdmobHeader();
        MainActivity.hideAdmobFooter();
        ShadowLooper.idleMainLooper();
        // Hiding uses INVISIBLE rather than GONE. Showing again reuses the same header view.
        assertEquals(View.INVISIBLE, header.getVisibility());
        assertEquals(View.INVISIBLE, footer.getVisibility());
        MainActivity.showAdmobHeader("header-unit");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    @Test
    public void interstitialHelperReloadsOnCloseAndRetriesAfterAFailedLoad() {
        // Forces the first load made by init to fail.
        AdRequest.setTestFailure(AdRequest.ERROR_CODE_NO_FILL);
        MainActivity.initAdmobInterstatial("interstitial-unit");
        ShadowLooper.idleMainLooper();
        assertFalse(MainActivity.isReadyAdmobInterstatial());
        AdRequest.setTestFailure(null);
        // After a failed load the helper stays not-ready until a reload is forced.
        MainActivity.forceReloadAdmobInterstatial();
        ShadowLooper.idleMainLooper();
        assertTrue(MainActivity.isReadyAdmobInterstatial());

        // Forced before the show, so the reload that follows closing the ad fails.
        AdRequest.setTestFailure(AdRequest.ERROR_CODE_NO_FILL);
        MainActivity.showAdmobInterstatial();
        ShadowLooper.idleMainLooper();
        assertFalse(MainActivity.isReadyAdmobInterstatial());
        AdRequest.setTestFailure(null);
        // The retry after that failure is not immediate. The loop advances both the looper clock
        // and real time by 100 ms per round, giving up after 300 rounds.
        for (int i = 0; i < 300 && !MainActivity.isReadyAdmobInterstatial(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(MainActivity.isReadyAdmobInterstatial());
    }

    @Test
    public void nativeAdFillsItsLayoutInThePlaceholder() {
        MainActivity.initAdmobNativeAd("native-unit");
        ShadowLooper.idleMainLooper();
        List<FrameLayout> frames = views(activity.getWindow().getDecorView(), FrameLayout.class);
        // Keeps only views with the placeholder id and uses the last one found in pre-order.
        frames.removeIf(frame -> frame.getId() != R.id.fl_adplaceholder);
        FrameLayout placeholder = frames.get(frames.size() - 1);
        // Visibility is toggled on the view two levels above the placeholder, not on the
        // placeholder itself.
        View container = (View) placeholder.getParent().getParent();
        assertEquals(View.INVISIBLE, container.getVisibility());
        MainActivity.showAdmobNativeAd();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, placeholder.getChildCount());
        NativeAdView first = (NativeAdView) placeholder.getChildAt(0);

        MainActivity.hideAdmobNativeAd();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, container.getVisibility());
        // After hiding, the placeholder holds the other native format. The test accepts the
        // install and content layouts in either order.
        NativeAdView second = (NativeAdView) placeholder.getChildAt(0);
        NativeAppInstallAdView install = (NativeAppInstallAdView) (first instanceof NativeAppInstallAdView ? first : second);
        NativeContentAdView content = (NativeContentAdView) (first instanceof NativeContentAdView ? first : second);
        assertEquals("Ad", ((TextView) install.findViewById(R.id.appinstall_headline)).getText().toString());
        assertEquals("Open", ((Button) install.findViewById(R.id.appinstall_call_to_action)).getText().toString());
        // The test ad leaves the install media view GONE and the star rating INVISIBLE.
        assertEquals(View.GONE, install.findViewById(R.id.appinstall_media).getVisibility());
        assertEquals(View.INVISIBLE, install.findViewById(R.id.appinstall_stars).getVisibility());
        assertEquals("Placeholder ad", ((TextView) content.findViewById(R.id.contentad_body)).getText().toString());
        assertEquals(View.GONE, content.findViewById(R.id.contentad_logo).getVisibility());
    }
}
