/*
 * Runs rewarded-video mediation for one placement, from the ad server request to the close of the
 * shown ad. load() fetches the placement's ordered ad-network list. loadNextAdNetwork then
 * prepares each adapter in turn and starts its load, with a timeout posted on the main-thread
 * handler. onAdEvent moves the first adapter to report LOADED from loadingAd to loadedAd, and a
 * failure or the timeout moves on to the next entry. show() asks loadedAd to start, and later
 * events from that ad drive onComplete and onClose. loadInProgress keeps a second load() from
 * starting while one is running.
 */
package jp.obnotia.vamp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.obnotia.vamp.ar.NetworkChecker;
import jp.obnotia.vamp.log.AdvertisingIdHelper;
import jp.obnotia.vamp.log.HttpTask;
import jp.obnotia.vamp.log.Logger;
import jp.obnotia.vamp.log.QueryBuilder;
import jp.obnotia.vamp.mediation.adnw.RewardedAd;

/**
 * Rewarded-video mediation for one placement. load() asks the ad server which ad networks serve
 * the placement and tries their adapters in that order, each until its first result or the
 * mediation timeout; the first that loads is the one show() shows. The ad server's URL is the
 * manifest meta-data AD_SERVER_URL. VAMPListener calls arrive on the main thread.
 */
public final class VAMP {

    static final String AD_SERVER_URL = "jp.obnotia.vamp.AD_SERVER_URL";
    private static final String SDK_VERSION = "1.0.0";

    /**
     * The number of seconds each network gets to load. It is static, so every instance shares it,
     * and it is read each time a network starts, so a change takes effect from the next network
     * on.
     */
    private static int mediationTimeout = 10;
    /**
     * Both switches are shared by every instance: testMode is sent to the ad server as "test" ("1"
     * or "0"), and debugMode is handed to each adapter as it is created.
     */
    private static boolean testMode;
    private static boolean debugMode;

    private final Activity activity;
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VAMPListener listener;
    private AdvancedListener advancedListener;

    /**
     * Set from load() until a network loads, the list runs out, a later failure is reported, or
     * the request is cancelled; while it is set, load() returns at once.
     */
    private boolean loadInProgress;
    /**
     * The ad server's answer for the current load, and the index of the next network to try.
     */
    private JSONArray adNetworks;
    private int nextAdNetwork;
    /**
     * The error reported when the list runs out. Each skipped or failed network overwrites it, so
     * the listener hears the last one's reason: an unknown first adapter (NO_ADNETWORK) followed
     * by a second that fails with ADNETWORK_ERROR reports ADNETWORK_ERROR.
     */
    private VAMPError lastError;
    /**
     * The adapter whose load is running, or null between attempts; onAdEvent matches events to it
     * by identity.
     */
    private RewardedAd loadingAd;
    private String loadingVendorKey;
    /**
     * The winning adapter. It is kept until it closes, loses its ad, or is replaced by the winner
     * of a later load.
     */
    private RewardedAd loadedAd;
    private String loadedVendorKey;

    /**
     * Every adapter gets this same listener, so onAdEvent tells adapters apart by the ad passed
     * with each event.
     */
    private final RewardedAd.EventListener adEventListener = new RewardedAd.EventListener() {
        @Override
        public void onEvent(RewardedAd ad, AdEvent event) {
            onAdEvent(ad, event);
        }
    };

