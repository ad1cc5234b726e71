/*
 * Forwards native requests to start Adjust tracking, with an app token and environment code, to
 * the shared AdjustHelper and declares its native completion callback.
 */
package jp.co.welrovan.tracking;

import android.util.Log;

public class AdjustBridge {
	private static final String LOG_PREFIX = "[hozukiforeign] AdjustBridge::";


	public static boolean initialize(String token, int env){
		Log.d(LOG_PREFIX + "initialize", "in");
		boolean result = AdjustHelper.shared().initialize(token, env);
		Log.d(LOG_PREFIX + "initialize", "out");
		return result;
	}

	public static native void onInitialized(boolean isSuccess, int requestCode);

}
