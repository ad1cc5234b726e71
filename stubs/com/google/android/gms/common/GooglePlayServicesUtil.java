/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (not rebuilt here): Play services
 * count as available once a test's own call has set an advertising id.
 */
package com.google.android.gms.common;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            AdvertisingIdClient.getAdvertisingIdInfo(context);
            return ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
