package jp.obnotia.vamp.player.support;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.obnotia.vamp.AdUtils;
import jp.obnotia.vamp.broadcast.AnalyticsUtil;
import jp.obnotia.vamp.player.EndCard;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.VAMPPlayerError;
import jp.obnotia.vamp.player.VAMPPlayerReport;
import jp.obnotia.vamp.player.VAMPPlayerResultHelper;
import jp.obnotia.vamp.player.model.AdMetadata;
import jp.obnotia.vamp.vast.TrackingEvent;
import jp.obnotia.vamp.vast.VastAd;
import jp.obnotia.vamp.vast.VastCompanion;
import jp.obnotia.vamp.vast.VastError;
import jp.obnotia.vamp.vast.VastMediaFile;

/**
 * Drives one VAST ad for VAMPPlayer: loads the VAST (following a Wrapper's tag), picks a media
 * file, downloads it and the companion image into the cache and reports to the listener; show
 * opens the player screen (VAMPPlayerActivity), whose events it hears through AdEventReceiver,
 * sending the ad's (and its Wrapper's) trackings and reporting to the listener. After release it
 * reports nothing.
 */
public final class AdController implements AdEventReceiver.AdEventListener {

    // The media types that the player can play, in the order they are preferred.
    private static final String[] PLAYABLE_TYPES = {"video/mp4", "video/3gpp", "video/webm"};

    // The call-to-action shown when the ad has a click-through page.
    private static final String CTA_LABEL = "詳しくはこちら";

    /**
     * The same string as VAMPPlayerActivity's private ACTION_CLOSE; the two must change together.
     */
    private static final String ACTION_CLOSE = "jp.obnotia.vamp.player.action.close";

    /**
     * Quartile i is reached when position * 4 >= duration * (i + 1): for 20000 ms, at 5000, 10000
     * and 15000 ms.
     */
    private static final TrackingEvent[] QUARTILES = {
            TrackingEvent.FIRST_QUARTILE, TrackingEvent.MIDPOINT, TrackingEvent.THIRD_QUARTILE};

    private final Activity activity;
    private PlayerEventListener listener;
    /**
     * Never null, because setCacheKey stores null as empty.
     */
    private String cacheKey = "";
    private boolean useCache;
    private boolean released;

    // The VAST as loaded, and the InLine ad (the Wrapper's parent when the VAST is a Wrapper).
    private VastAd vastAd;
    private VastAd inlineAd;
    private AdNetwork network;
    private AdMetadata metadata;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each playback point is sent once per controller, whether progress or onComplete reaches it
     * first.
     */
    private final Set<TrackingEvent> sentEvents = EnumSet.noneOf(TrackingEvent.class);
    private long identifier;
    private AdEventReceiver receiver;

    private final VastAd.TrackingCallback logFailure = new VastAd.TrackingCallback() {
        @Override
        public void onResult(URL url, VastError error) {
            if (error != null) {
                AdUtils.logError("Failed to send " + url + " " + error);
            }
        }
    };

    public AdController(Activity activity) {
        this.activity = activity;
    }

    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    /**
     * @param cacheKey names the ad's files in the cache
     * @param useCache when true a file already cached under the key for the same url is not
     *                 downloaded again
     */
    public void setCacheKey(String cacheKey, boolean useCache) {
        this.cacheKey = cacheKey != null ? cacheKey : "";
        this.useCache = useCache;
    }

    /**
     * Loads the VAST at vastUrl; it ends in onReceive or onFail.
     */
    public void loadVast(String vastUrl) {
        // An empty url fails at once through fail, so the listener still hears onFail.
        if (AnalyticsUtil.isEmpty(vastUrl)) {
            fail(VAMPPlayerError.INVALID_URL, "VAST url is empty.");
            return;
        }
        URL url;
        try {
            url = new URL(vastUrl);
        } catch (MalformedURLException e) {
            fail(VAMPPlayerError.INVALID_URL, "Invalid VAST url: " + vastUrl);
            return;
        }
        AdUtils.execute(new HttpRequestTask(url, new HttpRequestTask.ResultListener() {
            @Override
            public void onSuccess(Map headers, String body) {
                // A VAST that arrives after release is dropped; an error after release is dropped
                // by fail.
                if (!released) {
                    VastAd.load(body, new VastAd.AdCallback() {
                        @Override
                        public void onResult(VastAd ad, VastError error) {
                            onVastLoaded(ad, error);
                        }
                    });
                }
            }

            @Override
            public void onError(Exception error) {
                // error may be null, and then nothing follows the message.
                fail(VAMPPlayerError.NETWORK_ERROR, "Failed to get VAST. "
                        + (error != null ? error.getMessage() : ""));
            }
        }));
    }

