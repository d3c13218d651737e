/*
 * Schedules and shows local reminders about an ending free trial or paid package. Each setter
 * takes the expiry day, moves it to 12:00, and schedules up to four alarms for that day and the
 * three days before it. The receiver gets each alarm's broadcast and, in onReceive, posts a
 * notification. Each reminder uses the id from ID_FREE_TRIAL or ID_PAID_PACKAGE as both the
 * PendingIntent request code and the notification id, so the reminders stay separate.
 */
package com.evromex.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.evromex.mydiosingapp.R;
import com.evromex.mydiosingapp.ScreenParent;

import java.util.Calendar;
import java.util.Date;

public class NotificationPackageExpiredReceiver extends BroadcastReceiver {

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TYPE = "type";
    /**
     * The index is the number of days before expiry: index 0 is the expiry day and index 3 is
     * three days before. These ids are both alarm request codes and notification ids.
     */
    public static final int[] ID_PAID_PACKAGE = new int[]{200, 201, 202, 203};
    public static final int[] ID_FREE_TRIAL = new int[]{300, 301, 302, 303};
    

    public NotificationPackageExpiredReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String title = intent.getStringExtra(EXTRA_TITLE);
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        // With no type extra the notification id falls back to 300, the free-trial expiry-day id.
        int type = intent.getIntExtra(EXTRA_TYPE, ID_FREE_TRIAL[0]);

        showAlarmNotification(context, title, message, type);

    }

    /**
     * Changes the caller's Calendar in place to 12:00 on its day; seconds and milliseconds are
     * left as they were.
     */
    public void setFreeTrialExpiredNotif(Context context, Calendar cal) {
        AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);

        Intent intent = new Intent(context, NotificationPackageExpiredReceiver.class);
        intent.putExtra(EXTRA_TITLE, "Package Expiration");
        // With expiry on day D, this produces alarms at noon on D, D-1, D-2 and D-3; any that are
        // already past are skipped.
        for (int i = 0; i < 4; i++) {
            Calendar calDateAtNoon = Calendar.getInstance();
            calDateAtNoon.setTime(cal.getTime());
            calDateAtNoon.add(Calendar.DATE, i * -1); //entry parameter is negative

            if (i == 0) {
                intent.putExtra(EXTRA_MESSAGE, context.getString(R.string.free_trial_has_expired));
            } else {
                // getQuantityString chooses the plural form for i and fills i into the text, for
                // example the form for 2 with 2 inserted.
                intent.putExtra(EXTRA_MESSAGE, context.getResources().
                        getQuantityString(R.plurals.free_trial_expired, i, i));
            }

            // One Intent object is reused across the loop, so its extras are overwritten every
            // time; each PendingIntent is told apart only by its own request code.
            intent.putExtra(EXTRA_TYPE, ID_FREE_TRIAL[i]);

            // Without FLAG_UPDATE_CURRENT, if a PendingIntent with this request code already
            // exists, the existing one and its extras are returned.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID_FREE_TRIAL[i],
                    intent, PendingIntent.FLAG_IMMUTABLE);

            // Only schedule reminders that are still in the future
            if (alarmManager2 != null && calDateAtNoon.getTime().after(new Date())) {
                // Cancelling first removes any earlier alarm for this reminder before the new time
                // is set.
                alarmManager2.cancel(pendingIntent);
                alarmManager2.set(AlarmManager.RTC_WAKEUP,
                        calDateAtNoon.getTimeInMillis(),
                        pendingIntent);
            }
        }
    }


    /**
     * Same four-alarm schedule as the free-trial version, but it uses the paid-package texts and
     * ids 200–203, so both sets can be scheduled at once.
     */
    public void setPackageExpiredNotif(Context context, Calendar cal) {
        AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);

        Intent intent = new Intent(context, NotificationPackageExpiredReceiver.class);
        intent.putExtra(EXTRA_TITLE, "Package Expiration");
        for (int i = 0; i < 4; i++) {
            Calendar calDateAtNoon = Calendar.getInstance();
            calDateAtNoon.setTime(cal.getTime());
            calDateAtNoon.add(Calendar.DATE, i * -1); //entry parameter is negative

            if (i == 0) {
                intent.putExtra(EXTRA_MESSAGE, context.getString(R.string.musictainment_package_has_expired));
            } else {
                intent.putExtra(EXTRA_MESSAGE, context.getResources().
                        getQuantityString(R.plurals.musictainment_package_expired, i, i));
            }

            intent.putExtra(EXTRA_TYPE, ID_PAID_PACKAGE[i]);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID_PAID_PACKAGE[i], intent,
                    PendingIntent.FLAG_IMMUTABLE);

            // Only schedule reminders that are still in the future
            if (alarmManager2 != null && calDateAtNoon.getTime().after(new Date())) {
                alarmManager2.cancel(pendingIntent);
                alarmManager2.set(AlarmManager.RTC_WAKEUP,
                        calDateAtNoon.getTimeInMillis(),
                        pendingIntent);
            }
        }
    }



    /**
     * Posts the notification; tapping it opens ScreenParent. On Android O and later the
     * notification is sent through "Channel_1", which is created here. Creating a channel that
     * already exists does not add another one.
     */
    private void showAlarmNotification(Context context, String title, String message, int notifId) {

        // The same channel id is used by UserDurationReceiver, so both receivers' notifications
        // share one channel and its settings.
        String CHANNEL_ID = "Channel_1";

        Intent intent = new Intent(context, ScreenParent.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_setting_notif)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setColor(ContextCompat.getColor(context, android.R.color.transparent))
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setSound(alarmSound);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "AlarmManager channel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
            builder.setChannelId(CHANNEL_ID);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        Notification notification = builder.build();
        // The id is the reminder's own id, so a later alarm with the same id replaces the earlier
        // notification instead of adding another.
        if (notificationManager != null)
            notificationManager.notify(notifId, notification);

    }

}
