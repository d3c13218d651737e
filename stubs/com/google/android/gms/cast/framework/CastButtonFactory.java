/*
 * Stand-in for the Cast framework's CastButtonFactory (play-services-cast-framework needs Google
 * Play services' module, not on this host; no cast device is here). The menu item and its
 * androidx.mediarouter MediaRouteActionProvider are left as they are.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        }
        return item;
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
