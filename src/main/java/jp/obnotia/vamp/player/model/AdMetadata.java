package jp.obnotia.vamp.player.model;

import java.io.Serializable;

import jp.obnotia.vamp.player.support.AdNetwork;

/**
 * What a loaded VAST ad is: its network, ad system, the media file chosen to play, title and
 * duration (as the VAST writes it); and what the player screen shows of it: the cached video and
 * companion image, the cache key and url the image is cached under, the click-through and
 * privacy pages and the skip offset.
 */
public final class AdMetadata implements Serializable {

    private final AdNetwork networkInfo;
    private final String adSystem;
    private final String mediaFile;
    private final String adTitle;
    /**
     * The VAST's own text, not parsed into a number.
     */
    private final String duration;
    /**
     * Cache paths; imagePath and imageUrl are null when the companion image was not cached.
     */
    private final String videoPath;
    private final String imagePath;
    private final String cacheKey;
    private final String imageUrl;
    private final String clickThroughUrl;
    private final String privacyUrl;
    /**
     * The VAST's skip offset text; null leaves the ad unskippable on the player screen.
     */
    private final String skipOffset;

    /**
     * No argument is checked.
     */
    public AdMetadata(AdNetwork networkInfo, String adSystem, String mediaFile, String adTitle,
                      String duration, String videoPath, String imagePath, String cacheKey,
                      String imageUrl, String clickThroughUrl, String privacyUrl,
                      String skipOffset) {
        this.networkInfo = networkInfo;
        this.adSystem = adSystem;
        this.mediaFile = mediaFile;
        this.adTitle = adTitle;
        this.duration = duration;
        this.videoPath = videoPath;
        this.imagePath = imagePath;
        this.cacheKey = cacheKey;
        this.imageUrl = imageUrl;
        this.clickThroughUrl = clickThroughUrl;
        this.privacyUrl = privacyUrl;
        this.skipOffset = skipOffset;
    }

    /**
     * Returned as the AdNetworkInfo interface, so callers see only isEnabled and getName.
     */
    public AdNetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public String getMediaFile() {
        return mediaFile;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getDuration() {
        return duration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getSkipOffset() {
        return skipOffset;
    }
}
