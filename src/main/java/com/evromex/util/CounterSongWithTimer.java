/*
 * Counts down a song's listening time and sends one "song" play count to the server once less than
 * a second remains. Callers call createTimer(songId) and then startTimer, and use pauseTimer and
 * cancelTimer to stop; the time left is kept across a pause. A stored song id and sent flag, kept
 * apart for casting and local play, keep the count to one per song. They are cleared when the song
 * changes and when a request fails.
 */
package com.evromex.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.evromex.cast.CastUtils;
import com.evromex.config.Global;
import com.evromex.library.Helper;
import com.evromex.model.Stream;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CounterSongWithTimer {
    private static final String TAG = "CounterSongWithTimer";
    final long mSongElapsedMillis;
    final Context context;
    private final boolean isCasting;
    private CountDownTimer mCountDownTimer;
    private long mTimeLeft;
    private int mSongId;
    private boolean isPause;

    public CounterSongWithTimer(long mSongElapsedSeconds, boolean isCasting, Context context) {
        // Seconds in, milliseconds stored: 30 gives 30000.
        this.mSongElapsedMillis = mSongElapsedSeconds * 1000;
        this.context = context;
        this.isCasting = isCasting;
        mTimeLeft = mSongElapsedMillis;
        mSongId = 0;
        isPause = true;
    }

    public void createTimer(int songId) {
        // A new song id clears the stored flags and restarts the full countdown; the same id
        // resumes from mTimeLeft.
        if (mSongId != songId) {
            mSongId = songId;
            removePref();
            mTimeLeft = mSongElapsedMillis;
        }
        // Less than a second left means the last run finished, so the count starts again from the
        // full length. The flags are not cleared here, so the same song id stays counted until a
        // different song is created.
        if (mTimeLeft / 1000 == 0) {
            mTimeLeft = mSongElapsedMillis;
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // Started only by startTimer. A started timer always counts from this remaining time, so
        // resuming after a pause needs another createTimer call.
        mCountDownTimer = new CountDownTimer(mTimeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeft = millisUntilFinished;
                // The count is sent only from a tick with less than 1000 ms left; onFinish does
                // nothing.
                if (mTimeLeft / 1000 == 0) {
                    sendCounter();
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    public void startTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }
        if (isPause) {
            isPause = false;
        }
    }

    public void pauseTimer() {
        if (!isPause) {
            isPause = true;
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    public void cancelTimer() {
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

    private void sendCounter() {
        String castSessionId = "";
        try {
            castSessionId = CastUtils.getCastSession(context).getSessionId();
        } catch (Exception ignored) {

        }
        String keySongId = isCasting ? "REMOTE_SONG_ID" : "LOCAL_SONG_ID",
                keyIsSendCount = isCasting ? "REMOTE_SEND_COUNTER" : "LOCAL_SEND_COUNTER";

        String prefKeySongId = Helper.readString(keySongId, "");
        boolean isAlreadySend = Helper.readBoolean(keyIsSendCount, false);
        String screenCode = Global.sessionId;
        String datetime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String authorization = Helper.genSignature(datetime, Global.salt);
        String songId = String.valueOf(mSongId);
        String source = isCasting ? "cast" : "android";
        // With no cast session id while casting, the toast shows on every such call and the method
        // returns without writing the flags.
        if (source.equalsIgnoreCase("cast") && (castSessionId == null || castSessionId.isEmpty())) {
            Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The flags are written before the request, so repeat calls skip the send; a failed
        // request clears them so a later call can retry.
        if (!songId.equalsIgnoreCase(prefKeySongId)) {
            if (!isAlreadySend) {
                Helper.writeString(isCasting ? "REMOTE_SONG_ID" : "LOCAL_SONG_ID", songId);
                Helper.writeBoolean(isCasting ? "REMOTE_SEND_COUNTER" : "LOCAL_SEND_COUNTER", true);
                Stream.streamCounter("song", songId, screenCode, castSessionId, datetime, authorization, source, Global.getProductId(), (item, error) -> {
                    if (error != null) {
                        removePref();
                    }
                });
            }
        }
    }

    private void removePref() {
        if (isCasting) {
            Helper.removePref("REMOTE_SONG_ID");
            Helper.removePref("REMOTE_SEND_COUNTER");
        } else {
            Helper.removePref("LOCAL_SONG_ID");
            Helper.removePref("LOCAL_SEND_COUNTER");
        }
    }

}
