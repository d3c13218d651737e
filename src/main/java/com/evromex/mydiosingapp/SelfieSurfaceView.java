/*
 * A SurfaceView that the user can drag across the screen by touch, kept at a width of 1.3 times
 * its height. Dragging can be switched off through setCanMove.
 */
package com.evromex.mydiosingapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class SelfieSurfaceView extends SurfaceView {
    private static final String TAG = "SelfieSurfaceView";

    private float lastPostX;
    private float lastPostY;
    private boolean canMove = true;

    public SelfieSurfaceView(Context context) {super(context);}
    public SelfieSurfaceView(Context context, AttributeSet attr) {super(context, attr);}
    public SelfieSurfaceView(Context context, AttributeSet attr, int i) {super(context, attr, i);}

    public void setCanMove(boolean canMove){
        this.canMove = canMove;
    }

    /**
     * Uses raw screen coordinates because translating the view moves its local coordinate frame.
     * DOWN records the offset between the finger and the current translation, and MOVE keeps that
     * offset. For example, translation 50 with a DOWN at raw x 200 gives lastPostX 150, and a MOVE
     * to 260 sets the translation to 110.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // When dragging is disabled the event is still consumed, so the view stays put.
        if(!canMove)
            return true;

        float x = motionEvent.getRawX();
        float y = motionEvent.getRawY();

        final int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastPostX = x - getTranslationX();
                lastPostY = y - getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(x - lastPostX);
                setTranslationY(y - lastPostY);
                break;
            default:
                break;

        }
        return true;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        // Width is derived from the measured height, so 400 px high gives 520 px wide whatever the
        // width spec allows.
        setMeasuredDimension((int) (measuredHeight * 1.3), measuredHeight);

    }

}
