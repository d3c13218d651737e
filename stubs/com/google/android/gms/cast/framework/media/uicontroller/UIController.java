/*
 * Stand-in for the Cast framework's UIController (play-services-cast-framework needs Google Play
 * services' module, not on this host): the UIMediaController keeps it bound to its view, and
 * pushes no session or media status to it.
 */
package com.google.android.gms.cast.framework.media.uicontroller;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public abstract class UIController {

    protected RemoteMediaClient getRemoteMediaClient() {
        return null;
    }

    public void onMediaStatusUpdated() {
    }

    public void onSendingRemoteMediaRequest() {
    }

    public void onSessionConnected(CastSession castSession) {
    }

    public void onSessionEnded() {
    }
}
