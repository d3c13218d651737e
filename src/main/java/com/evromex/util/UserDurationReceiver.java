/*
 * Warns the user before their playing time runs out and tells them when it has ended, using
 * exact-time alarms that come back to this receiver. The setters turn a number of minutes into a
 * wall-clock time, put the title, message and type in the broadcast Intent, and schedule it under
 * one of two request codes, ID_WARNING or ID_EXPIRED. When an alarm fires, onReceive posts a
 * notification and sends a local "action_user_expired" broadcast with the type, so open screens
 * can respond. cancelAlarm removes a scheduled alarm by its id.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evromex.config.Global;
import com.evromex.library.Helper;
import com.evromex.mydiosingapp.R;
import com.evromex.mydiosingapp.ScreenParent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UserDurationReceiver extends BroadcastReceiver {

    private static final String TAG = "UserDurationReceiver";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ANY_DURATION_LEFT = "isAnyDurationLeft";
    public static final String TYPE_WARNING = "WarningAlarm";
    public static final String TYPE_WARNING_DURATION_END = "WarningDurationEndAlarm";
    public static final String TYPE_EXPIRED = "ExpiredAlarm";
    /**
     * Used both as the alarm request code and as the notification id; both warning setters share
     * it, so scheduling one replaces the other.
     */
    public static final int ID_WARNING = 100;
    public static final int ID_EXPIRED = 101;
    

    public UserDurationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        String type = intent.getStringExtra(EXTRA_TYPE);
        boolean isAnyQuotaLeft = intent.getBooleanExtra(EXTRA_ANY_DURATION_LEFT, false);


        // Both warning types map to ID_WARNING; any other type, including TYPE_EXPIRED, maps to
        // ID_EXPIRED.
        int notifId = type.equalsIgnoreCase(TYPE_WARNING) || type.equalsIgnoreCase(TYPE_WARNING_DURATION_END) ? ID_WARNING : ID_EXPIRED;

        showAlarmNotification(context, title, message, notifId);

        Intent timeIntent = new Intent("action_user_expired").putExtra(EXTRA_TYPE, type);
        // Only the ended-time broadcast carries whether any duration is left; warning broadcasts
        // send just the type.
        if (notifId == ID_EXPIRED) {
            timeIntent.putExtra(EXTRA_ANY_DURATION_LEFT, isAnyQuotaLeft);

        }

        // Sent only inside this app process, so listeners must register with LocalBroadcastManager
        // to receive it.
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(timeIntent);

    }


    /**
     * Schedules the end-of-time alarm a given number of minutes from now; booth and B2B modes get
     * a fixed thank-you message instead of the string resource.
     */
    public void setExpiredAlert(Context context, int durationInMinute, boolean isAnyQuotaLeft) {

        // The value is widened to long before multiplying, so the math cannot overflow an int: 30
        // minutes becomes now + 1,800,000 ms.
        long millis = System.currentTimeMillis() + Long.parseLong(String.valueOf(durationInMinute)) * 60L * 1000L;
        AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, UserDurationReceiver.class);
        intent.putExtra(EXTRA_TITLE, "Your Karaoke duration has ended.");

        intent.putExtra(EXTRA_MESSAGE, Global.isMydiosingBooth() || Global.isB2B() ?
                "Thank you for using our service":
                context.getString(R.string.duration_end_content));
        intent.putExtra(EXTRA_TYPE, TYPE_EXPIRED);
        intent.putExtra(EXTRA_ANY_DURATION_LEFT, isAnyQuotaLeft);


        // FLAG_UPDATE_CURRENT puts this Intent's extras into an existing PendingIntent with the
        // same request code, so rescheduling also updates the message and flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID_EXPIRED, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

        if (alarmManager2 != null) {
            // Cancelling first means only one end-of-time alarm is ever pending for this request
            // code.
            alarmManager2.cancel(pendingIntent);
            alarmManager2.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

        }

    }

    /**
     * Schedules a warning warningTime minutes before the end: remaining 25 and warning 5 fires in
     * 20 minutes. If the two are equal it fires right away, and if remaining is smaller nothing is
     * scheduled.
     */
    public void setWarningAlertBeforeDurationEnded(Context context, int remainingDuration, int warningTime) {
        if (remainingDuration < warningTime) {
            return;
        }
        long millis = System.currentTimeMillis() + Long.parseLong(String.valueOf(remainingDuration-warningTime)) * 60L * 1000L;

        AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, UserDurationReceiver.class);
        intent.putExtra(EXTRA_TITLE, "Your account will expired in "+warningTime+" minutes");
        intent.putExtra(EXTRA_MESSAGE, "Thank you for using our service");
        intent.putExtra(EXTRA_TYPE, TYPE_WARNING_DURATION_END);


        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID_WARNING, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

        if (alarmManager2 != null) {
            alarmManager2.cancel(pendingIntent);
            alarmManager2.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

        }
    }

    /**
     * Fixed ten-minute warning: 45 minutes left schedules the alert in 35 minutes, and exactly 10
     * fires right away.
     */
    public void setWarningAlert(Context context, int durationInMinutes) {
        if (durationInMinutes < 10) {
            return; //no warning when less than 10 minutes remain
        }
        long millis = System.currentTimeMillis() + Long.parseLong(String.valueOf(durationInMinutes - 10)) * 60L * 1000L;

        AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, UserDurationReceiver.class);
        intent.putExtra(EXTRA_TITLE, context.getString(R.string.warning_expiration_title));
        intent.putExtra(EXTRA_MESSAGE, context.getString(R.string.warning_expiration_content));
        intent.putExtra(EXTRA_TYPE, TYPE_WARNING);

        // Unlike the other setters, this one has no FLAG_UPDATE_CURRENT, so an existing ID_WARNING
        // PendingIntent keeps the extras it was created with.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID_WARNING, intent,
                PendingIntent.FLAG_IMMUTABLE);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

        if (alarmManager2 != null) {
            alarmManager2.cancel(pendingIntent);
            alarmManager2.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }

    }

    /**
     * The Intent carries no extras; it still matches the scheduled PendingIntent because extras
     * are not compared when matching. Cancelling the PendingIntent itself also stops later
     * getBroadcast calls from reusing it.
     */
    public void cancelAlarm(Context context, int id) {
        AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, UserDurationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.cancel();

        if (alarmManager2 != null) {
            alarmManager2.cancel(pendingIntent);
        }
    }


    /**
     * Strict parsing in the default locale; it returns true when the text does not fit the
     * pattern. Text after a valid date does not cause a failure.
     */
    private boolean isDateInvalid(String date, String dateFormat) {
        try {
            DateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
            df.setLenient(false);
            df.parse(date);
            return false;
        } catch (ParseException e) {
            return true;
        }
    }

    /**
     * When time has ended, it clears the stored "QUOTA_ALARM_SET" flag before posting, so code
     * that reads the flag sees that no end alarm is pending.
     */
    private void showAlarmNotification(Context context, String title, String message, int notifId) {

        String CHANNEL_ID = "Channel_1";

        if (notifId == ID_EXPIRED) {
                Helper.writeBoolean("QUOTA_ALARM_SET", false);
        }

        Intent intent = new Intent(context, ScreenParent.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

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
        // Warnings and the end notice use two fixed ids, so each new warning replaces the previous
        // warning on screen and each end notice replaces the previous end notice.
        if (notificationManager != null)
            notificationManager.notify(notifId, notification);

    }


}
