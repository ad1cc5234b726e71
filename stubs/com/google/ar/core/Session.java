/*
 * Stand-in for ARCore's Session (not rebuilt here, reached by reflection): keeps its config and
 * whether it runs. The stand-in device tracks from the first frame of a running session.
 */
package com.google.ar.core;

import android.content.Context;

public class Session {
    private Config config;
    private boolean running;

    public Session(Context context) {
    }

    public Config getConfig() {
        return config;
    }

    public void configure(Config config) {
        this.config = config;
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    /**
     * A paused session gives a PAUSED frame here; ARCore throws SessionPausedException.
     */
    public Frame update() {
        return new Frame(new Camera(running ? TrackingState.TRACKING : TrackingState.PAUSED));
    }
}
