/*
 * Stand-in for Sceneform's Renderable (not rebuilt here, reached by reflection): a model that a
 * node shows.
 */
package com.google.ar.sceneform.rendering;

public class Renderable {
}
