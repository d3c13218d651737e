/*
 * Stand-in for the Cast framework's UIMediaController (play-services-cast-framework needs Google
 * Play services' module, not on this host): it keeps the views bound to their UIControllers (no
 * status is pushed to them) and hands on the current cast session's RemoteMediaClient.
 */
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class UIMediaController {

    private final Activity activity;
    private final Map<View, UIController> controllers = new LinkedHashMap<>();

    public UIMediaController(Activity activity) {
        this.activity = activity;
    }

    public void bindViewToUIController(View view, UIController controller) {
        controllers.put(view, controller);
    }

    public RemoteMediaClient getRemoteMediaClient() {
        CastSession session = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
        return session != null ? session.getRemoteMediaClient() : null;
    }

    public boolean isActive() {
        return getRemoteMediaClient() != null;
    }

    public void dispose() {
        controllers.clear();
    }
}
