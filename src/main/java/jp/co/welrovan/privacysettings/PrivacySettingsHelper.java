/*
 * Keeps one lazily created instance holding the Activity used to reach the UI thread and the
 * permission helper. Consent and dissent each queue a Runnable on that Activity's UI thread that
 * informs the ad SDK helpers in turn, then reports back to native code through
 * PrivacySettingsBridge, while the calling method returns true at once. setActivity must be called
 * before consent or dissent, because both dereference activity_ directly.
 */
package jp.co.welrovan.privacysettings;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

import jp.co.welrovan.ad.AdGenerationHelper;
import jp.co.welrovan.ad.AppLovinHelper;
import jp.co.welrovan.ad.ChartboostHelper;
import jp.co.welrovan.game.PermissionActivity;

public class PrivacySettingsHelper {
	//シングルトン宣言
	private static PrivacySettingsHelper privacySettingsHelper_ = null;

	/**
	 * Creates the instance on first call; after reset the next call builds a fresh one with no
	 * Activity set.
	 */
	public static PrivacySettingsHelper shared(){
		if (privacySettingsHelper_ == null) {
			Log.d(LOG_PREFIX + "shared", "in");
			privacySettingsHelper_ = new PrivacySettingsHelper();
			Log.d(LOG_PREFIX + "shared", "create instane.");
			Log.d(LOG_PREFIX + "shared", "out");
		}
		return privacySettingsHelper_;
	}
	/**
	 * Drops the instance, so setActivity has to be called again on the next one before consent or
	 * dissent.
	 */
	public static void reset(){
		Log.d(LOG_PREFIX + "reset", "in");
		privacySettingsHelper_ = null;
		Log.d(LOG_PREFIX + "reset", "out");
	}

	/**
	 * Null until setActivity; used for runOnUiThread and as the context passed to the ad and
	 * permission calls.
	 */
	private Activity activity_;

	private static final String LOG_PREFIX = "[hozukiforeign] PrivacySettingsHelper::";

	private PrivacySettingsHelper(){
		Log.d(LOG_PREFIX + "PrivacySettingsHelper", "in");
		this.activity_ = null;
		Log.d(LOG_PREFIX + "PrivacySettingsHelper", "out");
	}

	public void setActivity(Activity activity){
		Log.d(LOG_PREFIX + "setActivity", "in");
		this.activity_ = activity;
		Log.d(LOG_PREFIX + "setActivity", "out");
	}

	public boolean consentPrivacyPolicy() {
		Log.d(LOG_PREFIX + "consentPrivacyPolicy", "in");

		// The work is queued rather than run inline, so the true returned below only means it was
		// scheduled.
		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(LOG_PREFIX + "consentPrivacyPolicy(UiThread)", "in");

				//consent google admob
				String APP_ID = "ca-app-pub-0000000000000000~0000000000";
				// Google Mobile Ads is initialised with the app id once consent is given.
				MobileAds.initialize(PrivacySettingsHelper.this.activity_, APP_ID);

				//consent ad_generation
				AdGenerationHelper.consentPrivacyPolicy();

				//consent AppLovin
				AppLovinHelper.initialize();
				// AppLovin is initialized here, just before its consent is passed on.
				AppLovinHelper.consentPrivacyPolicy();

				//consent Chartboost
				ChartboostHelper.consentPrivacyPolicy();

				//callback
				PrivacySettingsBridge.onConsentedPrivacyPolicy(true, 0);

				Log.d(LOG_PREFIX + "consentPrivacyPolicy(UiThread)", "out");
			}
		});

		Log.d(LOG_PREFIX + "consentPrivacyPolicy", "out");
		return true;
	}

	/**
	 * Like consentPrivacyPolicy, the work is queued on the UI thread: the ad SDKs are told, then
	 * native code hears onDissentedPrivacyPolicy.
	 */
	public boolean dissentPrivacyPolicy() {
		Log.d(LOG_PREFIX + "dissentPrivacyPolicy", "in");

		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(LOG_PREFIX + "dissentPrivacyPolicy(UiThread)", "in");
				AdGenerationHelper.dissentPrivacyPolicy();
				AppLovinHelper.dissentPrivacyPolicy();
				ChartboostHelper.dissentPrivacyPolicy();
				// Reached only if the three calls above return without throwing; it then reports
				// success with code 0.
				PrivacySettingsBridge.onDissentedPrivacyPolicy(true, 0);
				Log.d(LOG_PREFIX + "dissentPrivacyPolicy(UiThread)", "out");
			}
		});
		Log.d(LOG_PREFIX + "dissentPrivacyPolicy", "out");
		return true;
	}


	public boolean consentExternalStorageAccess() {
		Log.d(LOG_PREFIX + "consentExternalStorageAccess", "in");

		// Starts true, so both an already granted permission and a dialog shown without error
		// return true; only a Throwable turns it false.
		boolean result = true;
		try{
			PermissionActivity.setContext(activity_);
			// The dialog is shown only when permission is not yet granted, and the user's answer
			// is not reflected in the return value.
			if(PermissionActivity.getStoragePermission() == false){
				PermissionActivity.showStoragePermissionDialog();
			}
		} catch (Throwable th){
			Log.e(LOG_PREFIX + "consentExternalStorageAccess", "failed to permission setting.");
			result = false;
		}

		Log.d(LOG_PREFIX + "consentExternalStorageAccess", "out");
		return result;
	}
	public boolean isAllowedExternalStorageAccess() {
		Log.d(LOG_PREFIX + "isAllowedExternalStorageAccess", "in");

		boolean result = true;
		try{
			// Below API level 23 runtime permissions do not exist, so access is treated as granted
			// without asking PermissionActivity.
			if(Build.VERSION.SDK_INT >= 23){
				result = PermissionActivity.getStoragePermission();
			}
		} catch (Throwable th){
			Log.e(LOG_PREFIX + "isAllowedExternalStorageAccess", "failed to get permission setting.");
			// Any failure while querying is reported as not allowed.
			result = false;
		}

		Log.d(LOG_PREFIX + "isAllowedExternalStorageAccess", "out");
		return result;
	}
}
