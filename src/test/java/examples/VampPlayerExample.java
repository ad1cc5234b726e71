/*
 * Exercises VAMPPlayer end to end against a local TestServer and prints every callback with its
 * result map. load builds a player, starts loadVAST and waits for the first callback. show sets
 * Robolectric's media duration from the ad's own duration, starts the player screen from the
 * recorded intent and waits for onPlay. play advances the main looper's clock, which drives
 * playback. Three shows run in turn: played to the end card and closed, skipped once a Skip view
 * appears, and closed by the app; then each URL in a list is loaded and destroyed.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.obnotia.vamp.RecordingPlayerListener;
import jp.obnotia.vamp.TestServer;
import jp.obnotia.vamp.Vasts;
import jp.obnotia.vamp.player.EndCard;
import jp.obnotia.vamp.player.VAMPPlayer;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.VAMPPlayerError;

/**
 * Loads VAST ads with VAMPPlayer, shows one and prints the callbacks it hears. A local server on
 * 127.0.0.1 serves an inline VAST, a Wrapper of it, the media file (-Dmedia) and the companion
 * image (-Dimage); -Dvast=URL shows that VAST instead. The ad is shown three times: a full play to
 * the end card (drawn into -Dscreen-playing.png and -Dscreen-endcard.png) closed by its close
 * button, a skip, and a close() by the app; then the Wrapper and the error cases are loaded. Run:
 * mvn -q test -Dtest=VampPlayerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VampPlayerExample {

    private Activity activity;

    @Test
    public void run() throws Exception {
        TestServer server = new TestServer();
        String base = server.url("");
        // Besides the inline ad and its Wrapper, the error cases are served: a truncated document,
        // the inline ad with an FLV media type, and one whose media path is never served.
        // /missing.xml is not served at all.
        server.serve("/inline.xml", Vasts.inline(base))
                .serve("/wrapper.xml", Vasts.wrapper(base, "/inline.xml"))
                .serve("/video.mp4", Files.readAllBytes(Paths.get(
                        System.getProperty("media", "src/test/resources/examples/sample.mp4"))))
                .serve("/image.png", Files.readAllBytes(Paths.get(
                        System.getProperty("image", "src/test/resources/examples/companion.png"))))
                .serve("/broken.xml", "<VAST><Ad>")
                .serve("/flv.xml", Vasts.inline(base).replace("video/mp4", "video/x-flv"))
                .serve("/gone.xml", Vasts.inline(base).replace("/video.mp4", "/gone.mp4"));
        // -Dvast replaces the ad for the three shows and empties the load-only list.
        String vast = System.getProperty("vast", base + "/inline.xml");
        String screen = System.getProperty("screen", "target/vamp-player");

        // This activity hosts each player and starts its screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Android grants the manifest's INTERNET and ACCESS_NETWORK_STATE at install.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

        System.out.println("== a full play, closed on its end card");
        PrintingListener listener = new PrintingListener();
        // Only this first run gives the listener an EndCard.
        listener.endCard = new EndCard("{}", false);
        VAMPPlayer player = load(vast, listener);
        VAMPPlayerActivity playerScreen = show(player, listener);
        // At 1.5 s in, the playing screen is drawn.
        play(1500);
        draw(playerScreen, screen + "-playing.png");
        // A full duration more is then played, taken from the last recorded result map, so the
        // clock passes the ad's end.
        play(durationOf(listener.last));
        TestServer.waitFor(() -> listener.events.contains("onShowEndCard"));
        // Another 100 ms lets the end card lay out before it is drawn.
        play(100);
        draw(playerScreen, screen + "-endcard.png");
        System.out.println("(tap close)");
        // The end card's close button is found by its tag.
        playerScreen.getWindow().getDecorView().findViewWithTag("close_button").performClick();
        TestServer.waitFor(() -> listener.events.contains("onClose false"));

        System.out.println("== a skip");
        PrintingListener skipped = new PrintingListener();
        playerScreen = show(load(vast, skipped), skipped);
        View skip = null;
        // Polls in 250 ms steps for a view reading "Skip", for at most the ad's duration; e.g.
        // 15000 ms allows 60 steps.
        for (int played = 0; skip == null && played < durationOf(skipped.last); played += 250) {
            play(250);
            skip = skipButton(playerScreen.getWindow().getDecorView());
        }
        System.out.println("(tap skip)");
        skip.performClick();
        TestServer.waitFor(() -> skipped.events.contains("onClose true"));

        System.out.println("== a close by the app");
        PrintingListener closed = new PrintingListener();
        player = load(vast, closed);
        show(player, closed);
        play(1000);
        System.out.println("(player.close())");
        // The app closes the player itself after 1 s of play.
        player.close();
        TestServer.waitFor(() -> closed.events.contains("onClose false"));

        System.out.println("== loads only: a Wrapper, then the error cases");
        // Each entry is loaded, waited on for its first callback and destroyed. The entries
        // include an empty string, text that is not a URL and a path the server lacks.
        List<String> loadOnly = System.getProperty("vast") != null ? Arrays.asList()
                : Arrays.asList(base + "/wrapper.xml", "", "not a url", base + "/missing.xml",
                        base + "/broken.xml", base + "/flv.xml", base + "/gone.xml");
        for (String vastUrl : loadOnly) {
            load(vastUrl, new PrintingListener()).destroy();
        }
        server.stop();
    }

    /**
     * Prints the URL, builds a player, loads it under "example" and waits until the listener
     * records any event; isReady is printed afterwards.
     */
    private VAMPPlayer load(String vastUrl, PrintingListener listener) throws Exception {
        System.out.println("loadVAST \"" + vastUrl + "\"");
        // onDownloadStart is the player's own callback; the example overrides it to print it.
        VAMPPlayer player = new VAMPPlayer(activity) {
            @Override
            public void onDownloadStart(String mediafile) {
                System.out.println("  onDownloadStart " + mediafile);
                // The super call keeps the player's own download handling.
                super.onDownloadStart(mediafile);
            }
        };
        player.setPlayerListener(listener);
        player.loadVAST(vastUrl, "example");
        TestServer.waitFor(() -> !listener.events.isEmpty());
        System.out.println("  isReady " + player.isReady());
        return player;
    }

    // show opens the player screen; Robolectric records the start, and the example runs it.
    private VAMPPlayerActivity show(VAMPPlayer player, PrintingListener listener) throws Exception {
        // Every media source reports the ad's duration and no preparation delay, so the played
        // length matches the VAST. It must be set before show, when the player screen opens the
        // media.
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(durationOf(listener.last), 0));
        // The return value of show is printed.
        System.out.println("show " + player.show(activity));
        // Idling runs the main thread's pending work, so the started intent is available to read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The recorded intent is turned into a real activity and set up so its views exist.
        VAMPPlayerActivity screen = Robolectric.buildActivity(VAMPPlayerActivity.class, intent).setup().get();
        TestServer.waitFor(() -> listener.events.contains("onPlay"));
        return screen;
    }

    // Robolectric's media player plays on the main looper's clock.
    private static void play(long millis) {
        // For example, play(250) moves the clock 250 ms and runs every task falling due within it,
        // playback progress included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int durationOf(Map<String, String> result) {
        // Reads "HH:MM:SS", optionally with fractional seconds: "00:00:15.5" gives (0 + 0 + 15.5)
        // * 1000 = 15500 ms. parts[2] uses parseDouble to keep the fraction.
        String[] parts = result.get("duration").split(":");
        return (int) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                + Double.parseDouble(parts[2])) * 1000);
    }

    private static View skipButton(View view) {
        // Returns the first TextView, depth first, whose text is exactly "Skip".
        if (view instanceof TextView && "Skip".equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = skipButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void draw(Activity screen, String file) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The bitmap is sized to the window's decor view; PNG is lossless, so the quality of 100
        // is ignored.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screen drawn into " + file + ")");
    }

    /** Prints each callback with its map. */
    static class PrintingListener extends RecordingPlayerListener {
        private void print(String line, Map<String, String> result) {
            // A TreeMap sorts the keys, so each print lists them in the same order.
            System.out.println("  " + line + " " + new TreeMap<>(result));
        }

        @Override
        public void onReceive(Map<String, String> result) {
            // The recording superclass is called first, then the callback is printed.
            super.onReceive(result);
            print("onReceive", result);
        }

        @Override
        public void onFail(Map<String, String> result, VAMPPlayerError err) {
            super.onFail(result, err);
            print("onFail " + err, result);
        }

        @Override
        public void onPlay(Map<String, String> result) {
            super.onPlay(result);
            print("onPlay", result);
        }

        @Override
        public void onSendBeacon(String event, Map<String, String> result) {
            super.onSendBeacon(event, result);
            // Beacons print only their event name, not the map.
            System.out.println("  onSendBeacon " + event);
        }

        @Override
        public void onComplete(Map<String, String> result) {
            super.onComplete(result);
            System.out.println("  onComplete");
        }

        @Override
        public EndCard onShowEndCard(Map<String, String> result) {
            // Prints the app info of the listener's EndCard, or null when it has none, then
            // returns whatever the superclass returns.
            System.out.println("  onShowEndCard -> " + (endCard != null ? endCard.getAppInfo() : null));
            return super.onShowEndCard(result);
        }

        @Override
        public void onClose(Map<String, String> result, boolean skipped) {
            super.onClose(result, skipped);
            System.out.println("  onClose skipped=" + skipped);
        }
    }
}
