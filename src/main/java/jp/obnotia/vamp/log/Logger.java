/*
 * Static wrappers over android.util.Log at debug, info and error level, with several names mapping
 * to the same call.
 */
package jp.obnotia.vamp.log;

import android.util.Log;

/**
 * The SDK's log output, under one tag. A null message is logged as "null".
 */
public final class Logger {

    private static final String TAG = "VAMP";

    private Logger() {
    }

    /**
     * log, d and debug are interchangeable: each writes at debug level.
     */
    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * error and logError are the same call; the throwable's stack trace is added to the log entry.
     */
    public static void error(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    public static void logError(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
