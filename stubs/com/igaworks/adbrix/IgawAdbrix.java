/*
 * Stand-in for IGAWorks Adbrix (not rebuilt here): keeps each purchase reported, as one line.
 */
package com.igaworks.adbrix;

import android.content.Context;

import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

import java.util.ArrayList;
import java.util.List;

public final class IgawAdbrix {

    private static final List<String> purchases = new ArrayList<String>();

    private IgawAdbrix() {
    }

    public static void purchase(Context context, String orderId, IgawCommerceProductModel product,
            IgawCommerce.IgawPaymentMethod paymentMethod) {
        // Only records the purchase as a line; the real Adbrix SDK sends purchase events to
        // IGAWorks' servers.
        purchases.add(orderId + ": " + product + " " + paymentMethod);
    }

    public static List<String> getPurchases() {
        return purchases;
    }
}
