package jp.obnotia.vamp.player;

import java.io.Serializable;

/**
 * What VAMPPlayerListener.onShowEndCard returns: the end card to show after the video; null
 * shows none and the ad closes.
 * <p>
 * appInfo is a JSON object: "url" makes a web page the end card; without it the ad's companion
 * image is. "button_wait" and "button_auto" together add an install button labelled by the
 * install state, which autoInstall starts in; with autoInstall it is tapped at once.
 * <pre>
 * new EndCard("{\"url\": \"https://example.com/\"}", false)
 * </pre>
 */
public class EndCard implements Serializable {

    /**
     * Kept as a JSON string, not parsed here; it is read when the player screen loads the end
     * card.
     */
    private final String appInfo;
    private final boolean autoInstall;

    /**
     * Neither value is checked here; a null or malformed appInfo reaches the player screen as it
     * is.
     */
    public EndCard(String appInfo, boolean autoInstall) {
        this.appInfo = appInfo;
        this.autoInstall = autoInstall;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }
}
