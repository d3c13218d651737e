/*
 * Stand-in for the Cast framework's SessionManager (play-services-cast-framework needs Google Play
 * services' module, not on this host). CastContext starts a CastSession here when the stand-in
 * receiver's route is chosen and ends it when the route is unselected; the listeners hear of it as
 * the framework tells them (starting, started, ending, ended), each only for its session class.
 * endCurrentSession unselects the route, as the framework does. Sessions are not resumed.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class SessionManager {

    private final Context context;
    private final CastOptions castOptions;
    private final String category;
    private final MediaRouter mediaRouter;
    private final Runnable castStateChanged;
    private final Map<SessionManagerListener<?>, Class<?>> listeners = new LinkedHashMap<>();
    private CastSession currentSession;

    SessionManager(Context context, CastOptions castOptions, String category, MediaRouter mediaRouter, Runnable castStateChanged) {
        this.context = context;
        this.castOptions = castOptions;
        this.category = category;
        this.mediaRouter = mediaRouter;
        this.castStateChanged = castStateChanged;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        addSessionManagerListener(listener, Session.class);
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener == null) {
            throw new NullPointerException("SessionManagerListener can't be null");
        }
        listeners.put(listener, sessionClass);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** Unselects the receiver's route; the session ends when the router reports it. */
    public void endCurrentSession(boolean stopCasting) {
        if (currentSession != null) {
            mediaRouter.unselect(stopCasting ? MediaRouter.UNSELECT_REASON_STOPPED : MediaRouter.UNSELECT_REASON_DISCONNECTED);
        }
    }

    void startSession(CastDevice device) {
        endSession();
        CastSession session = new CastSession(context, category, UUID.randomUUID().toString(), device, castOptions);
        currentSession = session;
        tell(session, listener -> listener.onSessionStarting(session));
        session.connect();
        castStateChanged.run();
        tell(session, listener -> listener.onSessionStarted(session, session.getSessionId()));
    }

    void endSession() {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        tell(session, listener -> listener.onSessionEnding(session));
        currentSession = null;
        session.disconnect();
        castStateChanged.run();
        tell(session, listener -> listener.onSessionEnded(session, CastStatusCodes.SUCCESS));
    }

    @SuppressWarnings("unchecked")
    private void tell(Session session, Consumer<SessionManagerListener<Session>> call) {
        List<Map.Entry<SessionManagerListener<?>, Class<?>>> all = new ArrayList<>(listeners.entrySet());
        for (Map.Entry<SessionManagerListener<?>, Class<?>> entry : all) {
            if (entry.getValue().isInstance(session)) {
                call.accept((SessionManagerListener<Session>) entry.getKey());
            }
        }
    }
}
