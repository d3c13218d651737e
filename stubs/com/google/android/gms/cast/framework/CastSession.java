/*
 * Stand-in for the Cast framework's CastSession (play-services-cast-framework needs Google Play
 * services' module, not on this host): a session with the stand-in receiver that CastContext
 * offers. While connected it has a RemoteMediaClient, and the receiver keeps each message sent on
 * a namespace the CastOptions support (the receiver itself sends none back).
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CastSession extends Session {

    private final CastDevice castDevice;
    private final CastOptions castOptions;
    private final Map<String, List<String>> messagesReceived = new HashMap<>();
    private RemoteMediaClient remoteMediaClient;

    CastSession(Context context, String category, String sessionId, CastDevice castDevice, CastOptions castOptions) {
        super(context, category, sessionId);
        this.castDevice = castDevice;
        this.castOptions = castOptions;
    }

    void connect() {
        setConnected(true);
        remoteMediaClient = new RemoteMediaClient(this);
    }

    void disconnect() {
        setConnected(false);
        remoteMediaClient = null;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    /** Null unless connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callbacks) throws IOException {
        // The stand-in receiver sends no message back, so the callbacks are never called.
        if (!isConnected()) {
            throw new IOException("Not connected to a cast device");
        }
    }

    public PendingResult<Status> sendMessage(String namespace, String message) {
        if (!isConnected() || !castOptions.getSupportedNamespaces().contains(namespace)) {
            return PendingResults.immediatePendingResult(new Status(CastStatusCodes.INVALID_REQUEST));
        }
        messagesReceived.computeIfAbsent(namespace, k -> new ArrayList<>()).add(message);
        return PendingResults.immediatePendingResult(new Status(CastStatusCodes.SUCCESS));
    }

    /** Stand-in only: the messages the receiver got on the namespace, oldest first. */
    public List<String> getMessagesReceived(String namespace) {
        return messagesReceived.getOrDefault(namespace, new ArrayList<>());
    }
}
