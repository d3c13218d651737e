/*
 * Stand-in for Sceneform's ArSceneView (Sceneform is not served), a renderer: plain stand-in. It
 * is an empty surface holding the Scene; no ARCore session is ever started on it (there is no AR
 * device here), so getSession() stays null and no frame is drawn.
 */
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceView;

import com.google.ar.core.Session;

public class ArSceneView extends SurfaceView {

    private final Scene scene = new Scene();
    private int cameraStreamRenderPriority;

    public ArSceneView(Context context) {
        super(context);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Scene getScene() {
        return scene;
    }

    public Session getSession() {
        return null;
    }

    public void setCameraStreamRenderPriority(int priority) {
        cameraStreamRenderPriority = priority;
    }

    /** Would copy each rendered frame into the surface too; nothing is rendered here. */
    public void startMirroringToSurface(Surface surface, int left, int bottom, int width, int height) {
    }

    public void stopMirroringToSurface(Surface surface) {
    }
}
