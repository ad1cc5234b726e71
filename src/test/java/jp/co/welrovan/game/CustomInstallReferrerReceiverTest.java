/*
 * A Robolectric test sends an install-referrer broadcast through the app and checks that the
 * IGAWorks and Adjust referrer receivers each record its referrer string exactly once.
 */
package jp.co.welrovan.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.igaworks.IgawReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomInstallReferrerReceiverTest {

    @Test
    public void theReferrerBroadcastReachesIgaworksAndAdjust() {
        // Both recorded-referrer lists are static, so they are cleared first; otherwise entries
        // left by an earlier test in the same process would break the exact "[utm_source=test]"
        // match below.
        IgawReceiver.getReferrers().clear();
        AdjustReferrerReceiver.getReferrers().clear();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        // The broadcast is delivered on the main looper, so the looper must be drained before the
        // lists are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[utm_source=test]", IgawReceiver.getReferrers().toString());
        assertEquals("[utm_source=test]", AdjustReferrerReceiver.getReferrers().toString());
    }
}