    private final Runnable mediationTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The current network has not answered in time. It is ended with result false and
            // released, and the next entry is tried. Because endLoading clears loadingAd, a LOADED
            // event that this adapter sends later is dropped.
            lastError = VAMPError.MEDIATION_TIMEOUT;
            endLoading(false, "mediation timeout");
            loadNextAdNetwork();
        }
    };

    private VAMP(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public static VAMP getVampInstance(Activity activity, String placementId) {
        // Starts fetching the advertising id that load() later sends as "adid".
        AdvertisingIdHelper.loadAdvertisingId(activity, null);
        return new VAMP(activity, placementId);
    }

    public void setVAMPListener(VAMPListener listener) {
        this.listener = listener;
    }

    public void setAdvancedListener(AdvancedListener listener) {
        this.advancedListener = listener;
    }

    public void load() {
        if (loadInProgress) {
            Logger.debug("VAMP: " + placementId + " is already loading.");
            return;
        }
        if (!NetworkChecker.isConnected(activity)) {
            // failToLoad posts to the handler, so even this early failure reaches the listener
            // after load() has returned.
            failToLoad(VAMPError.NEED_CONNECTION);
            return;
        }
        loadInProgress = true;
        QueryBuilder query = new QueryBuilder()
                .addParam("placement", placementId)
                .addParam("adid", AdvertisingIdHelper.getAdvertisingId())
                .addParam("test", testMode ? "1" : "0");
        request(activity, "ad?" + query.toQueryString(), new HttpTask.Callback() {
            @Override
            public void onSuccess(int responseCode, String body) {
                try {
                    // Expects a body such as {"adnetworks":[{"adnw":..., "key":..., "meta":{...}},
                    // ...]}; the array order is the order in which networks are tried.
                    adNetworks = new JSONObject(body).getJSONArray("adnetworks");
                } catch (JSONException e) {
                    Logger.error("VAMP: unreadable ad server answer.", e);
                    failToLoad(VAMPError.UNKNOWN);
                    return;
                }
                nextAdNetwork = 0;
                // NO_ADNETWORK is what the listener hears if the list is empty or none of its
                // entries can be used.
                lastError = VAMPError.NO_ADNETWORK;
                loadNextAdNetwork();
            }

            @Override
            public void onError(Exception e, int responseCode, String body) {
                Logger.error("VAMP: ad server request failed, code " + responseCode, e);
                failToLoad(VAMPError.UNKNOWN);
            }

            @Override
            public void onCancelled() {
                // A cancelled request clears the flag without telling the listener.
                loadInProgress = false;
            }
        });
    }

    /**
     * Shows the loaded ad. Returns false, after onFailedToShow, when none can be shown.
     */
    public boolean show() {
        // startShowing returns null on success, or else the error that is passed to
        // onFailedToShow.
        VAMPError error = loadedAd == null ? VAMPError.NOT_LOADED_AD : loadedAd.startShowing();
        if (error != null) {
            failToShow(error);
            return false;
        }
        return true;
    }

    private void loadNextAdNetwork() {
        while (nextAdNetwork < adNetworks.length()) {
            // The cursor moves past the entry before it is tried, so after a failure or a timeout
            // the next call resumes at the following entry. Entries that are not JSON objects are
            // skipped.
            JSONObject adNetwork = adNetworks.optJSONObject(nextAdNetwork++);
            if (adNetwork == null) {
                continue;
            }
            String vendorKey = adNetwork.optString("adnw");
            JSONObject meta = adNetwork.optJSONObject("meta");
            // A null result means no adapter exists for this key. A missing "meta" is passed on as
            // an empty object.
            RewardedAd ad = RewardedAd.forAdNetwork(vendorKey, activity, debugMode, adEventListener);
            VAMPError error = ad == null ? VAMPError.NO_ADNETWORK
                    : ad.prepare(adNetwork.optString("key"), meta != null ? meta : new JSONObject());
            // A network that cannot be prepared is skipped at once, without waiting for the
            // timeout, and its error is kept in lastError.
            if (error != null) {
                Logger.debug("VAMP: skipped " + vendorKey + ": " + error);
                lastError = error;
                continue;
            }
            loadingAd = ad;
            loadingVendorKey = vendorKey;
            if (advancedListener != null) {
                advancedListener.onLoadStart(vendorKey, ad.getAdNetworkName());
            }
            // Computed as a long, so 10 seconds becomes 10000 ms without int overflow. It is
            // posted before startLoading, so an adapter that reports at once can still cancel it
            // in endLoading.
            handler.postDelayed(mediationTimeoutRunnable, mediationTimeout * 1000L);
            ad.startLoading();
            return;
        }
        // Reached only after every remaining entry has been tried or skipped.
        failToLoad(lastError);
    }

    private void endLoading(boolean loadResult, String message) {
        // The timeout is removed first so that it cannot fire against the next network.
        handler.removeCallbacks(mediationTimeoutRunnable);
        RewardedAd ad = loadingAd;
        // loadingAd is cleared before the listener runs and before release, so any later event
        // from this ad is no longer treated as a loading result.
        loadingAd = null;
        if (advancedListener != null) {
            advancedListener.onLoadResult(loadingVendorKey, loadResult, ad.getAdNetworkName(), message);
        }
        // Only a failed attempt is released; a loaded ad is kept for show().
        if (!loadResult) {
            ad.release();
        }
    }

    private void onAdEvent(RewardedAd ad, AdEvent event) {
        Logger.debug("VAMP: " + event.getAdNetworkName() + " event " + event.getType());
        if (ad == loadingAd) {
            if (event.getType() == AdEvent.LOADED) {
                endLoading(true, "");
                // A second successful load replaces the earlier winner, which is released here.
                if (loadedAd != null) {
                    loadedAd.release();
                }
                loadedAd = ad;
                loadedVendorKey = loadingVendorKey;
                loadInProgress = false;
                if (listener != null) {
                    listener.onReceive(loadedVendorKey, placementId);
                }
            } else if (event.getType() == AdEvent.FAILED_TO_LOAD) {
                lastError = event.getError();
                endLoading(false, event.getMessage());
                loadNextAdNetwork();
            }
            return;
        }
        // Events from an ad that is neither loading nor loaded are dropped, for example a late
        // answer from an adapter that timed out or an event from an ad that has already closed.
        if (ad != loadedAd) {
            return;
        }
        switch (event.getType()) {
            case AdEvent.COMPLETE:
                if (listener != null) {
                    listener.onComplete(loadedVendorKey, placementId);
                }
                break;
            case AdEvent.CLOSED:
                // A shown ad is used up; the next show needs another load.
                loadedAd = null;
                ad.release();
                if (listener != null) {
                    // loadedVendorKey still holds the closed ad's key, so onClose names the right
                    // network.
                    listener.onClose(loadedVendorKey, placementId);
                }
                break;
            case AdEvent.FAILED_TO_SHOW:
                failToShow(event.getError());
                break;
            case AdEvent.FAILED_TO_LOAD:
                // The loaded ad is lost.
                loadedAd = null;
                ad.release();
                // Reported as a load failure, which also clears loadInProgress.
                failToLoad(event.getError());
                break;
            default:
                break;
        }
    }

    private void failToLoad(final VAMPError error) {
        loadInProgress = false;
        // The call is posted rather than made directly, so the listener always runs on the main
        // thread and after the current call has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToLoad(error, placementId);
                }
            }
        });
    }

    private void failToShow(final VAMPError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToShow(error, placementId);
                }
            }
        });
    }

    /**
     * Sends a GET for the path under the ad server's URL through HttpTask, started on the main
     * thread; the callback runs there too.
     */
    private static void request(Context context, String path, final HttpTask.Callback callback) {
        // The path, such as "ad?..." or "eu", is appended to the meta-data value as is, so that
        // value must be a prefix the path can follow directly.
        final String url = adServerUrl(context) + path;
        // HttpTask is started from the main thread, whatever thread calls request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdUtils.execute(new HttpTask(url, callback));
            }
        });
    }

    private static String adServerUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key falls through to the error log below.
            if (info.metaData != null && info.metaData.getString(AD_SERVER_URL) != null) {
                return info.metaData.getString(AD_SERVER_URL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("VAMP: no application info.", e);
        }
        Logger.error("VAMP: the manifest has no meta-data " + AD_SERVER_URL);
        return "";
    }

    public static void setMediationTimeout(int seconds) {
        mediationTimeout = seconds;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static void setUserConsent(VAMPPrivacySettings.ConsentStatus status) {
        VAMPPrivacySettings.setConsentStatus(status);
    }

    public static void setUnderAgeOfConsent(VAMPPrivacySettings.UnderAgeOfConsent underAge) {
        VAMPPrivacySettings.setUnderAgeOfConsent(underAge);
    }

    public static void setChildDirected(boolean childDirected) {
        VAMPPrivacySettings.setChildDirected(childDirected);
    }

    /**
     * Asks the ad server whether the user is where consent is required (the EU); the answer goes
     * to the listener on the main thread. When the server can't answer, the listener hears nothing.
     */
    public static void isEUAccess(Context context, final VAMPPrivacySettings.UserConsentListener listener) {
        // Expects a body such as {"eu": true}, whose boolean is passed to onRequired.
        request(context, "eu", new HttpTask.Callback() {
            @Override
            public void onSuccess(int responseCode, String body) {
                try {
                    listener.onRequired(new JSONObject(body).getBoolean("eu"));
                } catch (JSONException e) {
                    Logger.error("VAMP: unreadable EU access answer.", e);
                }
            }

            @Override
            public void onError(Exception e, int responseCode, String body) {
                Logger.error("VAMP: EU access request failed, code " + responseCode, e);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    public static String SDKVersion() {
        return SDK_VERSION;
    }
}
