/*
 * Stand-in for ARCore's session Config (not rebuilt here, reached by reflection): keeps the
 * update mode.
 */
package com.google.ar.core;

public class Config {
    public enum UpdateMode {
        BLOCKING,
        LATEST_CAMERA_IMAGE
    }

    private UpdateMode updateMode = UpdateMode.BLOCKING;

    public Config(Session session) {
    }

    public UpdateMode getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(UpdateMode updateMode) {
        this.updateMode = updateMode;
    }
}
