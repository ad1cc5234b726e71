/*
 * Stand-in for IGAWorks' IgawCommon (not rebuilt here): it never sends anything, it keeps the user
 * id and a line for each session call, in order.
 */
package com.igaworks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class IgawCommon {

    private static String userId;
    private static final List<String> calls = new ArrayList<String>();

    private IgawCommon() {
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void startSession(Activity activity) {
        calls.add("startSession");
    }

    public static void endSession() {
        calls.add("endSession");
    }

    public static void autoSessionTracking(Application application) {
        calls.add("autoSessionTracking " + (application == null ? "null" : application.getClass().getSimpleName()));
    }

    public static String getUserId() {
        return userId;
    }

    /** The session calls, one line each, in order. */
    public static List<String> getCalls() {
        return calls;
    }
}
