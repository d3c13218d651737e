/*
 * Stand-in for the Cast framework's Session (play-services-cast-framework needs Google Play
 * services' module, not on this host; no cast device is here, so no session is ever made).
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class Session {

    private final String category;
    private final String sessionId;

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

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    public boolean isDisconnected() {
        return true;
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
