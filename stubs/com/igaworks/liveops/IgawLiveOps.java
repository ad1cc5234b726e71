/*
 * Stand-in for IGAWorks LiveOps (not rebuilt here): keeps the scheduled client pushes by request
 * code (a later one with the same code replaces it) and cancels them; keeps a line for each
 * initialise and resume call.
 */
package com.igaworks.liveops;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IgawLiveOps {

    private static final Map<Integer, String> pushes = new LinkedHashMap<Integer, String>();
    private static final List<String> calls = new ArrayList<String>();

    private IgawLiveOps() {
    }

    public static void initialize(Context context) {
        calls.add("initialize");
    }

    public static void setNotificationIconStyle(Context context, String smallIcon, String largeIcon, int color) {
    }

    public static void resume(Context context) {
        calls.add("resume");
    }

    public static void setNormalClientPushEvent(Context context, long delaySeconds, String text, int requestCode,
            boolean alwaysShow) {
        pushes.put(requestCode, "in " + delaySeconds + " s: " + text);
    }

    public static void cancelClientPushEvent(Context context, int requestCode) {
        pushes.remove(requestCode);
    }

    /** The scheduled pushes by request code, each as "in SECONDS s: TEXT". */
    public static Map<Integer, String> getScheduledPushes() {
        return pushes;
    }

    public static List<String> getCalls() {
        return calls;
    }
}
