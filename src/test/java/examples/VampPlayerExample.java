package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.RecordingPlayerListener;
import jp.obnotia.vamp.TestServer;
import jp.obnotia.vamp.Vasts;
import jp.obnotia.vamp.player.VAMPPlayer;

/**
 * Loads VAST ads with VAMPPlayer and prints the callbacks it hears. A local server on 127.0.0.1
 * serves an inline VAST, a Wrapper of it, the media file (-Dmedia) and the companion image
 * (-Dimage); -Dvast=URL loads that VAST instead. Run:
 * mvn -q test -Dtest=VampPlayerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class VampPlayerExample {

    @Test
    public void run() throws Exception {
        TestServer server = new TestServer();
        String base = server.url("");
        server.serve("/inline.xml", Vasts.inline(base))
                .serve("/wrapper.xml", Vasts.wrapper(base, "/inline.xml"))
                .serve("/video.mp4", Files.readAllBytes(Paths.get(
                        System.getProperty("media", "src/test/resources/examples/sample.mp4"))))
                .serve("/image.png", Files.readAllBytes(Paths.get(
                        System.getProperty("image", "src/test/resources/examples/companion.png"))))
                .serve("/broken.xml", "<VAST><Ad>")
                .serve("/flv.xml", Vasts.inline(base).replace("video/mp4", "video/x-flv"))
                .serve("/gone.xml", Vasts.inline(base).replace("/video.mp4", "/gone.mp4"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Android grants the manifest's INTERNET and ACCESS_NETWORK_STATE at install.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

        List<String> vastUrls = new ArrayList<>();
        if (System.getProperty("vast") != null) {
            vastUrls.add(System.getProperty("vast"));
        } else {
            vastUrls.addAll(Arrays.asList(base + "/inline.xml", base + "/wrapper.xml",
                    "", "not a url", base + "/missing.xml", base + "/broken.xml",
                    base + "/flv.xml", base + "/gone.xml"));
        }
        for (String vastUrl : vastUrls) {
            System.out.println("loadVAST \"" + vastUrl + "\"");
            // onDownloadStart is the player's own callback; the example overrides it to print it.
            VAMPPlayer player = new VAMPPlayer(activity) {
                @Override
                public void onDownloadStart(String mediafile) {
                    System.out.println("  onDownloadStart " + mediafile);
                    super.onDownloadStart(mediafile);
                }
            };
            RecordingPlayerListener listener = new PrintingListener();
            player.setPlayerListener(listener);
            player.loadVAST(vastUrl, "example");
            TestServer.waitFor(() -> !listener.events.isEmpty());
            System.out.println("  isReady " + player.isReady());
            player.destroy();
        }
        server.stop();
    }

    /** Prints each callback with its map. */
    static class PrintingListener extends RecordingPlayerListener {
        @Override
        public void onReceive(Map<String, String> result) {
            super.onReceive(result);
            System.out.println("  onReceive " + new java.util.TreeMap<>(result));
        }

        @Override
        public void onFail(Map<String, String> result, jp.obnotia.vamp.player.VAMPPlayerError err) {
            super.onFail(result, err);
            System.out.println("  onFail " + err + " " + result);
        }
    }
}
