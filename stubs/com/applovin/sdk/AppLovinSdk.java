/*
 * Stand-in for the AppLovin SDK (not rebuilt here): remembers that it was initialised.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {

    private static boolean initialized;

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
