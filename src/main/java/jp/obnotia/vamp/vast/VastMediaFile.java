/*
 * Serializable holder for one VAST media file's URL, MIME type, bitrate and pixel size, filled
 * through setters. Only url and type have getters; bitrate and size appear only in toString.
 */
package jp.obnotia.vamp.vast;

import java.io.Serializable;
import java.net.URL;
import java.util.Locale;

public final class VastMediaFile implements Serializable {
    private URL url;
    private String type;
    private int bitrate;
    private int width;
    private int height;

    public final void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUrl(URL url) {
        this.url = url;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    @Override
    public final String toString() {
        // Formats with the device's default locale, so the numbers follow its digit conventions;
        // url must be set first, because url.toString() is called on it directly.
        return String.format(Locale.getDefault(), "type=%s bitrate=%d width=%d height=%d url=%s",
                type, bitrate, width, height, url.toString());
    }

    public final URL getUrl() {
        return url;
    }

    public final String getType() {
        return type;
    }
}
