/*
 * Exposes static entry points that pass privacy-policy and storage-permission requests to the
 * shared PrivacySettingsHelper, logging on entry and exit. It also declares the native callbacks
 * that the helper invokes once consent or dissent work finishes on the UI thread.
 */
package jp.co.welrovan.privacysettings;

import android.util.Log;

public class PrivacySettingsBridge {
	private static final String LOG_PREFIX = "[hozukiforeign] PrivacySettingsBridge::";


	/**
	 * Returns as soon as the helper has queued the work, so the real outcome arrives later through
	 * onConsentedPrivacyPolicy.
	 */
	public static boolean consentPrivacyPolicy() {
		Log.d(LOG_PREFIX + "consentPrivacyPolicy", "in");
		boolean result = PrivacySettingsHelper.shared().consentPrivacyPolicy();
		Log.d(LOG_PREFIX + "consentPrivacyPolicy", "out");
		return result;
	}

	/**
	 * Implemented in native code; the helper calls it from the UI thread with isSuccess true and
	 * requestCode 0.
	 */
	public static native void onConsentedPrivacyPolicy(boolean isSuccess, int requestCode);


	public static boolean dissentPrivacyPolicy() {
		Log.d(LOG_PREFIX + "dissentPrivacyPolicy", "in");
		boolean result = PrivacySettingsHelper.shared().dissentPrivacyPolicy();
		Log.d(LOG_PREFIX + "dissentPrivacyPolicy", "out");
		return result;
	}

	public static native void onDissentedPrivacyPolicy(boolean isSuccess, int requestCode);


	public static boolean consentExternalStorageAccess() {
		Log.d(LOG_PREFIX + "consentExternalStorageAccess", "in");
		boolean result = PrivacySettingsHelper.shared().consentExternalStorageAccess();
		Log.d(LOG_PREFIX + "consentExternalStorageAccess", "out");
		return result;
	}

	/**
	 * Unlike the consent calls, this answers synchronously and does not depend on an Activity
	 * having been set.
	 */
	public static boolean isAllowedExternalStorageAccess() {
		Log.d(LOG_PREFIX + "isAllowedExternalStorageAccess", "in");
		boolean result = PrivacySettingsHelper.shared().isAllowedExternalStorageAccess();
		Log.d(LOG_PREFIX + "isAllowedExternalStorageAccess", "out");
		return result;
	}
}
