/*
 * Captures the pixels of a SurfaceView into a bitmap and saves them as a PNG in one fixed
 * directory, clearing that directory before each capture. takeScreenshot starts a dedicated
 * HandlerThread and asks PixelCopy to copy the surface asynchronously. The copy callback runs on
 * that thread, where the bitmap is encoded and written. The optional listener is then told the
 * saved file or an error. The listener field is read when the callback fires, so a listener set
 * after takeScreenshot still receives that result.
 */
package jp.obnotia.vamp.ar;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.obnotia.vamp.log.Logger;

/**
 * 画面のスクリーンショットを撮影し、特定のディレクトリに保存する
 */
public final class ScreenshotSaver {

	@Nullable
	private ScreenshotListener listener;

	@NonNull
	private String saveDirectory;

	public ScreenshotSaver(@NonNull final String saveDirectory) {
		this.saveDirectory = saveDirectory;
	}

	@TargetApi(Build.VERSION_CODES.N)
	public final void takeScreenshot(@NonNull final SurfaceView view) {
		final File directory = new File(saveDirectory);

		// When the directory is missing and cannot be created, the method returns without telling
		// the listener.
		if (!directory.exists() && !directory.mkdirs()) {
			Logger.debug("Failed to make directory to save screenshot.");

			return;
		}

		// 古いファイルを削除する
		for (final File file : directory.listFiles()) {
			// Every existing entry is removed, so a successful call leaves the new PNG as the
			// directory's newest file; delete results are not checked.
			file.delete();
		}

		// コピー先のBitmapを作成する
		final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// A thread is created for each call, so the copy callback and PNG encoding stay off the
		// calling thread. It quits inside the callback, or at once when the copy request throws.
		final HandlerThread thread = new HandlerThread("vamp_ar_screenshot");
		thread.start();

		try {
			// The copy runs asynchronously; the listener passed here is called on the new thread's
			// looper, not on the caller's thread.
			PixelCopy.request(view, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {

				@Override
				public void onPixelCopyFinished(final int copyResult) {
					if (copyResult == PixelCopy.SUCCESS) {
						FileOutputStream fos = null;
						ByteArrayOutputStream baos = null;

						try {
							// The millisecond timestamp gives names such as
							// screenshot_<millis>.png.
							final String filePath = saveDirectory + File.separator + "screenshot_" + System.currentTimeMillis() + ".png";
							fos = new FileOutputStream(filePath);
							baos = new ByteArrayOutputStream();

							// PNG is lossless, so the quality value 100 has no effect. The image
							// is encoded into memory first and then written to the file in one go.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
							baos.writeTo(fos);
							fos.flush();

							// This runs on the screenshot thread, so a listener that touches views
							// must post to the UI thread itself.
							if (listener != null) {
								listener.onSaved(new File(filePath));
							}
						}
						catch (final Exception e) {
							Logger.debug(e.getMessage());

							if (listener != null) {
								listener.onError();
							}
						}
						finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (final IOException e) {
									Logger.debug(e.getMessage());
								}
							}

							if (baos != null) {
								try {
									baos.close();
								} catch (final IOException e) {
									Logger.debug(e.getMessage());
								}
							}
						}
					}
					else {
						// copyResult holds one of PixelCopy's non-success result codes.
						Logger.debug("Failed to save screenshot. " + copyResult);

						if (listener != null) {
							listener.onError();
						}
					}

					thread.quitSafely();
				}

			}, new Handler(thread.getLooper()));
		}
		catch (final RuntimeException e) {
			thread.quitSafely();

			throw e;
		}
	}

	public final void setListener(@Nullable final ScreenshotListener listener) {
		this.listener = listener;
	}

	public interface ScreenshotListener {

		void onError();

		void onSaved(@NonNull File file);
	}
}
