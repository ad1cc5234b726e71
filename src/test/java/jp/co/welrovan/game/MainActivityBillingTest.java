/*
 * Robolectric tests for in-app billing in MainActivity, driven by an IabHelper whose product
 * details, paid results and pending purchases are staged through static methods. Each test first
 * queries product details, which keeps a progress dialog up until the query finishes. It then
 * starts purchases and completes the store screen through onActivityResult. Native callbacks are
 * read back in order from NativeCalls, and the CBAnalytics, Adjust and IgawAdbrix recorders show
 * which purchases were tracked. Ordinary, side-story and bonus-story products take separate flows
 * with their own request codes. A paid purchase counts only when it carries the developer payload
 * stored for its id.
 */
package jp.co.welrovan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.igaworks.adbrix.IgawAdbrix;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.moregames.InAppBilling.utils.IabHelper;
import jp.co.moregames.InAppBilling.utils.Purchase;
import jp.co.moregames.InAppBilling.utils.SkuDetails;

import org.apache.commons.codec.binary.Base64;
import org.cocos2dx.lib.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBillingTest {

    /**
     * One id per kind of product: ordinary tickets and gems, a side story and a bonus story.
     */
    private static final String TICKETS = "jp.co.welrovan.otome.games.lamentglobal_ticket_10";
    private static final String GEMS = "jp.co.welrovan.otome.games.lamentglobal_gem_5";
    private static final String SIDE = "jp.co.welrovan.otome.games.lamentglobal_sidestory_3001_1_all";
    private static final String BONUS = "jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_1_2_7";

    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The staged details are what a query returns. An id without staged details, such as
        // "unknown" below, gets none. Prices are yen strings, and the trackers later receive them
        // as JPY.
        IabHelper.addTestSkuDetails(new SkuDetails(TICKETS, "10 tickets", "Ten story tickets", "¥120"));
        IabHelper.addTestSkuDetails(new SkuDetails(GEMS, "5 gems", "Five gems", "¥240"));
        IabHelper.addTestSkuDetails(new SkuDetails(SIDE, "Side story", "Side story 3001", "¥2,000"));
        IabHelper.addTestSkuDetails(new SkuDetails(BONUS, "Bonus story", "Bonus story 1-2-7", "¥360"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Discards native calls made during launch and clears the static recorders, so each test
        // sees only its own calls.
        NativeCalls.take();
        CBAnalytics.getTrackedPurchases().clear();
        Adjust.getCalls().clear();
        IgawAdbrix.getPurchases().clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True only while the most recent dialog is a progress dialog that is still on screen.
     */
    private static boolean progressShowing() {
        return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    /** The store's latest purchase screen comes back with resultCode under the request code it was started with. */
    private int finishPurchaseFlow(int resultCode) {
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).callOnActivityResult(flow.requestCode, resultCode, null);
        return flow.requestCode;
    }

    @Test
    public void productDetailsReachTheNativeSideWithTheProgressShownMeanwhile() {
        MainActivity.getSkuDetailsList(new String[] {TICKETS, GEMS});
        // The dialog is checked before the looper runs, while the query is still pending.
        assertTrue(progressShowing());
        idle();

        // All four detail lists arrive in one call, each in the order the ids were requested.
        assertEquals(Collections.singletonList("MainActivity.onSuccessGetProductId([" + TICKETS + ", " + GEMS + "], "
                + "[10 tickets, 5 gems], [Ten story tickets, Five gems], [¥120, ¥240])"), NativeCalls.take());
        assertFalse(progressShowing());
    }

    @Test
    public void aProductWithoutDetailsClosesTheProgressAndSideAndBonusStoriesGetNulls() {
        // When one id has no details, the ordinary query sends nothing to the native side, yet the
        // progress dialog still closes.
        MainActivity.getSkuDetailsList(new String[] {TICKETS, "unknown"});
        idle();
        assertEquals(Collections.emptyList(), NativeCalls.take());
        assertFalse(progressShowing());

        // The side and bonus queries behave differently: when any id lacks details they answer
        // with four nulls.
        MainActivity.getSideStorySkuDetailsList(new String[] {"unknown"});
        MainActivity.getBonusStorySkuDetailsList(new String[] {BONUS, "unknown"});
        idle();
        assertEquals(Arrays.asList("MainActivity.onSuccessGetSideStoryProductId(null, null, null, null)",
                "MainActivity.onSuccessGetBonusStoryProductId(null, null, null, null)"), NativeCalls.take());
        assertFalse(progressShowing());
    }

    @Test
    public void aPurchaseEndsUnpaidUnlessPaidAndAPaidOneIsTracked() {
        MainActivity.getSkuDetailsList(new String[] {TICKETS});
        idle();
        NativeCalls.take();

        // Starting a purchase notifies the native side at once and stores a Base64 payload under
        // the id plus "payload"; it decodes to 16 bytes.
        MainActivity.purchaseProductId(TICKETS);
        idle();
        assertEquals(Collections.singletonList("MainActivity.onPurchase(" + TICKETS + ")"), NativeCalls.take());
        assertEquals(16, Base64.decodeBase64(prefs.getString(TICKETS + "payload", "")).length);
        // The ordinary flow uses request code 1001. With no paid result staged, even RESULT_OK
        // produces no finish callback.
        assertEquals(1001, finishPurchaseFlow(Activity.RESULT_OK));
        idle();
        assertEquals(Collections.emptyList(), NativeCalls.take());

        // Staging a paid result makes the next flow for this id return a purchase with order
        // "order-1".
        IabHelper.payTestPurchaseFlow(TICKETS, "order-1");
        MainActivity.purchaseProductId(TICKETS);
        finishPurchaseFlow(Activity.RESULT_OK);
        idle();
        assertEquals(Arrays.asList("MainActivity.onPurchase(" + TICKETS + ")",
                "MainActivity.onFinishedPurchase(true, " + TICKETS + ")"), NativeCalls.take());
        List<String> tracked = CBAnalytics.getTrackedPurchases().get(0);
        // The first five tracked fields are title, description, price string, currency and id; of
        // the rest, only the seventh ("test") is checked.
        assertEquals(Arrays.asList("10 tickets", "Ten story tickets", "¥120", "JPY", TICKETS), tracked.subList(0, 5));
        assertEquals("test", tracked.get(6));
        assertFalse(progressShowing());
    }

    @Test
    public void sideAndBonusStoryPurchasesComeBackToTheirOwnHelperAndReachAdjustAndAdbrix() {
        MainActivity.getSideStorySkuDetailsList(new String[] {SIDE});
        MainActivity.getBonusStorySkuDetailsList(new String[] {BONUS});
        idle();
        NativeCalls.take();
        IabHelper.payTestPurchaseFlow(SIDE, "order-side");
        IabHelper.payTestPurchaseFlow(BONUS, "order-bonus");

        MainActivity.purchaseSideStoryProductId(SIDE);
        MainActivity.purchaseBonusStoryProductId(BONUS);
        // Flows come back newest first, so the bonus flow (1003) finishes before the side flow
        // (1002). The finish callbacks and tracker entries below follow that order.
        assertEquals(1003, finishPurchaseFlow(Activity.RESULT_OK));
        assertEquals(1002, finishPurchaseFlow(Activity.RESULT_OK));
        idle();

        assertEquals(Arrays.asList("MainActivity.onSideStoryPurchase(" + SIDE + ")",
                "MainActivity.onBonusStoryPurchase(" + BONUS + ")",
                "MainActivity.onFinishedBonusStoryPurchase(true, " + BONUS + ")",
                "MainActivity.onFinishedSideStoryPurchase(true, " + SIDE + ")"), NativeCalls.take());
        // Each Adjust event carries its own token, and its amounts 360.0 and 2000.0 match the
        // staged "¥360" and "¥2,000", in JPY.
        assertEquals(Arrays.asList("trackEvent AdjustEvent(5rlg6w, 360.0, JPY)", "trackEvent AdjustEvent(9u4vq7, 2000.0, JPY)"),
                Adjust.getCalls());
        assertEquals(Arrays.asList("order-bonus: " + BONUS + " " + BONUS + " 360.0 0.0 x1 JP_JPY item {} MobilePayment",
                "order-side: " + SIDE + " " + SIDE + " 2000.0 0.0 x1 JP_JPY item {} MobilePayment"), IgawAdbrix.getPurchases());
        // CBAnalytics tracks both story purchases, one entry each.
        assertEquals(2, CBAnalytics.getTrackedPurchases().size());
    }

    @Test
    public void aPaidPurchaseWhosePayloadDoesNotVerifyFinishesUnsuccessfulAndIsNotTracked() {
        MainActivity.getBonusStorySkuDetailsList(new String[] {BONUS});
        idle();
        NativeCalls.take();
        IabHelper.payTestPurchaseFlow(BONUS, "order-2");
        MainActivity.purchaseBonusStoryProductId(BONUS);
        // Clearing the preferences removes the stored payload, so the paid purchase no longer
        // verifies: it finishes with false and no tracker records it.
        prefs.edit().clear().commit();
        finishPurchaseFlow(Activity.RESULT_OK);
        idle();

        assertEquals(Arrays.asList("MainActivity.onBonusStoryPurchase(" + BONUS + ")",
                "MainActivity.onFinishedBonusStoryPurchase(false, " + BONUS + ")"), NativeCalls.take());
        assertTrue(CBAnalytics.getTrackedPurchases().isEmpty());
        assertTrue(Adjust.getCalls().isEmpty());
        assertTrue(IgawAdbrix.getPurchases().isEmpty());
    }

    @Test
    public void pendingPurchasesAreVerifiedAndConsumedAndAnInvalidOneLosesItsPayload() {
        // Flows that stored their payloads and never came back; the store still holds both purchases.
        MainActivity.getSideStorySkuDetailsList(new String[] {SIDE});
        MainActivity.getBonusStorySkuDetailsList(new String[] {BONUS});
        idle();
        MainActivity.purchaseSideStoryProductId(SIDE);
        MainActivity.purchaseBonusStoryProductId(BONUS);
        // The side purchase carries the payload its flow stored, while the bonus purchase carries
        // "stale", which matches nothing stored.
        IabHelper.addTestPurchase(new Purchase("order-side", SIDE, prefs.getString(SIDE + "payload", ""), "{}", "signature"));
        IabHelper.addTestPurchase(new Purchase("order-bonus", BONUS, "stale", "{}", "signature"));
        NativeCalls.take();

        // This query finds the pending purchases and yields four native calls. The first and third
        // are the finish results; the other two are not pinned here.
        MainActivity.getSideStorySkuDetailsList(new String[] {SIDE});
        MainActivity.getBonusStorySkuDetailsList(new String[] {BONUS});
        idle();
        List<String> calls = NativeCalls.take();
        assertEquals(4, calls.size());
        assertEquals(Arrays.asList("MainActivity.onFinishedSideStoryPurchase(true, " + SIDE + ")",
                "MainActivity.onFinishedBonusStoryPurchase(false, " + BONUS + ")"),
                Arrays.asList(calls.get(0), calls.get(2)));
        // The rejected bonus purchase keeps its payload key, but the value is blanked to an empty
        // string.
        assertEquals("", prefs.getString(BONUS + "payload", null));
        // Only the verified side purchase is tracked, with its purchase data "{}" and signature
        // appended to the details.
        assertEquals(Collections.singletonList(Arrays.asList("Side story", "Side story 3001", "¥2,000", "JPY", SIDE, "{}", "signature")),
                CBAnalytics.getTrackedPurchases());

        // A third query shows that nothing is left pending: every call is a details success and no
        // finish callback repeats.
        MainActivity.getSideStorySkuDetailsList(new String[] {SIDE});
        MainActivity.getBonusStorySkuDetailsList(new String[] {BONUS});
        idle();
        for (String call : NativeCalls.take()) assertTrue(call, call.startsWith("MainActivity.onSuccessGet"));
    }
}
