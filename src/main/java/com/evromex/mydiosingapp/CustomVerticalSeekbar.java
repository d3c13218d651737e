package com.evromex.mydiosingapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: the bottom is 0 and the top is the maximum. It is drawn rotated by
 * -90 degrees with width and height swapped, and it reads touches along its height.
 */
public class CustomVerticalSeekbar extends SeekBar {

    private OnSeekBarChangeListener listener;

    public CustomVerticalSeekbar(Context context) {super(context);}
    public CustomVerticalSeekbar(Context context, AttributeSet attrs) {super(context, attrs);}
    public CustomVerticalSeekbar(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    /**
     * The thumb is placed from the bar's height, so it is moved again whenever the progress
     * changes.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                setPressed(true);
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgressFromTouch(event);
                setPressed(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    /**
     * The drawn track runs from paddingLeft above the bottom edge to paddingRight below the top
     * edge, since the bar is drawn rotated.
     */
    private void setProgressFromTouch(MotionEvent event) {
        int length = getHeight() - getPaddingLeft() - getPaddingRight();
        if (length <= 0) return;
        float fromBottom = Math.max(0, Math.min(getHeight() - getPaddingLeft() - event.getY(), length));
        setProgress(Math.round(getMax() * fromBottom / length));
    }
}
