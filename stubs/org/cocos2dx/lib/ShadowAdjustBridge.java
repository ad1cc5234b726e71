/*
 * Stand-in for the game's native side (not rebuilt here): the Robolectric shadow of the native
 * methods of AdjustBridge. Each call is recorded as one line (NativeCalls).
 */
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs this instead of native code.
 */
@Implements(jp.co.welrovan.tracking.AdjustBridge.class)
public class ShadowAdjustBridge {

    @Implementation
    protected static void onInitialized(boolean isSuccess, int requestCode) {
        NativeCalls.record("AdjustBridge", "onInitialized", isSuccess, requestCode);
    }
}
