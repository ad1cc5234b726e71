/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView (not rebuilt here): a plain
 * GLSurfaceView with no renderer, since the engine's drawing is not rebuilt.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
