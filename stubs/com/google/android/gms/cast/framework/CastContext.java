/*
 * Stand-in for the Cast framework's CastContext (play-services-cast-framework needs Google Play
 * services' dynamite module, which is not on this host; and no cast device is here). As the real
 * one, getSharedInstance reads the manifest's OPTIONS_PROVIDER_CLASS_NAME meta-data and asks that
 * OptionsProvider for the CastOptions. No device is ever found: the state stays
 * NO_DEVICES_AVAILABLE and the SessionManager never has a session.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CastContext {

    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager();
    private final List<CastStateListener> castStateListeners = new ArrayList<>();

    private CastContext(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            OptionsProvider provider = optionsProvider(app);
            sharedInstance = new CastContext(provider.getCastOptions(app));
        }
        return sharedInstance;
    }

    public static CastContext getSharedInstance() {
        return sharedInstance;
    }

    private static OptionsProvider optionsProvider(Context context) {
        String name = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                name = metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to read the application's meta-data", e);
        }
        if (name == null) {
            throw new IllegalStateException("The fully qualified name of the implementation of "
                    + "OptionsProvider must be provided as a metadata in the AndroidManifest.xml "
                    + "with key " + OPTIONS_PROVIDER_CLASS_NAME_KEY + ".");
        }
        try {
            return (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** No cast device is on this host. */
    public int getCastState() {
        return CastState.NO_DEVICES_AVAILABLE;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (listener == null) {
            throw new NullPointerException("castStateListener can't be null.");
        }
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    /** The volume keys are not taken for a cast device: there is none. */
    public boolean onDispatchVolumeKeyEventBeforeJellyBean(KeyEvent event) {
        return false;
    }
}
