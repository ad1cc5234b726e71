/*
 * Tests ForegroundMonitor.updateBackgrounded on the shared singleton. A change is passed through
 * setState to every live registered activity and then to the listener, which receives the
 * foreground state. A repeated value or a stopped monitor notifies nobody.
 */
package com.tapjoy.internal;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForegroundMonitorTest {

    /**
     * Records each setState value so the test can see what the monitor delivered; a plain Activity
     * has no such method.
     */
    public static class StateActivity extends Activity {
        final List<String> states = new ArrayList<>();

        public void setState(String state) {
            states.add(state);
        }
    }

    private final ForegroundMonitor monitor = ForegroundMonitor.getInstance();
    private final List<Boolean> heard = new ArrayList<>();
    private StateActivity activity;

    /**
     * The monitor and the registry are singletons shared across tests, so their state is reset
     * before each one.
     */
    @Before
    public void setUp() {
        monitor.started = true;
        monitor.backgrounded = false;
        monitor.listener = heard::add;
        activity = Robolectric.buildActivity(StateActivity.class).get();
        ActivityRegistry.getInstance().records.clear();
    }

    @Test
    public void aChangeReachesEachLiveActivityThenTheListenerOnce() {
        // A collected activity is skipped; one without setState does not stop the others.
        ActivityRegistry.getInstance().records.addAll(asList(
                new ActivityRecord(new Activity()), new ActivityRecord(null), new ActivityRecord(activity)));
        ForegroundMonitor.updateBackgrounded(monitor, true);
        // A repeat of the current value is not a change and produces no second notification.
        ForegroundMonitor.updateBackgrounded(monitor, true);
        ForegroundMonitor.updateBackgrounded(monitor, false);

        assertEquals(asList("backgrounded", "foregrounded"), activity.states);
        assertEquals(asList(false, true), heard);
        assertTrue(monitor.isForeground());
    }

    @Test
    public void whileStoppedTheValueIsKeptAndNobodyHears() {
        ActivityRegistry.getInstance().records.add(new ActivityRecord(activity));
        // When not started, the new value is still stored, as isForeground shows, but no one is
        // told.
        monitor.started = false;
        ForegroundMonitor.updateBackgrounded(monitor, true);
        assertFalse(monitor.isForeground());
        assertTrue(activity.states.isEmpty() && heard.isEmpty());

        monitor.started = true;
        // With no listener, the activities are still notified and nothing fails.
        monitor.listener = null;
        ForegroundMonitor.updateBackgrounded(monitor, false);
        assertEquals(asList("foregrounded"), activity.states);
    }
}
