/*
 * A FrameLayout that hosts an ExoPlayer video surface, subtitle view, shutter and playback
 * controller, plus an optional pager of ad images that advances on a timer. setPlayer attaches a
 * SimpleExoPlayer to the surface and routes its video, text and state events through one
 * ComponentListener, which resizes the aspect-ratio frame, feeds subtitles and toggles the
 * shutter. hasVideo builds the ad pager; its auto-advance timer is cancelled on detach and
 * restarted on re-attach. Touch, trackball and key input drive the controller while useController
 * is true.
 */
package com.evromex.exoplayer2;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.evromex.adapter.SimplePagerAdapter;
import com.evromex.mydiosingapp.FragmentAds;
import com.evromex.mydiosingapp.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

public class AdvanceExoPlayerView extends FrameLayout {


    private final ComponentListener componentListener;
    private final AspectRatioFrameLayout layout;
    private final PlaybackControlView controller;
    private final View surfaceView;
    private final View shutterView;
    private final SubtitleView subtitleLayout;
    ViewPager pagerAds;
    /**
     * Index of the ad page on screen, updated both by user swipes and by timer ticks.
     */
    int currentPage = 0;
    /**
     * Null until hasVideo runs and again after detach; onAttachedToWindow relies on null to know
     * it must restart.
     */
    Timer timer;
    // Player
    private com.google.android.exoplayer2.SimpleExoPlayer player;
    private boolean useController = true;

    public AdvanceExoPlayerView(Context context) {
        this(context, null);
    }

    public AdvanceExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvanceExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boolean surfaceView = false;
        if (attrs != null) {
            // Attribute index 0 sets useController and index 1 selects the video view type;
            // without attributes the defaults true and false are kept.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleExoPlayerView, 0, 0);
            try {
                useController = typedArray.getBoolean(0, true);
                surfaceView = typedArray.getBoolean(1, false);

            } finally {
                typedArray.recycle();
            }
        }
        LayoutInflater.from(context).inflate(R.layout.advance_exo_video_view, this);
        // Receives player, video and text events
        componentListener = new ComponentListener();
        layout = findViewById(R.id.video_frame);
        controller = findViewById(R.id.control);
        shutterView = findViewById(R.id.shutter);
        subtitleLayout = findViewById(R.id.subtitles);
        subtitleLayout.setUserDefaultStyle();
        subtitleLayout.setUserDefaultTextSize();

        // A TextureView when requested by the attributes, a SurfaceView otherwise
        View view;
        if (surfaceView) {
            view = new TextureView(context);
        } else {
            view = new SurfaceView(context);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.surfaceView = view;
        // Index 0 places the video view first in the frame, behind any children already there.
        layout.addView(this.surfaceView, 0);
    }

    /**
     * Detaches the previous player's text output, listeners and surface before attaching the new
     * one, so the old player stops driving this view; passing null only detaches. The closing
     * setUseController call hands the new player to the controller.
     */
    public void setPlayer(com.google.android.exoplayer2.SimpleExoPlayer player) {
        if (this.player != null) {
            this.player.setTextOutput(null);
            this.player.setVideoListener(null);
            this.player.removeListener(componentListener);
            this.player.setVideoSurface(null);
        }
        this.player = player;
        if (player != null) {
            if (surfaceView instanceof TextureView) {
                player.setVideoTextureView((TextureView) surfaceView);
            } else if (surfaceView instanceof SurfaceView) {
                player.setVideoSurfaceView((SurfaceView) surfaceView);
            }
            player.setVideoListener(componentListener);
            player.addListener(componentListener);
            player.setTextOutput(componentListener);
        }
        setUseController(useController);
    }

    /**
     * When disabled, the controller is hidden and released from the player, and touch, trackball
     * and key handling fall back to default behaviour.
     */
    public void setUseController(boolean useController) {
        this.useController = useController;
        if (useController) {
            controller.setPlayer(player);
        } else {
            controller.hide();
            controller.setPlayer(null);
        }
    }

