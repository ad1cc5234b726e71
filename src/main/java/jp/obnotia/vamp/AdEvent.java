package jp.obnotia.vamp;

import jp.obnotia.vamp.log.QueryBuilder;

/**
 * One event that an ad network adapter reports to the mediation: its type, the ad network's name
 * and, for a failure, the VAMPError and a detail whose values tell the ad network's own error.
 */
public final class AdEvent {

    /**
     * Each type is a distinct power of two; an event carries one of them.
     */
    public static final int COMPLETE = 4;
    public static final int CLOSED = 8;
    public static final int FAILED_TO_SHOW = 16;
    public static final int VIDEO_START = 64;
    public static final int LOADED = 128;
    public static final int FAILED_TO_LOAD = 256;

    private final int type;
    private final String adNetworkName;
    private final VAMPError error;
    private final QueryBuilder detail;

    /**
     * For events without a failure: no error and no detail.
     */
    public AdEvent(int type, String adNetworkName) {
        this(type, adNetworkName, null, null);
    }

    public AdEvent(int type, String adNetworkName, VAMPError error) {
        this(type, adNetworkName, error, null);
    }

    /**
     * error and detail may be null; the getters then fall back to a default for each.
     */
    public AdEvent(int type, String adNetworkName, VAMPError error, QueryBuilder detail) {
        this.type = type;
        this.adNetworkName = adNetworkName;
        this.error = error;
        this.detail = detail;
    }

    public int getType() {
        return type;
    }

    public String getAdNetworkName() {
        return adNetworkName;
    }

    /**
     * The failure's error; ADNETWORK_ERROR when the adapter named none.
     */
    public VAMPError getError() {
        return error != null ? error : VAMPError.ADNETWORK_ERROR;
    }

    /**
     * The detail's values, for example "{(5)No fill}"; the error's name when there is no detail.
     */
    public String getMessage() {
        return detail != null ? detail.toString() : String.valueOf(getError());
    }
}
