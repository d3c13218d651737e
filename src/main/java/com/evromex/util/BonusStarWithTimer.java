/*
 * Counts down a set listening time for each song, then sends one bonus-rating event for that song
 * to the server. On booth and B2B builds it also tries during the last two minutes. Callers call
 * createTimer(songId) and then startTimer, and stop it with pauseTimer or cancelTimer. The time
 * left is kept across a pause, so a later createTimer for the same song resumes from there. Sends
 * are limited to one per song by a stored song id and a sent flag, kept apart for casting and
 * local play; both are cleared on a song change and when a request fails, so the event can be sent
 * again.
 */
package com.evromex.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.evromex.cast.CastUtils;
import com.evromex.config.Global;
import com.evromex.library.Helper;
import com.evromex.model.ModelPackage;
import com.evromex.model.Stream;
import com.evromex.mydiosingapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class BonusStarWithTimer {
    private static final String TAG = "BonusStarWithTimer";
    /**
     * Full countdown length in ms; each new song, and each run after a finished one, starts from
     * this.
     */
    final long mSongElapsedMillis;
    private final boolean isCasting;  //android, cast
    final Context context;
    private CountDownTimer mCountDownTimer;
    /**
     * Milliseconds still to run, updated on each tick so that createTimer can rebuild the timer
     * from where a pause left it.
     */
    private long mTimeLeft;
    private int mSongId;
    private boolean isPause;
    /**
     * Limits the missing-cast-session toast to once per song; createTimer resets it when the song
     * id changes.
     */
    private boolean isCastErrorShown;

    public BonusStarWithTimer(long mSongElapsedSeconds, boolean isCasting, Context context){
        // Seconds in, milliseconds stored: 30 gives 30000.
        this.mSongElapsedMillis=mSongElapsedSeconds*1000;
        this.isCasting=isCasting;
        this.context=context;
        mTimeLeft=mSongElapsedMillis;
        mSongId=0;
        isPause=true;
    }

    public void createTimer(int songId) {
        if (mSongId != songId) {
            mSongId = songId;
            mTimeLeft = mSongElapsedMillis;
            isCastErrorShown = false;
            // Clearing the stored flags lets this song be counted.
            removePrefBonusRating();
        }
        // Less than a second left means the last run finished (800 ms gives 800/1000 = 0). The
        // count starts over and the flags are cleared, so a replay of the same song can be counted
        // again.
        if (mTimeLeft / 1000 == 0) {
            mTimeLeft = mSongElapsedMillis;
            removePrefBonusRating();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Built with the remaining time but not started; startTimer starts it. A CountDownTimer
        // always counts from the value it was built with, so resuming after pauseTimer needs a new
        // createTimer call to use the updated mTimeLeft.
        mCountDownTimer = new CountDownTimer(mTimeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // When isTalutala is true the tick is ignored, so mTimeLeft is not updated and a
                // later createTimer starts from its earlier value.
                if (!Global.isTalutala()) {
                    mTimeLeft = millisUntilFinished;
                    if (Global.isMydiosingBooth() || Global.isB2B()) {
                        // Integer division gives 0 below 120000 ms, so these builds call
                        // sendCounter every second of the last two minutes. Example: 119000/120000
                        // = 0 sends, while 121000/120000 = 1 does not. The stored flags stop
                        // repeats after the first write.
                        if (mTimeLeft / 120000 == 0) {
                            sendCounter();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Every build reports when the countdown runs out; if an earlier tick already
                // wrote the flags, this call skips the send.
                sendCounter();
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

    /**
     * Resets the remaining time only when a timer exists; with no timer the call does nothing.
     */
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

    public boolean isPause(){
        return isPause;
    }

    private void sendCounter(){
        String castSessionId = "";

        try{
            // requireNonNull turns a missing session into an exception, so castSessionId stays
            // empty when there is no cast session.
            castSessionId = Objects.requireNonNull(CastUtils.getCastSession(context)).getSessionId();
        }catch (Exception ignored){

        }
        // Casting and local play use separate flag pairs, so each is counted on its own.
        String keyBonusSongId = isCasting ? "BONUS_RATING_CAST_SONG_ID" : "BONUS_RATING_SONG_ID",
                keyBonusIsSendCount = isCasting ? "BONUS_RATING_CAST_SEND_COUNTER" : "BONUS_RATING_SEND_COUNTER";

        String prefKeySongId=Helper.readString(keyBonusSongId,"");
        boolean isAlreadySend=Helper.readBoolean(keyBonusIsSendCount,false);
        String screenCode=Global.sessionId;
        // The timestamp is sent with the request and signed with Global.salt to build the
        // authorization value.
        String datetime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String authorization= Helper.genSignature(datetime,Global.salt);
        String songId=String.valueOf(mSongId);
        String source=isCasting ? "cast" : "android";
        // A cast source with no session id can't be reported. It shows the toast once and returns
        // without writing the flags, so a later tick tries again.
        if(source.equalsIgnoreCase("cast") && (castSessionId == null || castSessionId.isEmpty())){
            if(!isCastErrorShown){
                Toast.makeText(context,"Something went wrong.",Toast.LENGTH_SHORT).show();
                isCastErrorShown = true;
            }
            return;
        }
        // Sends only if the stored id is for another song and no send is marked. The flags are
        // written before the request, so ticks that arrive while it is in flight don't send again.
        if(!songId.equalsIgnoreCase(prefKeySongId)){
            if(!isAlreadySend){
                Helper.writeString(isCasting ? "BONUS_RATING_CAST_SONG_ID" : "BONUS_RATING_SONG_ID",songId);
                Helper.writeBoolean(isCasting ? "BONUS_RATING_CAST_SEND_COUNTER" : "BONUS_RATING_SEND_COUNTER",true);
                Stream.streamCounter("songBonusRating",songId,screenCode,castSessionId,datetime,authorization,source,Global.getProductId(),(item, error) -> {
                    if(error==null){
                        String notificationMessage=context.getString(R.string.bonus_rating_message);
                        String notificationTitle=context.getString(R.string.bonus_rating_title);
                        Helper.showAlarmNotification(context,notificationTitle,notificationMessage);
                        ModelPackage.fetchRemainingInfo(null);
                    }else{
                        // A failure clears the flags so that the next tick or the finish can try
                        // again.
                        removePrefBonusRating();
                    }
                });
            }
        }
    }

    private void removePrefBonusRating(){
        if(isCasting){
            Helper.removePref("BONUS_RATING_CAST_SONG_ID");
            Helper.removePref("BONUS_RATING_CAST_SEND_COUNTER");
        }else{
            Helper.removePref("BONUS_RATING_SONG_ID");
            Helper.removePref("BONUS_RATING_SEND_COUNTER");
        }
    }
}
