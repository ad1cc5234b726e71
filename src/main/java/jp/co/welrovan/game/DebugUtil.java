/*
 * Debug helpers that inject synthetic taps into the app, repeat them on a timer, and log memory
 * figures. init stores the Activity that timer taps and printMemory read, so it must run before
 * either. startTouchEvent schedules a task every 50 ms. Each tick posts a Runnable to a static
 * Handler, which calls sendTouchEvent at (300, 300). stopTouchEvent cancels the timer.
 */
package jp.co.welrovan.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class DebugUtil {
	private static Activity mActivity;

	/**
	 * Until this runs, timer ticks and printMemory dereference a null Activity. The resulting
	 * NullPointerException is not among the exceptions a tick catches.
	 */
	public static void init(final Activity activity) {
		mActivity = activity;
	}

	/**
	 * Builds a down event and an up event at the same point, both with the same downTime and an
	 * eventTime 100 ms later. Each is passed to the hidden injectInputEvent with mode 0; the
	 * checked exceptions come from the reflective lookup and the invoke calls.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void sendTouchEvent(final Activity activity , final float x, final float y) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		final long downTime = SystemClock.uptimeMillis();
		final long eventTime = SystemClock.uptimeMillis() + 100;

		final InputManager inputManager = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);

		// injectInputEvent is hidden, so it is reached through reflection
		final Method injectInputEventMethod = InputManager.class.getDeclaredMethod("injectInputEvent", InputEvent.class , int.class);

		MotionEvent event;
		event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
		event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		injectInputEventMethod.invoke(inputManager , event , 0);

		event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
		event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		injectInputEventMethod.invoke(inputManager , event , 0);
		
		
	}

	/**
	 * Created with no Looper argument during class initialization, so it binds to the Looper of
	 * the thread that first touches DebugUtil. That thread must have a Looper, or construction
	 * throws.
	 */
	private static Handler mHandler = new Handler();

	private static Timer mainTimer;
	private static MainTimerTask mainTimerTask;
	private static int count;

	/**
	 * Starts with no delay and repeats every 50 ms, which is about 20 taps per second until
	 * stopTouchEvent runs.
	 */
	public static void startTouchEvent() {
		mainTimer = new Timer();
		mainTimerTask = new DebugUtil().new MainTimerTask();
		mainTimer.schedule(mainTimerTask, 0, 50);
	}

	/**
	 * Cancelling stops future ticks, but Runnables already posted to the Handler still run.
	 */
	public static void stopTouchEvent() {

		if (mainTimer != null) {
			mainTimer.cancel();
		}
	}

	/**
	 * Declared as an inner class rather than a static one, so startTouchEvent has to create a
	 * DebugUtil instance to construct it.
	 */
	public class MainTimerTask extends TimerTask {
		@Override
		public void run() {
			// The timer thread only posts the Runnable; the reflective injection runs on the
			// Handler's thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					count++;
					// A failure is printed and ends only this tick; the next tick tries again.
					try {
						sendTouchEvent(mActivity, 300 , 300);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * The memory class values are already in MB. The Runtime values are bytes divided by 1024
	 * twice with truncation: for example, 268435456 gives 256 and 1572863 gives 1.
	 */
	public static void printMemory() {

		int memClass = ((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		int memClassLarge = ((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();
		long memMax = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		long memFree = Runtime.getRuntime().freeMemory() / 1024 / 1024;
		long memTotal = Runtime.getRuntime().totalMemory() / 1024 / 1024;
		Log.i("memory::", "--------- Memory Status ---------");
		Log.i("memory::", "  getMemoryClass      = " + memClass + " [MB]");
		Log.i("memory::", "  getLargeMemoryClass = " + memClassLarge + " [MB]");
		Log.i("memory::", "  maxMemory           = " + memMax + " [MB]");
		Log.i("memory::", "  freeMemory          = " + memFree + " [MB]");
		Log.i("memory::", "  totalMemory         = " + memTotal + " [MB]");
	}
	
	public static String getIdInfoString() {
	    String info = "";
	    return info;
	}
}
