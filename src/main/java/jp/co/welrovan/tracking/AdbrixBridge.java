/*
 * Forwards native requests to start Adbrix tracking to the shared AdbrixHelper and declares the
 * native callback that reports the result.
 */
package jp.co.welrovan.tracking;

import android.util.Log;

public class AdbrixBridge {
	private static final String LOG_PREFIX = "[hozukiforeign] AdbrixBridge::";


	public static boolean initialize(){
		Log.d(LOG_PREFIX + "initialize", "in");
		boolean result = AdbrixHelper.shared().initialize();
		Log.d(LOG_PREFIX + "initialize", "out");
		return result;
	}

	public static native void onInitialized(boolean isSuccess, int requestCode);
}
