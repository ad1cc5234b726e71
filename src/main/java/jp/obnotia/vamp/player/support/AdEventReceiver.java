/*
 * Carries ad playback events between components through the app-local LocalBroadcastManager. The
 * static send methods tag each Intent with a long identifier. Each receiver registers for the
 * seven player actions and drops any Intent whose identifier differs from its own. It turns play,
 * completed, close, cancel, failed and send_beacon into AdEventListener calls, and resume does
 * nothing. Events arrive only between register and unregister.
 */
package jp.obnotia.vamp.player.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import jp.obnotia.vamp.log.Logger;
import jp.obnotia.vamp.player.VAMPPlayerError;

public final class AdEventReceiver extends BroadcastReceiver {

    public interface AdEventListener {
        public void onPlay();

        public void onComplete();

        public void onClose(boolean canceled);

        public void onFail(VAMPPlayerError err);

        public void onSendBeacon(String event, Map<String, String> result);
    }

    /**
     * Shared by all instances and built by the first constructor; every receiver listens for the
     * same actions and tells its own events apart only by identifier.
     */
    private static IntentFilter intentFilter;

    private final long identifier;
    private Context context;
    private AdEventListener listener;

    public AdEventReceiver(long identifier, AdEventListener listener) {
        this.identifier = identifier;
        this.listener = listener;
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("jp.obnotia.vamp.player.action.play");
            intentFilter.addAction("jp.obnotia.vamp.player.action.completed");
            intentFilter.addAction("jp.obnotia.vamp.player.action.close");
            intentFilter.addAction("jp.obnotia.vamp.player.action.cancel");
            intentFilter.addAction("jp.obnotia.vamp.player.action.failed");
            intentFilter.addAction("jp.obnotia.vamp.player.action.resume");
            intentFilter.addAction("jp.obnotia.vamp.player.action.send_beacon");
        }
    }

    /**
     * Draws random longs until one is positive, so an identifier is never 0 or negative; the -1
     * that onReceive reads for a missing extra therefore never matches.
     */
    public static long generateIdentifier() {
        final Random random = new Random();
        long identifier;
        do {
            identifier = random.nextLong();
        } while (identifier <= 0);
        return identifier;
    }

    public static boolean sendBroadcast(
            Context ctx,
            long identifier,
            String action) {

        Intent intent = new Intent(action);
        intent.putExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier", identifier);
        // true means some registered receiver matched the action, not that one with this
        // identifier got it.
        return LocalBroadcastManager.getInstance(ctx.getApplicationContext())
                .sendBroadcast(intent);
    }

    public static boolean sendBeacon(
            Context ctx,
            long identifier,
            String event,
            HashMap<String, String> result) {

        Intent intent = new Intent("jp.obnotia.vamp.player.action.send_beacon");
        intent.putExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier", identifier);
        intent.putExtra("jp.obnotia.vamp.player.beacon_type", event);
        // The HashMap travels as a Serializable extra and is read back in onReceive as a Map.
        intent.putExtra("jp.obnotia.vamp.player.beacon_info", result);
        return LocalBroadcastManager.getInstance(ctx.getApplicationContext())
                .sendBroadcast(intent);
    }

    public static boolean sendFailure(
            Context ctx,
            long identifier,
            VAMPPlayerError err) {

        Intent intent = new Intent("jp.obnotia.vamp.player.action.failed");
        intent.putExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier", identifier);
        // The error enum is stored as a Serializable extra and cast back to VAMPPlayerError in
        // onReceive.
        intent.putExtra("jp.obnotia.vamp.player.err", err);
        return LocalBroadcastManager.getInstance(ctx.getApplicationContext())
                .sendBroadcast(intent);
    }

    public final void register(Context ctx) {
        // Registration uses the application context; any exception is logged and not rethrown.
        context = ctx.getApplicationContext();
        try {
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(this, intentFilter);
        } catch (Exception e) {
            Logger.logError(VAMPPlayerError.UNSPECIFIED.toString(), e);
        }
    }

    public final void unregister() {
        // context is non-null only after register, so calling unregister before register, or
        // twice, does nothing; errors while unregistering are ignored.
        if (context != null) {
            try {
                LocalBroadcastManager.getInstance(context)
                        .unregisterReceiver(this);
            } catch (Exception e) {
                // ignore
            }
            context = null;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        long receivedIdentifier = intent.getLongExtra(
                "jp.obnotia.vamp.player.AdBroadcastIdentifier", -1);
        // Intents for other ads, or with no identifier extra (read as -1), stop here.
        if (identifier != receivedIdentifier) {
            return;
        }
        String action = intent.getAction();
        if ("jp.obnotia.vamp.player.action.play".equals(action)) {
            if (listener != null) {
                listener.onPlay();
            }
        } else if ("jp.obnotia.vamp.player.action.completed".equals(action)) {
            if (listener != null) {
                listener.onComplete();
            }
        } else if ("jp.obnotia.vamp.player.action.close".equals(action)) {
            if (listener != null) {
                listener.onClose(false);
            }
        } else if ("jp.obnotia.vamp.player.action.cancel".equals(action)) {
            if (listener != null) {
                listener.onClose(true);
            }
        } else if ("jp.obnotia.vamp.player.action.failed".equals(action)) {
            VAMPPlayerError err = (VAMPPlayerError)
                    intent.getSerializableExtra("jp.obnotia.vamp.player.err");
            if (listener != null) {
                listener.onFail(err);
            }
        } else if ("jp.obnotia.vamp.player.action.send_beacon".equals(action)) {
            String event =
                    intent.getStringExtra("jp.obnotia.vamp.player.beacon_type");
            Map result =  (Map)
                    intent.getSerializableExtra("jp.obnotia.vamp.player.beacon_info");
            if (listener != null) {
                listener.onSendBeacon(event, result);
            }
        } else if ("jp.obnotia.vamp.player.action.resume".equals(action)) {
            // ignore
        }
    }

}
