package com.tapjoy.internal;

import android.app.Activity;

/** One activity in the ActivityRegistry, held weakly. */
public final class ActivityRecord {

    public final ActivityRef activityRef;

    public ActivityRecord(Activity activity) {
        // Each record wraps its own weak reference and never holds the activity strongly.
        activityRef = new ActivityRef(activity);
    }
}
