package jp.obnotia.vamp.player.model;

/**
 * The ad network that served an ad; a result names it only when it is enabled.
 */
public interface AdNetworkInfo {

    boolean isEnabled();

    String getName();
}
