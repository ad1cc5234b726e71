/*
 * Stand-in for Sceneform's SceneView (not rebuilt here, reached by reflection): a SurfaceView that
 * keeps its scene and whether it is resumed or destroyed, and hands its touches to the scene. It
 * renders nothing; what shows is its background.
 */
package com.google.ar.sceneform;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class SceneView extends SurfaceView {
    private final Scene scene = new Scene();
    private boolean resumed;
    private boolean destroyed;

    public SceneView(Context context) {
        super(context);
    }

    public Scene getScene() {
        return scene;
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void destroy() {
        resumed = false;
        destroyed = true;
    }

    public final boolean isResumed() {
        return resumed;
    }

    public final boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scene.dispatchTouch(event);
        return true;
    }
}
