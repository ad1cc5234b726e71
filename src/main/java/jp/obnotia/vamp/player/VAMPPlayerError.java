package jp.obnotia.vamp.player;

/**
 * Why VAMPPlayer failed to load or show an ad.
 */
public enum VAMPPlayerError {
    /**
     * UNKNOWN is what the player screen sends when it starts without an ad.
     */
    SETTING_ERROR,
    UNKNOWN,
    NEED_CONNECTION,
    UNSPECIFIED,
    CACHE_SERVICE_ERROR,
    // an empty or malformed VAST url
    INVALID_URL,
    // the VAST (or a Wrapper's tag) could not be fetched
    NETWORK_ERROR,
    VAST_PARSE_ERROR,
    // the VAST names no media file that the player can play
    NO_PLAYABLE_MEDIA,
    // the video could not be played
    PLAYBACK_ERROR
}
