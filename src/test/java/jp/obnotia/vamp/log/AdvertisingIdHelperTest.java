package jp.obnotia.vamp.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdHelperTest {

    @Test
    public void theIdIsEmptyAndTrackingLimitedUntilLoaded() throws Exception {
        AdvertisingIdHelper.info = null;
        assertEquals("", AdvertisingIdHelper.getAdvertisingId());
        assertTrue(AdvertisingIdHelper.isAdTrackingLimited());

        AdvertisingIdClient.setTestInfo(new AdvertisingIdClient.Info("ad-id-1", false));
        final List<String> loaded = new ArrayList<>();
        AdvertisingIdHelper.loadAdvertisingId(RuntimeEnvironment.getApplication(), new AdvertisingIdHelper.OnLoadedListener() {
            @Override
            public void onLoaded(AdvertisingIdClient.Info info) {
                loaded.add(info.getId());
            }
        });
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (loaded.isEmpty() && System.nanoTime() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("[ad-id-1]", loaded.toString());
        assertEquals("ad-id-1", AdvertisingIdHelper.getAdvertisingId());
        assertFalse(AdvertisingIdHelper.isAdTrackingLimited());
        AdvertisingIdClient.setTestInfo(null);
    }
}