    /**
     * Opens the player screen over activity with the loaded ad.
     */
    public void show(Activity activity) {
        // Ignored after release, before a load has finished, or once a screen has been opened; no
        // code here clears receiver, so each controller opens the screen once.
        if (released || metadata == null || receiver != null) {
            return;
        }
        // A new identifier for each show, so broadcasts from another screen are not taken for this
        // one.
        identifier = AdEventReceiver.generateIdentifier();
        receiver = new AdEventReceiver(identifier, this);
        receiver.register(activity);
        Intent intent = new Intent(activity, VAMPPlayerActivity.class);
        intent.putExtra(VAMPPlayerActivity.EXTRA_IDENTIFIER, identifier);
        // The call-to-action label appears only when there is a click-through page.
        intent.putExtra(VAMPPlayerActivity.EXTRA_RECORD, new AdRecord(metadata, network,
                metadata.getClickThroughUrl() != null ? CTA_LABEL : null));
        activity.startActivity(intent);
    }

    /**
     * Closes the player screen; the close is heard back as onClose.
     */
    public void close() {
        // Before show there is no screen, and nothing is sent.
        if (receiver != null) {
            AdEventReceiver.sendBroadcast(activity, identifier, ACTION_CLOSE);
        }
    }

    /**
     * Stops all reporting and closes the player screen if it is open; the controller is not used
     * again.
     */
    public void release() {
        // Set before anything else, so pending downloads, VAST loads and posts report nothing
        // afterwards.
        released = true;
        listener = null;
        if (receiver != null) {
            // Unregistered before the close is sent, so the screen's close does not come back as
            // onClose.
            receiver.unregister();
            AdEventReceiver.sendBroadcast(activity, identifier, ACTION_CLOSE);
        }
    }

    // AdEventReceiver.AdEventListener: what the player screen tells.

    @Override
    public void onPlay() {
        // Impressions go with the start event, at the first play, for the Wrapper and its InLine
        // ad.
        for (VastAd ad : levels()) {
            ad.sendImpressions(null, logFailure);
            ad.sendTrackingEvent(TrackingEvent.START, null, logFailure);
        }
        if (listener != null) {
            listener.onPlay(result());
        }
    }

    /**
     * "progress" carries the playback's position and duration in ms; "click" is a tap on the ad.
     */
    @Override
    public void onSendBeacon(String event, Map<String, String> info) {
        if ("progress".equals(event)) {
            // Both arrive as decimal strings in ms; a missing value makes parseLong throw
            // NumberFormatException.
            long position = Long.parseLong(info.get("position"));
            long duration = Long.parseLong(info.get("duration"));
            VastAd.TrackingCallback progressSent = new VastAd.TrackingCallback() {
                @Override
                public void onResult(URL url, VastError error) {
                    // The listener's progress beacon comes from this callback, after a progress
                    // tracking's result.
                    logFailure.onResult(url, error);
                    if (listener != null) {
                        listener.onSendBeacon("progress", result());
                    }
                }
            };
            for (VastAd ad : levels()) {
                // Position stays in ms while duration goes in seconds, as in the screen's skip
                // check.
                ad.sendProgressTrackings(null, progressSent, position, duration / 1000f);
            }
            for (int i = 0; i < QUARTILES.length; i++) {
                // A zero duration would make every quartile count as reached at once, so it is
                // skipped.
                if (duration > 0 && position * 4 >= duration * (i + 1)) {
                    sendEvent(QUARTILES[i]);
                }
            }
        } else if ("click".equals(event)) {
            for (VastAd ad : levels()) {
                ad.sendClickTrackings(null, logFailure);
            }
            if (listener != null) {
                listener.onSendBeacon("click", result());
            }
        }
    }

