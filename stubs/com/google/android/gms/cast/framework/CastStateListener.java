/*
 * Stand-in for the Cast framework's CastStateListener (play-services-cast-framework needs Google
 * Play services' module, not on this host; no cast device is here, so it is never called).
 */
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
