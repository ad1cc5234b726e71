/*
 * Stand-in for Audience Network's MediaView (not rebuilt here): the cover of a native ad, shown as
 * a solid colour.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF00838F);
    }
}
