/*
 * Wraps the IgawCommon and IgawLiveOps SDKs behind one lazily created instance that stores the
 * Activity and whether setup has finished. initialize queues the setup on the UI thread and
 * reports the outcome to native code through AdbrixBridge.onInitialized. It sets isInitialized_
 * only on success, so a later call can try again after a failure. resume and pause forward session
 * start and end to the SDKs but do nothing until setup has succeeded. setActivity must be called
 * first, since initialize uses activity_ without a null check.
 */
package jp.co.welrovan.tracking;

import android.app.Activity;
import android.util.Log;

import com.igaworks.IgawCommon;
import com.igaworks.liveops.IgawLiveOps;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.welrovan.game.FileUtil;
import jp.co.welrovan.game.MainApplication;

public class AdbrixHelper {
	//シングルトン宣言
	private static AdbrixHelper adbrixHelper_ = null;

	public static AdbrixHelper shared(){
		if (adbrixHelper_ == null) {
			Log.d(LOG_PREFIX + "shared", "in");
			adbrixHelper_ = new AdbrixHelper();
			Log.d(LOG_PREFIX + "shared", "create instane.");
			Log.d(LOG_PREFIX + "shared", "out");
		}
		return adbrixHelper_;
	}
	public static void reset(){
		Log.d(LOG_PREFIX + "reset", "in");
		adbrixHelper_ = null;
		Log.d(LOG_PREFIX + "reset", "out");
	}

	private Activity activity_;
	/**
	 * Set on the UI thread only after every setup call succeeds; guards initialize, resume and
	 * pause.
	 */
	private boolean isInitialized_;

	private static final String LOG_PREFIX = "[hozukiforeign] AdbrixHelper::";

	private AdbrixHelper(){
		Log.d(LOG_PREFIX + "AdbrixHelper", "in");
		this.activity_ = null;
		this.isInitialized_ = false;
		Log.d(LOG_PREFIX + "AdbrixHelper", "out");
	}

	public void setActivity(Activity activity){
		Log.d(LOG_PREFIX + "setActivity", "in");
		this.activity_ = activity;
		Log.d(LOG_PREFIX + "setActivity", "out");
	}

	public boolean initialize(){
		Log.d(LOG_PREFIX + "initialize", "in");
		boolean result = false;
		if(!this.isInitialized_) {
			this.activity_.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(LOG_PREFIX + "initialize(UiThread)", "in");
					boolean isSuccess = false;
					try {
						// The generated UUID is URL-encoded as UTF-8 before being used as the user
						// id, which is the only step that can raise UnsupportedEncodingException.
						String uuidEndocding = URLEncoder.encode(FileUtil.createUUID(), "UTF-8");
						IgawCommon.setUserId(AdbrixHelper.this.activity_, uuidEndocding);
						IgawCommon.startSession(AdbrixHelper.this.activity_);

						IgawLiveOps.initialize(AdbrixHelper.this.activity_);
						IgawLiveOps.setNotificationIconStyle(AdbrixHelper.this.activity_.getApplicationContext(),
								"push_icon", "ic_launcher", 0xFFE90F0F);
						IgawLiveOps.resume(AdbrixHelper.this.activity_);
						IgawCommon.autoSessionTracking(MainApplication.getInstance());


						isSuccess = true;
						AdbrixHelper.this.isInitialized_ = true;
					} catch (UnsupportedEncodingException e) {
						// An encoding failure skips the rest of setup and is reported with
						// isSuccess false and request code -1.
						e.printStackTrace();
						AdbrixBridge.onInitialized(isSuccess, -1);
						Log.d(LOG_PREFIX + "initialize(UiThread)", "out");
						return;
					} catch (Throwable th) {
						// Any other failure is reported with isSuccess false and code 0, then
						// rethrown on the UI thread.
						AdbrixBridge.onInitialized(isSuccess, 0);
						throw th;
					}
					AdbrixBridge.onInitialized(isSuccess, 0);

					Log.d(LOG_PREFIX + "initialize(UiThread)", "out");
				}
			});
			// true means setup was queued, not that it succeeded; the outcome comes through
			// onInitialized.
			result = true;
		} else {
			Log.e(LOG_PREFIX + "initialize", "already initialized.");
		}
		Log.d(LOG_PREFIX + "initialize", "out");
		return result;
	}

	/**
	 * Restarts the SDK session and live-ops state; skipped until initialization has succeeded.
	 */
	public void resume(){
		Log.d(LOG_PREFIX + "resume", "in");
		if (this.isInitialized_ == true) {
			IgawCommon.startSession(this.activity_);
            IgawLiveOps.resume(this.activity_);
		}
		Log.d(LOG_PREFIX + "resume", "out");
	}

	/**
	 * Ends the SDK session; like resume, it is ignored before initialization succeeds.
	 */
	public void pause(){
		Log.d(LOG_PREFIX + "pause", "in");
		if (this.isInitialized_ == true) {
			IgawCommon.endSession();
		}
		Log.d(LOG_PREFIX + "pause", "out");
	}
}
