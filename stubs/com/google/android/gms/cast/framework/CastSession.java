/*
 * Stand-in for the Cast framework's CastSession (play-services-cast-framework needs Google Play
 * services' module, not on this host). No cast device is here, so the SessionManager never makes
 * one; the members the app calls are here with plain behaviour.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public class CastSession extends Session {

    private final CastDevice castDevice;

    CastSession(Context context, String category, String sessionId, CastDevice castDevice) {
        super(context, category, sessionId);
        this.castDevice = castDevice;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    /** Null: no media session without a connected device. */
    public RemoteMediaClient getRemoteMediaClient() {
        return null;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callbacks) throws IOException {
        throw new IOException("Not connected to a cast device");
    }

    public PendingResult<Status> sendMessage(String namespace, String message) {
        return PendingResults.immediatePendingResult(Status.RESULT_CANCELED);
    }
}
