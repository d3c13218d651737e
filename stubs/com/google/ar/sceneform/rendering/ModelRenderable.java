/*
 * Stand-in for Sceneform's ModelRenderable (Sceneform is not served), a renderer: plain stand-in.
 * Building one checks that its source resource exists; the model itself is not decoded.
 */
package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {

    private final int source;

    ModelRenderable(int source) {
        this.source = source;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private int resource;

        public Builder setSource(Context context, int resource) {
            this.context = context;
            this.resource = resource;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            return Texture.load(context, resource).thenApply(ModelRenderable::new);
        }
    }
}
