/*
 * Robolectric tests that drive VAMP ad placements against a local ad server built from a JSON
 * file, collecting every listener callback as a text line in heard. setUp writes that server's
 * address into the app metadata and sets the mediation timeout before any placement is built. vamp
 * attaches both listeners, and await idles the main looper until an expected line appears. The
 * tests cover loading and showing through Tapjoy, falling back past failing and silent networks,
 * load errors, and the EU access query.
 */
package jp.obnotia.vamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.VampAdServer;

@RunWith(RobolectricTestRunner.class)
public class VampTest {

    private HttpServer server;
    private Activity activity;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, so the address written into the metadata below uses the port
        // actually bound.
        server = VampAdServer.start(new File("src/test/resources/adserver.json"), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(VAMP.AD_SERVER_URL,
                        "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Default timeout for every test; the fallback test lowers it to 1 before loading.
        VAMP.setMediationTimeout(10);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void rewardedVideoLoadsThroughTapjoyAndShows() throws Exception {
        // Privacy settings are set before the placement loads. The Tapjoy values checked after the
        // load show they were passed on: accepted as "1", and under age as TRUE.
        VAMP.setUserConsent(VAMPPrivacySettings.ConsentStatus.ACCEPTED);
        VAMP.setUnderAgeOfConsent(VAMPPrivacySettings.UnderAgeOfConsent.TRUE);
        VAMP vamp = vamp("video");

        // Showing before any load fails with NOT_LOADED_AD, which becomes the first heard line.
        vamp.show();
        vamp.load();
        await("onReceive(Tapjoy, video)");
        assertEquals(Arrays.asList("onFailedToShow(NOT_LOADED_AD, video)", "onLoadStart(Tapjoy, Tapjoy)",
                "onLoadResult(Tapjoy, true, Tapjoy, )", "onReceive(Tapjoy, video)"), heard);
        assertEquals("1", Tapjoy.getUserConsent());
        assertEquals(Boolean.TRUE, Tapjoy.isBelowConsentAge());

        // Cleared so the show assertion sees only completion and close.
        heard.clear();
        assertTrue(vamp.show());
        await("onClose(Tapjoy, video)");
        assertEquals(Arrays.asList("onComplete(Tapjoy, video)", "onClose(Tapjoy, video)"), heard);
    }

    @Test
    public void failedAndSilentNetworksGiveWayToTheNext() throws Exception {
        // With a timeout of 1, the silent network, which never answers, is dropped once the looper
        // clock has moved a second.
        VAMP.setMediationTimeout(1);
        vamp("fallback").load();

        await("onLoadStart(Silent, Silent)");
        // Advancing the main looper clock by one second fires the mediation timeout for the silent
        // network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("onReceive(Tapjoy, fallback)");
        // The first Tapjoy attempt fails for want of a placement name, the silent network times
        // out, and a second Tapjoy attempt succeeds.
        assertEquals(Arrays.asList("onLoadStart(Tapjoy, Tapjoy)",
                "onLoadResult(Tapjoy, false, Tapjoy, {(-1)No placement name.})",
                "onLoadStart(Silent, Silent)", "onLoadResult(Silent, false, Silent, mediation timeout)",
                "onLoadStart(Tapjoy, Tapjoy)", "onLoadResult(Tapjoy, true, Tapjoy, )",
                "onReceive(Tapjoy, fallback)"), heard);
    }

    @Test
    public void whenNoNetworkLoadsTheFittingErrorComes() throws Exception {
        // Each case expects its own error. "none" has no network, and all of "failing"'s networks
        // fail. "video" loads in the other test, and here fails only because the connection is
        // removed.
        vamp("none").load();
        await("onFailedToLoad(NO_ADNETWORK, none)");

        vamp("failing").load();
        await("onFailedToLoad(ADNETWORK_ERROR, failing)");

        // A null active network makes the device look offline, so the load ends with
        // NEED_CONNECTION.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        vamp("video").load();
        await("onFailedToLoad(NEED_CONNECTION, video)");
    }

    @Test
    public void isEUAccessAsksTheAdServerAndAnswersOnTheMainThread() throws Exception {
        VAMP.isEUAccess(activity, new VAMPPrivacySettings.UserConsentListener() {
            @Override
            public void onRequired(boolean isRequired) {
                // Records whether the callback ran on the main looper's thread; the test expects
                // true for both values.
                heard.add("onRequired(" + isRequired + ", main " + (Looper.myLooper() == Looper.getMainLooper()) + ")");
            }
        });
        await("onRequired(true, main true)");
    }

    private VAMP vamp(String placementId) {
        // Both listeners below append to the same heard list, so load and show events interleave
        // in call order.
        VAMP vamp = VAMP.getVampInstance(activity, placementId);
        vamp.setVAMPListener(new VAMPListener() {
            @Override
            public void onReceive(String vendorKey, String placementId) {
                heard.add("onReceive(" + vendorKey + ", " + placementId + ")");
            }

            @Override
            public void onFailedToLoad(VAMPError error, String sourceId) {
                heard.add("onFailedToLoad(" + error + ", " + sourceId + ")");
            }

            @Override
            public void onFailedToShow(VAMPError error, String sourceId) {
                heard.add("onFailedToShow(" + error + ", " + sourceId + ")");
            }

            @Override
            public void onComplete(String vendorKey, String placementId) {
                heard.add("onComplete(" + vendorKey + ", " + placementId + ")");
            }

            @Override
            public void onClose(String vendorKey, String placementId) {
                heard.add("onClose(" + vendorKey + ", " + placementId + ")");
            }

            @Override
            public void onExpired(String sourceId) {
                heard.add("onExpired(" + sourceId + ")");
            }
        });
        vamp.setAdvancedListener(new AdvancedListener() {
            @Override
            public void onLoadStart(String vendorKey, String adNetworkName) {
                heard.add("onLoadStart(" + vendorKey + ", " + adNetworkName + ")");
            }

            @Override
            public void onLoadResult(String vendorKey, boolean loadResult, String adNetworkName, String message) {
                heard.add("onLoadResult(" + vendorKey + ", " + loadResult + ", " + adNetworkName + ", " + message + ")");
            }
        });
        return vamp;
    }

    /** Idles the main looper until the line is heard, for at most 20 seconds. */
    private void await(String line) throws InterruptedException {
        // 20 seconds in nanoseconds; nanoTime is used because it does not jump with wall-clock
        // changes.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!heard.contains(line)) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("not heard: " + line + " in " + heard);
            }
            // Idling runs callbacks posted from network threads, and the short sleep gives those
            // threads time to post.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
