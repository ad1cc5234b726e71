/*
 * Stand-in for ARCore's TrackingState (not rebuilt here, compared by name).
 */
package com.google.ar.core;

public enum TrackingState {
    TRACKING,
    PAUSED,
    STOPPED
}
