/*
 * A Robolectric test launches the main activity and then exercises the debug helpers. Memory
 * printing is checked by counting log lines under one tag. The timed touch loop is checked by
 * watching a private static counter, read by reflection, rise between start and stop.
 */
package jp.co.welrovan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DebugUtilTest {

    @Test
    public void memoryIsPrintedAndTimedTouchesRunUntilStopped() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DebugUtil.printMemory();
        // printMemory is expected to log exactly six lines under this tag.
        assertEquals(6, ShadowLog.getLogsForTag("memory::").size());
        assertEquals("", DebugUtil.getIdInfoString());
        DebugUtil.sendTouchEvent(activity, 10, 10);

        // The starting count is captured before the loop starts, so only increments made by the
        // timed touches can satisfy the final assertion.
        int before = ReflectionHelpers.getStaticField(DebugUtil.class, "count");
        DebugUtil.startTouchEvent();
        // Polls at most 500 times with 10 ms sleeps, about five seconds in all, and idles the main
        // looper on each pass so posted work can run. It stops as soon as the counter passes its
        // starting value.
        for (int i = 0; i < 500 && (int) ReflectionHelpers.getStaticField(DebugUtil.class, "count") <= before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        DebugUtil.stopTouchEvent();
        assertTrue((int) ReflectionHelpers.getStaticField(DebugUtil.class, "count") > before);
    }
}
