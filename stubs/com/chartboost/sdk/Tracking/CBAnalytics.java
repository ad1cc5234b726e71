/*
 * Stand-in for Chartboost's purchase tracking (not rebuilt here): keeps each purchase tracked, as
 * its fields in the order given.
 */
package com.chartboost.sdk.Tracking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CBAnalytics {

    private static final List<List<String>> trackedPurchases = new ArrayList<List<String>>();

    private CBAnalytics() {
    }

    public static void trackInAppGooglePlayPurchaseEvent(String title, String description, String price,
            String currency, String productId, String purchaseData, String purchaseSignature) {
        trackedPurchases.add(Arrays.asList(title, description, price, currency, productId, purchaseData,
                purchaseSignature));
    }

    public static List<List<String>> getTrackedPurchases() {
        return trackedPurchases;
    }
}
