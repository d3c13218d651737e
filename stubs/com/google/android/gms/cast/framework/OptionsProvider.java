/*
 * Stand-in for the Cast framework's OptionsProvider (play-services-cast-framework needs Google
 * Play services' module, not on this host; no cast device is here). CastContext instantiates the
 * one the manifest names.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
