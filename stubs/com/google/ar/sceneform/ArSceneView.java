/*
 * Stand-in for Sceneform's ArSceneView (not rebuilt here, reached by reflection): a SceneView that
 * runs an ARCore session. Each resume runs one frame: the session updates and the scene's update
 * listeners hear it.
 */
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SceneView {
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private Session session;
    private Frame frame;

    public ArSceneView(Context context) {
        super(context);
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public Frame getArFrame() {
        return frame;
    }

    @Override
    public void resume() {
        super.resume();
        if (session == null) {
            return;
        }
        session.resume();
        // Only one frame per resume here; Sceneform updates the session every rendered frame.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isResumed() && session != null) {
                    frame = session.update();
                    getScene().dispatchUpdate();
                }
            }
        });
    }

    @Override
    public void pause() {
        super.pause();
        if (session != null) {
            session.pause();
        }
    }
}
