/*
 * Exercises the advertising-id helper's static cached info. With the info cleared, the id reads as
 * empty and tracking counts as limited. A failed lookup passes null to the listener and leaves the
 * id empty, while a lookup with a test info stores it, so the id and the tracking flag come from
 * it. Loading is asynchronous, so the test polls with waitFor until the listener has been heard
 * once more.
 */
package jp.obnotia.vamp.log;

import static jp.obnotia.vamp.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdHelperTest {

    @Test
    public void theIdIsEmptyAndTrackingLimitedUntilLoaded() throws Exception {
        // The cached info is static, so it is reset here to start from the not-loaded state
        // whatever earlier tests stored.
        AdvertisingIdHelper.info = null;
        assertEquals("", AdvertisingIdHelper.getAdvertisingId());
        assertTrue(AdvertisingIdHelper.isAdTrackingLimited());

        final List<String> loaded = new ArrayList<>();
        AdvertisingIdHelper.OnLoadedListener listener = new AdvertisingIdHelper.OnLoadedListener() {
            @Override
            public void onLoaded(AdvertisingIdClient.Info info) {
                // A failed lookup is recorded as null so the order of results can be compared as a
                // list.
                loaded.add(info != null ? info.getId() : null);
            }
        };
        // Without Play services the lookup fails, and the listener hears a null info.
        AdvertisingIdHelper.loadAdvertisingId(RuntimeEnvironment.getApplication(), listener);
        waitFor(() -> loaded.size() == 1);
        assertEquals("", AdvertisingIdHelper.getAdvertisingId());

        // setTestInfo makes the client return this info, and it is cleared again at the end so
        // later tests do not get it.
        AdvertisingIdClient.setTestInfo(new AdvertisingIdClient.Info("ad-id-1", false));
        AdvertisingIdHelper.loadAdvertisingId(RuntimeEnvironment.getApplication(), listener);
        waitFor(() -> loaded.size() == 2);
        // The first entry is null from the failed lookup, and the second is the id from the test
        // info.
        assertEquals("[null, ad-id-1]", loaded.toString());
        assertEquals("ad-id-1", AdvertisingIdHelper.getAdvertisingId());
        assertFalse(AdvertisingIdHelper.isAdTrackingLimited());
        AdvertisingIdClient.setTestInfo(null);
    }
}
