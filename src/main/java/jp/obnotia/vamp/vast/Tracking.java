package jp.obnotia.vamp.vast;

import java.net.URL;

/**
 * One tracking url of a VAST ad, with the offset that a progress tracking fires at:
 * "HH:MM:SS" or "HH:MM:SS.mmm" from the start, or "n%" of the duration.
 */
public final class Tracking {

    /**
     * The event name exactly as read from the VAST Tracking element's event attribute.
     */
    private final String event;
    private final String offset;
    private final URL url;
    /**
     * Set by markDone and never cleared in this class.
     */
    private boolean done;

    public Tracking(String event, String offset, URL url) {
        this.event = event;
        this.offset = offset;
        this.url = url;
    }

    public boolean isDone() {
        return done;
    }

    public void markDone() {
        done = true;
    }

    public URL getUrl() {
        return url;
    }

    public String getDescription() {
        return event + (offset != null ? "[" + offset + "]" : "") + " " + url;
    }

    /**
     * @return true once the playback at curMilliTime has reached the offset; a tracking without
     *         an offset is reached at once, one with an unreadable offset never
     */
    public boolean isReached(long curMilliTime, float durationSeconds) {
        if (offset == null || offset.trim().length() == 0) {
            return true;
        }
        String value = offset.trim();
        try {
            if (value.endsWith("%")) {
                float percent = Float.parseFloat(value.substring(0, value.length() - 1));
                // With a 30 second duration, "25%" is reached at 30 * 1000 * 25 / 100 = 7500 ms.
                return durationSeconds > 0 && curMilliTime >= durationSeconds * 1000 * percent / 100;
            }
            long offsetMillis = toMillis(value);
            // toMillis gives -1 for a value not of the form H:M:S, so such an offset is never
            // reached.
            return offsetMillis >= 0 && curMilliTime >= offsetMillis;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @return the milliseconds of "HH:MM:SS" or "HH:MM:SS.mmm", or -1 if it is neither
     */
    private static long toMillis(String time) {
        String[] parts = time.split(":");
        if (parts.length != 3) {
            return -1;
        }
        long hours = Long.parseLong(parts[0]);
        long minutes = Long.parseLong(parts[1]);
        double seconds = Double.parseDouble(parts[2]);
        if (hours < 0 || minutes < 0 || minutes >= 60 || seconds < 0 || seconds >= 60) {
            return -1;
        }
        // For example, "00:01:02.5" gives (0 * 3600 + 1 * 60) * 1000 + 2500 = 62500 ms.
        return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000);
    }
}
