/*
 * Test listener that records each player callback as one text line in a thread-safe list. It also
 * keeps the result map of the latest callback, so tests can compare callback order and contents
 * from any thread.
 */
package jp.obnotia.vamp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.obnotia.vamp.player.EndCard;
import jp.obnotia.vamp.player.VAMPPlayerError;
import jp.obnotia.vamp.player.VAMPPlayerListener;

/**
 * Keeps each VAMPPlayer callback as one line, e.g. "onFail NETWORK_ERROR", and the last map.
 */
public class RecordingPlayerListener implements VAMPPlayerListener {

    /**
     * A copy-on-write list lets callbacks append from other threads while a test reads or iterates
     * it.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a test thread sees the map written by a callback thread.
     */
    public volatile Map<String, String> last;
    /**
     * Handed back unchanged by onShowEndCard; it stays null unless a test sets it.
     */
    public EndCard endCard;

    /**
     * Every callback goes through here, so events and last always describe the same most recent
     * call.
     */
    private void add(String event, Map<String, String> result) {
        events.add(event);
        last = result;
    }

    @Override
    public void onClose(Map<String, String> result, boolean skipped) {
        add("onClose " + skipped, result);
    }

    @Override
    public void onComplete(Map<String, String> result) {
        add("onComplete", result);
    }

    @Override
    public void onFail(Map<String, String> result, VAMPPlayerError err) {
        add("onFail " + err, result);
    }

    @Override
    public void onPlay(Map<String, String> result) {
        add("onPlay", result);
    }

    @Override
    public void onReceive(Map<String, String> result) {
        add("onReceive", result);
    }

    @Override
    public void onSendBeacon(String event, Map<String, String> result) {
        add("onSendBeacon " + event, result);
    }

    @Override
    public EndCard onShowEndCard(Map<String, String> result) {
        add("onShowEndCard", result);
        return endCard;
    }
}
