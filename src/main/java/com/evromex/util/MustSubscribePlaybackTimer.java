/*
 * Limits how long a song can play before the user is asked to subscribe or buy playing time. The
 * caller calls createTimer(songId) and then startTimer(); each tick stores the remaining
 * milliseconds, so a paused song can resume with its remaining time. When the countdown ends,
 * showDialog() pauses the player and shows a prompt that depends on the app mode. Cancelling
 * resets the remaining time to the full limit.
 */
package com.evromex.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;

import com.evromex.config.Global;
import com.evromex.library.Dialog;
import com.evromex.mydiosingapp.ScreenBilling;
import com.evromex.mydiosingapp.ScreenParent;

public class MustSubscribePlaybackTimer {

    /**
     * Full preview length in milliseconds, fixed when the object is built.
     */
    final long mSongElapsedMillis;
    /**
     * Remaining milliseconds for the current song, updated once per second while the countdown
     * runs.
     */
    private long mTimeLeft;
    private int mSongId;
    private boolean isPause;
    private CountDownTimer mCountDownTimer;
    private static final String TAG = "MustSubscribePlaybackTimer";
    /**
     * Must be a ScreenParent, because showDialog() casts it to one when the countdown ends.
     */
    final Context context;


    /**
     * The limit is given in seconds and stored in milliseconds: 30 becomes 30,000.
     */
    public MustSubscribePlaybackTimer(long songElapsedTimeInSeconds, Context context) {
        this.mSongElapsedMillis = songElapsedTimeInSeconds * 1000L;
        this.context = context;
        this.mTimeLeft = mSongElapsedMillis;
        this.mSongId = 0;
        this.isPause = true;
    }

    /**
     * Builds a fresh countdown without starting it; startTimer() must follow. A resumed song calls
     * this again so that the new CountDownTimer starts from the time saved by onTick.
     */
    public void createTimer(int newSongId) {
        //switched song, give a new launch duration
        if (mSongId != newSongId) {
            mSongId = newSongId;
            mTimeLeft = mSongElapsedMillis;
        }

        //if time left (in seconds) is 0, meaning the song is finished preview
        //restart timer count
        if (mTimeLeft / 1000 == 0) {
            mTimeLeft = mSongElapsedMillis;
        }

        // Cancels the previous countdown first so that two timers cannot both run to onFinish and
        // show two dialogs.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        mCountDownTimer = new CountDownTimer(mTimeLeft, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeft = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                showDialog();
            }
        };
    }

    /**
     * Starting an existing CountDownTimer again counts from the length it was built with, not from
     * mTimeLeft, so call createTimer() before resuming.
     */
    public void startTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }

        if (isPause) {
            isPause = false;
        }
    }

    /**
     * Keeps the timer object and mTimeLeft, so a later createTimer() call for the same song
     * continues from the last tick.
     */
    public void pauseTimer() {
        //cancel timer and update isPause flag
        if (!isPause) {
            isPause = true;
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Does nothing when no countdown exists, so the remaining time and pause flag are only reset
     * if a timer was created.
     */
    public void cancelTimer() {
        //cancel timer, reset remaining time and update isPause flag
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            mTimeLeft = mSongElapsedMillis;
            if (!isPause) {
                isPause = true;
            }
        }
    }

    public boolean isPause() {
        return isPause;
    }

    /**
     * Stops playback first, then chooses a prompt: in booth or B2B mode, a buy prompt when no
     * duration is left and otherwise a sing confirmation; in other modes, a subscribe question
     * whose "Yes" button opens ScreenBilling with pagerPayment 1. Each choice closes the minimized
     * player layout.
     */
    private void showDialog() {
        ScreenParent activity = (ScreenParent) context;
        activity.pausePlayer();

        if (Global.isMydiosingBooth() || Global.isB2B()) {
            if (Global.getRemainingDuration() <= 0) {
                Dialog.showBuyPackageConfirmation(activity, activity::getDetailUser, dialog ->
                        activity.closeMinimizeLayout());
            } else {
                Dialog.showSingConfirmation(activity, dialog ->
                        activity.closeMinimizeLayout(), null, null);
            }
        } else {
            Dialog.showMessage(context, "Do you want to subscribe now?", "Yes", "No", new Dialog.ICallbackDialog() {

                @Override
                public void onNegativeButtonClicked(DialogInterface dialog) {
                    dialog.dismiss();
                    activity.closeMinimizeLayout();
                }

                @Override
                public void onPositiveButtonClicked(DialogInterface dialog) {
                    dialog.dismiss();
                    activity.closeMinimizeLayout();
                    context.startActivity(new Intent(context, ScreenBilling.class)
                            .putExtra("pagerPayment", 1));
                }
            });
        }
    }

    public interface OnClosePlayer {
        void onClosePlayer();
    }
}
