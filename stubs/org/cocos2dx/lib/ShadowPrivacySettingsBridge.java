/*
 * Stand-in for the game's native side (not rebuilt here): the Robolectric shadow of the native
 * methods of PrivacySettingsBridge. Each call is recorded as one line (NativeCalls).
 */
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these instead of the native methods.
 */
@Implements(jp.co.welrovan.privacysettings.PrivacySettingsBridge.class)
public class ShadowPrivacySettingsBridge {

    @Implementation
    protected static void onConsentedPrivacyPolicy(boolean isSuccess, int requestCode) {
        NativeCalls.record("PrivacySettingsBridge", "onConsentedPrivacyPolicy", isSuccess, requestCode);
    }

    @Implementation
    protected static void onDissentedPrivacyPolicy(boolean isSuccess, int requestCode) {
        NativeCalls.record("PrivacySettingsBridge", "onDissentedPrivacyPolicy", isSuccess, requestCode);
    }
}
