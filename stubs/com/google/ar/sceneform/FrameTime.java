/* Stand-in for Sceneform's FrameTime (Sceneform is not served): the time of one rendered frame. */
package com.google.ar.sceneform;

public class FrameTime {
}
