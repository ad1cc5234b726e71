package jp.obnotia.vamp.vast;

/**
 * The playback points of a Linear creative that have tracking lists in VastAd.
 */
public enum TrackingEvent {
    /**
     * Declared in playback order, from start to complete; "progress" trackings have no constant
     * here.
     */
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete");

    private final String vastName;

    TrackingEvent(String vastName) {
        this.vastName = vastName;
    }

    /**
     * @return the event's name in a VAST Tracking element, e.g. "firstQuartile"
     */
    public String getVastName() {
        return vastName;
    }
}
