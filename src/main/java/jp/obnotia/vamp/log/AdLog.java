package jp.obnotia.vamp.log;

/**
 * The states of an ad's log record (AdInfo); a record starts Idle.
 */
public final class AdLog {

    /**
     * Idle is the only state, and every record starts in it.
     */
    public enum AdState {
        Idle
    }

    private AdLog() {
    }
}
