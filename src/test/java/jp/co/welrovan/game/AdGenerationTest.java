/*
 * Robolectric tests for AdGenerationBridge, AdGenerationHelper, MainActivity's rectangle helpers
 * and PrivacySettingsBridge consent handling. Each test starts a MainActivity and a local
 * VampAdServer that serves JSON from a temp file. It then points the app's AD_SERVER_URL metadata
 * at that server, so VAMP rewarded video and EU lookups use the local server. Those results arrive
 * asynchronously, so await keeps idling the looper until an expected call or condition appears.
 * ADG.setTestFailure and ADG.setTestMediationNativeAd force SDK outcomes. tearDown clears both and
 * stops the server.
 */
package jp.co.welrovan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.NativeCalls;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import adserver.VampAdServer;
import jp.co.welrovan.ad.AdGenerationBridge;
import jp.co.welrovan.ad.AdGenerationHelper;
import jp.co.welrovan.otome.games.lamentglobal.R;
import jp.co.welrovan.privacysettings.PrivacySettingsBridge;
import jp.obnotia.vamp.VAMPPrivacySettings;

/** The game's Ad Generation ads (banner, interstitials, rewarded video through VAMP, rectangle), their consent and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class AdGenerationTest {

    /**
     * Prefix shared by all expected callback strings from this bridge.
     */
    private static final String CALL = "AdGenerationBridge.";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HttpServer server;
    private File adServerFile;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        adServerFile = File.createTempFile("adserver", ".json");
        // The file is written before the server starts. Later rewrites through adServer change
        // what the same server answers.
        adServer(false);
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        server = VampAdServer.start(adServerFile, 0);
        // Robolectric's mutable package info lets the metadata be set after setup and before any
        // test makes a VAMP request.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("jp.obnotia.vamp.AD_SERVER_URL",
                        "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Drops callbacks made during activity startup.
        NativeCalls.take();
    }

    @After
    public void tearDown() {
        server.stop(0);
        adServerFile.delete();
        ADG.setTestFailure(null);
        // Null values remove any forced mediated native ad.
        ADG.setTestMediationNativeAd(null, null, null, null);
    }

    @Test
    public void bannerSitsInItsContainerLoadsShowsAndHides() {
        assertTrue(AdGenerationBridge.initializeBanner(0, "48547", 0, 0, 0, 1.0, false));
        // The banner is placed in the adg_header layout, and its tagged container holds the ADG
        // view. Unlike AdMob, show and hide take effect without idling the looper.
        View header = activity.findViewById(R.id.adg_header);
        assertTrue(((ViewGroup) header.findViewWithTag("adg_container")).getChildAt(0) instanceof ADG);
        assertEquals(View.GONE, header.getVisibility());

        assertTrue(AdGenerationBridge.loadBanner(0));
        ShadowLooper.idleMainLooper();
        assertTrue(AdGenerationBridge.showBanner(0));
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(AdGenerationBridge.hideBanner(0));
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(Arrays.asList(CALL + "onInitializedBanner(0, true, 0)", CALL + "onLoadedBanner(0, true, 0)"), NativeCalls.take());
    }

    @Test
    public void bannerChecksItsInputAndStateAndMapsTheSdkError() {
        // A load before initialisation reports 9001 right away, which is why it leads the expected
        // list.
        assertFalse(AdGenerationBridge.loadBanner(1));
        assertFalse(AdGenerationBridge.initializeBanner(2, "48547", 0, 0, 0, 1.0, false));
        assertFalse(AdGenerationBridge.initializeBanner(1, "48547", 5, 0, 0, 1.0, false));
        assertTrue(AdGenerationBridge.initializeBanner(1, "48547", 4, 320, 50, 1.0, false));
        // Forces NO_AD. The load still returns true because the request starts, and the failure
        // arrives after idling as 1002.
        ADG.setTestFailure(ADGConsts.ADGErrorCode.NO_AD);
        assertTrue(AdGenerationBridge.loadBanner(1));
        // Refused with 9001 while the first load is pending. That refusal is reported immediately,
        // before the 1002 failure.
        assertFalse(AdGenerationBridge.loadBanner(1));
        ShadowLooper.idleMainLooper();
        assertFalse(AdGenerationBridge.showBanner(1));
        assertEquals(Arrays.asList(CALL + "onLoadedBanner(1, false, 9001)", CALL + "onInitializedBanner(2, false, 9002)",
                CALL + "onInitializedBanner(1, false, 9002)", CALL + "onInitializedBanner(1, true, 0)",
                CALL + "onLoadedBanner(1, false, 9001)", CALL + "onLoadedBanner(1, false, 1002)"), NativeCalls.take());
    }

    @Test
    public void interstitialsAddTheirLayoutsLoadShowAndClose() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        assertTrue(AdGenerationBridge.initializeInterstitial(2, "48548", false, 0, 0));
        // Each interstitial initialisation adds its own layout under the content view, hence two
        // new children.
        assertTrue(AdGenerationBridge.initializeInterstitial(3, "48548", true, 3, 3));
        assertEquals(children + 2, content.getChildCount());
        assertTrue(AdGenerationBridge.loadInterstitial(3));
        ShadowLooper.idleMainLooper();
        assertTrue(AdGenerationBridge.showInterstitial(3));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(CALL + "onInitializedInterstitial(2, true, 0)", CALL + "onInitializedInterstitial(3, true, 0)",
                CALL + "onLoadedInterstitial(3, true, 0)", CALL + "onClosedInterstitial(3)"), NativeCalls.take());

        // The first one's layout holds a rectangle that its close button hides, leaving its load alone.
        assertTrue(AdGenerationBridge.loadInterstitial(2));
        MainActivity.initAdgRect("48549", 2);
        View interOne = activity.findViewById(R.id.adg_inter_one);
        assertEquals(View.GONE, interOne.getVisibility());
        MainActivity.showAdgRect(true, "48549", 2);
        assertEquals(View.VISIBLE, interOne.getVisibility());
        assertTrue(((ViewGroup) interOne.findViewWithTag("adg_container")).getChildAt(0) instanceof ADG);
        // Clicking close hides the rectangle's layout immediately.
        activity.findViewById(R.id.adg_inter_one_close).performClick();
        assertEquals(View.GONE, interOne.getVisibility());
        ShadowLooper.idleMainLooper();
        assertTrue(AdGenerationBridge.showInterstitial(2));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(CALL + "onLoadedInterstitial(2, true, 0)", CALL + "onClosedInterstitial(2)"), NativeCalls.take());
    }

    @Test
    public void initializingABannerAgainReplacesItsLayoutAndCleanDropsLateResults() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        assertTrue(AdGenerationBridge.initializeBanner(0, "48547", 0, 0, 0, 1.0, false));
        // Initialising again replaces the layout: only one child is added and the container holds
        // a single ADG view.
        assertTrue(AdGenerationBridge.initializeBanner(0, "48547", 1, 0, 0, 1.0, false));
        assertEquals(children + 1, content.getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adg_header).findViewWithTag("adg_container")).getChildCount());

        assertTrue(AdGenerationBridge.loadBanner(0));
        assertTrue(AdGenerationBridge.initializeInterstitial(2, "48548", false, 0, 0));
        assertTrue(AdGenerationBridge.loadInterstitial(2));
        // Called while both loads are pending. After idling, no onLoaded callback appears for
        // either.
        AdGenerationHelper.shared().clean();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(CALL + "onInitializedBanner(0, true, 0)", CALL + "onInitializedBanner(0, true, 0)",
                CALL + "onInitializedInterstitial(2, true, 0)"), NativeCalls.take());
    }

    @Test
    public void interstitialChecksItsInputAndStateAndMapsTheSdkError() {
        // A fourth argument of 4 is refused with 9002.
        assertFalse(AdGenerationBridge.initializeInterstitial(2, "48548", false, 4, 0));
        assertTrue(AdGenerationBridge.initializeInterstitial(2, "48548", false, 0, 0));
        // A show with nothing loaded returns false and records no callback.
        assertFalse(AdGenerationBridge.showInterstitial(2));
        // EXCEED_LIMIT on an interstitial load is reported as 2004.
        ADG.setTestFailure(ADGConsts.ADGErrorCode.EXCEED_LIMIT);
        assertTrue(AdGenerationBridge.loadInterstitial(2));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(CALL + "onInitializedInterstitial(2, false, 9002)", CALL + "onInitializedInterstitial(2, true, 0)",
                CALL + "onLoadedInterstitial(2, false, 2004)"), NativeCalls.take());
    }

    @Test
    public void rewardedVideoLoadsThroughVampShowsAndCloses() throws Exception {
        // The "video" placement matches the server JSON's "video" entry, which lists one network.
        assertTrue(AdGenerationBridge.initializeRewardedVideo(5, "video", 10));
        assertTrue(AdGenerationBridge.loadRewardedVideo(5));
        // The load goes through the local HTTP server, so the test waits for the callback instead
        // of idling once.
        await(CALL + "onLoadedRewardedVideo(5, true, 0)");
        assertTrue(AdGenerationBridge.showRewardedVideo(5));
        await(CALL + "onClosedRewardedVideo(5)");
        assertEquals(Arrays.asList(CALL + "onInitializedRewardedVideo(5, true, 0)", CALL + "onLoadedRewardedVideo(5, true, 0)",
                CALL + "onShownRewardedVideo(5, true, 0)", CALL + "onClosedRewardedVideo(5)"), NativeCalls.take());

        // A shown video is used up: it must be loaded again before the next show.
        assertFalse(AdGenerationBridge.showRewardedVideo(5));
    }

    @Test
    public void rewardedVideoChecksItsInputAndStateAndMapsVampErrors() throws Exception {
        assertFalse(AdGenerationBridge.loadRewardedVideo(5));
        assertFalse(AdGenerationBridge.initializeRewardedVideo(4, "video", 10));
        // The "none" placement maps to an empty list in the server JSON, so its load fails with
        // 4002. Id 4 is refused where 5 is accepted.
        assertTrue(AdGenerationBridge.initializeRewardedVideo(5, "none", 10));
        assertFalse(AdGenerationBridge.showRewardedVideo(5));
        assertTrue(AdGenerationBridge.loadRewardedVideo(5));
        await(CALL + "onLoadedRewardedVideo(5, false, 4002)");
        assertEquals(Arrays.asList(CALL + "onLoadedRewardedVideo(5, false, 9001)", CALL + "onInitializedRewardedVideo(4, false, 9002)",
                CALL + "onInitializedRewardedVideo(5, true, 0)", CALL + "onLoadedRewardedVideo(5, false, 4002)"), NativeCalls.take());
    }

    @Test
    public void rectangleShowsItsAdAndAMediatedNativeAdFillsTheAudienceNetworkLayout() {
        MainActivity.initAdgRect("48549", 4);
        ShadowLooper.idleMainLooper();
        View rect = activity.findViewById(R.id.adg_rect);
        ViewGroup container = rect.findViewWithTag("adg_container");
        assertEquals(View.GONE, rect.getVisibility());
        MainActivity.showAdgRect(true, "48549", 4);
        assertEquals(View.VISIBLE, rect.getVisibility());
        ADG adg = (ADG) container.getChildAt(0);

        // The third value is null and comes out as empty social-context text.
        ADG.setTestMediationNativeAd("Fourteen chars", "Thirty characters of body text", null, "Install");
        // Hiding and then showing again fills the same ADG view with the mediated native layout
        // instead of replacing it.
        MainActivity.showAdgRect(false, "48549", 4);
        assertEquals(View.GONE, rect.getVisibility());
        MainActivity.showAdgRect(true, "48549", 4);
        ShadowLooper.idleMainLooper();
        assertSame(adg, container.getChildAt(0));
        assertEquals("Fourteen chars", ((TextView) adg.findViewById(R.id.native_title)).getText().toString());
        assertEquals("Thirty characters of body text", ((TextView) adg.findViewById(R.id.native_ad_body)).getText().toString());
        assertEquals("", ((TextView) adg.findViewById(R.id.native_social_context)).getText().toString());
        assertEquals("Install", ((TextView) adg.findViewById(R.id.native_action_btn)).getText().toString());
        // The ad-choices container receives exactly one child.
        assertEquals(1, ((ViewGroup) adg.findViewById(R.id.native_ad_choice_container)).getChildCount());
    }

    @Test
    public void consentAndDissentReachTheNetworksAndVampsEuAnswerPicksTheFlag() throws Exception {
        // Dissent takes effect after one idle: VAMP is set to DENIED and child-directed, AppLovin
        // gets no consent and Chartboost gets no behavioural use.
        assertTrue(PrivacySettingsBridge.dissentPrivacyPolicy());
        ShadowLooper.idleMainLooper();
        assertEquals(VAMPPrivacySettings.ConsentStatus.DENIED, VAMPPrivacySettings.getConsentStatus());
        assertEquals(VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN, VAMPPrivacySettings.underAgeOfConsent());
        assertTrue(VAMPPrivacySettings.isChildDirected());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL, Chartboost.getPIDataUseConsent(activity));

        // Outside the EU, consent clears child-directed.
        assertTrue(PrivacySettingsBridge.consentPrivacyPolicy());
        // Consent waits on VAMP's EU answer from the local server, so the test awaits the
        // child-directed flag turning off.
        await(() -> !VAMPPrivacySettings.isChildDirected());
        assertEquals(VAMPPrivacySettings.ConsentStatus.ACCEPTED, VAMPPrivacySettings.getConsentStatus());
        assertEquals(VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN, VAMPPrivacySettings.underAgeOfConsent());
        assertTrue(AppLovinSdk.isInitialized());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        assertEquals(Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL, Chartboost.getPIDataUseConsent(activity));

        // In the EU, it marks the user as not under the age of consent.
        AdGenerationHelper.dissentPrivacyPolicy();
        // The server is switched to EU between dissent and consent, so the next EU lookup answers
        // true.
        adServer(true);
        AdGenerationHelper.consentPrivacyPolicy();
        await(() -> VAMPPrivacySettings.underAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.FALSE);
        // With an EU answer, child-directed stays set even after consent.
        assertTrue(VAMPPrivacySettings.isChildDirected());
    }

    @Test
    public void lifecycleRestartsTheAdgViewsOnResume() {
        AdGenerationBridge.initializeBanner(0, "48547", 0, 0, 0, 1.0, false);
        AdGenerationBridge.loadBanner(0);
        ShadowLooper.idleMainLooper();
        NativeCalls.take();

        // A full pause, stop, restart and resume cycle makes the loaded banner report a fresh
        // status update.
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(NativeCalls.take().contains(CALL + "onUpdateBannerStatus(0, true, 0)"));
    }

    private void adServer(boolean eu) throws Exception {
        // The eu flag drives VAMP's EU answer. The "video" placement lists one network entry and
        // "none" lists none.
        Files.writeString(adServerFile.toPath(), "{\"eu\": " + eu + ", \"placements\": {\"video\": [{\"adnw\": \"Tapjoy\", "
                + "\"key\": \"sdk-key\", \"meta\": {\"placement\": \"video\"}}], \"none\": []}}");
    }

    private static void await(String call) throws InterruptedException {
        // Uses get rather than take, so the recorded calls remain for the assertion that follows.
        await(() -> NativeCalls.get().contains(call));
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // nanoTime serves as a monotonic clock. On timeout the error message includes every call
        // recorded so far.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("not reached; native calls: " + NativeCalls.get());
            }
            ShadowLooper.idleMainLooper();
            // The short real sleep gives the local server and any off-looper work time to progress
            // between idles.
            Thread.sleep(10);
        }
    }
}
