/*
 * Stand-in for the Tapjoy SDK's placement (not rebuilt here). requestContent fills it, or fails
 * for an empty placement name; showContent plays the filled content through: content shown,
 * video start, video complete, content dismissed. Callbacks are posted to the main looper.
 */
package com.tapjoy;

public final class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private String mediationName;
    private String adapterVersion;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setMediationName(String mediationName) {
        this.mediationName = mediationName;
    }

    public void setAdapterVersion(String adapterVersion) {
        this.adapterVersion = adapterVersion;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        // Fills straight away on the main looper with no network request, unlike the real SDK,
        // which fetches content from Tapjoy's servers before calling back.
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                if (name == null || name.isEmpty()) {
                    listener.onRequestFailure(TJPlacement.this, new TJError(-1, "No placement name."));
                    return;
                }
                contentAvailable = true;
                listener.onRequestSuccess(TJPlacement.this);
                contentReady = true;
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public void showContent() {
        // Shows nothing: the real SDK opens its full-screen ad, while here the show, video and
        // dismiss callbacks all fire at once in one posted run.
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                if (!contentReady) {
                    if (videoListener != null) {
                        videoListener.onVideoError(TJPlacement.this, "No content to show.");
                    }
                    return;
                }
                contentAvailable = false;
                contentReady = false;
                listener.onContentShow(TJPlacement.this);
                if (videoListener != null) {
                    videoListener.onVideoStart(TJPlacement.this);
                    videoListener.onVideoComplete(TJPlacement.this);
                }
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
