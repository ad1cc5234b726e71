/*
 * Robolectric tests for local push scheduling. Each label's time and message are kept in one
 * shared-preferences file under a constant prefix plus the label, together with a set of all
 * labels. Every scheduled push shows up in the IgawLiveOps map, keyed by a request code derived
 * from the label. One test adds and cancels a push through the static MainActivity calls. The
 * other seeds the preferences and checks that a launch reschedules only the push that is still in
 * the future.
 */
package jp.co.welrovan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.igaworks.liveops.IgawLiveOps;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    /**
     * The map is static and shared across tests, so reset clears it before each one.
     */
    private final Map<Integer, String> pushes = IgawLiveOps.getScheduledPushes();

    @Before
    public void reset() {
        // The manager is a singleton held in a static field; nulling it makes the next getInstance
        // build a fresh one that reads the current preferences.
        ReflectionHelpers.setStaticField(LocalPushManager.class, "instance", null);
        pushes.clear();
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Computes the request code expected for a label as the sum of its bytes in the default
     * charset. For "daily" that is 100 + 97 + 105 + 108 + 121 = 531.
     */
    private static int requestCode(String label) {
        int code = 0;
        for (byte b : label.getBytes()) code += b;
        return code;
    }

    @Test
    public void aRequestedPushIsStoredAndScheduledAndACancelRemovesIt() {
        MainActivity activity = launch();
        MainActivity.RequestLocalPush(3600, "Come back", "daily");
        LocalPushManager manager = LocalPushManager.getInstance(activity);
        assertEquals(Arrays.asList("daily"), Arrays.asList(manager.getLabels()));
        assertEquals("Come back", manager.getMessage("daily"));
        assertEquals(Collections.singleton(requestCode("daily")), pushes.keySet());
        // Only the end of the recorded entry is compared; the part before " s: " is not pinned by
        // this test.
        assertTrue(pushes.get(requestCode("daily")).endsWith(" s: Come back"));

        MainActivity.CancelLocalPush("daily");
        assertEquals(0, manager.getLabels().length);
        // A cancelled label reports -1 as its time.
        assertEquals(-1, manager.getTime("daily"));
        assertTrue(pushes.isEmpty());
    }

    @Test
    public void aLaunchSchedulesEveryStoredPushAgainAndDropsTheExpiredOnes() {
        // "past" is stored one minute in the past and "later" two hours (7,200,000 ms) ahead.
        // After launch only "later" is scheduled and still listed, so the expired label is dropped
        // from storage as well.
        long now = System.currentTimeMillis();
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalPushManager.PREF_LOCAL_PUSH, Context.MODE_PRIVATE).edit()
                .putStringSet(LocalPushManager.KEY_LOCAL_PUSH_LABEL_SET, new HashSet<String>(Arrays.asList("past", "later")))
                .putLong(LocalPushManager.KEY_LOCAL_PUSH_TIME + "past", now - 60000)
                .putString(LocalPushManager.KEY_LOCAL_PUSH_MESSAGE + "past", "Gone")
                .putLong(LocalPushManager.KEY_LOCAL_PUSH_TIME + "later", now + 7200000)
                .putString(LocalPushManager.KEY_LOCAL_PUSH_MESSAGE + "later", "Soon")
                .commit();
        // launch() runs as the argument before getInstance, so the rescheduling checked below
        // comes from the activity's own startup.
        LocalPushManager manager = LocalPushManager.getInstance(launch());
        assertEquals(Collections.singleton(requestCode("later")), pushes.keySet());
        assertTrue(pushes.get(requestCode("later")).endsWith(" s: Soon"));
        assertEquals(Arrays.asList("later"), Arrays.asList(manager.getLabels()));
    }
}
