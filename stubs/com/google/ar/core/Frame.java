/*
 * Stand-in for ARCore's Frame (not rebuilt here, reached by reflection): one update of a session,
 * with its camera.
 */
package com.google.ar.core;

public class Frame {
    private final Camera camera;

    Frame(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
