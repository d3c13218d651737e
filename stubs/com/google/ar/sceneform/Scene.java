/*
 * Stand-in for Sceneform's Scene (Sceneform is not served), a renderer: plain stand-in. It keeps
 * its nodes and frame listeners; frames come only from a running ARCore session, which the
 * stand-in ArSceneView never has.
 */
package com.google.ar.sceneform;

import com.google.ar.sceneform.ux.AugmentedFaceNode;

import java.util.ArrayList;
import java.util.List;

public class Scene {

    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final List<OnUpdateListener> listeners = new ArrayList<>();
    private final List<AugmentedFaceNode> children = new ArrayList<>();

    public void addOnUpdateListener(OnUpdateListener listener) {
        listeners.add(listener);
    }

    /** Used by a node's setParent. */
    public List<AugmentedFaceNode> getChildren() {
        return children;
    }
}
