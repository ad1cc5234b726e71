/*
 * Stand-in for the Ad Generation SDK's DisplayUtils (not rebuilt here): dp to pixels.
 */
package com.socdm.d.adgeneration.utils;

import android.content.res.Resources;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int getPixels(Resources resources, int dp) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
