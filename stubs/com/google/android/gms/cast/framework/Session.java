/*
 * Stand-in for the Cast framework's Session (play-services-cast-framework needs Google Play
 * services' module, not on this host): connected from the SessionManager's start to its end.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class Session {

    private final String category;
    private final String sessionId;
    private boolean connected;

    protected Session(Context context, String category, String sessionId) {
        this.category = category;
        this.sessionId = sessionId;
    }

    public final String getCategory() {
        return category;
    }

    public final String getSessionId() {
        return sessionId;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public boolean isDisconnected() {
        return !connected;
    }

    public boolean isDisconnecting() {
        return false;
    }

    public boolean isResuming() {
        return false;
    }

    public boolean isSuspended() {
        return false;
    }
}
