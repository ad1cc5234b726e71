/*
 * Looks up the Google Play services advertising id info, caches it in a static field, and hands it
 * to a listener through a shared Handler. getAdvertisingId and isAdTrackingLimited read only that
 * cache, so they report empty and limited until a load has finished successfully. The Handler is
 * built when the class initializes, on the thread that first touches the class. That thread
 * therefore needs a Looper, and listener calls run on it.
 */
package jp.obnotia.vamp.log;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Helper class to get Advertising Id.
 */
public final class AdvertisingIdHelper {

    public interface OnLoadedListener {
        void onLoaded(@Nullable AdvertisingIdClient.Info info);
    }

    @Nullable
    static AdvertisingIdClient.Info info;

    static Handler handler = new Handler();

    /**
     * The listener is never called inline. With a cached value the call is still posted, so it
     * always arrives later on the handler's thread. Calls made before the cache fills each start
     * their own lookup thread.
     */
    public static void loadAdvertisingId(final Context context, final OnLoadedListener listener) {
        if (info != null) {
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onLoaded(info);
                    }
                }
            });
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The lookup blocks, so it runs on the worker thread. If any of the caught
                        // exceptions is thrown, info keeps its previous value, which is null on a
                        // first attempt.
                        info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    } catch (IOException e) {
                    } catch (GooglePlayServicesNotAvailableException e) {
                    } catch (IllegalStateException e) {
                    } catch (GooglePlayServicesRepairableException e) {
                    }
                    // Told after a failed lookup too, with the info still null.
                    handler.post(new Runnable() {
                        public void run() {
                            if (listener != null) {
                                listener.onLoaded(info);
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Determines whether Google AdvertisingId is available.
     *
     * @return True if Google AdvertisingId is available; false otherwise.
     */
    public static boolean isPlayServicesAvailable() {
        try {
            // This only checks that the client class can be loaded into the app. It makes no call
            // to the service itself.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        }
    }

    public static String getAdvertisingId() {
        // Returns an empty string both when nothing has been loaded yet and when the loaded info
        // carries no id.
        if (info != null && info.getId() != null) {
            return info.getId();
        }
        return "";
    }

    public static boolean isAdTrackingLimited() {
        // An id that was never loaded is treated as limited, the same as an explicit opt-out.
        if (info == null ||
                info.isLimitAdTrackingEnabled()) {
            return true;
        }
        return false;
    }
}