    @Override
    public void onComplete() {
        // Quartiles that progress never reached go out before COMPLETE; those already sent are
        // skipped by sendEvent.
        for (TrackingEvent quartile : QUARTILES) {
            sendEvent(quartile);
        }
        sendEvent(TrackingEvent.COMPLETE);
        if (listener != null) {
            listener.onComplete(result());
        }
        // Asked after onComplete has been delivered (VAMPPlayer posts it), and handed to the
        // screen.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // After release nothing is asked; release has already sent the screen a close.
                if (listener == null) {
                    return;
                }
                EndCard endCard = listener.onShowEndCard(result());
                Intent intent = new Intent(VAMPPlayerActivity.ACTION_END_CARD);
                intent.putExtra(VAMPPlayerActivity.EXTRA_IDENTIFIER, identifier);
                intent.putExtra(VAMPPlayerActivity.EXTRA_END_CARD, endCard);
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onClose(boolean canceled) {
        if (listener != null) {
            listener.onClose(result(), canceled);
        }
    }

    @Override
    public void onFail(VAMPPlayerError err) {
        if (listener != null) {
            listener.onFail(result(), err);
        }
    }

    // Sends a playback point's trackings once, and tells the listener.
    private void sendEvent(TrackingEvent event) {
        // add returns false for an event that was already sent.
        if (!sentEvents.add(event)) {
            return;
        }
        for (VastAd ad : levels()) {
            ad.sendTrackingEvent(event, null, logFailure);
        }
        if (listener != null) {
            listener.onSendBeacon(event.getVastName(), result());
        }
    }

    // The Wrapper's trackings are sent with those of its InLine ad.
    private VastAd[] levels() {
        // For an InLine VAST both fields hold the same ad, so its trackings go out only once.
        return vastAd == inlineAd ? new VastAd[] {inlineAd} : new VastAd[] {vastAd, inlineAd};
    }

    private Map<String, String> result() {
        return VAMPPlayerResultHelper.newResult(metadata);
    }

    private void onVastLoaded(VastAd ad, VastError error) {
        if (error != null) {
            // Only an XML parse error becomes VAST_PARSE_ERROR; every other VAST error counts as
            // NETWORK_ERROR.
            fail(error.getType() == VastError.ErrorType.XML_PARSE_ERROR
                    ? VAMPPlayerError.VAST_PARSE_ERROR : VAMPPlayerError.NETWORK_ERROR,
                    "Failed to load VAST. " + error);
            return;
        }
        vastAd = ad;
        // For a Wrapper, the media, image, pages and skip offset come from its parent InLine ad.
        inlineAd = ad.getParentAd() != null ? ad.getParentAd() : ad;
        final String mediaUrl = pickMediaFile(inlineAd);
        // The cache is touched only once a playable file is found.
        if (mediaUrl == null) {
            fail(VAMPPlayerError.NO_PLAYABLE_MEDIA, "No playable media file in VAST.");
            return;
        }
        final String imageUrl = pickImage(inlineAd);
        if (listener != null) {
            listener.onDownloadStart(mediaUrl);
        }
        final File dir = activity.getCacheDir();
        // The media file is named as ImageCache names it; the image as PlayerView.loadImage
        // looks for it, so that the poster is found in the cache.
        final String mediaName = ImageCache.getCacheKey(cacheKey, mediaUrl);
        final String imageName = ImageCache.getCacheKey(cacheKey, imageUrl) + ".jpg";
        AdUtils.execute(new AsyncTask<Void, Void, Boolean>() {
            private boolean imageCached;

            @Override
            protected Boolean doInBackground(Void... params) {
                // The image is fetched first, on the same background thread; a failed image is
                // only logged, while a failed media file fails the load.
                imageCached = imageUrl != null && fetch(imageName, imageUrl, dir);
                return fetch(mediaName, mediaUrl, dir);
            }

            @Override
            protected void onPostExecute(Boolean mediaCached) {
                // A release during the download drops the result.
                if (released) {
                    return;
                }
                if (!mediaCached) {
                    fail(VAMPPlayerError.CACHE_SERVICE_ERROR, "Failed to download " + mediaUrl);
                    return;
                }
                if (imageUrl != null && !imageCached) {
                    AdUtils.logError("Failed to download " + imageUrl);
                }
                // A VAST that the player loads itself comes through no mediated network.
                network = new AdNetwork(inlineAd.getAdSystem(), false);
                // The image path and url are null when the image failed, so the screen loads no
                // poster.
                metadata = new AdMetadata(network,
                        inlineAd.getAdSystem(), mediaUrl, inlineAd.getAdTitle(),
                        inlineAd.getDuration(), ImageCache.getCacheKey(mediaName, mediaUrl),
                        imageCached ? ImageCache.getCacheKey(imageName, imageUrl) : null,
                        cacheKey, imageCached ? imageUrl : null,
                        inlineAd.getClickThroughUrl(), inlineAd.getPrivacyUrl(),
                        inlineAd.getSkipOffset());
                if (listener != null) {
                    listener.onReceive(VAMPPlayerResultHelper.newResult(metadata));
                }
            }
        });
    }

    private boolean fetch(String name, String url, File dir) {
        // With useCache, a file already cached under the name for the same url is kept; otherwise
        // it is downloaded again.
        return (useCache && ImageCache.isCached(name, url)) || ImageCache.download(name, url, dir);
    }

    private static String pickMediaFile(VastAd ad) {
        // The outer loop is the preference, so a video/mp4 anywhere in the list beats a webm
        // listed before it; types compare without case and a null type is skipped.
        for (String type : PLAYABLE_TYPES) {
            for (VastMediaFile file : ad.getMediaFiles()) {
                if (file.getType() != null && type.equals(file.getType().toLowerCase(Locale.US))) {
                    return file.getUrl().toString();
                }
            }
        }
        return null;
    }

    // The first companion with a static image, shown as the poster and on the end card.
    private static String pickImage(VastAd ad) {
        for (VastCompanion companion : ad.getCompanions()) {
            if (companion.getResourceType() == VastCompanion.ResourceType.STATIC
                    && companion.getResourceUrl() != null) {
                return companion.getResourceUrl();
            }
        }
        return null;
    }

    private void fail(VAMPPlayerError error, String message) {
        if (released) {
            return;
        }
        AdUtils.logError(message);
        // The Throwable is made here, so the report names this line in AdController.
        VAMPPlayerReport.setLastError(new VAMPPlayerReport(new Throwable(), error, message));
        if (listener != null) {
            // metadata is null until a load completes, and the result is built from it either way.
            listener.onFail(VAMPPlayerResultHelper.newResult(metadata), error);
        }
    }
}
