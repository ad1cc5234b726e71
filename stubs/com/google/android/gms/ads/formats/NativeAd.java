/*
 * Stand-in for Google Mobile Ads' NativeAd (not rebuilt here): the base of the placeholder native
 * ads, whose images are solid colours.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

import java.util.Arrays;
import java.util.List;

public abstract class NativeAd {

    private final VideoController videoController = new VideoController();

    /**
     * Fixed values here; the SDK gives the loaded ad's assets.
     */
    public CharSequence getHeadline() {
        return "Ad";
    }

    public CharSequence getBody() {
        return "Placeholder ad";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public List<Image> getImages() {
        return Arrays.asList(new Image(0xFF2E7D32));
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public static class Image {
        private final int color;

        Image(int color) {
            this.color = color;
        }

        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }
    }
}
