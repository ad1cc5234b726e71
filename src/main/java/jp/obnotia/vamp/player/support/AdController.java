package jp.obnotia.vamp.player.support;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import jp.obnotia.vamp.AdUtils;
import jp.obnotia.vamp.broadcast.AnalyticsUtil;
import jp.obnotia.vamp.player.VAMPPlayerError;
import jp.obnotia.vamp.player.VAMPPlayerReport;
import jp.obnotia.vamp.player.VAMPPlayerResultHelper;
import jp.obnotia.vamp.player.model.AdMetadata;
import jp.obnotia.vamp.vast.VastAd;
import jp.obnotia.vamp.vast.VastCompanion;
import jp.obnotia.vamp.vast.VastError;
import jp.obnotia.vamp.vast.VastMediaFile;

/**
 * Drives one VAST ad for VAMPPlayer: loads the VAST (following a Wrapper's tag), picks a media
 * file, downloads it and the companion image into the cache and reports to the listener. After
 * release it reports nothing.
 */
public final class AdController {

    // The media types that the player can play, in the order they are preferred.
    private static final String[] PLAYABLE_TYPES = {"video/mp4", "video/3gpp", "video/webm"};

    private final Activity activity;
    private PlayerEventListener listener;
    private String cacheKey = "";
    private boolean useCache;
    private boolean released;

    // The VAST as loaded, and the InLine ad (the Wrapper's parent when the VAST is a Wrapper).
    private VastAd vastAd;
    private VastAd inlineAd;
    private AdMetadata metadata;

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
                fail(VAMPPlayerError.NETWORK_ERROR, "Failed to get VAST. "
                        + (error != null ? error.getMessage() : ""));
            }
        }));
    }

    // Showing the ad comes with the player screen (issue 8).
    public void show(Activity activity) {
    }

    public void close() {
    }

    /**
     * Stops all reporting; the controller is not used again.
     */
    public void release() {
        released = true;
        listener = null;
    }

    private void onVastLoaded(VastAd ad, VastError error) {
        if (error != null) {
            fail(error.getType() == VastError.ErrorType.XML_PARSE_ERROR
                    ? VAMPPlayerError.VAST_PARSE_ERROR : VAMPPlayerError.NETWORK_ERROR,
                    "Failed to load VAST. " + error);
            return;
        }
        vastAd = ad;
        inlineAd = ad.getParentAd() != null ? ad.getParentAd() : ad;
        final String mediaUrl = pickMediaFile(inlineAd);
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
                imageCached = imageUrl != null && fetch(imageName, imageUrl, dir);
                return fetch(mediaName, mediaUrl, dir);
            }

            @Override
            protected void onPostExecute(Boolean mediaCached) {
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
                metadata = new AdMetadata(new AdNetwork(inlineAd.getAdSystem(), false),
                        inlineAd.getAdSystem(), mediaUrl, inlineAd.getAdTitle(),
                        inlineAd.getDuration());
                if (listener != null) {
                    listener.onReceive(VAMPPlayerResultHelper.newResult(metadata));
                }
            }
        });
    }

    private boolean fetch(String name, String url, File dir) {
        return (useCache && ImageCache.isCached(name, url)) || ImageCache.download(name, url, dir);
    }

    private static String pickMediaFile(VastAd ad) {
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
        VAMPPlayerReport.setLastError(new VAMPPlayerReport(new Throwable(), error, message));
        if (listener != null) {
            listener.onFail(VAMPPlayerResultHelper.newResult(metadata), error);
        }
    }
}
