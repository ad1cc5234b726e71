/*
 * Drives VAMPPlayer's VAST loading against a local TestServer that serves an inline VAST, a
 * wrapper pointing to it, a 20000-byte video and a small image. A recording listener collects
 * events. The load helper starts a load and waits for one new event, so each call sees the outcome
 * of that load. The tests cover success with caching and wrapper resolution, permission, activity
 * and connectivity failures, destroy during onReceive and right after show, and each kind of load
 * error followed by a successful load.
 */
package jp.obnotia.vamp.player;

import static jp.obnotia.vamp.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.RecordingPlayerListener;
import jp.obnotia.vamp.TestServer;
import jp.obnotia.vamp.Vasts;
import jp.obnotia.vamp.player.support.ImageCache;

@RunWith(RobolectricTestRunner.class)
public class VAMPPlayerLoadTest {

    /**
     * Filled with i cast to byte, so values wrap every 256; comparing the cached file byte by byte
     * catches truncation or reordering.
     */
    private final byte[] video = new byte[20000];
    private TestServer server;
    private Activity activity;
    private RecordingPlayerListener listener;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        server = new TestServer();
        String base = server.url("");
        // The documents are built from base so their media URLs point back at this server, and the
        // wrapper points to /inline.xml.
        server.serve("/inline.xml", Vasts.inline(base))
                .serve("/wrapper.xml", Vasts.wrapper(base, "/inline.xml"))
                .serve("/video.mp4", video)
                .serve("/image.png", new byte[] {1, 2, 3});
        // setup brings the activity through its lifecycle to resumed, so the player gets a live
        // activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Android grants a manifest's normal permissions at install; Robolectric does not.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        listener = new RecordingPlayerListener();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private VAMPPlayer newPlayer() {
        VAMPPlayer player = new VAMPPlayer(activity);
        player.setPlayerListener(listener);
        return player;
    }

    /**
     * Paths starting with "/" become server URLs, while others are passed as they are to test bad
     * URLs. The event count is taken first, so earlier events cannot end the wait.
     */
    private void load(VAMPPlayer player, String path) throws InterruptedException {
        int before = listener.events.size();
        player.loadVAST(path.startsWith("/") ? server.url(path) : path, "key");
        waitFor(() -> listener.events.size() > before);
    }

    private String lastEvent() {
        return listener.events.get(listener.events.size() - 1);
    }

    @Test
    public void loadsAnInlineAndAWrappedVastAndCachesItsFiles() throws Exception {
        HashMap<String, String> qaParams = new HashMap<>();
        qaParams.put("case", "inline");
        VAMPPlayer player = newPlayer();
        // QA mode with tag "QA" and these params makes the player log a line under that tag, which
        // is checked below.
        player.setQATestMode("QA", qaParams, true);
        load(player, "/inline.xml");

        assertEquals(Arrays.asList("onReceive"), listener.events);
        assertEquals("TestSystem", listener.last.get("adsystem"));
        assertEquals(server.url("/video.mp4"), listener.last.get("mediafile"));
        assertEquals("Test ad", listener.last.get("adtitle"));
        assertEquals("00:00:10", listener.last.get("duration"));
        // An empty adnw value is expected for a VAST loaded directly rather than through a
        // network.
        assertEquals("", listener.last.get("adnw"));
        assertTrue(player.isReady());
        String qaLog = ShadowLog.getLogsForTag("QA").get(0).msg;
        assertTrue(qaLog, qaLog.startsWith("[QA][MOVIE]"));
        assertTrue(qaLog, qaLog.contains("url=" + server.url("/video.mp4")) && qaLog.contains("case=inline"));
        // The cached video's file path comes from applying getCacheKey twice: first to "key" and
        // the URL, then to that name and the URL.
        String name = ImageCache.getCacheKey("key", server.url("/video.mp4"));
        File cached = new File(ImageCache.getCacheKey(name, server.url("/video.mp4")));
        assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
        // The image is cached under its key with ".jpg" appended.
        assertTrue(ImageCache.isCached(ImageCache.getCacheKey("key", server.url("/image.png")) + ".jpg",
                server.url("/image.png")));

        VAMPPlayer wrapped = newPlayer();
        load(wrapped, "/wrapper.xml");
        assertEquals("onReceive", lastEvent());
        assertEquals(server.url("/video.mp4"), listener.last.get("mediafile"));
        // Both requests show that the wrapper was followed to the inline document.
        assertTrue(server.requests.containsAll(Arrays.asList("/wrapper.xml", "/inline.xml")));
    }

    @Test
    public void aMissingPermissionFailsEveryLoadAndShow() throws Exception {
        // Denying only the network-state permission is enough to make every later call fail.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        VAMPPlayer player = newPlayer();
        load(player, "/inline.xml");
        load(player, "/inline.xml");
        // show also fails, which gives the third onFail event.
        assertFalse(player.show(activity));
        waitFor(() -> listener.events.size() == 3);
        assertEquals(Arrays.asList("onFail SETTING_ERROR", "onFail SETTING_ERROR", "onFail SETTING_ERROR"),
                listener.events);
        // No VAST request reaches the server, so the permission check comes before any network
        // access.
        assertFalse(server.requests.contains("/inline.xml"));
    }

    @Test
    public void aDestroyInOnReceiveOrRightAfterShowLeavesNothingToShow() throws Exception {
        final VAMPPlayer player = new VAMPPlayer(activity);
        RecordingPlayerListener destroying = new RecordingPlayerListener() {
            @Override
            public void onReceive(Map<String, String> result) {
                super.onReceive(result);
                // Destroying inside the onReceive callback must leave the player unready and
                // unable to show.
                player.destroy();
            }
        };
        player.setPlayerListener(destroying);
        player.loadVAST(server.url("/inline.xml"), "key");
        waitFor(() -> destroying.events.contains("onReceive"));
        assertFalse(player.isReady());
        assertFalse(player.show(activity));

        VAMPPlayer shown = newPlayer();
        load(shown, "/inline.xml");
        assertTrue(shown.show(activity));
        // Destroyed right after a successful show, before the main looper runs anything posted by
        // show.
        shown.destroy();
        ShadowLooper.idleMainLooper();
        // No activity was started, so the destroy cancelled the pending display.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noActivityAFinishingOneOrNoNetworkFailTheLoad() throws Exception {
        VAMPPlayer player = newPlayer();
        // With no activity, show fails and the failure also reaches the listener as UNKNOWN.
        assertFalse(player.show(null));
        waitFor(() -> listener.events.size() == 1);
        assertEquals("onFail UNKNOWN", lastEvent());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next load fail with NEED_CONNECTION.
        shadowOf(cm).setActiveNetworkInfo(null);
        player = newPlayer();
        load(player, "/inline.xml");
        assertEquals("onFail NEED_CONNECTION", lastEvent());

        activity.finish();
        load(player, "/inline.xml");
        // The network is still null here, so getting UNKNOWN rather than NEED_CONNECTION shows
        // that the finished activity is checked first.
        assertEquals("onFail UNKNOWN", lastEvent());
        // None of the failures sent a request to the server.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void eachLoadErrorEndsInOnFailAndThePlayerCanLoadAgain() throws Exception {
        String base = server.url("");
        // Broken XML, a non-mp4 media type, media pointing to a missing file, and a wrapper
        // pointing to a missing VAST.
        server.serve("/broken.xml", "<VAST><Ad>")
                .serve("/flv.xml", Vasts.inline(base).replace("video/mp4", "video/x-flv"))
                .serve("/nomedia.xml", Vasts.inline(base).replace("/video.mp4", "/gone.mp4"))
                .serve("/badwrapper.xml", Vasts.wrapper(base, "/missing.xml"));
        VAMPPlayer player = newPlayer();
        // These match the expected failures by position: the empty string and "not a url" give
        // INVALID_URL, a 404 gives NETWORK_ERROR, broken XML gives VAST_PARSE_ERROR, flv gives
        // NO_PLAYABLE_MEDIA, the missing video gives CACHE_SERVICE_ERROR, and the broken wrapper
        // gives NETWORK_ERROR.
        List<String> cases = Arrays.asList("", "not a url", "/missing.xml", "/broken.xml",
                "/flv.xml", "/nomedia.xml", "/badwrapper.xml");
        for (String path : cases) {
            load(player, path);
        }
        assertEquals(Arrays.asList("onFail INVALID_URL", "onFail INVALID_URL", "onFail NETWORK_ERROR",
                "onFail VAST_PARSE_ERROR", "onFail NO_PLAYABLE_MEDIA", "onFail CACHE_SERVICE_ERROR",
                "onFail NETWORK_ERROR"), listener.events);

        player.loadVAST(server.url("/inline.xml"), "key");
        // A second call while the first load is still running is rejected with a log line, not an
        // event, so only one event follows.
        player.loadVAST(server.url("/inline.xml"), "key");
        waitFor(() -> listener.events.size() == cases.size() + 1);
        assertEquals("onReceive", lastEvent());
        // lasterror carries the previous failure, which came from the broken wrapper,
        // NETWORK_ERROR.
        assertTrue(listener.last.get("lasterror").contains("code:NETWORK_ERROR"));
        assertTrue(ShadowLog.getLogsForTag("VAMP").stream()
                .anyMatch(log -> log.msg.equals("Loading has already been called.")));
        // Only one fetch of /inline.xml was made, so the rejected call never reached the network.
        assertEquals(1, server.requests.stream().filter("/inline.xml"::equals).count());
    }
}
