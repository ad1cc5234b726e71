package jp.obnotia.vamp.player.support;

/**
 * What an end card shows: the ad's companion image, or a web page.
 */
public enum EndCardType {
    IMAGE,
    WEBVIEW
}
