/*
 * Stand-in for Google Mobile Ads' MediaView (not rebuilt here): where a native ad's video would
 * play; the placeholder ads hold none.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
