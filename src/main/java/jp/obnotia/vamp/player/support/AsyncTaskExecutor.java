/*
 * Starts AsyncTasks from the main thread. On API 11 and later they go through AsyncTask's shared
 * thread pool, so several tasks can run in parallel. On older versions they start with plain
 * execute.
 */
package jp.obnotia.vamp.player.support;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.obnotia.vamp.AdUtils;

/**
 * AsyncTask を起動するための helper クラス
 */
public final class AsyncTaskExecutor {

    private static Executor executor;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Chosen once, when the class loads, from the platform version.
            executor = AsyncTask.THREAD_POOL_EXECUTOR;
        } else {
            executor = Executors.newSingleThreadExecutor();
        }
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        // The null and main-thread checks run before anything is scheduled.
        AdUtils.checkNotNull(task, "Unable to execute null AsyncTask.");
        AdUtils.checkMainThread("AsyncTask must be executed on the main thread");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(executor, params);
        } else {
            task.execute(params);
        }
    }

}
