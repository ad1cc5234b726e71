/*
 * Stand-in for Sceneform's ModelRenderable (not rebuilt here, reached by reflection): its builder
 * reads the model file it is given and keeps its bytes; it does not parse or render them. A file
 * that can't be read, or an empty one, fails the build.
 */
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    private final byte[] model;

    private ModelRenderable(byte[] model) {
        this.model = model;
    }

    public byte[] getModel() {
        return model;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Context context;
        private Uri source;

        public Builder setSource(Context context, Uri source) {
            this.context = context;
            this.source = source;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            // Reads on the calling thread, so the future is already done on return; Sceneform
            // loads models in the background.
            try (InputStream in = context.getContentResolver().openInputStream(source)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                if (out.size() == 0) {
                    throw new IOException("Empty model: " + source);
                }
                future.complete(new ModelRenderable(out.toByteArray()));
            } catch (IOException | RuntimeException e) {
                future.completeExceptionally(e);
            }
            return future;
        }
    }
}
