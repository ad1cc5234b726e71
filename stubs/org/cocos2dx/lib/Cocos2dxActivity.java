/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (not rebuilt here): it puts the view that
 * onCreateView() makes into its content, as the engine does before it starts rendering. Its frame
 * is a plain blue grey where the game would draw.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the engine's activity, this sets no renderer on the view and sets up no
        // Cocos2dxHelper.
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        frameLayout.addView(onCreateView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
