package com.evromex.mydiosingapp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.evromex.adapter.SingerAdapterPhone;
import com.evromex.adapter.SingerAdapterTablet;
import com.evromex.adapter.SongsAdapter;
import com.evromex.cast.CastUtils;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.contest.VerifySongId;
import com.evromex.library.Helper;
import com.evromex.model.ModelLibrary;
import com.evromex.model.ModelNotif;
import com.evromex.model.ModelQueryLocation;
import com.evromex.model.ModelSong;
import com.evromex.model.ModelUser;
import com.evromex.model.Stream;
import com.evromex.playback.PlaybackListener;
import com.evromex.services.WifiService;
import com.evromex.util.BonusStarWithTimer;
import com.evromex.util.CounterSongWithTimer;
import com.evromex.util.MustSubscribePlaybackTimer;
import com.evromex.utils.Utils;
import com.stepstone.apprating.listener.RatingDialogListener;

public class ScreenParent extends GlobalActivity implements
		Interfaces.ActivityCommunicator, Interfaces.ActivitySong1, Interfaces.ActivitySong2, Interfaces.ActivitySong3, Interfaces.ActivitySong4,
		Interfaces.ActivityFollower, Interfaces.ActivityFollowing, Interfaces.ActivityLibrary, Interfaces.ActivityProfile, Interfaces.ActivityNotification, ModelLibrary.IModelLibrary, DatabaseConfig.IRunTaskRecordingNotif.Read,
		DatabaseConfig.IRunTaskRecordingNotif.Add, DatabaseConfig.IRunTaskRecordingNotif.GetAll, ModelNotif.IModelNotif, DatabaseConfig.IRunTask.Read, DatabaseConfig.IRunTask.Add, DatabaseConfig.IRunTask.GetAll, PurchasesUpdatedListener,
		Player.EventListener, MediaPlayer.OnCompletionListener, MediaController.MediaPlayerControl, SingerAdapterPhone.OnItemClickListener, SongsAdapter.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, MydioCastListener, AdsMediaSource.MediaSourceFactory, PlaybackListener, SingerAdapterTablet.OnItemClickListener, NavigationTitleTextChangeListener, SearchBarChangeListener, ModelQueryLocation.IModelQueryLocation, VerifySongId.VerifySongBeforePlaybackListener, ModelUser.IModelMyProfile, Stream.IStream, RatingDialogListener {

	private long mMustSubscribePlaybackSec;
	private MustSubscribePlaybackTimer mMustSubscribePlaybackTimer;
	private long mBonusRatingElapsedSec;
	private BonusStarWithTimer mBonusStarWithTimer;

	private long mElapsedSeconds;
	private CounterSongWithTimer mCounterSongWithTimer;

	private SessionManagerListener<CastSession> mSessionManagerListener;
	private CastSession mCastSession;

	private ImageButton addToQueueButton;
	private RemoteMediaClient mRemoteMediaClient;

	private final RemoteMediaClient.ProgressListener mRemoteProgressListener = new MyRemoteProgressListener();

	private boolean mIsCasting = false;

	// Tracks remote playback state changes to drive the stream counter and bonus timers.
	private class MyRemoteProgressListener implements RemoteMediaClient.ProgressListener {

		long localSecond = 0;
		boolean localIsPaused = false,
		localIsBuffering = false,
		localIsPlaying = false;

		@Override
		public void onProgressUpdated(long progress, long duration) {
			// Progress arrives in milliseconds. The listener is registered at 1000 ms, so this
			// second value normally advances by one per call, e.g. 1500 ms gives 1.
			long currentSecond = progress / 1000;
			// Without media info or metadata there is no song id to count against, so the whole
			// update is skipped.
			if (mRemoteMediaClient.getMediaInfo() == null ||
					mRemoteMediaClient.getMediaInfo().getMetadata() == null) return;
			int songId = mRemoteMediaClient.getMediaInfo().getMetadata().getInt("songId");

			if (!mIsCasting) {
				// Runs the start-of-song work once per distinct second, even if several updates
				// land in the same second.
				if (localSecond != currentSecond) {
					localSecond = currentSecond;
					// Second 1 marks a song as started. A seek that lands there runs this again.
					if (currentSecond == 1l) {
						// In this branch mIsCasting is false, so the key read is always
						// LOCAL_STARTED_SONG_ID. A different stored id means a new song, so the
						// old started state is cleared before sending.
						if (!String.valueOf(songId).equalsIgnoreCase(Helper.readString(mIsCasting ? "REMOTE_STARTED_SONG_ID" : "LOCAL_STARTED_SONG_ID", ""))) {
							removeStartedPrefCounter();
						}
						sendStartedStreamCounter();

						if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
							Utils.checkUserValidation(ScreenParent.this);
						}
					}
				}

				// This is checked on every update, so while the timer is paused it is rebuilt for
				// the current songId each time.
				if ((Global.isMydiosingBooth() || Global.isB2B()) && mBonusStarWithTimer.isPause()) {
					mBonusStarWithTimer.createTimer(songId);
				}

				if (mCounterSongWithTimer.isPause()) {
					mCounterSongWithTimer.createTimer(songId);
				}

				// Acts only when the buffering or paused state changes, not on every update.
				if (localIsBuffering != mRemoteMediaClient.isBuffering() ||
						localIsPaused != mRemoteMediaClient.isPaused()) {
					localIsBuffering = mRemoteMediaClient.isBuffering();
					localIsPaused = mRemoteMediaClient.isPaused();
					if (localIsBuffering || localIsPaused) {
						// Booth always pauses. B2B pauses only a running timer, so a paused timer
						// is not paused twice.
						if (Global.isMydiosingBooth() || (Global.isB2B() && !mBonusStarWithTimer.isPause())) {
							mBonusStarWithTimer.pauseTimer();
						}

						if (!mCounterSongWithTimer.isPause()) {
							mCounterSongWithTimer.pauseTimer();
						}
					}
				}

				// The timers start on the transition into playing and pause on any transition out
				// of it.
				if (localIsPlaying != mRemoteMediaClient.isPlaying()) {
					localIsPlaying = mRemoteMediaClient.isPlaying();
					if (localIsPlaying) {
						if (Global.isMydiosingBooth() || (Global.isB2B() && mBonusStarWithTimer.isPause())) {
							mBonusStarWithTimer.startTimer();
						}

						if (mCounterSongWithTimer.isPause()) {
							mCounterSongWithTimer.startTimer();
						}
					} else {
						if (Global.isMydiosingBooth() || (Global.isB2B() && !mBonusStarWithTimer.isPause())) {
							mBonusStarWithTimer.pauseTimer();
						}

						if (!mCounterSongWithTimer.isPause()) {
							mCounterSongWithTimer.pauseTimer();
						}
					}
				}
			} else {
				if (localSecond != currentSecond) {
					localSecond = currentSecond;
					if (currentSecond == 1l) {
						// In this branch mIsCasting is true, so the key read is always
						// REMOTE_STARTED_SONG_ID.
						if (!String.valueOf(songId).equalsIgnoreCase(Helper.readString(mIsCasting ? "REMOTE_STARTED_SONG_ID" : "LOCAL_STARTED_SONG_ID", ""))) {
							removeStartedPrefCounter();
						}
						sendStartedStreamCounter();

						if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
							Utils.checkUserValidation(ScreenParent.this);
						}
					}
				}

				if ((Global.isMydiosingBooth() || Global.isB2B()) && mBonusStarWithTimer.isPause()) {
					mBonusStarWithTimer.createTimer(songId);
				}

				if (mCounterSongWithTimer.isPause()) {
					mCounterSongWithTimer.createTimer(songId);
				}

				if (localIsBuffering != mRemoteMediaClient.isBuffering() ||
						localIsPaused != mRemoteMediaClient.isPaused()) {
					localIsBuffering = mRemoteMediaClient.isBuffering();
					localIsPaused = mRemoteMediaClient.isPaused();
					if (localIsBuffering || localIsPaused) {
						if (Global.isMydiosingBooth() || (Global.isB2B() && !mBonusStarWithTimer.isPause())) {
							mBonusStarWithTimer.pauseTimer();
						}

						if (!mCounterSongWithTimer.isPause()) {
							mCounterSongWithTimer.pauseTimer();
						}
					}
				}

				if (localIsPlaying != mRemoteMediaClient.isPlaying()) {
					localIsPlaying = mRemoteMediaClient.isPlaying();
					if (localIsPlaying) {
						if (Global.isMydiosingBooth() || (Global.isB2B() && mBonusStarWithTimer.isPause())) {
							mBonusStarWithTimer.startTimer();
						}

						if (mCounterSongWithTimer.isPause()) {
							mCounterSongWithTimer.startTimer();
						}
					} else {
						if (Global.isMydiosingBooth() || (Global.isB2B() && !mBonusStarWithTimer.isPause())) {
							mBonusStarWithTimer.pauseTimer();
						}

						if (!mCounterSongWithTimer.isPause()) {
							mCounterSongWithTimer.pauseTimer();
						}
					}
				}
			}
		}

	}

	private void setupCastListener() {
		mSessionManagerListener = new SessionManagerListener<CastSession>() {

			@Override
			public void onSessionEnded(CastSession session, int error) {
				onApplicationDisconnected();
				removeStartedPrefCounter();
				if (addToQueueButton != null) addToQueueButton.setVisibility(View.GONE);
				// This must be set before the timers are rebuilt, because their constructors take
				// mIsCasting.
				mIsCasting = false;
				// Both timers are rebuilt for local playback, carrying over the stored elapsed
				// seconds.
				if (Global.isMydiosingBooth() || Global.isB2B())
					initBonusStarWithTimer();
				initCounterSongWithTimer();
				endedCast();
			}

			@Override
			public void onSessionResumed(CastSession session,
										 boolean wasSuspended) {
				onApplicationConnected(session);
				// This is set before the timers are rebuilt so they are created in casting mode.
				mIsCasting = true;
				if (Global.isMydiosingBooth() || Global.isB2B())
					initBonusStarWithTimer();
				initCounterSongWithTimer();
				closeMinimizeLayout();
				// This must be assigned before the listener is added, because each progress update
				// reads mRemoteMediaClient.
				mRemoteMediaClient = session.getRemoteMediaClient();
				mRemoteMediaClient.addProgressListener(mRemoteProgressListener, 1000);
				initCast(session.getSessionId(), session.getCastDevice().getDeviceId(), session.getCastDevice().getFriendlyName());
			}

			@Override
			public void onSessionStarted(CastSession session, String sessionId) {
				// This flag is set first; the timer constructors below read it.
				mIsCasting = true;
				if (Global.isMydiosingBooth() || Global.isB2B())
					initBonusStarWithTimer();
				initCounterSongWithTimer();
				if (addToQueueButton != null) addToQueueButton.setVisibility(View.VISIBLE);
				closeMinimizeLayout();
				mRemoteMediaClient = session.getRemoteMediaClient();
				mRemoteMediaClient.addProgressListener(mRemoteProgressListener, 1000);
				onApplicationConnected(session);
				initCast(session.getSessionId(), session.getCastDevice().getDeviceId(), session.getCastDevice().getFriendlyName());
			}

			@Override
			public void onSessionStartFailed(CastSession session, int error) {
				onApplicationDisconnected();
			}

			@Override
			public void onSessionStarting(CastSession session) {
			}

			@Override
			public void onSessionEnding(CastSession session) {
			}

			@Override
			public void onSessionResuming(CastSession session, String sessionId) {
			}

			@Override
			public void onSessionResumeFailed(CastSession session, int error) {
				onApplicationDisconnected();
			}

			@Override
			public void onSessionSuspended(CastSession session, int reason) {
				endedCast();
			}

			// Without fine location, it only requests that permission (request code 2) and does
			// not set the cast product. The session is stored either way.
			private void onApplicationConnected(CastSession castSession) {
				if (ContextCompat.checkSelfPermission(ScreenParent.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					if (ActivityCompat.shouldShowRequestPermissionRationale(ScreenParent.this, Manifest.permission.ACCESS_FINE_LOCATION))
					{
						ActivityCompat.requestPermissions(ScreenParent.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
					} else
					{
						ActivityCompat.requestPermissions(ScreenParent.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
					}
				}
				else {
					setCastProduct();
				}

				mCastSession = castSession;
			}

			private void onApplicationDisconnected() {
				invalidateOptionsMenu();
				showAddToQueueButton();
			}
		};
	}

	private void initMustSubscribePlaybackTimer() {
		// The old timer is cancelled before it is replaced, so two instances never tick at once.
		if (mMustSubscribePlaybackTimer != null) {
			mMustSubscribePlaybackTimer.cancelTimer();
			mMustSubscribePlaybackTimer = null;
		}

		// Resumes from mMustSubscribePlaybackSec rather than from zero.
		mMustSubscribePlaybackTimer = new MustSubscribePlaybackTimer(mMustSubscribePlaybackSec, ScreenParent.this);
	}

	private void initBonusStarWithTimer() {
		if (mBonusStarWithTimer != null) {
			mBonusStarWithTimer.cancelTimer();
			mBonusStarWithTimer = null;
		}

		// This captures mIsCasting at the moment of creation, so it must be rebuilt whenever
		// casting mode flips.
		mBonusStarWithTimer = new BonusStarWithTimer(mBonusRatingElapsedSec, mIsCasting, ScreenParent.this);
	}

	private void initCounterSongWithTimer() {
		if (mCounterSongWithTimer != null) {
			mCounterSongWithTimer.cancelTimer();
			mCounterSongWithTimer = null;
		}

		// Continues from mElapsedSeconds in the current casting mode.
		mCounterSongWithTimer = new CounterSongWithTimer(mElapsedSeconds, mIsCasting, ScreenParent.this);
	}

	private void setCastProduct() {
		// This pair is read even in the Booth, Glamz and B2B branches, but only the last branch
		// uses its first element.
		Pair productSSIDPair = WifiService.getProductSSIDPair(ScreenParent.this);
		if (Global.isMydiosingBooth()) {
			CastUtils.setProduct(Global.getProductId(), ScreenParent.this);
		} else if (Global.isGlamz()) {
			CastUtils.setProduct(Global.getProductId(), ScreenParent.this);
		} else if (Global.isB2B()) {
			CastUtils.setProduct(Global.getProductId(), ScreenParent.this);
		} else {
			CastUtils.setProduct((String) productSSIDPair.first, ScreenParent.this);
		}

		invalidateOptionsMenu();
	}

	@Override
	public void onSongPlayback() {
		// This is skipped while the activity is finishing, so no player is built for a closing
		// screen.
		if (!isFinishing()) initializePlayerImpl();
	}

	@Override
	public void onSongRecord() {
		if (!isFinishing()) prepareSingImpl();
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Applies the saved language to every resource lookup. An empty stored value is passed
		// through as is.
		super.attachBaseContext(MyContextWrapper.wrap(newBase, Helper.readString("select_language", "")));
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	/**
	 * This blends two ARGB colours channel by channel. The fraction should stay within 0..1, or a
	 * channel can leave 0..255 and spill into its neighbour. Each step is truncated: 0.5 from
	 * 0xFF000000 to 0xFFFFFFFF gives 0xFF7F7F7F, since (int)(0.5 * 255) is 127.
	 */
	private int interpolateColor(float fraction, int startValue, int endValue) {
		int startA = (startValue >> 24) & 0xff;
		int startR = (startValue >> 16) & 0xff;
		int startG = (startValue >> 8) & 0xff;
		int startB = startValue & 0xff;

		int endA = (endValue >> 24) & 0xff;
		int endR = (endValue >> 16) & 0xff;
		int endG = (endValue >> 8) & 0xff;
		int endB = endValue & 0xff;

		return (int)(startA + (int)(fraction * (endA - startA))) << 24 |
				(int)(startR + (int)(fraction * (endR - startR))) << 16 |
				(int)(startG + (int)(fraction * (endG - startG))) << 8 |
				(int)(startB + (int)(fraction * (endB - startB)));
	}

	public void adjustBottomMargin() {

	}

	@Override
	public void onLoadingChanged(boolean isLoading) {

	}

	@Override
	public void castServerError() {

	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

	}

	/*CALLBACK*/
	@Override public void addToCastQueue(int songId) {}

	@Override
	public void passDataTOActivity(String text) {

	}

	@Override
	public void passDataActivitySong1(String text) {

	}

	@Override
	public void passDataActivitySong2(String text) {

	}

	@Override
	public void passDataActivitySong3(String text) {

	}

	@Override
	public void passDataActivitySong4(String text) {

	}

	@Override
	public void passDataActivityFollower(String text) {

	}

	@Override
	public void passDataActivityFollowing(String text) {

	}

	@Override
	public void passActivityProfile(String text) {

	}

	@Override
	public void onSongRecord(ModelSong.Item library) {

	}

	@Override
	public void onQueryGetCountryCode(Exception e, String code) {

	}

	@Override public void onNegativeButtonClicked() {

	}

	@Override public void onNeutralButtonClicked() {

	}

	@Override public void onFirstly(ImageButton favorite, ImageButton dislike, View vContainer) {

	}

	/**
	 * Lets a fragment supply the title and message for an info button.
	 */
	public interface IScreenParent {
		String onBtnInfoRequestTitle();
		String onBtnInfoRequestMessage();
	}

	public void setFragmentCallback(IScreenParent iScreenParent) {

	}

	@Override
	public void onPositionDiscontinuity(int reason) {

	}
}
