/*
 * Drives the ad player end to end under Robolectric. A local TestServer serves a VAST tag, a media
 * file, a companion image and empty tracking paths. A VAMPPlayer loads and shows the ad, and the
 * VAMPPlayerActivity screen is built from the intent that show started. Playback advances only
 * when a test idles the main looper, so each test moves time with playFor and then waits for the
 * listener's recorded events or the server's request log. Views are found by walking the decor
 * view by class or tag, and opened pages are read from the next started activity's data string.
 */
package jp.obnotia.vamp.player.view;

import static jp.obnotia.vamp.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.obnotia.vamp.RecordingPlayerListener;
import jp.obnotia.vamp.TestServer;
import jp.obnotia.vamp.Vasts;
import jp.obnotia.vamp.player.EndCard;
import jp.obnotia.vamp.player.VAMPPlayer;
import jp.obnotia.vamp.player.VAMPPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /**
     * Started fresh for each test and stopped in tearDown; its requests list holds each path asked
     * for, which the tests check for tracking hits.
     */
    private TestServer server;
    private Activity host;
    private RecordingPlayerListener listener;
    private VAMPPlayer player;
    /**
     * Reassigned by every loadAndShow, so the helpers always search the latest screen.
     */
    private VAMPPlayerActivity screen;
    /**
     * Set by the create listener in setUp, so after several loads it holds the last MediaPlayer
     * made; tests read its volume through its shadow.
     */
    private MediaPlayer media;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // An empty path gives the server root, which Vasts.inline receives so the tag's URLs come
        // back to this server.
        String base = server.url("");
        server.serve("/inline.xml", Vasts.inline(base))
                .serve("/video.mp4", new byte[] {0, 0, 0, 24})
                .serve("/image.png", Files.readAllBytes(Paths.get("src/test/resources/examples/companion.png")));
        // Tracking and click paths answer with empty bodies, so each beacon request is answered
        // and logged.
        for (String path : new String[] {"/imp", "/start", "/q1", "/mid", "/q3", "/complete",
                "/p5s", "/p60", "/click"}) {
            server.serve(path, "");
        }
        host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        listener = new RecordingPlayerListener();
        // Robolectric's media player plays a 10 s video on the main looper's clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Captures each MediaPlayer Robolectric creates, overwriting the previous one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> media = mediaPlayer);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs one load-to-play cycle. The end card is put on the listener before loading, and events
     * are cleared so the waits match only this cycle. The main looper is idled so the activity
     * start from show is recorded, and the screen is built from that intent. Returns once onPlay
     * is heard. Each call makes a new VAMPPlayer, so a test may call it several times.
     */
    private void loadAndShow(EndCard endCard) throws Exception {
        listener.endCard = endCard;
        listener.events.clear();
        player = new VAMPPlayer(host);
        player.setPlayerListener(listener);
        player.loadVAST(server.url("/inline.xml"), "key");
        waitFor(() -> listener.events.contains("onReceive"));
        // Must be true here; a second show while the screen is up returns false, which the first
        // test checks.
        assertTrue(player.show(host));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        screen = Robolectric.buildActivity(VAMPPlayerActivity.class, intent).setup().get();
        waitFor(() -> listener.events.contains("onPlay"));
    }

    /**
     * Advances the main looper clock, which drives the shadow media player's playback and any
     * delayed posts; without it no time passes.
     */
    private void playFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first from the decor view, returning the first match in that order; with no match,
     * get(0) throws IndexOutOfBoundsException.
     */
    private <T extends View> T find(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), type, found);
        return found.get(0);
    }

    /**
     * A view is added before its children, so an outer match comes before nested ones.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Visibility is asserted first, with the tag as the failure message, because performClick
     * would still fire on a hidden view. A missing tag ends in a NullPointerException.
     */
    private void click(String tag) {
        View view = screen.getWindow().getDecorView().findViewWithTag(tag);
        assertEquals(tag, View.VISIBLE, view.getVisibility());
        view.performClick();
    }

    /**
     * Pops the next activity the screen started, so each call consumes one. Returns its data URI
     * string, or null when nothing was started.
     */
    private String startedUrl() {
        Intent started = shadowOf(screen).getNextStartedActivity();
        return started != null ? started.getDataString() : null;
    }

    /**
     * Plays past the 10 s length, closes the end card and checks the exact event order. Progress
     * beacons are counted in the wait and left out of the ordered list.
     */
    @Test
    public void aFullPlaySendsItsTrackingsThenShowsTheEndCardUntilClosed() throws Exception {
        loadAndShow(new EndCard("{}", false));
        // The screen is already showing, so this fails and logs the message checked below.
        assertFalse(player.show(host));
        // The companion image, cached by the load, is the video's poster and the end card.
        assertNotNull(((ImageView) find(VideoPlayer.class).getChildAt(1)).getDrawable());
        playFor(11000);
        waitFor(() -> listener.events.contains("onShowEndCard")
                && listener.events.stream().filter("onSendBeacon progress"::equals).count() == 2);
        // The extra 100 ms lets UI work posted after onShowEndCard run before the end card views
        // are inspected.
        playFor(100);
        ImageView endCardImage = (ImageView) find(PlayerView.class).getChildAt(1);
        assertEquals(View.VISIBLE, endCardImage.getVisibility());
        assertNotNull(endCardImage.getDrawable());
        click("close_button");
        waitFor(() -> listener.events.contains("onClose false"));

        List<String> inOrder = Arrays.asList("onReceive", "onPlay", "onSendBeacon firstQuartile",
                "onSendBeacon midpoint", "onSendBeacon thirdQuartile", "onSendBeacon complete",
                "onComplete", "onShowEndCard", "onClose false");
        List<String> events = new ArrayList<>(listener.events);
        events.removeIf(event -> event.equals("onSendBeacon progress"));
        assertEquals(inOrder, events);
        assertTrue(server.requests.containsAll(Arrays.asList("/imp", "/start", "/q1", "/mid",
                "/q3", "/complete", "/p5s", "/p60")));
        assertTrue(screen.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("VAMP").stream()
                .anyMatch(log -> log.msg.equals("It is already displayed.")));

        // Idle again: the player loads anew; without a load it does not show.
        assertFalse(player.show(host));
        // With no new load, show fails and logs the not-ready message.
        assertTrue(ShadowLog.getLogsForTag("VAMP").stream()
                .anyMatch(log -> log.msg.equals("not load ready.")));
        player.loadVAST(server.url("/inline.xml"), "key");
        // Checks the last event rather than membership, because onReceive is already in the list
        // from the first load.
        waitFor(() -> listener.events.get(listener.events.size() - 1).equals("onReceive"));
    }

    /**
     * At 1500 ms the skip button reads 9 and a tap is ignored. At 2500 ms it reads Skip, and a tap
     * closes with onClose true.
     */
    @Test
    public void theSkipAppearsAtTheSkipOffsetAndCancels() throws Exception {
        loadAndShow(null);
        SoundButton skip = find(SoundButton.class);
        playFor(1500);
        assertEquals("9", skip.getText().toString());
        skip.performClick();
        assertFalse(listener.events.contains("onClose true"));
        playFor(1000);
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
        waitFor(() -> listener.events.contains("onClose true"));
        assertTrue(screen.isFinishing());
    }

    /**
     * Three endings, each after a fresh loadAndShow. close reports onClose false. destroy finishes
     * the screen without any listener event. A media error scheduled at 3000 ms reports onFail
     * PLAYBACK_ERROR.
     */
    @Test
    public void closeDestroyAndAPlaybackErrorEndTheScreen() throws Exception {
        loadAndShow(null);
        player.close();
        waitFor(() -> listener.events.contains("onClose false"));
        playFor(100);
        assertTrue(screen.isFinishing());

        loadAndShow(null);
        // The count before destroy lets the assertion below show that destroy reported nothing.
        int heard = listener.events.size();
        player.destroy();
        playFor(100);
        assertTrue(screen.isFinishing());
        assertEquals(heard, listener.events.size());

        // Replaces the provider for this test's last round only; setUp installs the plain 10 s one
        // before every test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            info.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        loadAndShow(null);
        // 4000 ms passes the 3000 ms error offset.
        playFor(4000);
        waitFor(() -> listener.events.contains("onFail PLAYBACK_ERROR"));
        assertTrue(screen.isFinishing());
    }

    /**
     * Taps on the video's clickable area and on the privacy link open pages, and the sound icons
     * switch the media volume between 0 and 1. After the end card shows, its clickable text opens
     * the landing page too.
     */
    @Test
    public void tapsOpenTheAdsPagesAndSwitchTheSound() throws Exception {
        loadAndShow(new EndCard("{}", false));
        click("clickable_area");
        assertEquals(server.url("/landing"), startedUrl());
        // Both the click event and the /click request are awaited, because the beacon is only seen
        // after the tap returns.
        waitFor(() -> listener.events.contains("onSendBeacon click") && server.requests.contains("/click"));

        find(PrivacyPolicyLink.class).performClick();
        assertEquals(server.url("/privacy"), startedUrl());

        EndCardView controls = find(EndCardView.class);
        // Tapping the on icon sets the left volume to 0 and shows the off icon; tapping that icon
        // restores volume 1.
        controls.soundOnIcon.performClick();
        assertEquals(View.VISIBLE, controls.soundOffIcon.getVisibility());
        assertEquals(0f, shadowOf(media).getLeftVolume(), 0f);
        controls.soundOffIcon.performClick();
        assertEquals(View.VISIBLE, controls.soundOnIcon.getVisibility());
        assertEquals(1f, shadowOf(media).getLeftVolume(), 0f);

        playFor(11000);
        waitFor(() -> listener.events.contains("onShowEndCard"));
        playFor(100);
        click("clickable_text");
        assertEquals(server.url("/landing"), startedUrl());
    }

    /**
     * End card JSON with a url shows an EndCardWebView loading that page. The first action opens a
     * dialog whose items 0, 1 and 2 reload the page, copy the link with a toast, and open the
     * page. The second action closes the ad.
     */
    @Test
    public void theWebEndCardsMenuReloadsCopiesAndOpensThePage() throws Exception {
        String page = server.url("/endcard.html");
        loadAndShow(new EndCard("{\"url\": \"" + page + "\"}", false));
        playFor(11000);
        waitFor(() -> listener.events.contains("onShowEndCard"));
        playFor(100);
        EndCardWebView endCard = find(EndCardWebView.class);
        assertEquals(View.VISIBLE, endCard.getVisibility());
        WebView web = find(WebView.class);
        assertEquals(page, web.getUrl());

        // Finds the action row again on each call, so every menu click reaches the current view.
        TextViewClicker menu = () -> find(EndCardActions.class).getChildAt(0).performClick();
        menu.click();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        menu.click();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("リンクをコピーしました。", ShadowToast.getTextOfLatestToast());
        menu.click();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(page, startedUrl());

        find(EndCardActions.class).getChildAt(1).performClick();
        waitFor(() -> listener.events.contains("onClose false"));
    }

    /**
     * setState(0) leaves the player playing, while STATE_STOPPED stops it. Loading url JSON twice
     * keeps one EndCardWebView showing the second url. JSON without a url removes the web view.
     */
    @Test
    public void onlyTheStoppedStateStopsPlayAndEachEndCardLoadReplacesTheWebView() throws Exception {
        loadAndShow(null);
        PlayerView playerView = find(PlayerView.class);
        playFor(1000);
        playerView.setState(0);
        assertTrue(playerView.isPlaying());
        playerView.setState(VideoPlayer.STATE_STOPPED);
        assertFalse(playerView.isPlaying());

        EndCardView controls = find(EndCardView.class);
        controls.load("{\"url\": \"" + server.url("/a.html") + "\"}", false);
        controls.load("{\"url\": \"" + server.url("/b.html") + "\"}", false);
        List<EndCardWebView> webViews = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), EndCardWebView.class, webViews);
        // One web view after two loads means the second load replaced the first rather than adding
        // to it.
        assertEquals(1, webViews.size());
        assertEquals(server.url("/b.html"), find(WebView.class).getUrl());
        controls.load("{}", false);
        webViews.clear();
        collect(screen.getWindow().getDecorView(), EndCardWebView.class, webViews);
        assertTrue(webViews.isEmpty());
    }

    /**
     * A no-argument callback, so the menu-opening step can be repeated by name.
     */
    private interface TextViewClicker {
        void click();
    }
}
