/*
 * Stand-in for Audience Network's AdIconView (not rebuilt here): the advertiser's icon, shown as a
 * solid colour.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF6A1B9A);
    }
}
