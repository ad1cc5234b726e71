/*
 * Part of the Google Mobile Ads stand-in (not rebuilt here): posts a callback to the main looper,
 * as the SDK delivers its callbacks later, and makes the placeholder creative that a loaded ad
 * shows (a solid colour with the word "Ad").
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class Placeholder {

    private Placeholder() {
    }

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static TextView creative(Context context, int color) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }
}
