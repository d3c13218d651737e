/*
 * Builds system notifications on one fixed channel. On Android 8.0 and later the constructor
 * registers that channel once, through the lazily cached NotificationManager. getOreoNotification
 * then returns a Builder bound to the same channel id, so a channel must exist before
 * notifications built from it are posted.
 */
package com.evromex.chats.Notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class OreoNotification extends ContextWrapper {

    private static final String channelId = "com.evromex";
    private static final String channelName = "evromex";

    private NotificationManager notificationManager;


    public OreoNotification(Context base) {
        super(base);

        // NotificationChannel only exists from API 26, so older devices skip channel creation
        // entirely.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            createChannel();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(){
        // Re-creating a channel with an existing id is accepted by the system, so building this
        // object on every construction is harmless.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PRIVATE);

        getManager().createNotificationChannel(notificationChannel);
    }

    /**
     * Fetched on first use and cached, so createChannel and later callers share one manager
     * instance.
     */
    public NotificationManager getManager() {
        if(notificationManager == null){
            notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public android.app.Notification.Builder getOreoNotification(String title, String body, PendingIntent pendingIntent, Uri sound, String icon){
        return new android.app.Notification.Builder(getApplicationContext(), channelId)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(Integer.parseInt(icon))
                .setSound(sound)
                .setAutoCancel(true);
    }
}
