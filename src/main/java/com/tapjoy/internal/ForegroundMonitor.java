/*
 * Tracks whether the app is in the foreground through one shared instance and pushes each change
 * to the registered activities and to one listener. Callers flip the flag through
 * updateBackgrounded, but a change reaches dispatchState and the listener only once started is
 * true, so earlier changes are stored silently.
 */
package com.tapjoy.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.Collections;

public final class ForegroundMonitor {

    @SuppressLint("StaticFieldLeak")
    private static ForegroundMonitor instance = new ForegroundMonitor();
    public Context context;
    public BroadcastReceiver receiver;
    public boolean started = false;
    /**
     * Starts false, so isForeground reports true until a background change arrives.
     */
    public boolean backgrounded = false;
    public StateListener listener;

    public interface StateListener {
        void onStateChanged(boolean isForeground);
    }

    private ForegroundMonitor() {
    }

    public static ForegroundMonitor getInstance() {
        return instance;
    }

    public final boolean isForeground() {
        return !backgrounded;
    }

    // Only reports a change while the monitor is started.
    static void updateBackgrounded(ForegroundMonitor monitor, boolean backgrounded) {
        // Repeated values are ignored, so calls with true then true notify once.
        if (monitor.backgrounded != backgrounded) {
            monitor.backgrounded = backgrounded;
            if (monitor.started) {
                monitor.dispatchState();
                if (monitor.listener != null) {
                    monitor.listener.onStateChanged(monitor.isForeground());
                }
            }
        }
    }

    public final void dispatchState() {
        String state;
        boolean isForeground = !backgrounded;
        for (ActivityRecord record : Collections.unmodifiableCollection(ActivityRegistry.getInstance().records)) {
            // Records whose target reference returns null are skipped.
            if (record.activityRef.targetRef.get() != null) {
                if (isForeground) {
                    state = "foregrounded";
                } else {
                    state = "backgrounded";
                }
                // The state string is passed to a method named setState on each live activity.
                ReflectionHelper.getInstance().callMethod(record.activityRef.getTarget(), "setState", state);
            }
        }
    }
}
