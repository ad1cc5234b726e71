package jp.obnotia.vamp.ar;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import jp.obnotia.vamp.ar.sceneview.ModeToggleView;
import jp.obnotia.vamp.log.Logger;

/**
 * Network state checks.
 */
public final class NetworkChecker implements ModeToggleView.ModeListener {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager, or no active network, counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public enum Result {
        REQUEST_PERMISSION,
        NOT_REQUEST
    }

    // The AR viewer whose mode switch this listens to.
    private ARActivity activity;

    public NetworkChecker(ARActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModeChanged(@NonNull String mode) {
        // Hands the mode string on to the viewer unchanged.
        activity.setMode(mode);
    }

    /**
     * Asks ARCore, through reflection, whether it must first be installed or updated. With
     * userRequestedInstall ARCore may start its install prompt; it then answers REQUEST_PERMISSION
     * and the caller waits for the next resume. Without ARCore the answer is NOT_REQUEST.
     */
    public static Result check(Activity activity, boolean userRequestedInstall) {
        try {
            Class<?> apkClass = Class.forName("com.google.ar.core.ArCoreApk");
            Object apk = apkClass.getMethod("getInstance").invoke(null);
            Object status = apkClass.getMethod("requestInstall", Activity.class, boolean.class)
                    .invoke(apk, activity, userRequestedInstall);
            // Compares the enum constant's name as text, since the ARCore type is reached only
            // through reflection.
            if ("INSTALL_REQUESTED".equals(String.valueOf(status))) {
                return Result.REQUEST_PERMISSION;
            }
        } catch (Exception e) {
            // Any reflection failure, a missing ARCore library included, ends in NOT_REQUEST.
            Logger.debug("ARCore install check: " + e);
        }
        return Result.NOT_REQUEST;
    }
}
