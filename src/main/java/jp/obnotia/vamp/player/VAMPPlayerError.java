package jp.obnotia.vamp.player;

/**
 * Why VAMPPlayer failed to load or show an ad.
 */
public enum VAMPPlayerError {
    SETTING_ERROR,
    UNKNOWN,
    NEED_CONNECTION,
    UNSPECIFIED,
    CACHE_SERVICE_ERROR
}
