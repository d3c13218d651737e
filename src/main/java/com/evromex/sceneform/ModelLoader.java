/*
 * Each load call starts a Sceneform build from a resource of the owner activity and returns at
 * once. The completion handler is the only code that writes the two id-keyed arrays, and the
 * getters only read them.
 */
package com.evromex.sceneform;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;

import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Texture;

/**
 * Loads the face-filter models and textures into numbered slots. Loading runs in the background;
 * a slot stays empty (null) until its load has finished, and for good when the load fails.
 */
public class ModelLoader {

    private static final String TAG = ModelLoader.class.getSimpleName();

    private final Activity owner;
    private final SparseArray<ModelRenderable> renderables = new SparseArray<>();
    private final SparseArray<Texture> textures = new SparseArray<>();

    public ModelLoader(Activity owner) {
        this.owner = owner;
    }

    public void loadModel(int id, @RawRes int res) {
        // handle runs on success and on failure alike; its return value is not used, hence null.
        // Loading the same id twice keeps whichever result finishes last, replacing the earlier
        // one.
        ModelRenderable.builder().setSource(owner, res).build()
                .handle((renderable, error) -> {
                    if (error != null) Log.e(TAG, "Unable to load model " + id, error);
                    else renderables.put(id, renderable);
                    return null;
                });
    }

    public void loadTexture(int id, @DrawableRes int res) {
        Texture.builder().setSource(owner, res).build()
                .handle((texture, error) -> {
                    if (error != null) Log.e(TAG, "Unable to load texture " + id, error);
                    else textures.put(id, texture);
                    return null;
                });
    }

    public ModelRenderable getRenderable(int id) {
        // SparseArray.get gives null for an id never stored, so a pending load, a failed load and
        // an unknown id look the same to the caller.
        return renderables.get(id);
    }

    public Texture getTexture(int id) {
        return textures.get(id);
    }
}
