/*
 * Stand-in for ARCore's Camera (not rebuilt here, reached by reflection): the device camera of
 * one frame, with its tracking state.
 */
package com.google.ar.core;

public class Camera {
    private final TrackingState trackingState;

    Camera(TrackingState trackingState) {
        this.trackingState = trackingState;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }
}
