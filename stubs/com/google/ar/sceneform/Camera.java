/*
 * Stand-in for Sceneform's Camera node (not rebuilt here, reached by reflection): the scene's
 * viewpoint, a node at the origin looking down -z.
 */
package com.google.ar.sceneform;

public class Camera extends Node {
}
