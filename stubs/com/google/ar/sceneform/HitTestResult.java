/*
 * Stand-in for Sceneform's HitTestResult (not rebuilt here): the stand-in renderer hits no node,
 * so the result holds nothing.
 */
package com.google.ar.sceneform;

public class HitTestResult {
}
