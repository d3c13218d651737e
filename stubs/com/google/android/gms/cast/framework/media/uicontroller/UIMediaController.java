/*
 * Stand-in for the Cast framework's UIMediaController (play-services-cast-framework needs Google
 * Play services' module, not on this host; no cast device is here): it keeps the views bound to
 * their UIControllers; no session ever updates them.
 */
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class UIMediaController {

    private final Map<View, UIController> controllers = new LinkedHashMap<>();

    public UIMediaController(Activity activity) {
    }

    public void bindViewToUIController(View view, UIController controller) {
        controllers.put(view, controller);
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return null;
    }

    public boolean isActive() {
        return false;
    }

    public void dispose() {
        controllers.clear();
    }
}
