package com.tapjoy.internal;

import java.util.ArrayList;
import java.util.Collection;

/** The activities that hear the app's foreground state from ForegroundMonitor. */
public final class ActivityRegistry {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ActivityRegistry instance = new ActivityRegistry();
    public final Collection<ActivityRecord> records = new ArrayList<>();

    private ActivityRegistry() {
    }

    public static ActivityRegistry getInstance() {
        return instance;
    }
}
