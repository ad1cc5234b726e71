package com.tapjoy.internal;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** A weak reference to an activity, so that a record does not keep a finished activity alive. */
public final class ActivityRef {

    public final WeakReference<Activity> targetRef;

    public ActivityRef(Activity target) {
        targetRef = new WeakReference<>(target);
    }

    public final Activity getTarget() {
        // Null once the activity has been collected; callers must check before using it.
        return targetRef.get();
    }
}
