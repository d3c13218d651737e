/*
 * Stand-in for ExoPlayer 2.8's PlayerView, written for this app: a plain FrameLayout with the
 * content of layout exo_player_view, a video frame (no video is rendered, so its shutter stays
 * shown) and the playback controls (id exo_controller), which a touch shows or hides. The
 * use_controller attribute (default true) says whether the controls are used.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

    private final AspectRatioFrameLayout contentFrame;
    private final PlaybackControlView controller;
    private SimpleExoPlayer player;
    private boolean useController = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleExoPlayerView, 0, 0);
            try {
                useController = a.getBoolean(R.styleable.SimpleExoPlayerView_use_controller, true);
            } finally {
                a.recycle();
            }
        }
        LayoutInflater.from(context).inflate(R.layout.exo_player_view, this);
        contentFrame = findViewById(R.id.exo_content_frame);
        controller = findViewById(R.id.exo_controller);
        controller.hide();
    }

    /** The player to show and control; null detaches it. */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        if (useController) {
            controller.setPlayer(player);
            if (player != null) {
                controller.show();
            }
        }
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (useController) {
            controller.setPlayer(player);
        } else {
            controller.hide();
            controller.setPlayer(null);
        }
    }

    public void showController() {
        if (useController) {
            controller.show();
        }
    }

    public void hideController() {
        controller.hide();
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        controller.setShowTimeoutMs(controllerShowTimeoutMs);
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    /** One of the AspectRatioFrameLayout.RESIZE_MODE_* constants. */
    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || player == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (controller.isVisible()) {
                controller.hide();
            } else {
                controller.show();
            }
        }
        return true;
    }
}
