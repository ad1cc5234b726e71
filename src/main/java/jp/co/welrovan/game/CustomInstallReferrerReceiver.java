/*
 * Logs each install-referrer broadcast's action and referrer extra, then forwards the broadcast to
 * two SDK receivers in turn.
 */
package jp.co.welrovan.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.igaworks.IgawReceiver;

/**
 * Passes the install referrer broadcast on to both the IGAWorks and Adjust receivers.
 */
public class CustomInstallReferrerReceiver extends BroadcastReceiver {

    public CustomInstallReferrerReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("==============", "(CustomInstallReferrerReceiver) act=" + intent.getAction() + " data=" + intent.getStringExtra("referrer"));
        // IGAWorks gets a fresh receiver and runs first; if it throws, the Adjust call below is
        // skipped.
        new IgawReceiver().onReceive(context, intent);

        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}
