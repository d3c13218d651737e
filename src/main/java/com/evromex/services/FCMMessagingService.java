/*
 * Turns incoming Firebase Cloud Messaging data payloads into system notifications and in-app local
 * broadcasts. onMessageReceived drops a message unless three checks pass: the stored login state,
 * the payload's productId and the user's notification setting. It then switches on the data "type"
 * to pick an icon, a message text and sometimes a title. It hands these to one of the send*
 * builders: chat and comment types open their own activities, session-timing types also broadcast
 * the raw payload as JSON, deep-link types open ScreenStartup with a view intent, and the rest get
 * a generic text notification. Every builder posts with notification id 0 on the same channel id,
 * so a new notification replaces the one already shown.
 */
package com.evromex.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.evromex.chats.MessageActivity;
import com.evromex.comments.CommentActivity;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.model.ModelWaiter;
import com.evromex.mydiosingapp.R;
import com.evromex.mydiosingapp.ScreenStartup;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMMessagingService";

    /**
     * Called by Firebase when the registration token changes; the new token s is not handed to
     * Helper.updateFcmToken, which takes no argument.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Helper.updateFcmToken();
    }

    /**
     * Called when a push message is received.
     */
    @Override
    @SuppressLint("ResourceType")
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // Every message is ignored unless the stored LOGINSTATE integer equals 20; an unset value
        // reads as 0 and so also drops the message.
        if (Helper.readInt("LOGINSTATE", 0) != 20) {
            return;
        }
        // A payload that names a productId is handled only when it matches this build's flavor
        // name; payloads without that key pass this check.
        if (message.getData().containsKey("productId") && !message.getData().get("productId").equals(Global.getFlavorName())) {
            return;
        }
        int size = message.getData().size();
        RemoteMessage.Notification notification = message.getNotification();
        // Continues only when the preference stored under general.getNotification is 1 (also the
        // default when unset), the data map is non-empty and it carries a type key. Objects.equals
        // on the boxed ints compares values.
        if (Objects.equals(Helper.readInt(general.getNotification, 1), 1) && size > 0 && message.getData().containsKey("type")) {
            String msg = "";

            String type = message.getData().get("type");
            if (type != null) {
                // The switch fills id, msg and title, and the dispatch after it reads them; a type
                // the switch does not list keeps ic_follow, an empty msg and an empty title.
                int id = R.drawable.ic_follow;
                String title = "";
                switch (type) {
                    // With a songId the message goes straight to a deep-link notification and
                    // returns. Without it the case breaks out, matches no dispatch branch below
                    // and reaches sendNotification with an empty message.
                    case "LISTEN_SONG": {
                        if (message.getData().containsKey("songId")) {
                            sendDeeplinkNotification(type, message.getData());
                            return;
                        }
                        break;
                    }
                    case "L": {
                        // The like text is formatted with the sender's name and the recording
                        // title.
                        id = R.drawable.ic_heart;
                        msg = getString(R.string.message_notification_like,
                                message.getData().get("fromUserName"),
                                message.getData().get("recordingTitle"));
                        break;
                    }
                    case "A": {
                        // msg stays empty unless the payload has a message key.
                        id = R.drawable.ic_setting_notif;
                        if (message.getData().containsKey("message")) {
                            msg = message.getData().get("message");
                        }
                        break;
                    }
                    case "N": {
                        // Body and title come straight from the payload; type N is later posted
                        // through sendCommentNotification.
                        id = R.drawable.ic_logo_notif;
                        msg = message.getData().get("body");
                        title = message.getData().get("title");
                        break;
                    }
                    case "BMSR":
                    case "KMSR": {
                        // Both bonus types share the star icon; sendNotification later gives them
                        // the bonus rating title instead of the app name.
                        id = R.drawable.ic_baseline_star;
                        msg = message.getData().get("message");
                        break;

                    }
                    case "F": {
                        id = R.drawable.ic_isfollow;
                        msg = getString(R.string.message_notification_following,
                                message.getData().get("fromUserName"));
                        break;
                    }
                    case "M": {
                        // Type M carries a chat body and title and later needs a numeric user key
                        // for sendChatNotification.
                        id = R.drawable.ic_action_message_notif;
                        msg = message.getData().get("body");
                        title = message.getData().get("title");
                        break;
                    }
                    case "R": {
                        id = R.drawable.ic_isfollow;
                        //Extract bonus rating start
                        if (message.getData().containsKey("bonusRating")
                                && message.getData().get("bonusRating").equals("0")) {
                            msg = getString(R.string.message_notification_recording,
                                    message.getData().get("recordingTitle"));
                        } else {
                            // Reached when bonusRating is absent or holds anything but "0"; the
                            // null check sends the absent case back to the plain recording text.
                            String bonusRatingString = message.getData().get("bonusRating");
                            if (bonusRatingString != null) {
                                // The value is both the plural quantity and the first format
                                // argument, e.g. "3" selects the quantity-3 form and fills it with
                                // 3 and the recording title. A non-numeric value makes
                                // Integer.parseInt throw NumberFormatException, which is not
                                // caught in this method.
                                int numberOfBonusStarPlurals = Integer.parseInt(bonusRatingString);
                                msg = getResources().getQuantityString(R.plurals.message_notification_recording_with_bonus_star, numberOfBonusStarPlurals, numberOfBonusStarPlurals, message.getData().get("recordingTitle"));
                            } else {
                                msg = getString(R.string.message_notification_recording,
                                        message.getData().get("recordingTitle"));
                            }
                        }
                        break;
                    }
                    case "S": {
                        // The share text uses the sender's name and the recording title, like the
                        // like text.
                        id = R.drawable.ic_share;
                        msg = getString(R.string.message_notification_share,
                                message.getData().get("fromUserName"),
                                message.getData().get("recordingTitle"));
                        break;
                    }
                    case "P": {
                        // Helper.convertTime turns expDate into a Date. The text then shows
                        // Date.toString() of that result, which is the default Java date format in
                        // the device time zone.
                        Date expirationDate = Helper.convertTime(message.getData().get("expDate"));
                        id = R.drawable.ic_android_logo;
                        msg = getString(R.string.message_package,
                                message.getData().get("subscription"),
                                expirationDate.toString());
                        break;
                    }
                    case "LISTEN_RECORDING": {
                        // Same early return as LISTEN_SONG, keyed on uri; without a uri the
                        // message falls through to the generic notification.
                        if (message.getData().containsKey("uri")) {
                            sendDeeplinkNotification(type, message.getData());
                            return;
                        }
                        break;
                    }
                }

                // Dispatch tests type again. M and N need the user value to be an integer string,
                // or Integer.parseInt throws.
                if (type.equals("M")) {
                    sendChatNotification(Integer.parseInt(message.getData().get("user")), title, msg, id, type);
                } else if (type.equals("N")) {
                    sendCommentNotification(Integer.parseInt(message.getData().get("user")), title, msg, id, type);
                } else if (type.equalsIgnoreCase("remaining_time")) {
                    // The whole data map is serialized to JSON and broadcast locally for any
                    // registered receiver. The notification text is the fixed five-minutes string,
                    // not payload content.
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent("action_remaining_time")
                                    .putExtra("extra_remaining_time", new Gson().toJson(message.getData())));
                    sendRemainingTimeNotification(getString(R.string.five_minutes_left), id, type);
                } else if (type.equalsIgnoreCase("duration_expired")) {
                    // duration_expired only broadcasts; no notification is posted for it.
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent("action_duration_expired")
                                    .putExtra("extra_duration_expired", new Gson().toJson(message.getData())));
                } else if (type.equalsIgnoreCase("waiter_arrived")) {
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent("action_waiter_arrived")
                                    .putExtra("extra_waiter_arrived", new Gson().toJson(message.getData())));
                    try {
                        // JSONObject(Map) wraps the data, and the waiter entry must hold a JSON
                        // string that Gson parses into ModelWaiter. A missing waiter key throws
                        // JSONException, which is printed, and no notification follows, though the
                        // broadcast above has already been sent.
                        JSONObject json = new JSONObject(message.getData());
                        ModelWaiter objWaiter = new Gson().fromJson(json.getString("waiter"), ModelWaiter.class);
                        msg = objWaiter.getName() + " " + getString(R.string.waiter_has_arrived);
                        sendRemainingTimeNotification(msg, id, type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Every other type lands here: like, follow, share, admin, package, recording
                    // and bonus types, and deep-link types missing their key.
                    sendNotification(msg, id, type);
                }
            }
        }
    }

    private void sendDummyNotification() {
        // Posts a fixed test text that opens ScreenStartup. FLAG_ONE_SHOT lets the tap intent fire
        // only once, and CLEAR_TOP closes activities above an existing ScreenStartup in the task.
        Intent intent = new Intent(this, ScreenStartup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_push_notif)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("DUMMY NOTIFICATION TEST")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same channel id as the other builders, here created with default
            // importance.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Id 0 is shared with every other notification in this class, so this replaces whatever is
        // currently shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @SuppressLint("ResourceType")
    private void sendDeeplinkNotification(final String type, final Map<String, String> data) {
        // Builds a tappable notification that reopens ScreenStartup as ACTION_VIEW, with the
        // deep-link details as extras.
        Intent intent = new Intent(this, ScreenStartup.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String url = "";
        String id = "";
        String category = "";
        String language = "";

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (type.equals("LISTEN_RECORDING")) {
            intent.putExtra("type", "LISTEN_RECORDING");
            if (data.containsKey("uri")) {
                url = data.get("uri");
            }
            // An empty uri posts nothing. The uri is both an extra and the intent data, so each
            // distinct uri yields a distinct PendingIntent.
            if (url.isEmpty()) {
                return;
            }
            intent.putExtra("uri", url);
            intent.setData(Uri.parse(url));
        } else if (type.equals("LISTEN_SONG")) {
            intent.putExtra("type", "LISTEN_SONG");
            if (data.containsKey("songId")) {
                id = data.get("songId");
            }
            // An empty songId posts nothing. When absent, category defaults to "1" and language to
            // an empty string, and both are always put as extras.
            if (id.isEmpty()) {
                return;
            }
            intent.putExtra("songId", id);

            if (data.containsKey("category")) {
                category = data.get("category");
            } else {
                category = "1";
            }
            intent.putExtra("category", category);

            if (data.containsKey("language")) {
                language = data.get("language");
            }
            intent.putExtra("language", language);
        }

        String channelId = getString(R.string.default_notification_channel_id);

        // Title and text fall back to the app name when the payload lacks title or message.
        String title = getString(R.string.app_name);
        String text = getString(R.string.app_name);

        if (data.containsKey("title")) {
            title = data.get("title");
        }

        if (data.containsKey("message")) {
            text = data.get("message");
        }

        // Custom layout with the logo on the left and ic_five on the right, showing the same title
        // and text; setContent below uses it as the notification's content view.
        RemoteViews view = new RemoteViews(this.getPackageName(), R.layout.custom_notification);
        view.setImageViewResource(R.id.imagenotileft, R.drawable.ic_logo_notif);
        view.setImageViewResource(R.id.imagenotiright, R.drawable.ic_five);
        view.setTextViewText(R.id.title, title);
        view.setTextViewText(R.id.text, text);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent with the same
        // action, data and component is reused and its extras are replaced by these.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setSmallIcon(R.drawable.ic_push_notif)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logo_notif))
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentIntent(pendingIntent)
                        .setContent(view);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creates the shared channel id with high importance and a deep-link description.
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("MydioSing Deeplink Notification Channel");

            notificationManager.createNotificationChannel(channel);
        }

        // Posting under id 0 again replaces any notification this class already shows.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Generic path: sets the general badge flag, then posts an expandable big-text notification
     * that opens ScreenStartup with the title and text as extras.
     */
    private void sendNotification(String text, int icon, String type) {

        // Among the methods here, only this one writes the badge flag, and it does so before
        // anything is posted.
        Helper.writeBoolean("BADGE_NOTIFICATION_GENERAL", true);

        String channelId = getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("MydioSing Notification Channel");
            notificationManager.createNotificationChannel(channel);
        }

        String title;
        // Bonus rating types get their own title; all other types use the app name.
        if (type.equals("KMSR") || type.equals("BMSR")) {
            title = getString(R.string.bonus_rating_title);
        } else {
            title = getString(R.string.app_name);
        }
        // This intent has no flags, unlike the chat and comment ones. With request code 0 and
        // UPDATE_CURRENT, the newest title and text replace the extras of a PendingIntent left by
        // an earlier generic notification.
        Intent intent = new Intent(this, ScreenStartup.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // BigTextStyle lets long text expand past one line; the icon passed in by the caller
        // becomes the small icon.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setSmallIcon(icon)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(text))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentIntent(pendingIntent);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Opens MessageActivity for the user id parsed from the payload. FLAG_ONE_SHOT makes the tap
     * usable once, and CLEAR_TOP closes activities above an existing MessageActivity.
     */
    @SuppressLint("ResourceType")
    private void sendChatNotification(int id, String title, String text, int icon, String type) {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("MydioSing Notification Channel");
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, MessageActivity.class);
        // The extra key is a string resource, so the receiving activity has to read it under that
        // same resource name.
        intent.putExtra(getString(R.string.chat_receiver_id), id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setSmallIcon(icon)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentIntent(pendingIntent);

        notificationManager.notify(0, notificationBuilder.build());
    }

    @SuppressLint("ResourceType")
    private void sendCommentNotification(int id, String title, String text, int icon, String type) {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("MydioSing Notification Channel");
            notificationManager.createNotificationChannel(channel);
        }

        RemoteViews view = new RemoteViews(this.getPackageName(), R.layout.custom_notification_2);

        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra(getString(R.string.chat_receiver_content_id), id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setSmallIcon(icon)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logo_notif))
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentIntent(pendingIntent)
                        .setContent(view);

        // The view is filled before build() creates the posted notification.
        view.setImageViewResource(R.id.imagenotileft, R.drawable.ic_logo_notif);
        view.setImageViewResource(R.id.imagenotiright, icon);
        view.setTextViewText(R.id.title, title);
        view.setTextViewText(R.id.text, text);

        notificationManager.notify(0, notificationBuilder.build());
    }

    @SuppressLint("ResourceType")
    private void sendRemainingTimeNotification(String text, int icon, String type) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("MydioSing Notification Channel");
            notificationManager.createNotificationChannel(channel);
        }

        RemoteViews view = new RemoteViews(this.getPackageName(), R.layout.custom_notification);
        String title;
        title = getString(R.string.app_name);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The small icon is one of two drawables chosen by Global.isGlamz(), not the icon
        // argument.
        int iconBackground = Global.isGlamz() ? R.drawable.ic_setting_notif : R.drawable.ic_push_notif;
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setSmallIcon(iconBackground)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentTitle(title)
                        .setContentText(text);

        view.setImageViewResource(R.id.imagenotileft, R.drawable.ic_logo_notif);
        view.setImageViewResource(R.id.imagenotiright, icon);
        view.setTextViewText(R.id.title, title);
        view.setTextViewText(R.id.text, text);
        // Id 0 again, so this replaces the current notification.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
