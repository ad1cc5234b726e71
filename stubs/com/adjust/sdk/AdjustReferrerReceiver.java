/*
 * Stand-in for the Adjust SDK's install referrer receiver (not rebuilt here): keeps each referrer
 * it receives.
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AdjustReferrerReceiver extends BroadcastReceiver {

    private static final List<String> referrers = new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        referrers.add(intent.getStringExtra("referrer"));
    }

    public static List<String> getReferrers() {
        return referrers;
    }
}
