/*
 * Two static helpers: a null-or-empty check for strings and a copy of text to the system
 * clipboard.
 */
package jp.obnotia.vamp.broadcast;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Small text helpers shared by the SDK's views.
 */
public final class AnalyticsUtil {

    private AnalyticsUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the clipboard service is unavailable, nothing is copied and no error is raised.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("url", text));
        }
    }
}
