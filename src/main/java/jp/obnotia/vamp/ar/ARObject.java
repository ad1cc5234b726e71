/*
 * Describes one AR ad and turns its model file into a Sceneform renderable. load() and build()
 * share fetch, which differs only in which listener method is called. fetch downloads the model to
 * a temporary file on its own thread, then builds the renderable on the main thread by reflection.
 * It deletes the file once the build finishes, and report posts the result to the main thread.
 * Each failure along the way becomes a LoadResult with ErrorCode UNKNOWN and the cause's message.
 */
package jp.obnotia.vamp.ar;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

/**
 * An AR ad: the url of its model file, the label and link url of its call-to-action button and the
 * model's scale. Handed to ARActivity as the ARObjectKey extra.
 */
public final class ARObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Read only by download; the other three fields are for the viewer's button and model scale.
     */
    private final String modelUrl;
    private final String label;
    private final String url;
    private final float scale;

    public ARObject(final String modelUrl, final String label, final String url, final float scale) {
        this.modelUrl = modelUrl;
        this.label = label;
        this.url = url;
        this.scale = scale;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Downloads the model and builds a Sceneform renderable of it for the AR view; the result
     * reaches listener.onLoaded on the main thread.
     */
    public void load(@NonNull final Context context, @NonNull final ModelLoadListener listener) {
        fetch(context, listener, false);
    }

    /**
     * The same for the 3D view; the result reaches listener.onBuildFinished on the main thread.
     */
    public void build(@NonNull final Context context, @NonNull final ModelLoadListener listener) {
        fetch(context, listener, true);
    }

    /**
     * The download runs on its own thread; the renderable is built on the main thread, through
     * reflection like the rest of Sceneform, so a missing library is only an error result.
     */
    private void fetch(final Context context, final ModelLoadListener listener, final boolean build) {
        // The application context is used so that the background thread and the build do not hold
        // on to the caller's context.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        // Android does not allow network access on the main thread, so each call downloads on a
        // new thread of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(appContext.getCacheDir());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            buildRenderable(appContext, file, handler, listener, build);
                        }
                    });
                } catch (final Exception e) {
                    // Every download failure becomes UNKNOWN with the exception's message,
                    // including a status other than 200 or a failure to write the file.
                    report(handler, listener, build, new LoadResult(LoadResult.ErrorCode.UNKNOWN, e.getMessage()), null);
                }
            }
        }).start();
    }

    private File download(final File directory) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(modelUrl).openConnection();
        try {
            // Each limit is 5000 ms: one for connecting and one for each read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            final int responseCode = connection.getResponseCode();
            // Only 200 counts as success; a 404, for example, throws with the message "Failed
            // response code:404".
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Failed response code:" + responseCode);
            }
            // With a null suffix, Java names the file with ".tmp"; the file goes in the app's
            // cache directory.
            final File file = File.createTempFile("vamp_ar_model", null, directory);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                final byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the copy.
                for (int size; (size = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, size);
                }
            }
            return file;
        } finally {
            // The connection is closed even when the status check or the copy throws.
            connection.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private static void buildRenderable(final Context context, final File file, final Handler handler,
                                        final ModelLoadListener listener, final boolean build) {
        try {
            // Sceneform is looked up by name, so the SDK runs without it; a missing class lands in
            // the catch and becomes UNKNOWN.
            final Class<?> modelRenderableClass = Class.forName("com.google.ar.sceneform.rendering.ModelRenderable");
            final Class<?> builderClass = Class.forName("com.google.ar.sceneform.rendering.ModelRenderable$Builder");
            final Object builder = modelRenderableClass.getMethod("builder").invoke(null);
            builderClass.getMethod("setSource", Context.class, Uri.class).invoke(builder, context, Uri.fromFile(file));
            // build() returns at once; the renderable arrives later through the future.
            final CompletableFuture<Object> future = (CompletableFuture<Object>) builderClass.getMethod("build").invoke(builder);
            future.whenComplete(new BiConsumer<Object, Throwable>() {
                @Override
                public void accept(final Object renderable, final Throwable error) {
                    // The file is deleted only once the future completes, because the builder
                    // reads from it until then.
                    file.delete();
                    if (error != null) {
                        report(handler, listener, build, new LoadResult(LoadResult.ErrorCode.UNKNOWN, error.getMessage()), null);
                    } else {
                        report(handler, listener, build, new LoadResult(LoadResult.ErrorCode.NO_ERROR, null), renderable);
                    }
                }
            });
        } catch (final Exception e) {
            file.delete();
            report(handler, listener, build, new LoadResult(LoadResult.ErrorCode.UNKNOWN, e.getMessage()), null);
        }
    }

    private static void report(final Handler handler, final ModelLoadListener listener, final boolean build,
                               final LoadResult result, final Object renderable) {
        // The result is posted even when report is already on the main thread, because the
        // download thread and the future's callback are not guaranteed to run there; this way
        // listeners always run on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (build) {
                    listener.onBuildFinished(result, renderable);
                } else {
                    listener.onLoaded(result, renderable);
                }
            }
        });
    }

    /**
     * Hears the result of load (onLoaded) or build (onBuildFinished); each caller implements the
     * one it asked for.
     */
    public interface ModelLoadListener {

        /**
         * Both methods are empty by default, so an implementer overrides only the one matching the
         * call it made.
         */
        default void onLoaded(@NonNull LoadResult result, @Nullable Object renderable) {
        }

        default void onBuildFinished(@NonNull LoadResult result, @Nullable Object renderable) {
        }
    }
}
