/* Stand-in for Sceneform's Renderable (Sceneform is not served), a renderer: plain stand-in. */
package com.google.ar.sceneform.rendering;

public class Renderable {

    public static final int RENDER_PRIORITY_FIRST = 0;

    private boolean shadowCaster = true, shadowReceiver = true;

    public void setShadowCaster(boolean castsShadows) {
        shadowCaster = castsShadows;
    }

    public void setShadowReceiver(boolean receivesShadows) {
        shadowReceiver = receivesShadows;
    }
}
