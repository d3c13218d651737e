/*
 * Immutable pairing of a Sceneform model and texture with a display name and a boxed integer photo
 * value, all set once in the constructor and exposed through getters.
 */
package com.evromex.model;

import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Texture;

public class FaceFilter {
    private String name;
    private Integer photo;

    /**
     * The renderable and texture are held as given; nothing here loads or checks them.
     */
    private ModelRenderable modelRenderable;
    private Texture texture;


    public FaceFilter(ModelRenderable modelRenderable, Texture texture, String name, Integer photo) {
        this.modelRenderable = modelRenderable;
        this.texture = texture;
        this.name = name;
        this.photo = photo;
    }

    public ModelRenderable getModelRenderable() {
        return modelRenderable;
    }

    public Texture getTexture() {
        return texture;
    }

    public String getName() {
        return name;
    }

    public Integer getPhoto() {
        return photo;
    }
}
