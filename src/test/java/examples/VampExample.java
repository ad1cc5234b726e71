/*
 * Drives the public VAMP API from a Robolectric activity and prints every callback. It asks the EU
 * question, then sets test mode and listeners on a placement, calls show() before any load, loads,
 * and shows again when show() reports true. Finally it loads a second placement. Every listener
 * writes to one list, and await idles the main looper until a new entry with one of the awaited
 * names appears, so each step starts only after the previous one has answered or timed out.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import jp.obnotia.vamp.AdvancedListener;
import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPListener;
import jp.obnotia.vamp.VAMPPrivacySettings;

/**
 * An app's use of VAMP against the ad server stand-in, printing every callback it hears:
 * show() before a load, a load and show of -Dplacement (default "video"), a load of
 * -DemptyPlacement (default "none"), and the EU question. -Dserver overrides the manifest's
 * ad server URL (http://127.0.0.1:8089/).
 */
@RunWith(RobolectricTestRunner.class)
public class VampExample {

    /**
     * Shared by every listener, in callback order; await only looks at entries added after it was
     * called.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String server = System.getProperty("server");
        if (server != null) {
            // The meta-data is changed in the package info before any VAMP call, so reads of that
            // key made afterwards see the -Dserver value.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                    .applicationInfo.metaData.putString("jp.obnotia.vamp.AD_SERVER_URL", server);
        }
        String placement = System.getProperty("placement", "video");
        String emptyPlacement = System.getProperty("emptyPlacement", "none");

        // Consent is set before the EU check is made.
        VAMP.setUserConsent(VAMPPrivacySettings.ConsentStatus.ACCEPTED);
        VAMP.isEUAccess(activity, new VAMPPrivacySettings.UserConsentListener() {
            @Override
            public void onRequired(boolean isRequired) {
                hear("onRequired(" + isRequired + ")");
            }
        });
        await("onRequired");

        VAMP vamp = VAMP.getVampInstance(activity, placement);
        // Test mode, debug mode and the mediation timeout are set before load so they apply to it.
        VAMP.setTestMode(true);
        VAMP.setDebugMode(false);
        VAMP.setMediationTimeout(10);
        vamp.setVAMPListener(new PrintingListener());
        // Two PrintingListener instances serve the two listener interfaces, and both print into
        // heard.
        vamp.setAdvancedListener(new PrintingListener());

        // Calling show() before any load is awaited as an onFailedToShow.
        vamp.show();
        await("onFailedToShow");
        vamp.load();
        await("onReceive", "onFailedToLoad");
        // show() reports whether it started. Only then is a close or failure awaited; otherwise
        // the example moves on.
        if (vamp.show()) {
            await("onClose", "onFailedToShow");
        }

        VAMP empty = VAMP.getVampInstance(activity, emptyPlacement);
        // This placement gets only the VAMPListener.
        empty.setVAMPListener(new PrintingListener());
        empty.load();
        await("onReceive", "onFailedToLoad");
    }

    private class PrintingListener implements VAMPListener, AdvancedListener {
        @Override
        public void onReceive(String vendorKey, String placementId) {
            hear("onReceive(" + vendorKey + ", " + placementId + ")");
        }

        @Override
        public void onFailedToLoad(VAMPError error, String sourceId) {
            hear("onFailedToLoad(" + error + ", " + sourceId + ")");
        }

        @Override
        public void onFailedToShow(VAMPError error, String sourceId) {
            hear("onFailedToShow(" + error + ", " + sourceId + ")");
        }

        @Override
        public void onComplete(String vendorKey, String placementId) {
            hear("onComplete(" + vendorKey + ", " + placementId + ")");
        }

        @Override
        public void onClose(String vendorKey, String placementId) {
            hear("onClose(" + vendorKey + ", " + placementId + ")");
        }

        @Override
        public void onExpired(String sourceId) {
            hear("onExpired(" + sourceId + ")");
        }

        @Override
        public void onLoadStart(String vendorKey, String adNetworkName) {
            hear("onLoadStart(" + vendorKey + ", " + adNetworkName + ")");
        }

        @Override
        public void onLoadResult(String vendorKey, boolean loadResult, String adNetworkName, String message) {
            hear("onLoadResult(" + vendorKey + ", " + loadResult + ", " + adNetworkName + ", " + message + ")");
        }
    }

    private void hear(String line) {
        System.out.println("VAMP callback: " + line);
        heard.add(line);
    }

    /** Idles the main looper until a callback of one of the names comes, for at most 30 seconds. */
    private void await(String... names) throws InterruptedException {
        // The deadline is 30 seconds, in nanoseconds from the monotonic clock.
        long deadline = System.nanoTime() + 30_000_000_000L;
        // Remembering the size keeps callbacks heard in earlier steps from ending this wait.
        int from = heard.size();
        while (System.nanoTime() < deadline) {
            // Callbacks posted to the main thread run here, on this thread, and add their lines
            // through hear.
            ShadowLooper.idleMainLooper();
            for (String line : heard.subList(from, heard.size())) {
                for (String name : names) {
                    // Matching the name plus "(" keeps one name from matching another that merely
                    // starts with it.
                    if (line.startsWith(name + "(")) {
                        return;
                    }
                }
            }
            Thread.sleep(10);
        }
        // On timeout, the wait ends with a printed note rather than a failure, and run carries on.
        System.out.println("VAMP example: no " + String.join(" or ", names) + " within 30 seconds");
    }
}
