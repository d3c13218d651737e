/*
 * Stand-in for the Cast framework's CastStateListener (play-services-cast-framework needs Google
 * Play services' module, not on this host): CastContext calls it when the Cast state changes.
 */
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
