/*
 * Runs a check before a song is recorded or played, then reports back through
 * VerifySongBeforePlaybackListener. The public verify methods funnel into verifyImpl, which may
 * show the contest popup and then calls onFinished. onFinished picks the listener callback from
 * the mode and from the song item stored by the last verifyRecord call. The popup does not block,
 * so the listener fires right after it is shown, not after the user closes it.
 */
package com.evromex.contest;

import android.app.Activity;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.model.ModelQueryLocation;
import com.evromex.model.ModelSong;
import com.evromex.mydiosingapp.R;

import java.util.List;

public class VerifySongId {
    private static final String TAG = VerifySongId.class.getSimpleName();

    private VerifySongBeforePlaybackListener mListener;
    /**
     * Overwritten by every verifyRecord call, with null from the id-only overload; onFinished uses
     * it to choose between the two onSongRecord callbacks.
     */
    private ModelSong.Item mSongItem = null;

    public VerifySongId(VerifySongBeforePlaybackListener mListener) {
        this.mListener = mListener;
    }

    public void verifyRecord(int songId, Activity parentActivity, View parentView, double aspectRatio) {
        mSongItem = null;
        verifyImpl(songId, parentActivity, parentView, aspectRatio, OperationMode.RECORD);
    }

    public void verifyRecord(ModelSong.Item songItem, Activity parentActivity, View parentView, double aspectRatio) {
        mSongItem = songItem;
        verifyImpl(songItem.songId, parentActivity, parentView, aspectRatio, OperationMode.RECORD);
    }

    public void verifyPlayback(int songId, Activity parentActivity, View parentView, double aspectRatio) {
        verifyImpl(songId, parentActivity, parentView, aspectRatio, OperationMode.PLAYBACK);
    }

    private void verifyImpl(int songId, Activity parentActivity, View parentView, double aspectRatio, OperationMode mode) {
        // Aspect ratios above 7 skip the popup, but the listener is still called so the caller can
        // proceed.
        if (aspectRatio > 7) {
            onFinished(mode);
            return;
        }

        showProductPopup(parentActivity, parentView, SeasonalProductPopup.ProductCode.SCTV_KARAOKE_CONTEST);
        onFinished(mode);
    }

    /**
     * Counts qualifying calls in shared preferences and shows the popup only on even counts. A
     * call qualifies when the country is Indonesia, the contest flag is on and the stored counter
     * is below the Remote Config popup count. With a popup count of 4, counter 0 shows and becomes
     * 1, 1 becomes 2 silently, 2 shows, 3 becomes 4, and after that nothing happens.
     */
    public static void showProductPopup(Activity activity, View parentView, SeasonalProductPopup.ProductCode productCode) {
        if (productCode == SeasonalProductPopup.ProductCode.SCTV_KARAOKE_CONTEST) {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            String countryCode = Helper.readString(general.SHARED_COUNTRY_CODE, ModelQueryLocation.COUNTRY_CODE_ALL);

            boolean isProductOngoing = firebaseRemoteConfig.getBoolean(activity.getString(R.string.sctv_karaoke_contest_enabled));
            long popupCount = firebaseRemoteConfig.getLong(activity.getString(R.string.sctv_karaoke_contest_popup_count));

            long currentCount = Helper.readLong(general.SHARED_SCTV_KARAOKE_CONTEST_POPUP_COUNTER, 0);

            if (countryCode.equals(ModelQueryLocation.COUNTRY_CODE_INDONESIA) && isProductOngoing && currentCount < popupCount) {
                if (currentCount % 2 == 0) {
                    SeasonalProductPopup seasonalProductPopup = new SeasonalProductPopup(productCode, activity, parentView);
                    seasonalProductPopup.show();
                }

                // The counter grows on each qualifying call whether or not the popup appeared,
                // which is what makes shown and skipped calls alternate.
                Helper.writeLong(general.SHARED_SCTV_KARAOKE_CONTEST_POPUP_COUNTER, currentCount + 1);
            }

        }
    }

    private boolean checkSongId(List<Long> electSongIds, int songId) {
        if (electSongIds.contains(0l)) {
            return true;
        }
        return electSongIds.contains((long) songId);
    }

    /**
     * PLAYBACK ignores mSongItem; only RECORD uses it to pick an overload.
     */
    private void onFinished(OperationMode mode) {
        if (mode == OperationMode.PLAYBACK) {
            mListener.onSongPlayback();
        } else if (mode == OperationMode.RECORD) {
            if (mSongItem == null) {
                mListener.onSongRecord();
            } else {
                mListener.onSongRecord(mSongItem);
            }
        }
    }

    /**
     * Callbacks telling the caller it may go ahead with playback or recording.
     */
    public interface VerifySongBeforePlaybackListener {
        void onSongPlayback();

        void onSongRecord();

        void onSongRecord(ModelSong.Item songItem);
    }

    public enum OperationMode {
        PLAYBACK,
        RECORD
    }
}
