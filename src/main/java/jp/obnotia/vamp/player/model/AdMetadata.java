package jp.obnotia.vamp.player.model;

import java.io.Serializable;

import jp.obnotia.vamp.player.support.AdNetwork;

/**
 * What a loaded VAST ad is: its network, ad system, the media file chosen to play, title and
 * duration (as the VAST writes it).
 */
public final class AdMetadata implements Serializable {

    private final AdNetwork networkInfo;
    private final String adSystem;
    private final String mediaFile;
    private final String adTitle;
    private final String duration;

    public AdMetadata(AdNetwork networkInfo, String adSystem, String mediaFile, String adTitle,
                      String duration) {
        this.networkInfo = networkInfo;
        this.adSystem = adSystem;
        this.mediaFile = mediaFile;
        this.adTitle = adTitle;
        this.duration = duration;
    }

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
}
