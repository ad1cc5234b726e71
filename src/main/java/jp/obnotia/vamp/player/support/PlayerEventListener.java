package jp.obnotia.vamp.player.support;

import java.util.Map;

import jp.obnotia.vamp.player.EndCard;
import jp.obnotia.vamp.player.VAMPPlayerError;

/**
 * events for ad player
 */
public interface PlayerEventListener {
    /**
     * Received Creative
     */
    void onReceive(Map<String, String> stats);

    /**
     * DownloadStart
     */
    void onDownloadStart(String mediaFile);

    /**
     * Playing
     */
    void onPlay(Map<String, String> stats);

    /**
     * PlayingComplete
     */
    void onComplete(Map<String, String> stats);

    /**
     * Sending Beacon
     * @param eventType  event name
     */
    void onSendBeacon(String eventType, Map<String, String> stats);

    /**
     * Close player
     */
    void onClose(Map<String, String> stats, boolean skipped);

    /**
     * ShowEndCard
     *
     * @return endCard
     */
    EndCard onShowEndCard(Map<String, String> stats);

    /**
     * Play Error
     */
    void onFail(Map<String, String> stats, VAMPPlayerError error);
}
