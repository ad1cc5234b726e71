/*
 * Wraps the Adjust SDK behind one lazily created instance that holds the Activity and an
 * initialized flag. initialize queues SDK setup on the UI thread, then marks the instance
 * initialized and notifies native code through AdjustBridge.onInitialized. resume and pause
 * forward lifecycle events to Adjust only after that has happened. setActivity must be called
 * before initialize, which uses activity_ without a null check.
 */
package jp.co.welrovan.tracking;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

import jp.co.welrovan.game.MainApplication;

public class AdjustHelper {
	//シングルトン宣言
	private static AdjustHelper adjustHelper_ = null;

	public static AdjustHelper shared(){
		if (adjustHelper_ == null) {
			Log.d(LOG_PREFIX + "shared", "in");
			adjustHelper_ = new AdjustHelper();
			Log.d(LOG_PREFIX + "shared", "create instane.");
			Log.d(LOG_PREFIX + "shared", "out");
		}
		return adjustHelper_;
	}
	public static void reset(){
		Log.d(LOG_PREFIX + "reset", "in");
		adjustHelper_ = null;
		Log.d(LOG_PREFIX + "reset", "out");
	}

	private Activity activity_;
	/**
	 * Set on the UI thread once setup runs; resume and pause check it.
	 */
	private boolean isInitialized_;

	private static final String LOG_PREFIX = "[hozukiforeign] AdjustHelper::";

	private AdjustHelper(){
		Log.d(LOG_PREFIX + "AdjustHelper", "in");
		this.activity_ = null;
		this.isInitialized_ = false;
		Log.d(LOG_PREFIX + "AdjustHelper", "out");
	}

	public void setActivity(Activity activity){
		Log.d(LOG_PREFIX + "setActivity", "in");
		this.activity_ = activity;
		Log.d(LOG_PREFIX + "setActivity", "out");
	}

	public boolean initialize(final String appToken, final int env) {
		Log.d(LOG_PREFIX + "initialize", "in");
		boolean result = false;
		if (!this.isInitialized_) {
			this.activity_.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(LOG_PREFIX + "initialize(UiThread)", "in");
					Log.d(LOG_PREFIX + "initialize(UiThread)", "token: " + appToken + ", env: " + env);
					// Only env 1 selects production; any other value, for example 0 or 2, falls
					// back to sandbox.
					String environment = (env == 1) ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
					AdjustConfig config = new AdjustConfig(MainApplication.getInstance(), appToken, environment);
					config.setLogLevel(LogLevel.VERBOSE);
					Adjust.onCreate(config);
					// Called right after onCreate because setup may run after the host has already
					// resumed, and resume() below is skipped until the flag is set.
					Adjust.onResume();
					AdjustHelper.this.isInitialized_ = true;

					// This path has no failure branch: success with code 0 is reported whenever
					// the calls above return.
					AdjustBridge.onInitialized(true, 0);

					Log.d(LOG_PREFIX + "initialize(UiThread)", "out");
				}
			});
			// true means setup was queued; completion is signalled later through onInitialized.
			result = true;
		} else {
			Log.e(LOG_PREFIX + "initialize", "already initialized.");
		}
		Log.d(LOG_PREFIX + "initialize", "out");
		return result;
	}

	public void resume(){
		Log.d(LOG_PREFIX + "resume", "in");
		if (this.isInitialized_ == true) {
			Adjust.onResume();
		}
		Log.d(LOG_PREFIX + "resume", "out");
	}

	public void pause(){
		Log.d(LOG_PREFIX + "pause", "in");
		if (this.isInitialized_ == true) {
			Adjust.onPause();
		}
		Log.d(LOG_PREFIX + "pause", "out");
	}
}
