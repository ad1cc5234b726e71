/*
 * Stand-in for Sceneform's Scene (not rebuilt here, reached by reflection): holds the camera and
 * the nodes, keeps its listeners in lists and hands them the view's touches and frames.
 */
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {

    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final Camera camera = new Camera();
    private final List<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();
    private final List<OnUpdateListener> updateListeners = new ArrayList<>();

    public Camera getCamera() {
        return camera;
    }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        peekTouchListeners.add(listener);
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        updateListeners.add(listener);
    }

    void dispatchTouch(MotionEvent event) {
        // The hit is always empty here, unlike Sceneform, whose scene hit-tests its nodes for the
        // one touched.
        HitTestResult result = new HitTestResult();
        for (OnPeekTouchListener listener : new ArrayList<>(peekTouchListeners)) {
            listener.onPeekTouch(result, event);
        }
    }

    void dispatchUpdate() {
        FrameTime time = new FrameTime();
        for (OnUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onUpdate(time);
        }
    }
}
