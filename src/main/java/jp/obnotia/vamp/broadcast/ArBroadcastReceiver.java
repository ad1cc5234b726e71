/*
 * Delivers a status code and message to whichever receivers were built with the same numeric
 * broadcast id, through the app-local LocalBroadcastManager. A caller creates a receiver with an
 * id and a listener, calls register, and later calls unregister. Any code that knows the id calls
 * the static send, and only receivers whose id matches pass the result on to their listener.
 */
package jp.obnotia.vamp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.obnotia.vamp.log.Logger;
import jp.obnotia.vamp.player.VAMPPlayerError;

public final class ArBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_BROADCAST_AR_EVENT = "jp.obnotia.vamp.ar.action";
    public static final String EXTRA_BROADCAST_ID = "jp.obnotia.vamp.ar.ARBroadcastIdentifier";
    public static final String EXTRA_STATUS_CODE = "jp.obnotia.vamp.ar.code";
    public static final String EXTRA_MESSAGE = "jp.obnotia.vamp.ar.message";

    /**
     * Shared by every instance and built by the first constructor call; it matches only the AR
     * action, so the id check in onReceive is what tells receivers apart.
     */
    private static IntentFilter filter;

    private Context context;
    private final long broadcastId;
    private Listener listener;

    public interface Listener {
        void onResult(int code, String message);
    }

    /**
     * Goes through the application context; returns whether LocalBroadcastManager found at least
     * one registered receiver whose filter matches.
     */
    public static boolean send(Context context, long broadcastId, int code, String message) {
        Intent intent = new Intent(ACTION_BROADCAST_AR_EVENT);
        intent.putExtra(EXTRA_BROADCAST_ID, broadcastId);
        intent.putExtra(EXTRA_STATUS_CODE, code);
        intent.putExtra(EXTRA_MESSAGE, message);
        return LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);
    }

    public ArBroadcastReceiver(long broadcastId, Listener listener) {
        this.broadcastId = broadcastId;
        this.listener = listener;
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction(ACTION_BROADCAST_AR_EVENT);
        }
    }

    public final void unregister() {
        // The stored context doubles as the registered flag, so calling unregister before
        // register, or twice, does nothing.
        if (context != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (Exception ignored) {}
            context = null;
        }
    }

    public final void register(Context context) {
        // Overwrites any earlier context; a registration failure is logged, not thrown.
        this.context = context.getApplicationContext();
        try {
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this, filter);
        } catch (Exception e) {
            Logger.error(VAMPPlayerError.UNSPECIFIED.toString(), e);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing id reads as -1, so an intent without one is dropped unless this receiver was
        // built with id -1.
        final long receivedBroadcastId = intent.getLongExtra(EXTRA_BROADCAST_ID, -1);
        if (broadcastId != receivedBroadcastId) {
            return;
        }
        if (!ACTION_BROADCAST_AR_EVENT.equals(intent.getAction())) {
            return;
        }
        if (listener == null) {
            return;
        }
        // The code was put as an int and comes back boxed as an Integer through
        // getSerializableExtra.
        final int code = (Integer) intent.getSerializableExtra(EXTRA_STATUS_CODE);
        final String message = (String) intent.getSerializableExtra(EXTRA_MESSAGE);
        listener.onResult(code, message);
    }
}
