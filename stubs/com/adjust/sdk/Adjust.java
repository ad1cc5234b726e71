/*
 * Stand-in for the Adjust SDK (not rebuilt here): it never sends anything, it keeps the config it
 * was started with and a line for each lifecycle call and tracked event, in order.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {

    private static AdjustConfig config;
    private static final List<String> calls = new ArrayList<String>();

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        calls.add("onCreate " + adjustConfig);
    }

    public static void onResume() {
        calls.add("onResume");
    }

    public static void onPause() {
        calls.add("onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        calls.add("trackEvent " + event);
    }

    /** The config given to onCreate (null: not started). */
    public static AdjustConfig getConfig() {
        return config;
    }

    /** What Adjust was told, one line a call, in order. */
    public static List<String> getCalls() {
        return calls;
    }
}
