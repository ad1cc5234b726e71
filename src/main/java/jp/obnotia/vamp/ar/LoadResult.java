package jp.obnotia.vamp.ar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The outcome of loading or building an AR model; its ErrorCode values are also the codes that
 * ArBroadcastReceiver carries.
 */
public final class LoadResult {

    public enum ErrorCode {
        /**
         * Each constant's number is what getInt returns; changing one changes the codes that are
         * carried.
         */
        NO_ERROR(0),
        UNKNOWN(1),
        OPEN_LINK(2),
        CLOSE(3);

        private final int value;

        ErrorCode(final int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }
    }

    @NonNull
    private final ErrorCode errorCode;
    @Nullable
    private final String message;

    /**
     * message may be null, as in the NO_ERROR results.
     */
    public LoadResult(@NonNull final ErrorCode errorCode, @Nullable final String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @NonNull
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
