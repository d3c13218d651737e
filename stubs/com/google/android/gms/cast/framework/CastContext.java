/*
 * Stand-in for the Cast framework's CastContext (play-services-cast-framework needs Google Play
 * services' dynamite module, which is not on this host; and no cast device is here). As the real
 * one, getSharedInstance reads the manifest's OPTIONS_PROVIDER_CLASS_NAME meta-data and asks that
 * OptionsProvider for the CastOptions. In place of the devices on the network it offers one
 * stand-in receiver, a TV that renders nothing: an androidx.mediarouter route of the receiver
 * app's Cast category. Choosing that route (the Cast button's chooser) starts a CastSession in the
 * SessionManager, unselecting it ends the session; the Cast state follows.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class CastContext {

    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final CastOptions castOptions;
    private final MediaRouter mediaRouter;
    private final MediaRouteSelector mergedSelector;
    private final SessionManager sessionManager;
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context context, CastOptions castOptions) {
        this.castOptions = castOptions;
        // The receiver app's route category. CastMediaControlIntent.categoryForCast refuses this
        // build's placeholder receiver id, so the stand-in forms a category of its own.
        String category = CastContext.class.getPackage().getName() + ".CATEGORY_CAST/" + castOptions.getReceiverApplicationId();
        mergedSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        mediaRouter = MediaRouter.getInstance(context);
        sessionManager = new SessionManager(context, castOptions, category, mediaRouter, this::castStateChanged);
        mediaRouter.addCallback(mergedSelector, new MediaRouter.Callback() {
            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
                castStateChanged();
            }

            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                sessionManager.startSession(CastDevice.getFromBundle(route.getExtras()));
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                sessionManager.endSession();
            }
        });
        mediaRouter.addProvider(new StandInReceiver(context, category));
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            OptionsProvider provider = optionsProvider(app);
            sharedInstance = new CastContext(app, provider.getCastOptions(app));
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

    /** The selector of the receiver app's routes, which the Cast buttons are given. */
    public MediaRouteSelector getMergedSelector() {
        return mergedSelector;
    }

    public int getCastState() {
        if (sessionManager.getCurrentCastSession() != null) {
            return CastState.CONNECTED;
        }
        return mediaRouter.isRouteAvailable(mergedSelector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE)
                ? CastState.NOT_CONNECTED : CastState.NO_DEVICES_AVAILABLE;
    }

    private void castStateChanged() {
        int state = getCastState();
        if (state != castState) {
            castState = state;
            for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
                listener.onCastStateChanged(state);
            }
        }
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

    /** The volume keys are not taken: the stand-in receiver has no volume. */
    public boolean onDispatchVolumeKeyEventBeforeJellyBean(KeyEvent event) {
        return false;
    }

    /**
     * The one receiver of this host, published as a media route of the receiver app's category.
     * Its CastDevice rides in the route's extras, as discovered devices do.
     */
    private static final class StandInReceiver extends MediaRouteProvider {
        StandInReceiver(Context context, String category) {
            super(context);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(category);
            Bundle extras = new Bundle();
            device("stand-in-tv", "TV (stand-in receiver)").putInBundle(extras);
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder("stand-in-tv", "TV (stand-in receiver)")
                            .addControlFilter(filter)
                            .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                            .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                            .setEnabled(true)
                            .setExtras(extras)
                            .build())
                    .build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {
            };
        }

        /**
         * CastDevice has no public constructor (the framework makes it from discovery): its one
         * constructor takes the device id first and the friendly name third; the rest stay empty.
         */
        private static CastDevice device(String id, String name) {
            try {
                Constructor<?> constructor = CastDevice.class.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                Class<?>[] types = constructor.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == int.class ? (Object) 0 : types[i] == boolean.class ? (Object) false
                            : types[i] == List.class ? new ArrayList<>() : null;
                }
                args[0] = id;
                args[2] = name;
                return (CastDevice) constructor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to make the stand-in receiver's CastDevice", e);
            }
        }
    }
}
