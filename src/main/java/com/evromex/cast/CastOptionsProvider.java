/*
 * Builds the Cast configuration from three nested builders: notification options go into the media
 * options, which go into the cast options with the receiver id and the namespace. The expanded
 * controls screen opens both from the notification and as the expanded controller. No extra
 * session providers are added.
 */
package com.evromex.cast;

import android.content.Context;

import com.evromex.mydiosingapp.BuildConfig;
import com.evromex.mydiosingapp.ExpandedControlsActivity;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.Collections;
import java.util.List;

/**
 * Cast options named by the manifest's OPTIONS_PROVIDER_CLASS_NAME: the receiver app, the custom
 * message namespace of MydioCastChannel, and ExpandedControlsActivity as the expanded controller.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // A tap on the media notification opens the same activity that serves as the expanded
        // controller.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(BuildConfig.APP_RECEIVER_ID)
                .setSupportedNamespaces(Collections.singletonList(new MydioCastChannel().getNamespace()))
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null adds no session providers besides the Cast one.
        return null;
    }
}
