/*
 * Robolectric tests checking that the Adjust and Adbrix bridges start their SDKs only once and
 * report the result to native code after the main looper runs. After that, activity pause and
 * resume are forwarded to the SDKs. Each SDK class exposes a list of the calls made to it. The
 * tests hold those lists and clear them after launch, so list indices count only calls made by the
 * test itself.
 */
package jp.co.welrovan.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.igaworks.IgawCommon;
import com.igaworks.liveops.IgawLiveOps;

import java.util.Arrays;
import java.util.List;

import jp.co.welrovan.game.MainActivity;

import org.cocos2dx.lib.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackingBridgeTest {

    private ActivityController<MainActivity> controller;
    /**
     * Live lists read by the assertions, so subList and get indices count from the clear in
     * launch.
     */
    private final List<String> adjust = Adjust.getCalls();
    private final List<String> igaw = IgawCommon.getCalls();
    private final List<String> liveOps = IgawLiveOps.getCalls();

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Discards native callbacks from activity startup.
        NativeCalls.take();
        adjust.clear();
        igaw.clear();
        liveOps.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adjustStartsOnceInTheChosenEnvironmentAndThenFollowsTheLifecycle() {
        // A pause and resume before initialize must not reach Adjust, as the empty list confirms.
        controller.pause().resume();
        assertTrue(adjust.isEmpty());
        NativeCalls.take();
        assertTrue(AdjustBridge.initialize("token1", 1));
        // A second initialize while the first is already accepted returns false, and the list
        // below holds only one onCreate.
        assertFalse(AdjustBridge.initialize("token1", 1));
        idle();
        assertEquals(Arrays.asList("AdjustBridge.onInitialized(true, 0)"), NativeCalls.take());
        // Environment argument 1 maps to production here, and 2 maps to sandbox further down.
        assertEquals(Arrays.asList("onCreate AdjustConfig(token1, production, VERBOSE, MainApplication)", "onResume"), adjust);
        controller.pause().resume();
        assertEquals(Arrays.asList("onPause", "onResume"), adjust.subList(2, 4));

        // Resetting the shared helper and handing it the activity again lets initialize run a
        // second time. Its onCreate lands at index 4, after onCreate, onResume, onPause and
        // onResume at indices 0 to 3.
        AdjustHelper.reset();
        AdjustHelper.shared().setActivity(controller.get());
        AdjustBridge.initialize("token2", 2);
        idle();
        assertEquals("onCreate AdjustConfig(token2, sandbox, VERBOSE, MainApplication)", adjust.get(4));
    }

    @Test
    public void adbrixStartsOnceWithTheEncodedUserIdAndThenFollowsTheLifecycle() {
        // The stored user id holds a space and a slash. The expected SDK user id shows it
        // form-encoded: the space becomes + and the slash becomes %2F.
        controller.get().getSharedPreferences("user_info_pref", Context.MODE_PRIVATE)
                .edit().putString("appli_user_uuid", "id a/b").commit();
        assertTrue(AdbrixBridge.initialize());
        idle();
        // Called after idling, so the first start has completed, and a repeat still returns false.
        assertFalse(AdbrixBridge.initialize());
        assertEquals(Arrays.asList("AdbrixBridge.onInitialized(true, 0)"), NativeCalls.take());
        assertEquals("id+a%2Fb", IgawCommon.getUserId());
        assertEquals(Arrays.asList("startSession", "autoSessionTracking MainApplication"), igaw);
        assertEquals(Arrays.asList("initialize", "resume"), liveOps);
        // A pause and resume ends and restarts the session, and resumes live ops again.
        controller.pause().resume();
        assertEquals(Arrays.asList("endSession", "startSession"), igaw.subList(2, 4));
        assertEquals("resume", liveOps.get(2));
    }
}