    /**
     * Builds one ad page per entry in pictures, and tapping a page toggles the controller. Calling
     * it again replaces the adapter and cancels the running timer before starting a new one. The
     * timer starts even when showAds is false; only visibility depends on that flag.
     */
    public void hasVideo(boolean showAds, FragmentManager fragmentManager, String[] pictures) {
        pagerAds = findViewById(R.id.viewPagerAds);

        SimplePagerAdapter adapter = new SimplePagerAdapter(fragmentManager, new SimplePagerAdapter.ISimplePagerAdapter() {
            @Override
            public int onGetCount(SimplePagerAdapter customPagerAdapter) {
                return pictures.length;
            }

            @Override
            public Fragment onGetItem(SimplePagerAdapter customPagerAdapter, int i) {
                return FragmentAds.newInstance(pictures[i], i, v -> {
                    if (controller.isVisible()) {
                        controller.hide();
                    } else {
                        controller.show();
                    }
                });
            }
        });
        pagerAds.setAdapter(adapter);
        pagerAds.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the timer in step with manual swipes, so the next tick moves on from the
                // page the user chose.
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        CircleIndicator circleIndicator_Of_ViewPager = findViewById(R.id.indicator);
        circleIndicator_Of_ViewPager.setViewPager(pagerAds);

        if (timer != null) {
            timer.cancel();
        }
        restartAdsTimer();


        if (showAds) {
            pagerAds.setVisibility(VISIBLE);
            circleIndicator_Of_ViewPager.setVisibility(VISIBLE);
        } else {
            pagerAds.setVisibility(GONE);
            circleIndicator_Of_ViewPager.setVisibility(GONE);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer only if hasVideo has already set up the pager and no timer is
        // running, since onDetachedFromWindow sets it back to null.
        if (pagerAds != null && pagerAds.getAdapter() != null && timer == null) {
            restartAdsTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the timer thread from posting page changes to a pager that is no
        // longer attached.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * First tick after 3000 ms, then one every 3000 ms. The no-argument Handler needs a Looper on
     * the calling thread.
     */
    private void restartAdsTimer() {
        final Handler handler = new Handler();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread. The pager is changed through the
                // Handler, which is bound to the Looper of the thread that started the timer.
                handler.post(() -> {
                    currentPage++;
                    // With 3 pictures the pages run 0, 1, 2, 0, and so on, wrapping as soon as the
                    // index reaches getCount().
                    if (currentPage >= pagerAds.getAdapter().getCount()) {
                        currentPage = 0;
                    }
                    pagerAds.setCurrentItem(currentPage);
                });
            }
        }, 3000, 3000);
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void setRewindIncrementMs(int rewindMs) {
        controller.setRewindIncrementMs(rewindMs);
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        controller.setFastForwardIncrementMs(fastForwardMs);
    }

    public void setControlShowDurationMs(int time) {
        controller.setShowTimeoutMs(time);
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles only on ACTION_DOWN, so one tap toggles once. Returning true consumes every
        // touch event, even when the controller is off.
        if (useController && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (controller.isVisible()) {
                controller.hide();
            } else {
                controller.show();
            }
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // The trackball can only show the controller, never hide it.
        if (!useController) {
            return false;
        }
        controller.show();
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events go to the controller while it is in use.
        return useController ? controller.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    private final class ComponentListener implements com.google.android.exoplayer2.SimpleExoPlayer.VideoListener, TextRenderer.Output, Player.EventListener {
        @Override
        public void onCues(List<Cue> cues) {
            subtitleLayout.onCues(cues);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Width times pixel ratio over height: 1440x1080 with a pixel ratio of 1.333 gives
            // about 1.78. A height of 0 falls back to 1 to avoid dividing by zero.
            float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
            layout.setAspectRatio(aspectRatio);
        }

        public void onRenderedFirstFrame(Surface surface) {
            // The shutter covers the surface until the first frame is drawn; onVideoDisabled puts
            // it back.
            shutterView.setVisibility(View.GONE);
        }

        public void onVideoDisabled(DecoderCounters counters) {
            shutterView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (useController && playbackState == Player.STATE_ENDED) {
                // Show the playback controls if the playback has ended.
                controller.show();
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

    }

}
