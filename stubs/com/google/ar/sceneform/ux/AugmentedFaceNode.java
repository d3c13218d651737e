/*
 * Stand-in for Sceneform's AugmentedFaceNode (Sceneform is not served), a renderer: plain stand-in
 * that keeps the face, the renderable and the texture it would draw, and its place in the scene.
 */
package com.google.ar.sceneform.ux;

import com.google.ar.core.AugmentedFace;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Texture;

public class AugmentedFaceNode {

    private AugmentedFace face;
    private Scene parent;
    private ModelRenderable faceRegionsRenderable;
    private Texture faceMeshTexture;

    public AugmentedFaceNode(AugmentedFace face) {
        this.face = face;
    }

    public void setParent(Scene scene) {
        if (parent != null) parent.getChildren().remove(this);
        parent = scene;
        if (scene != null) scene.getChildren().add(this);
    }

    public void setAugmentedFace(AugmentedFace face) {
        this.face = face;
    }

    public void setFaceRegionsRenderable(ModelRenderable renderable) {
        faceRegionsRenderable = renderable;
    }

    public void setFaceMeshTexture(Texture texture) {
        faceMeshTexture = texture;
    }
}
