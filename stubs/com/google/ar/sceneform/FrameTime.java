/*
 * Stand-in for Sceneform's FrameTime (not rebuilt here): handed to update listeners, holds nothing.
 */
package com.google.ar.sceneform;

public class FrameTime {
}
