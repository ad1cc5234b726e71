/*
 * Fetches the device's advertising id and limit-ad-tracking flag once through Google Play
 * services, on a background thread, and keeps them in static fields. Until the fetch ends, adId
 * stays empty and limitAdTracking stays true. ready becomes true when the fetch ends, on success
 * or error, or at once when the client class or Play services is unavailable. waitUntilReady lets
 * a caller, such as the player's load, wait briefly for that flag.
 */
package jp.obnotia.vamp.player.support;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.EventListener;

/**
 * 端末のAdIDを取得する場合に使用するクラス (Google Play Services 経由で AdID を取得します)
 */
public final class AdvertisingIds {

    public interface FinishCallback extends EventListener {
        void finishProcess();
    }

    /**
     * Created when the class first loads, on that thread's looper; waitUntilReady's polling loop
     * runs on that thread and blocks it while it waits.
     */
    private static Handler handler = new Handler();
    /**
     * volatile because the fetch thread writes these fields while other threads read them.
     */
    private static volatile boolean ready;
    private static volatile String adId = "";
    private static volatile boolean limitAdTracking = true;

    /**
     * @return AdID の取得完了の有無
     */
    public static boolean isReady() {
        return ready;
    }

    /**
     * 取得された AdID を返す (未取得 or 例外発生時は空文字)
     * @return AdID
     */
    public static String getAdId() {
        return adId;
    }

    /**
     * @return LimitTracking 有効か否か
     */
    public static boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    /**
     * 別スレッドで AdID を取得する
     */
    public static void fetchAdId(final Context context) {
        // Check AdvertisingIdClient class availability at runtime.
        try {
            // Checked by reflection first, so without the Play services ads classes ready is set
            // at once and the default values stay.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException e) {
            ready = true;
            return;
        }
        // An old platform or a Play services status other than SUCCESS also skips the fetch; ready
        // is still set, so waiters do not wait.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ||
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            ready = true;
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // An empty id from the service leaves adId as it was.
                    if (adInfo.getId().length() > 0) {
                        adId = adInfo.getId();
                    }
                    limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                } catch (NoClassDefFoundError e) {
                    logError(e);
                } catch (IOException e) {
                    logError(e);
                } catch (GooglePlayServicesRepairableException e) {
                    logError(e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    logError(e);
                } catch (SecurityException e) {
                    logError(e);
                } catch (NullPointerException e) {
                    logError(e);
                } finally {
                    // finally sets ready on every exit, including exceptions not caught above, so
                    // a failed fetch still ends waits early.
                    ready = true;
                }
            }
        }).start();
    }

    public static void logError(Throwable error) {
        Log.d("AdIDUtils", Log.getStackTraceString(error));
    }

    /**
     * AdID の取得完了を待ってから callback を実行する
     * 10ms * 10回(0.1s)でAdIDが取得できない場合は待たずに実行する
     * @param callback 状態が遷移後に実行する関数
     */
    public static void waitUntilReady(final FinishCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // At most 10 checks, with a 10 ms sleep after each check that finds the fetch
                // unfinished, so the callback runs within about 100 ms; it is called in finally,
                // so it fires on timeout and on interruption too.
                int loopCount = 0;
                int nMaxTryCount = 10;
                try {
                    while (loopCount++ < nMaxTryCount) {
                        if (ready) {
                            break;
                        }
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    logError(e);
                } finally {
                    callback.finishProcess();
                }
            }
        });
    }

}
