/*
 * Holds one ad's log record: its state, type, URLs, error and creation time, filled in through
 * setters after construction. Every string field starts empty and the state starts as Idle, so
 * getters return null only if a setter was given null. The error stays null until setError is
 * called. The timestamp is fixed when the object is built and has no setter.
 */
package jp.obnotia.vamp.log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.obnotia.vamp.VAMPError;

public final class AdInfo implements Serializable {
    private String id = "";

    private AdLog.AdState state = AdLog.AdState.Idle;
    private String adUrl = "";
    private String adType = "";
    private String trackingUrl = "";

    private String clickUrl = "";
    private String impressionUrl = "";
    private String timestamp = "";

    private VAMPError error;

    public AdInfo() {
        // Formats the construction moment with milliseconds. The US locale keeps the digits and
        // separators fixed whatever the device locale is. Setting the UTC zone on the next line
        // makes the literal trailing Z match the zone actually used.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        timestamp = sdf.format(new Date());
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setError(VAMPError error) {
        this.error = error;
    }

    public final void setState(AdLog.AdState state) {
        this.state = state;
    }

    public final AdLog.AdState getState() {
        return state;
    }

    public final void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public final String getAdUrl() {
        return adUrl;
    }

    public final void setAdType(String adType) {
        this.adType = adType;
    }

    public final String getAdType() {
        return adType;
    }

    public final void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public final String getTrackingUrl() {
        return trackingUrl;
    }

    public final void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public final VAMPError getError() {
        return error;
    }

    public final void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public final String getClickUrl() {
        return clickUrl;
    }

    public final String getImpressionUrl() {
        return impressionUrl;
    }

    public final String getTimestamp() {
        return timestamp;
    }
}
