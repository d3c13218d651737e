/*
 * Shows the Cast media queue screen: it hosts QueueListViewFragment, sets up a toolbar with a Cast
 * button, and tracks the current Cast session. Session and remote-client listeners are registered
 * in onResume and removed in onPause, and both removal paths clear mRemoteMediaClient so onResume
 * fetches a fresh client. Remote status callbacks hide the empty view when the receiver reports
 * queue items, and otherwise clear QueueDataProvider and show the empty view. Session start and
 * resume record the session id, device id and friendly name and send a start notification through
 * CastUtils. Session end and suspension send an end notification carrying those recorded values.
 */
package com.evromex.queue.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.evromex.cast.CastUtils;
import com.evromex.config.DeviceDetect;
import com.evromex.mydiosingapp.ExpandedControlsActivity;
import com.evromex.mydiosingapp.GlobalActivity;
import com.evromex.mydiosingapp.R;
import com.evromex.queue.QueueDataProvider;

import java.util.List;

public class QueueListViewActivityMaster extends GlobalActivity  implements
        QueueListViewFragment.LaunchExpandedControlsActivityListener{

    private static final String TAG = "QueueListViewActivity";
    /**
     * Tag under which the list fragment is added to the fragment manager.
     */
    private static final String FRAGMENT_LIST_VIEW = "list view";

    private CastContext mCastContext;
    private View mEmptyView;
    private RemoteMediaClient mRemoteMediaClient;
    RelativeLayout rels;
    ImageView imBackground;
    /**
     * Screen size reported by DeviceDetect; values above 7 switch this screen to landscape with
     * its own background.
     */
    double scr_size;
    /**
     * Both listener objects are created once and reused, so the same instance that was added can
     * later be removed in onPause and in the session callbacks.
     */
    private final RemoteMediaClient.Listener mRemoteMediaClientListener =
            new MyRemoteMediaClientListener();
    private final SessionManagerListener<CastSession> mSessionManagerListener =
            new MySessionManagerListener();

    /**
     * Details of the last started or resumed session, kept so endedCast can report the same
     * session; all stay empty until a session starts or resumes while this activity listens.
     */
    String receiverLabel = "", receiverFriendlyName = "", castSessionId = "";
    public static void startActivityMaster(Context from) {
        from.startActivity(new Intent(from, QueueListViewActivityMaster.class));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.queue_activity);

        DeviceDetect device = new DeviceDetect();
        scr_size = device.screen_size(this);

        rels = findViewById(R.id.back);
        imBackground = findViewById(R.id.im_background);

        // Example: a size of 10 passes, sets landscape and loads the landscape drawable at
        // SIZE_ORIGINAL so Glide does not scale it to the view; a size of 5 leaves imBackground
        // untouched.
        if( scr_size > 7){
            device.setlandscape(this);
            Glide
                    .with(this)
                    .load(R.drawable.background_landscapes)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(imBackground);
        }

        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on first creation to avoid a second copy in the container.
        if (savedInstanceState == null) {
            QueueListViewFragment fragment = new QueueListViewFragment();
            // The fragment calls launch() on this activity when the item that is already playing
            // is tapped.
            fragment.setLaunchControlsActivityListener(QueueListViewActivityMaster.this);
            getSupportFragmentManager().beginTransaction()
                    .add(com.ads.control.R.id.container, fragment, FRAGMENT_LIST_VIEW)
                    .commit();
        }
        setupActionBar();
        mEmptyView = findViewById(R.id.empty);
        // onPause, onResume and dispatchKeyEvent use mCastContext without a null check, so it is
        // obtained here before any of them can run.
        mCastContext = CastUtils.getCastContext(this);
    }

    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.queue_list);
        setSupportActionBar(toolbar);
        // The home/up arrow is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with registration in onResume, so callbacks stop while the
        // screen is in the background and the client is fetched again on return.
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.removeListener(mRemoteMediaClientListener);
        }
        mRemoteMediaClient = null;
        mCastContext.getSessionManager().removeSessionManagerListener(
                mSessionManagerListener, CastSession.class);
        super.onPause();
    }

    /* Initialize the toolbar menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.queue_menu, menu);
        // Binds the Cast route button to this menu item so a receiver can be picked from the
        // toolbar.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu,
                R.id.media_route_menu_item);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones matched by neither case.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_settings:
                Toast.makeText(getApplicationContext(), "tes", Toast.LENGTH_LONG).show();
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The Cast context sees the key event first and consumes volume keys it handles; any other
        // key goes through normal dispatch.
        return mCastContext.onDispatchVolumeKeyEventBeforeJellyBean(event)
                || super.dispatchKeyEvent(event);
    }


    @Override
    protected void onResume() {
        // The session listener is registered before the client is fetched, so session changes that
        // occur while resumed are caught.
        mCastContext.getSessionManager().addSessionManagerListener(
                mSessionManagerListener, CastSession.class);
        // The client is fetched only when the field is null. Pause, session end and suspension null
        // it so that a fresh one is fetched here.
        if (mRemoteMediaClient == null) {
            mRemoteMediaClient = getRemoteMediaClient();
        }
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.addListener(mRemoteMediaClientListener);
            List<MediaQueueItem> items = null;
            MediaStatus status = mRemoteMediaClient.getMediaStatus();
            if (status != null) {
                items = status.getQueueItems();
            }
            // A non-empty receiver queue hides the empty view; a missing or empty queue clears the
            // local provider instead.
            if (items != null && !items.isEmpty()) {
                mEmptyView.setVisibility(View.GONE);
            } else {
                QueueDataProvider provider = QueueDataProvider.getInstance(getApplicationContext());
                provider.clearQueue();

            }
        }
        super.onResume();
    }

    /**
     * Returns null when there is no session or it is not connected; every caller treats null as no
     * receiver.
     */
    private RemoteMediaClient getRemoteMediaClient() {
        CastSession session = CastUtils.getCastSession(this);
        if (session != null && session.isConnected()) {
            return session.getRemoteMediaClient();
        }
        return null;
    }

    /**
     * Opens the expanded controls and finishes this screen, so going back from the controls does
     * not return here.
     */
    @Override
    public void launch() {
        Intent intent = new Intent(this, ExpandedControlsActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Only ended, resumed, started and suspended take action; the remaining callbacks are empty.
     */
    private class MySessionManagerListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionEnded(CastSession session, int error) {
            if (mRemoteMediaClient != null) {
                mRemoteMediaClient.removeListener(mRemoteMediaClientListener);
            }

            mRemoteMediaClient = null;
            // Ending a session also shows the empty view straight away, which suspension does not.
            mEmptyView.setVisibility(View.VISIBLE);
            endedCast();

        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            mRemoteMediaClient = getRemoteMediaClient();
            if (mRemoteMediaClient != null) {
                mRemoteMediaClient.addListener(mRemoteMediaClientListener);
            }

            // The device id is passed in the receiver label position, so receiverLabel ends up
            // holding the device id.
            initCast(session.getSessionId(),
                    session.getCastDevice().getDeviceId(),
                    session.getCastDevice().getFriendlyName());
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            mRemoteMediaClient = getRemoteMediaClient();
            if (mRemoteMediaClient != null) {
                mRemoteMediaClient.addListener(mRemoteMediaClientListener);
            }

            initCast(session.getSessionId(),
                    session.getCastDevice().getDeviceId(),
                    session.getCastDevice().getFriendlyName());
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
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
        public void onSessionSuspended(CastSession session, int reason) {

            if (mRemoteMediaClient != null) {
                mRemoteMediaClient.removeListener(mRemoteMediaClientListener);
            }
            mRemoteMediaClient = null;
            // Suspension drops the client and sends the ended notification but leaves the empty
            // view as it is.
            endedCast();

        }

    }

    /**
     * Status, metadata, queue, preload and outgoing-request callbacks all re-check the queue,
     * while ad break changes are ignored. The listener is always removed before mRemoteMediaClient
     * is nulled, so updateMediaQueue can read that field without checking it.
     */
    private class MyRemoteMediaClientListener implements RemoteMediaClient.Listener {

        @Override
        public void onStatusUpdated() {
            updateMediaQueue();
        }

        @Override
        public void onMetadataUpdated() {
            updateMediaQueue();
        }

        @Override
        public void onQueueStatusUpdated() {
            updateMediaQueue();
        }

        @Override
        public void onPreloadStatusUpdated() {
            updateMediaQueue();
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            updateMediaQueue();
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }

        /**
         * Example: a status listing three queue items hides the empty view; a null status or zero
         * items clears the provider and shows the empty view.
         */
        private void updateMediaQueue() {
            List<MediaQueueItem> items = null;
            MediaStatus status = mRemoteMediaClient.getMediaStatus();
            if (status != null) {
                items = status.getQueueItems();
            }
            if (items != null && !items.isEmpty()) {
                mEmptyView.setVisibility(View.GONE);
            } else {
                QueueDataProvider provider = QueueDataProvider.getInstance(getApplicationContext());
                provider.clearQueue();
                mEmptyView.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * Stores the session details first so that endedCast can later report the same session.
     */
    private void initCast(String sessionId, String receiverLabel, String receiverFriendlyName) {
        this.castSessionId = sessionId;
        this.receiverLabel = receiverLabel;
        this.receiverFriendlyName = receiverFriendlyName;
        // Once the first notification completes, its callback sends the same start notification
        // again from the stored fields, whatever result or error came back.
        CastUtils.notifyCastSession("castSessionStarted", sessionId, receiverLabel, receiverFriendlyName, (result, error) -> {
            CastUtils.notifyCastSession("castSessionStarted", this.castSessionId, this.receiverLabel, this.receiverFriendlyName, null);
        });
    }

    /**
     * Reports whatever details initCast stored, or empty strings if no session was stored; the
     * callback repeats the notification once after the first completes.
     */
    private void endedCast() {
        CastUtils.notifyCastSession("castSessionEnded", castSessionId, receiverLabel, receiverFriendlyName, (result, error) -> {
            CastUtils.notifyCastSession("castSessionEnded", castSessionId, receiverLabel, receiverFriendlyName, null);
        });
    }
}
