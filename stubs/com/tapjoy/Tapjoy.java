/*
 * Stand-in for the Tapjoy SDK (not rebuilt here), which TapjoyMediation reaches by reflection. It
 * keeps the settings it is given; limitedConnect connects, or fails for an empty SDK key. Its
 * callbacks are posted to the main looper; it opens no network connection.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Tapjoy {

    private static Activity activity;
    private static String userConsent;
    private static Boolean belowConsentAge;
    private static boolean debugEnabled;
    private static boolean connected;

    private Tapjoy() {
    }

    public static String getVersion() {
        // A fixed string in this stub; the Tapjoy SDK returns its own version number.
        return "stand-in";
    }

    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    public static void setUserConsent(String value) {
        userConsent = value;
    }

    public static void belowConsentAge(boolean isBelowConsentAge) {
        belowConsentAge = isBelowConsentAge;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isLimitedConnected() {
        return connected;
    }

    public static void limitedConnect(Context context, final String sdkKey, final TJConnectListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (sdkKey == null || sdkKey.isEmpty()) {
                    listener.onConnectFailure();
                } else {
                    connected = true;
                    listener.onConnectSuccess();
                }
            }
        });
    }

    public static TJPlacement getLimitedPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    /** For tests: the consent value last set ("1", "0"), or null. */
    public static String getUserConsent() {
        return userConsent;
    }

    /** For tests: the age flag last set, or null. */
    public static Boolean isBelowConsentAge() {
        return belowConsentAge;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
