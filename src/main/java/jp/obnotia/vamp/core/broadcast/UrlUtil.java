/*
 * Accepts a string only when the platform Uri parser finds an http or https scheme and a non-empty
 * host.
 */
package jp.obnotia.vamp.core.broadcast;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Url checks.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * An http or https url with a host.
     */
    public static boolean isValidUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }
}
