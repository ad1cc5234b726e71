/*
 * Checks that each receiver hears only the broadcasts sent to its own identifier, that delivery
 * happens on the main looper and only once the looper is idled, and that after unregistering a
 * send returns false and nothing more is heard.
 */
package jp.obnotia.vamp.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArBroadcastReceiverTest {

    @Test
    public void listenerHearsOnlyItsIdentifierOnTheMainLooperWhileRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // The listener records whether it ran on the main looper, so the expected line proves
        // which thread delivered it.
        ArBroadcastReceiver first = new ArBroadcastReceiver(1, (code, message) ->
                heard.add("1: " + code + " " + message + ", main looper: " + (Looper.myLooper() == Looper.getMainLooper())));
        ArBroadcastReceiver second = new ArBroadcastReceiver(2, (code, message) -> heard.add("2: " + code + " " + message));
        first.register(app);
        second.register(app);

        // Identifier 1 picks the receiver, and 3 and "Close" are the code and message it gets;
        // with a receiver registered the send returns true.
        assertTrue(ArBroadcastReceiver.send(app, 1, 3, "Close"));
        // Delivery is posted, not direct, so nothing is heard until the main looper is idled.
        assertTrue(heard.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("1: 3 Close, main looper: true"), heard);

        first.unregister();
        second.unregister();
        assertFalse(ArBroadcastReceiver.send(app, 1, 2, "https://example.com"));
        ShadowLooper.idleMainLooper();
        // The size stays 1: receiver 2 never heard identifier 1, and nothing arrived after
        // unregistering.
        assertEquals(1, heard.size());
    }
}
