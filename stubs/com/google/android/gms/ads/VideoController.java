/*
 * Stand-in for Google Mobile Ads' VideoController (not rebuilt here): the placeholder ads hold no
 * video, so no lifecycle callback ever comes.
 */
package com.google.android.gms.ads;

public final class VideoController {

    public boolean hasVideoContent() {
        return false;
    }

    /**
     * Callbacks are dropped in this stub; the SDK keeps and calls them.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
