/*
 * Robolectric test of the privacy bridge. It sets up the main activity and discards the native
 * calls recorded during startup. It then checks that dissent is reported back to native code once
 * the main looper runs. It also checks that storage consent requests the write permission only
 * while that permission is missing, and that the allowed flag follows the grant.
 */
package jp.co.welrovan.privacysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.util.Arrays;

import jp.co.welrovan.game.MainActivity;

import org.cocos2dx.lib.NativeCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsBridgeTest {

    @Test
    public void dissentIsAnsweredAndStorageAccessIsAskedForOnlyWhileMissing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the native calls logged while the activity started, so the later take() sees only
        // the dissent callback.
        NativeCalls.take();
        assertTrue(PrivacySettingsBridge.dissentPrivacyPolicy());
        // The callback is posted to the main looper; without idling it, the list checked next
        // would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("PrivacySettingsBridge.onDissentedPrivacyPolicy(true, 0)"), NativeCalls.take());

        // No permission has been requested yet, so the request read below can only come from
        // consentExternalStorageAccess.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(PrivacySettingsBridge.consentExternalStorageAccess());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        assertFalse(PrivacySettingsBridge.isAllowedExternalStorageAccess());

        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PrivacySettingsBridge.consentExternalStorageAccess());
        // The same request object as before: once the permission is granted, consenting again
        // returns true but asks for nothing new.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertTrue(PrivacySettingsBridge.isAllowedExternalStorageAccess());
    }
}
