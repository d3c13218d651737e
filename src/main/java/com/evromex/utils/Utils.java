/*
 * Static helpers used across screens: dialogs and toasts, time and date formatting, subscription
 * and time-quota gates, Google Cast queue editing, recording-id parsing, a link-preview metadata
 * cache and link span styling. Most gates decide right away from values cached in preferences
 * through Helper. They also send server requests whose callbacks only rewrite those cached values,
 * so the results affect later calls rather than the current one. The playback and casting gates
 * either invoke one method on the supplied listener or show a dialog or local broadcast instead.
 * showQueuePopup keeps the current RemoteMediaClient in a static field that its menu listener
 * reads when an item is clicked.
 */
package com.evromex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.MediaQueue;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evromex.cast.CastUtils;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Dialog;
import com.evromex.library.DialogNew;
import com.evromex.library.Helper;
import com.evromex.model.ModelPackage;
import com.evromex.model.ModelQueryLocation;
import com.evromex.model.ModelSubscription;
import com.evromex.model.ModelUser;
import com.evromex.mydiosingapp.AppMain;
import com.evromex.mydiosingapp.R;
import com.evromex.mydiosingapp.ScreenBilling;
import com.evromex.playback.PlaybackListener;
import com.evromex.queue.QueueDataProvider;
import com.evromex.richlinkpreview.MetaData;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    /*
    Minimum number of seconds remaining to trigger preloading, that is, loading the next item in the
    media queue.
     */
    private static final int PRELOAD_TIME_S = 20;
    private static MediaQueue med;
    /**
     * Both fields are overwritten on each showQueuePopup call that finds a connected session. The
     * popup's click listener reads remoteMediaClient when the click happens, so a newer call also
     * changes the client used by any popup that is still open.
     */
    private static RemoteMediaClient remoteMediaClient;

    /**
     * Only static members exist, so the private constructor keeps the class from being
     * instantiated.
     */
    private Utils() {
    }

    /**
     * Only ORIENTATION_PORTRAIT matches, so landscape and an undefined orientation both give
     * false.
     */
    public static boolean isOrientationPortrait(@NonNull Context context) {
        return (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * The dialog is built and shown at once. The OK button cancels it, and the builder's default
     * cancelable behaviour still lets back press close it.
     */
    public static void showErrorDialog(@NonNull Context context, @NonNull String errorString) {
        new AlertDialog.Builder(context).setTitle(R.string.error).setMessage(errorString)
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.cancel()).create().show();
    }

    /**
     * errorString is a string resource id, not text. context.getString resolves it and throws
     * Resources.NotFoundException for an unknown id.
     */
    public static void showOopsDialog(@NonNull Context context, int errorString) {
        new AlertDialog.Builder(context).setTitle(R.string.oops)
                .setMessage(context.getString(errorString))
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.cancel())
                .setIcon(R.drawable.ic_action_alerts_and_states_warning).create().show();
    }

    /**
     * Any failure of the package lookup is swallowed, and the method returns null instead of
     * throwing.
     */
    public static String getAppVersionName(@NonNull Context context){
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignore) {}
        return null;
    }

    public static void showToast(@NonNull Context c, int resourceId){
        Toast.makeText(c, c.getString(resourceId), Toast.LENGTH_LONG).show();
    }

    /**
     * Sub-second remainders are dropped by integer division. Example: 3,725,000 ms gives 3725 s,
     * then 1 hour, 2 minutes and 5 seconds, so "1:02:05". Example: 65,000 ms has no hours and
     * gives "1:05". Example: 1,999 ms gives "0:01".
     */
    public static String formatMillis(int millisec) {
        int seconds = millisec / 1000;
        int hours = seconds / (60 * 60);
        int minutes = (seconds % (60 * 60)) / 60;
        seconds = seconds % 60;

        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
        }


    }

    /**
     * The flag's key name comes from a string resource. Firebase Remote Config returns false for a
     * key with no fetched or default value, so an unset flag yields false here.
     */
    private static boolean checkSubscriptionIndonesia() {
        /**
         * Begin call checker for remoteconfig from indonesia
         */
        // Get Remote Config instance
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        return mFirebaseRemoteConfig.getBoolean(AppMain.getContext().getString(R.string.sctv_karaoke_contest_enabled));

    }

    /**
     * When no country code is stored, the fallback COUNTRY_CODE_ALL is what gets compared with the
     * Indonesia constant.
     */
    private static boolean isFromIndonesia() {
        return Helper.readString(general.SHARED_COUNTRY_CODE, ModelQueryLocation.COUNTRY_CODE_ALL).equals(ModelQueryLocation.COUNTRY_CODE_INDONESIA);
    }

    private static boolean isSubscriptionActive() {
        /* check remote config */
        if (isFromIndonesia()) {
            // When the stored country is Indonesia and the remote flag is off, the user counts as
            // subscribed without any purchase check. When the flag is on, Indonesian users go
            // through the same Google and CODA checks as everyone else.
            if (!checkSubscriptionIndonesia()) {
                return true;
            }
        }

        return isGoogleSubscriptionActive() || isCodaSubscriptionActive();
    }

    /**
     * Any non-null stored subscription record counts as active. Its contents and expiry are not
     * inspected here.
     */
    public static boolean isGoogleSubscriptionActive() {
        return Helper.readSubsciptionPref() != null;
    }

    /**
     * Reads the cached status first and returns it at the end, so a server refresh started here
     * can only change the answer of a later call.
     */
    private static boolean isCodaSubscriptionActive() {

        /*
        Get the active coda subscription status
         */
        final String codaSubscriptionActive = Helper.readString("CODA_SUBSCRIPTION", "");


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new java.util.Date());
        // Two thresholds are set relative to now. expiredDate is now minus 5 minutes. The fallback
        // "last checked" value is 30 days before that, so with no stored timestamp the refresh
        // always runs.
        calendar.add(Calendar.MINUTE, -5);
        Timestamp expiredDate = new Timestamp(calendar.getTimeInMillis());

        calendar.add(Calendar.DAY_OF_MONTH, -30);
        long defaultCodaSubStatusValue = calendar.getTimeInMillis();

        Timestamp lastCheckServer = new Timestamp(Helper.readLong("CODA_SUBSCRIPTION_LAST_CHECKED_TS", defaultCodaSubStatusValue));
        // A refresh is requested only if the last recorded check is more than 5 minutes old. A
        // check 2 minutes ago skips the request; one 10 minutes ago sends it.
        if (lastCheckServer.before(expiredDate)) {
            String sessionId = Helper.readString("SESSIONID", "");
            // This format puts a space between date and time and uses the default locale. The same
            // timestamp string is both sent and signed with the salt.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
            String timestamp = sdf.format(new java.util.Date()).toString();
            ModelSubscription.InfoRequest(null, sessionId, timestamp,
                    Helper.genSignature(timestamp, Global.salt), (list, e) -> {
                        if (e == null) {
                            // Only the first element's subscription value is stored. An error or
                            // an empty list leaves both the status and the timestamp unchanged, so
                            // the next call retries. An exception while writing is swallowed.
                            if (list != null && !list.isEmpty()) {

                                try {
                                    Helper.writeString("CODA_SUBSCRIPTION", list.get(0).subscription);
                                    Helper.writeLong("CODA_SUBSCRIPTION_LAST_CHECKED_TS", new java.util.Date().getTime());
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    });
        }

        // An empty cached value (never fetched) and the literal "FREE" both count as inactive; any
        // other non-empty value counts as active.
        return !codaSubscriptionActive.isEmpty() && !codaSubscriptionActive.equals("FREE");
    }

    /**
     * Revalidates the stored user and session with the server at most once per remotely configured
     * interval. An invalid result forces logout through a non-cancelable dialog.
     */
    public static void checkUserValidation(Activity activity) {
        // Get Remote Config instance
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        long retailUserValidationRefreshTime = mFirebaseRemoteConfig.getLong(activity.getString(R.string.validate_retail_user_refresh_time_ms));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new java.util.Date());
        // The remote interval is in milliseconds and is subtracted from now. It passes through
        // String and Integer.parseInt, so it must fit in int range, otherwise parseInt throws
        // NumberFormatException. Example: 3,600,000 makes refreshTime one hour ago.
        calendar.add(Calendar.MILLISECOND, (-Integer.parseInt(String.valueOf(retailUserValidationRefreshTime))));
        Timestamp refreshTime = new Timestamp(calendar.getTimeInMillis());

        // The fallback for a missing timestamp is 30 days before refreshTime, so the first call
        // always validates.
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        long defaultStatusValue = calendar.getTimeInMillis();

        Timestamp lastCheckServer = new Timestamp(Helper.readLong("USER_VALIDATION_GLAMZ_LAST_CHECKED", defaultStatusValue));
        // Example: with a one-hour interval, a last check 20 minutes ago sends no request and one
        // 2 hours ago sends one.
        if (lastCheckServer.before(refreshTime)) {
            // Validate the user on the server
            ModelUser.validateUser(
                    Helper.readString("user_id", ""),
                    Helper.readString("SESSIONID", ""),
                    (validationGlamz, e) -> {
                        if (e == null) {
                            try {
                                // The result and the check time are stored before any UI work. A
                                // failure to show the dialog therefore does not cause an immediate
                                // recheck.
                                Helper.writeBoolean("USER_VALIDATION_GLAMZ", validationGlamz);
                                Helper.writeLong("USER_VALIDATION_GLAMZ_LAST_CHECKED", new java.util.Date().getTime());

                                // No dialog is shown on a finishing activity, because attaching a
                                // window to it can fail.
                                if (!activity.isFinishing()) {
                                    // The only button is "OK". Pressing it dismisses the dialog
                                    // and logs the user out, and setCancelable(false) leaves no
                                    // other way to close it.
                                    if (!validationGlamz) {
                                        DialogNew.showMessage(activity,
                                                activity.getString(R.string.already_login),
                                                "OK", "",
                                                (dialog, which) -> {
                                                    if (which.equals("OK")) {
                                                        dialog.dismiss();
                                                        Helper.initializeLogout(activity);
                                                    }

                                                }).setCancelable(false);
                                    }
                                }

                            } catch (Exception ignore) {
                            }
                        }
                    });
        }
    }

    public static void checkUserTimeQuota() {
        String sessionId = Global.sessionId;
        // Uses a compact yyyyMMddHHmmss timestamp with Locale.US, signed together with the salt.
        // Both requests have empty callbacks and nothing here waits for them, so any effect comes
        // from inside the model calls.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String timestamp = sdf.format(new java.util.Date()).toString();

        // Refresh the profile
        ModelUser.getMyProfile(sessionId, timestamp, Helper.genSignature(timestamp, Global.salt),
                (item, e) -> {});

        // Get user's package detail
        ModelPackage.fetchMyPackage((item, e) -> {});

    }

    /**
     * Flow: fetch remaining minutes. When none are left, show a dialog. Otherwise ask the server
     * to update remaining time, then refresh the profile, then notify successCallback. A failure
     * at either server step shows a toast, and successCallback is not called.
     */
    public static void updateUserTimeQuota(Context context,
                                           androidx.appcompat.app.AlertDialog boothCardAlertDialog,
                                           androidx.appcompat.app.AlertDialog queueReminderCardAlertDialog,
                                           IUtilsSuccessCallback successCallback) {
        ModelPackage.fetchRemainingInfo((item, e) -> {
            if (e != null) {
                // error
                Toast.makeText(context.getApplicationContext(),
                        "Something went wrong.", Toast.LENGTH_SHORT).show();
            } else {
                // With zero minutes left, the booth card is shown only when the promo is still
                // running and the build is booth or B2B; every other case shows the queue reminder
                // card. Both dialogs must be non-null.
                if (item.remainingMins == 0) {
                    if (Helper.stillPromoMusictainment(context) && (Global.isMydiosingBooth() || Global.isB2B())) {
                        boothCardAlertDialog.show();
                    } else
                        queueReminderCardAlertDialog.show();
                } else {
                    // The callback separates two failures. err2 is a request failure and gives a
                    // generic toast. e2 is an error the server reported, and its errorMessage is
                    // shown. Exceptions inside this callback are swallowed.
                    ModelPackage.updateRemainingTime((item2, e2, err2) -> {
                        try {
                            if (err2 != null) {
                                // error
                                Toast.makeText(context.getApplicationContext(),
                                        "Something went wrong. Try again later",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (e2 != null) {
                                    // error reported by the server
                                    Toast.makeText(context.getApplicationContext(),
                                            e2.errorMessage,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // refresh the profile

                                    String sessionId = Global.sessionId;
                                    // A new timestamp and signature are made for the profile
                                    // request instead of reusing any earlier one.
                                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                                    String timestamp = sdf.format(new java.util.Date()).toString();

                                    ModelUser.getMyProfile(sessionId, timestamp,
                                            Helper.genSignature(timestamp, Global.salt),
                                            (item3, e3) -> {
                                                // Runs once the profile call returns, whether or not
                                                // it reported an error. A null callback is allowed.
                                                if (successCallback != null)
                                                    successCallback.onSuccess();
                                            });
                                    // Recorded as soon as the profile request is sent, not when
                                    // its response arrives.
                                    Helper.writeLong("QUOTA_TIME_VALIDATION_LAST_CHECKED", new java.util.Date().getTime());

                                }
                            }


                        } catch (Exception ignore) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Subscribers get listener.doPlayback(). Everyone else, including when the subscription check
     * is false for any reason, gets the ad-supported path.
     */
    public static void verifySubscriptionBeforePlayback(Activity activity, PlaybackListener listener) {
        // Subscribers play without ads, others play with IMA ads
        if (isSubscriptionActive()) {
            listener.doPlayback();
        }else {
            listener.doPlaybackWithImaAds();
        }
    }

    /**
     * Three paths. Global.isGlamz() builds add straight to the queue. Booth and B2B builds go
     * through the time-quota flags. All other builds require an active subscription and otherwise
     * show the subscribe prompt.
     */
    public static void verifySubscriptionBeforeCasting(Activity activity, MydioCastListener mydioCastListener) {
        if (Global.isGlamz()) {
            mydioCastListener.addToCastQueue();
        } else {
            if (Global.isMydiosingBooth() || Global.isB2B()) {
                // refresh
                checkUserTimeQuota();

                // Order matters. An expired package wins over an expired trial, and both win over
                // an active quota. Only the first matching flag takes effect, and the expiry cases
                // only broadcast and never add to the queue.
                if (Helper.readBoolean("PACKAGE_ACCOUNT_EXPIRED", false)) {
                    // Notify that the package has expired
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_package_expired"));
                } else if (Helper.readBoolean("TRIAL_ACCOUNT_EXPIRED", false)) {
                    // Notify that the free trial has expired
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_free_trial_expired"));
                } else if (Helper.readBoolean("QUOTA_TIME_MYDIOSING_BOOTH_IS_ACTIVE", false)) {
                    // check user time quota, if using B2B or MydioSing Booth and user has active time quota, do add the song into cast queue
                    mydioCastListener.addToCastQueue();
                } else {
                    // time quota is not active, ask for confirmation first
                    Dialog.showSingConfirmation(activity, null,
                            mydioCastListener::addToCastQueue, null);
                }
            } else {
                // only allow subscribed users to add music into queue
                if (isSubscriptionActive()) {
                    mydioCastListener.addToCastQueue();
                }else {
                    // Reuses the subscribe prompt with a casting-specific message. In this branch
                    // the button opens billing.
                    askUserToSubscribe(activity, R.string.cast_only_registered_user);
                }
            }
        }

    }

    /**
     * Same decision flow as the overload above, but forwards position. The deferred confirmation
     * lambda captures position so the later add targets the same slot.
     */
    public static void verifySubscriptionBeforeCasting(Activity activity, MydioCastListener mydioCastListener, int position) {
        if (Global.isGlamz()) {
            mydioCastListener.addToCastQueue(position);
        } else {
            if (Global.isMydiosingBooth() || Global.isB2B()) {
                // refresh
                checkUserTimeQuota();

                if (Helper.readBoolean("PACKAGE_ACCOUNT_EXPIRED", false)) {
                    // Notify that the package has expired
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_package_expired"));
                } else if (Helper.readBoolean("TRIAL_ACCOUNT_EXPIRED", false)) {
                    // Notify that the free trial has expired
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_free_trial_expired"));
                } else if (Helper.readBoolean("QUOTA_TIME_MYDIOSING_BOOTH_IS_ACTIVE", false)) {
                    // check user time quota, if using B2B or MydioSing Booth and user has active time quota, do add the song into cast queue
                    mydioCastListener.addToCastQueue(position);
                } else {
                    // time quota is not active, ask for confirmation first
                    Dialog.showSingConfirmation(activity, null,
                            () -> mydioCastListener.addToCastQueue(position), null);
                }
            } else {
                // only allow subscribed users to add music into queue
                if (isSubscriptionActive()) {
                    mydioCastListener.addToCastQueue(position);
                }else {
                    askUserToSubscribe(activity, R.string.cast_only_registered_user);
                }
            }
        }

    }

    /**
     * The dialog is shown only if the activity is not finishing. The handler only dismisses when
     * the pressed label equals the OK string.
     */
    private static void showInternalServerError(Activity activity) {
        if (!activity.isFinishing()) {

            DialogNew.showMessage(activity, activity.getString(R.string.http_error), activity.getString(R.string.ok), null, (dialog, which) -> {
                if( which.equals( activity.getString(R.string.ok) ) ){
                    dialog.dismiss();
                    return;
                }
            });
        }
    }

    /**
     * Shows a non-cancelable prompt with the given message. The positive label is the "get
     * unlimited recordings" string and the negative label is empty. Button presses are matched by
     * label text.
     */
    public static void askUserToSubscribe(Activity activity,int messageResourceId) {
        if (!activity.isFinishing()) {

            DialogNew.showMessage(activity, activity.getString(messageResourceId),
                    activity.getString(R.string.get_unlimited_recordings), "",
                    (dialog, which) -> {
                        // Compared against the cancel string from the ads library's resources. For
                        // Glamz, booth and B2B builds a cancel also logs the user out.
                        if (which.equals(activity.getString(com.ads.control.R.string.cancel))) {
                            dialog.dismiss();
                            if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
                                Helper.initializeLogout(activity);
                            }
                        }else if (which.equals(activity.getString(R.string.get_unlimited_recordings))) {
                            dialog.dismiss();
                            // For Glamz, booth and B2B builds the positive button logs out instead
                            // of opening billing.
                            if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
                                Helper.initializeLogout(activity);
                            } else {

                                Intent intentPayscreen = new Intent(activity, ScreenBilling.class);
                                // The extra "pagerPayment" = 1 is passed to ScreenBilling.
                                intentPayscreen.putExtra("pagerPayment", 1);
                                activity.startActivity(intentPayscreen);
                            }
                        }
                    }).setCancelable(false);
        }

    }

    /**
     * Returns silently when there is no connected Cast session or no RemoteMediaClient. Otherwise
     * the menu shown depends on the queue state at popup time, and the action on the state at
     * click time.
     */
    public static void showQueuePopup(final Context c, View v, MediaInfo mSelectedMedia) {
        final CastSession castSession = CastUtils.getCastSession(c);
        if (castSession == null || !castSession.isConnected()) {
            return;
        }
        remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        med = remoteMediaClient.getMediaQueue();
        final QueueDataProvider provider = QueueDataProvider.getInstance(c);
        PopupMenu popup = new PopupMenu(c, v);
        // A detached or empty queue gets the detached menu; an attached queue with items gets the
        // full menu.
        if (provider.isQueueDetached() || provider.getCount() == 0) {
            popup.getMenuInflater().inflate(R.menu.detached_popup_add_to_queue, popup.getMenu());
        } else {
            popup.getMenuInflater().inflate(R.menu.popup_add_to_queue, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(item -> {
            String message = null;
            QueueDataProvider provider1 = QueueDataProvider.getInstance(c);
            // A fresh item is built on every click with autoplay on and the preload lead time. It
            // has no item id, so the receiver assigns one.
            final MediaQueueItem queueItem1 = new MediaQueueItem.Builder(mSelectedMedia)
                    .setAutoplay(true)
                    .setPreloadTime(PRELOAD_TIME_S)
                    .build();
            MediaQueueItem[] newItemArray = new MediaQueueItem[]{queueItem1};
            // When the queue is detached but has items, the whole queue is reloaded from the
            // provider's copies with the new item appended. "Play now" and "add" load the same
            // queue and differ only in the general.is_delete_queue flag, 1 or 0.
            if (provider1.isQueueDetached() && provider1.getCount() > 0) {
                if (item.getItemId() == R.id.action_play_now) {
                    general.is_delete_queue = 1;
                    // we should load the queue ending with the selected item
                    MediaQueueItem[] newQueue =
                            rebuildQueueAndAppend(provider1.getItems(), queueItem1);
                    // The start index equals the old count, which is the appended item's index.
                    // Example: 3 existing items give a 4-item array that starts playing at index
                    // 3.
                    remoteMediaClient.queueLoad(newQueue, provider1.getCount(),
                            MediaStatus.REPEAT_MODE_REPEAT_OFF, null);

                } else if (item.getItemId() == R.id.action_add_to_queue) {
                    general.is_delete_queue = 0;
                    // load the queue ending with the selected item
                    MediaQueueItem[] newQueue =
                            rebuildQueueAndAppend(provider1.getItems(), queueItem1);
                    remoteMediaClient.queueLoad(newQueue, provider1.getCount(),
                            MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                } else {
                    return false;
                }
            } else if (provider1.getCount() == 0) {
                // With an empty queue, the single new item is loaded and started at index 0.
                remoteMediaClient.queueLoad(newItemArray, 0,
                        MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
            } else {
                // With an attached queue, edits are relative to the currently playing item's id.
                final int currentId = provider1.getCurrentItemId();
                if (item.getItemId() == R.id.action_play_now) {
                    // Inserts the item before the current item id and starts playing it.
                    remoteMediaClient.queueInsertAndPlayItem(queueItem1, currentId, null);
                } else if (item.getItemId() == R.id.action_play_next) {
                    final int currentIndex = provider1.getPositionByItemId(currentId);
                    // If the current item is last, the new item is appended. Otherwise it goes
                    // before the next item's id. Example: ids [5,6,7] with 6 current insert before
                    // 7, giving [5,6,new,7].
                    if (currentIndex == provider1.getCount() - 1) {
                        // we are at the end of queue, so we append
                        remoteMediaClient.queueAppendItem(queueItem1, null);
                    } else {
                        // play next requested
                        final int nextIndexId = provider1.getItem(currentIndex + 1).getItemId();
                        remoteMediaClient.queueInsertItems(newItemArray, nextIndexId, null);
                    }
                    message = c.getString(R.string.queue_item_added_to_play_next);
                } else if (item.getItemId() == R.id.action_add_to_queue) {
                    remoteMediaClient.queueAppendItem(queueItem1, null);
                    general.is_delete_queue = 0;
                } else {
                    // Returning false leaves the click unhandled for menu ids this listener does
                    // not know.
                    return false;
                }
            }

            // Only "play next" sets a message, so it is the only action that shows a toast.
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
            }


            return true;


        });
        popup.show();
    }

    /**
     * Returns null, not an empty array, for a null or empty list. Each copy has its item id
     * cleared.
     */
    public static MediaQueueItem[] rebuildQueue(List<MediaQueueItem> srcQueue) {
        if (srcQueue == null || srcQueue.isEmpty()) {
            return null;
        }
        MediaQueueItem[] queue = new MediaQueueItem[srcQueue.size()];
        for (int i = 0; i < srcQueue.size(); i++) {
            queue[i] = rebuildQueueItem(srcQueue.get(i));
        }
        return queue;
    }

    /**
     * A null or empty source gives a one-element array with just the new item. Otherwise the
     * copies come first and the new item is placed unchanged at index size().
     */
    public static MediaQueueItem[] rebuildQueueAndAppend(List<MediaQueueItem> srcQueue,
                                                         MediaQueueItem additionalItem) {
        if (srcQueue == null || srcQueue.isEmpty()) {
            return new MediaQueueItem[]{additionalItem};
        }
        MediaQueueItem[] queue = new MediaQueueItem[srcQueue.size() + 1];
        for (int i = 0; i < srcQueue.size(); i++) {
            queue[i] = rebuildQueueItem(srcQueue.get(i));
        }
        queue[srcQueue.size()] = additionalItem;
        return queue;
    }

    public static MediaQueueItem rebuildQueueItem(MediaQueueItem item) {
        // Copies the item without its item id, so reloaded items get ids assigned anew rather than
        // reusing ids from the old queue.
        return new MediaQueueItem.Builder(item).clearItemId().build();
    }

    /**
     * Returns "" when the path matches no known pattern, or when uri or its path is null
     * (NullPointerException caught). Also "" when an index is out of range
     * (StringIndexOutOfBoundsException caught), for example a "/share/" path with no '.' or one
     * shorter than the cut positions.
     */
    public static String getRecordingIdFromUri(Uri uri) {

        String recordingId = "";
        try {
            String path = uri.getPath();
            if (path.contains("/share/")) {
                // Takes the characters from index 20 up to the first '.' of the whole path.
                recordingId = path.substring(20, path.indexOf("."));
            } else if (path.contains("/recordings/mp4")) {
                // Strips the prefix and everything from ".mp4/" on, then drops the last 10
                // characters. Example: "/recordings/mp4:R-abc1234567890.mp4/x" becomes
                // "abc1234567890", then "abc".
                path = path.replace("/recordings/mp4:R-", "");
                path = path.replaceAll("\\.mp4/.*", "");
                recordingId = path.substring(0, path.length() - 10);
            } else if (path.contains("/mydiosing/smil")) {
                // Same scheme for smil paths, except the last 13 characters are dropped after
                // removing the prefix and the ".smil/" tail.
                path = path.replace("/mydiosing/smil:song-", "");
                path = path.replaceAll("\\.smil/.*", "");
                recordingId = path.substring(0, path.length() - 13);
            }
        } catch (StringIndexOutOfBoundsException ignored) {
        } catch (NullPointerException ignored) {
        }

        return recordingId;
    }

    /**
     * Produces, space-separated: intro text, quoted title, "on" text, shareServer, '#'+title, "by"
     * text, pName. Example: title "Song" gives … "Song" … #Song …. Spaces in the title stay inside
     * the hashtag.
     */
    public static String createShareRecordingUrl(Context context, String shareServer, String title, String pName){

        String shareMsg = "";

        String youFound = context.getString(R.string.i_found_fantastic);
        String onMydio = context.getString(R.string.on_mydio);
        String tag = '#' + title;
        String artisan = context.getString(R.string.by);
        String info = "\""+title+"\" ";

        shareMsg = youFound + " " + info + onMydio + " " + shareServer + " " + tag + " " + artisan + " " + pName;

        return shareMsg;

    }

    /**
     * Calendar rolls over month and year boundaries, and a negative day goes back. Example:
     * January 30 plus 3 days gives February 2.
     */
    public static Date dayAdd(Date dte, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dte);
        cal.add(Calendar.DATE, day);
        return cal.getTime();
    }

    /**
     * The whole cache is one JSON map from URL to MetaData stored under a single preference key.
     * Returns null when no map is stored, when the URL has no entry, or when the entry has
     * expired.
     */
    public static MetaData getMetaDataCache(Context con, String url) {
        MetaData md = null;
        Gson gson = new Gson();

        String mdStr = Helper.readString(con.getString(R.string.metadata_map), "");
        if (mdStr.isEmpty()) {
            return null;
        }
        Type type = new TypeToken<HashMap<String, MetaData>>() {
        }.getType();

        HashMap<String, MetaData> propertyMap = gson.fromJson(mdStr, type);

        md = propertyMap.get(url);

        if (md != null) {
            //cache validation
            Date expiredDate = md.getExpiration();
            Date today = new Date();

            // Entries are stamped 30 days ahead by setMetaDataCache. Past that date the entry is
            // reported as absent but left in the map.
            if (expiredDate.before(today)) {
                return null;
            }
        }

        return md;
    }

    /**
     * Read-modify-write of the whole JSON map. Sets md's expiration to 30 days from now on the
     * object passed in, puts it under url (replacing any earlier entry), and writes the full map
     * back.
     */
    public static void setMetaDataCache(Context con, String url, MetaData md) {

        Gson gson = new Gson();
        HashMap<String, MetaData> propertyMap = null;
        String mdStr = Helper.readString(con.getString(R.string.metadata_map), "");
        if (mdStr.isEmpty()) {
            propertyMap = new HashMap<>();
        } else {
            propertyMap = gson.fromJson(mdStr, HashMap.class);
        }
        //write cache expiration
        md.setExpiration(Utils.dayAdd(new Date(), 30));
        propertyMap.put(url, md);

        Helper.writeString(con.getString(R.string.metadata_map), gson.toJson(propertyMap));
    }

    /**
     * Strip the underlines from spannable.
     * @param spannable this is linkified spannable
     */
    public static void stripUnderlines(Spannable spannable) {
        // The span array is taken before any change, so the replacement spans added in the loop
        // are not visited again.
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for(URLSpan span: spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            // Each replacement keeps the original URL and range, so only styling changes; the
            // flags are 0.
            spannable.setSpan(span, start, end, 0);
        }
    }

    /**
     * This class make underline false
     */
    private static class URLSpanNoUnderline extends URLSpan {
        URLSpanNoUnderline(String url) {
            super(url);
        }
        /**
         * super runs first to apply the normal link styling, then underline is turned off. The
         * other order would let super turn the underline back on.
         */
        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Called by updateUserTimeQuota only after a successful time update and the profile refresh
     * that follows.
     */
    public interface IUtilsSuccessCallback {
        void onSuccess();
    }

    /**
     * Returns the default display's width and height from WindowManager as a Point.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        return new Point(width, height);
    }

}
