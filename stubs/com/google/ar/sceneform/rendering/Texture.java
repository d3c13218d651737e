/*
 * Stand-in for Sceneform's Texture (Sceneform is not served), a renderer: plain stand-in.
 * Building one checks that its source resource exists; the image is not uploaded anywhere.
 */
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

public class Texture {

    private final int source;

    Texture(int source) {
        this.source = source;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Completes with the resource id once the resource opens, or fails as a missing source does. */
    static CompletableFuture<Integer> load(Context context, int resource) {
        CompletableFuture<Integer> result = new CompletableFuture<>();
        try (InputStream ignored = context.getResources().openRawResource(resource)) {
            result.complete(resource);
        } catch (IOException | Resources.NotFoundException e) {
            result.completeExceptionally(e);
        }
        return result;
    }

    public static class Builder {
        private Context context;
        private int resource;

        public Builder setSource(Context context, int resource) {
            this.context = context;
            this.resource = resource;
            return this;
        }

        public CompletableFuture<Texture> build() {
            return load(context, resource).thenApply(Texture::new);
        }
    }
}
