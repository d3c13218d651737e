/*
 * Links a device to the point-of-sale server of the room it sits in, and drives the dialogs around
 * a room session. A local network-change broadcast starts a delayed Wi-Fi check. The access
 * point's BSSID is posted to the server, and a complete room reply turns on the call-waiter menu
 * and uploads the Firebase token. Most requests name this object as their Volley callback, and
 * onResponse and onErrorResponse dispatch on the request URL. The fields for room, waiter, loading
 * spinner and login-dialog views tie each user action to its reply. Dialogs are built once per
 * field and reused, with texts and listeners rebound on each show; the expiry methods send renewal
 * emails, log out or open the packages screen.
 */
package com.evromex.POS;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.model.ModelPackage;
import com.evromex.model.ModelRoom;
import com.evromex.model.ModelWaiter;
import com.evromex.mydiosingapp.R;
import com.evromex.mydiosingapp.ScreenParent;
import com.evromex.mydiosingapp.ScreenStartup;
import com.evromex.packages.MusictainmentPackagesActivity;
import com.evromex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every dialog method casts the context to Activity and showCallWaiterMenu casts it to
 * ScreenParent, so the context passed in must be an Activity, and a ScreenParent for that menu
 * path; otherwise the casts throw ClassCastException.
 */
public class MydioPos implements VolleyRequest.OnVolleyComplete {
    private static final String TAG = "MydioPos";
    /**
     * Used for system services, resources and dialogs, and as the Volley request context, for as
     * long as this object lives.
     */
    private Context context;
    /**
     * Holds the room found by the BSSID lookup or built from the reservation detail. doCallWaiter
     * and storeTokenToPOS read its ids, and checkRoom sets it to null when the device is off
     * Wi-Fi.
     */
    private ModelRoom room;
    /**
     * Holds the waiter attached to this room, set by the waiter search and room check replies and
     * cleared by the login and cancel replies. cancelCallWaiter refuses to run while it is null.
     */
    private ModelWaiter waiter;
    /**
     * Holds the spinner opened by doCallWaiter. Both callbacks close it first for any URL, so it
     * lasts only until the first reply of any request.
     */
    private ProgressDialog dialogLoading;

    // Dialog
    private Dialog callWaiterDialog, callWaiterLoginDialog, callWaiterLoginSuccessDialog, ratingDialog, remainingTimeDialog, waiterArrivedDialog;

    // View
    private ProgressBar progressBar;
    /**
     * Together with progressBar, points at the waiter login dialog's views once
     * showCallWaiterLoginDialog has run. cancelCallWaiter and the login and cancel reply handlers
     * toggle them, so that method must run before any of these.
     */
    private LinearLayout linearAction;
    /**
     * Guards the receiver so a burst of network-change broadcasts starts one room lookup at a
     * time. It is cleared by the lookup's reply, by its error, or by the off-Wi-Fi branch of
     * checkRoom.
     */
    private boolean isCheckingRoom = false;
    /**
     * closeDialogs leaves the four expiry dialogs alone. userExpiredDialog is shared by
     * showUserExpiredDialog, showExtendSingingSessionDialog and showDurationEndedDialog, so
     * settings made by one carry into the others.
     */
    private Dialog userExpiredDialog;
    private Dialog trialExpiredDialog;
    private Dialog packageExpiredDialog;
    private Dialog durationExpiredDialog;

    /**
     * Registers the network receiver during construction, so each instance keeps listening until
     * unregisterReceiver is called on that same instance.
     */
    private MydioPos(Context context) {
        this.context = context;
        registerReceiver();
    }


    /**
     * Builds a new instance on every call, each with its own receiver registration. Callers must
     * keep the returned object so they can unregister it later.
     */
    public static synchronized MydioPos getInstance(Context context) {
        return new MydioPos(context);
    }

    public void registerReceiver() {
        // Uses the app-local broadcast bus, so only broadcasts sent through LocalBroadcastManager
        // with this action reach the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(networkReceiver,
                new IntentFilter("action_network_change"));
    }

    public void unregisterReceiver() {
        // Must be called on the instance that registered, because the receiver object is a
        // per-instance field.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(networkReceiver);
    }

    /**
     * Broadcast receiver
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Broadcasts that arrive while a lookup is pending are dropped, not queued. The flag is
        // set before checkRoom, so a second broadcast during the 3000 ms delay is ignored.
        public void onReceive(Context context, Intent intent) {
            if (isCheckingRoom) {
                return;
            }
            isCheckingRoom = true;
            checkRoom();
        }
    };

    public void checkRoom() {
        // The check runs 3000 ms after the call, on the looper of the calling thread, which
        // therefore must have one.
        new Handler().postDelayed(() -> {
            // Off Wi-Fi there is no access point to look up, so the flag is released, the menu
            // hidden and room dropped. doCallWaiter and token storage then have no room until a
            // later lookup succeeds.
            if (!isWifi()) {
                isCheckingRoom = false;
                hideCallWaiterMenu();
                room = null;
                return;
            }
            Map<String, String> params = new HashMap<>();
            // The server resolves the room from this value. Its reply lands in the mac-address
            // case of onResponse, which also releases isCheckingRoom.
            params.put("mac_address", getConnectedWifiMacAddress());
            new VolleyRequest("https://pos.karaoke.example/api/mac-address/search", new Gson().toJson(params), context, this);
        }, 3000);
    }

    /**
     * Get Mac Address
     * Used to look up the karaoke room
     */
    private String getConnectedWifiMacAddress() {
        // The BSSID of the current connection is the access point's MAC address, not this
        // device's, and Android returns null for it when no network is connected.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return wifiInfo.getBSSID();
    }

    /**
     * Check this device connected to wifi or not
     */
    private boolean isWifi() {
        // Below API 23 it compares the legacy type of the active network; from API 23 it asks the
        // active Network's capabilities for the Wi-Fi transport. A missing service, no active
        // network or no capabilities all return false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities actNw;
        if (connManager != null) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                NetworkInfo wifiInfo = connManager.getActiveNetworkInfo();
                if (wifiInfo != null && wifiInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            } else {
                Network network = connManager.getActiveNetwork();
                if (network != null) {
                    actNw = connManager.getNetworkCapabilities(network);
                    if (actNw == null) {
                        return false;
                    } else {
                        return actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    }
                }
            }
        }

        return false;
    }

    private void showCallWaiterMenu() {
        // The static flag is set before the menu is refreshed. Landscape invalidates the options
        // menu and portrait calls the screen's own show method. Unlike hideCallWaiterMenu there is
        // no instanceof check here, so the context must be a ScreenParent.
        ScreenParent.isKaraoke = true;
        if (ScreenParent.isLandscape) {
            ((ScreenParent) context).invalidateOptionsMenu();
        } else {
            ((ScreenParent) context).showCallWaiterMenu();
        }
    }

    private void hideCallWaiterMenu() {
        // The flag is cleared even when the context is not a ScreenParent; in that case only the
        // menu refresh is skipped.
        ScreenParent.isKaraoke = false;

        if (context instanceof ScreenParent) {
            if (ScreenParent.isLandscape) {
                ((ScreenParent) context).invalidateOptionsMenu();
            } else {
                ((ScreenParent) context).hideCallWaiterMenu();
            }
        }
    }

    /**
     * Call Waiter
     */
    private void doCallWaiter() {
        // The spinner is kept in dialogLoading so that whichever callback fires first can close
        // it.
        dialogLoading = new ProgressDialog(context);
        dialogLoading.setMessage(context.getString(R.string.loading_data));
        dialogLoading.show();

        Map<String, String> params = new HashMap<>();
        // room must be non-null here. The empty-string concatenation turns the ids into strings,
        // so a null id is sent as the text null.
        params.put("karaoke_id", "" + room.getKaraoke_id());
        params.put("room_id", "" + room.getId());

        // The reply goes to the waiter search case of onResponse, which opens the login dialog or
        // shows the busy toast.
        new VolleyRequest("https://pos.karaoke.example/api/waiter/search", new Gson().toJson(params), context, this);
    }

    public void checkCallWaiterStatus() {
        // Errors from the reservation lookup are dropped without a message. A value of -1 in
        // either id means no room is booked, and the user sees a toast instead.
        ModelPackage.getReservationDetail((detail, error) -> {
            if (error != null)
                return;

            if (detail.karaokeId != -1 && detail.roomId != -1) {
                // Rebuilds room from the reservation ids, replacing any room from the BSSID
                // lookup, so the later call-waiter flow uses these ids.
                room = new ModelRoom();
                room.setKaraoke_id(detail.karaokeId);
                room.setId(detail.roomId);

                Map<String, String> params = new HashMap<>();
                params.put("room_id", "" + detail.roomId);

                // The token upload runs separately and reads room when Firebase completes, not at
                // this moment.
                storeTokenToPOS();
                // The reply chooses between two dialogs: the login dialog when a waiter is already
                // assigned, and the call-waiter dialog when none is.
                new VolleyRequest("https://pos.karaoke.example/api/room/check/waiter", new Gson().toJson(params), context, this);
            } else {
                Toast.makeText(context, "Data invalid.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void storeTokenToPOS() {
        // Failed token fetches are ignored. room is read inside the completion listener, so it
        // must still be non-null when Firebase answers, even though checkRoom may clear it in the
        // meantime.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    Map<String, String> params = new HashMap<>();
                    params.put("room_id", "" + room.getId());
                    params.put("token", "" + task.getResult().getToken());

                    // No case in onResponse matches this URL, so the reply only closes any open
                    // loading spinner.
                    new VolleyRequest("https://pos.karaoke.example/api/mydio-token-store", new Gson().toJson(params), context, this);
                });
    }

    /**
     * Show rating dialog when duration end
     * Send rate score and advice to POS system
     */
    private void showRatingDialog(boolean showFood, boolean showDrink, int roomId) {
        // The dialog is created once and reused. Views are looked up and listeners rebound on each
        // call, so the submit button always posts the latest roomId and flags.
        if (ratingDialog == null)
            ratingDialog = Helper.createDialog(context, R.layout.dialog_rate_karaoke);

        LinearLayout linearParent = ratingDialog.findViewById(R.id.lyt_parent);
        LinearLayout linearService = ratingDialog.findViewById(R.id.linear_service);
        LinearLayout linearFood = ratingDialog.findViewById(R.id.linear_food);
        LinearLayout linearDrink = ratingDialog.findViewById(R.id.linear_drink);
        RatingBar rbService = ratingDialog.findViewById(R.id.rb_service);
        RatingBar rbFood = ratingDialog.findViewById(R.id.rb_food);
        RatingBar rbDrink = ratingDialog.findViewById(R.id.rb_drink);
        EditText edAdvice = ratingDialog.findViewById(R.id.ed_advice);
        Button btnClose = ratingDialog.findViewById(com.ads.control.R.id.btn_close);
        Button btnSubmit = ratingDialog.findViewById(R.id.btn_submit);

        // The value 350 is in pixels, the unit setMinimumWidth takes; portrait keeps the layout's
        // own width.
        if (ScreenParent.isLandscape)
            linearParent.setMinimumWidth(350);

        // The food and drink sections follow the flags taken from the end-duration reply.
        linearFood.setVisibility(showFood ? View.VISIBLE : View.GONE);
        linearDrink.setVisibility(showDrink ? View.VISIBLE : View.GONE);


        btnClose.setOnClickListener(v -> ratingDialog.dismiss());

        btnSubmit.setOnClickListener(v -> {
            Map<String, Object> params = new HashMap<>();
            params.put("room_id", roomId);
            // A rating of 0 means the bar was left untouched, and it is put as null instead of 0.
            // For example, 3.5 stars on service with food and drink untouched puts 3.5 and two
            // nulls.
            params.put("waiter", rbService.getRating() == 0 ? null : rbService.getRating());
            params.put("kitchen", rbFood.getRating() == 0 ? null : rbFood.getRating());
            params.put("bar", rbDrink.getRating() == 0 ? null : rbDrink.getRating());
            params.put("feedback", edAdvice.getText().toString());
            // The thank-you snackbar comes from the rating case of onResponse. The dialog closes
            // at once, without waiting for the reply.
            new VolleyRequest("https://pos.karaoke.example/api/rating/store", new Gson().toJson(params), context, this);
            ratingDialog.dismiss();
        });

        // The dialog is not cancelable, so only the close or submit buttons dismiss it.
        ratingDialog.setCancelable(false);
        // Showing is skipped while the Activity is finishing, and also when the dialog is already
        // up.
        if (!((Activity) context).isFinishing() && !ratingDialog.isShowing())
            ratingDialog.show();
    }

    /**
     * Add duration to POS when user clicked extend it
     */
    public void showAddDurationDialog(int durationIndex, int roomId) {
        // These amounts are sent as duration, indexed by spinner position. With 14 entries,
        // durationIndex may be at most 12, and duration_choices must hold at least durationIndex +
        // 2 strings.
        int[] values = {15, 30, 60, 120, 180, 240, 300, 360, 420, 480, 540, 600, 660, 720};

        if (remainingTimeDialog == null)
            remainingTimeDialog = Helper.createDialog(context, R.layout.dialog_karaoke_billing);

        // Resets the dialog to non-cancelable on every call, because the reused dialog may still
        // be cancelable from the closing-notice branch below.
        remainingTimeDialog.setCancelable(false);

        // A one-element array lets the spinner and button lambdas change the chosen amount; -1
        // means nothing has been chosen.
        final int[] PACKAGE = {-1};
        Button btnCancel = remainingTimeDialog.findViewById(R.id.btn_cancel);
        Button btnExtend = remainingTimeDialog.findViewById(R.id.btn_extend);
        MaterialSpinner spinner = remainingTimeDialog.findViewById(com.ads.control.R.id.spinner);
        LinearLayout linearAction = remainingTimeDialog.findViewById(R.id.linear_action);
        TextView txtKaraokeClosing = remainingTimeDialog.findViewById(R.id.txt_karaoke_closing);

        // A durationIndex below 1 means no extension is offered. Only the closing notice shows,
        // and the dialog becomes cancelable.
        if (durationIndex < 1) {
            txtKaraokeClosing.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            linearAction.setVisibility(View.GONE);
            remainingTimeDialog.setCancelable(true);

            if (!((Activity) context).isFinishing() && !remainingTimeDialog.isShowing())
                remainingTimeDialog.show();

            return;
        }
        // The reused dialog may still show the closing notice: the choices come back.
        txtKaraokeClosing.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        linearAction.setVisibility(View.VISIBLE);

        String[] ITEMS = context.getResources().getStringArray(R.array.duration_choices);
        // Only the first durationIndex + 2 labels are offered. For durationIndex 2 that is four
        // labels, whose positions 0 to 3 map to 15, 30, 60 and 120.
        String[] items = new String[durationIndex + 2];

        for (int i = 0; i < items.length; i++)
            items[i] = ITEMS[i];

        // Matches the spinner's position 0, set below, so extending without touching the spinner
        // sends 15.
        PACKAGE[0] = values[0];

        spinner.setItems(items);
        spinner.setSelectedIndex(0);    // the reused spinner would keep the last call's choice
        // The cast fixes the listener's generic type to String. The position indexes values
        // directly, so labels and values must stay in the same order.
        spinner.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            PACKAGE[0] = values[position];
        });

        // Cancelling ends the session on the server. The end-duration reply then opens the rating
        // dialog with its food and drink flags.
        btnCancel.setOnClickListener(v -> {
            remainingTimeDialog.dismiss();

            Map<String, Object> params = new HashMap<>();
            params.put("room_id", roomId);
            new VolleyRequest("https://pos.karaoke.example/api/end-duration", new Gson().toJson(params), context, this);
        });

        btnExtend.setOnClickListener(v -> {
            if (PACKAGE[0] == -1)
                return;

            // Posts the chosen amount. Success or failure shows as a snackbar from the
            // add-duration cases of the two callbacks.
            addDuration(PACKAGE[0], roomId, context);
            remainingTimeDialog.dismiss();
        });

        if (!((Activity) context).isFinishing() && !remainingTimeDialog.isShowing())
            remainingTimeDialog.show();
    }

    public void taskDurationExpired(int roomId) {
        // Delay 2 minutes
        new Handler().postDelayed(() -> {
            // Runs 120000 ms after the call on the calling thread's looper. The three flags start
            // ScreenStartup as the root of a new task, with the old task cleared.
            Intent intent = new Intent(context, ScreenStartup.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ((Activity) context).finish();
            context.startActivity(intent);
        }, 120000);
    }

    private void addDuration(int duration, int roomId, Context context) {
        // The map holds Objects, so room and amount go out as JSON numbers, whereas the waiter
        // requests send strings.
        Map<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("duration", duration);
        new VolleyRequest("https://pos.karaoke.example/api/add-duration", new Gson().toJson(params), context, this);
    }

    /**
     * Show waiter login dialog
     */
    private void showCallWaiterLoginDialog(int confirm) {
        // Built by hand instead of through Helper.createDialog: no title, a transparent window
        // background, and a width chosen from DeviceDetect.screen_size, WRAP_CONTENT above 7 and
        // MATCH_PARENT otherwise.
        if (callWaiterLoginDialog == null) {
            callWaiterLoginDialog = new Dialog(context);
            callWaiterLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            callWaiterLoginDialog.setContentView(R.layout.dialog_call_waiter_login);
            callWaiterLoginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
            lWindowParams.copyFrom(callWaiterLoginDialog.getWindow().getAttributes());

            lWindowParams.width = (new DeviceDetect().screen_size((Activity) context) > 7) ?
                    ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            lWindowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            callWaiterLoginDialog.getWindow().setAttributes(lWindowParams);
        }

        // Set on every call because the dialog instance is reused.
        callWaiterLoginDialog.setCancelable(false);

        Button btnCancel = callWaiterLoginDialog.findViewById(R.id.btn_cancel);
        ImageView imClose = callWaiterLoginDialog.findViewById(R.id.im_close);
        // Stores this dialog's spinner and action row in the fields, replacing any earlier ones.
        // cancelCallWaiter and the login and cancel replies then act on this dialog's views.
        progressBar = callWaiterLoginDialog.findViewById(com.facebook.R.id.progress_bar);
        linearAction = callWaiterLoginDialog.findViewById(R.id.linear_action);

        btnCancel.setOnClickListener(v -> cancelCallWaiter());
        imClose.setOnClickListener(v -> callWaiterLoginDialog.dismiss());
        // A confirm value of 1 hides the action row; any other value shows it.
        linearAction.setVisibility(confirm == 1 ? View.GONE : View.VISIBLE);

        if (!((Activity) context).isFinishing() && !callWaiterLoginDialog.isShowing())
            callWaiterLoginDialog.show();
    }

    /**
     * Show call waiter dialog
     */
    private void showCallWaiterDialog() {
        // Reused once created. The listeners are rebound each time, so the call goes through
        // doCallWaiter with whatever room is current.
        if (callWaiterDialog == null)
            callWaiterDialog = Helper.createDialog(context, R.layout.dialog_call_waiter);

        Button btnOk = callWaiterDialog.findViewById(R.id.btn_call);
        Button btnClose = callWaiterDialog.findViewById(com.ads.control.R.id.btn_close);

        btnClose.setOnClickListener(v -> callWaiterDialog.dismiss());

        btnOk.setOnClickListener(v -> {
            // The dialog closes before the request starts, and doCallWaiter's own spinner covers
            // the wait.
            callWaiterDialog.dismiss();
            doCallWaiter();
        });

        if (!((Activity) context).isFinishing() && !callWaiterDialog.isShowing())
            callWaiterDialog.show();
    }

    private void cancelCallWaiter() {
        // Without a stored waiter there is nothing to cancel, so the user gets the room-not-found
        // toast.
        if (waiter == null) {
            Toast.makeText(context, context.getResources().getString(R.string.room_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        // The action row is hidden while the request runs. Both callbacks' cancel cases restore
        // it, and a successful reply also clears waiter and closes the login dialog.
        progressBar.setVisibility(View.VISIBLE);
        linearAction.setVisibility(View.GONE);

        Map<String, String> params = new HashMap<>();
        params.put("waiter_id", "" + waiter.getId());
        new VolleyRequest("https://pos.karaoke.example/api/waiter/cancel", new Gson().toJson(params), context, this);
    }

    /**
     * Show waiter login success dialog
     * Show when login waiter success
     */
    private void showCallWaiterLoginSuccessDialog() {
        // Reached from the login case of onResponse after the login dialog closes. The continue
        // text only closes this dialog.
        if (callWaiterLoginSuccessDialog == null)
            callWaiterLoginSuccessDialog = Helper.createDialog(context, R.layout.dialog_call_waiter_success);

        TextView txtContinue = callWaiterLoginSuccessDialog.findViewById(R.id.txt_continue);
        txtContinue.setOnClickListener(v -> callWaiterLoginSuccessDialog.dismiss());

        if (!((Activity) context).isFinishing() && !callWaiterLoginSuccessDialog.isShowing())
            callWaiterLoginSuccessDialog.show();
    }

    /**
     * The waiter parameter shadows the field, and the buttons use this parameter's id. It must
     * therefore be non-null for the buttons to work, even though the text update checks it for
     * null.
     */
    public void showWaiterArrivedDialog(ModelWaiter waiter, int roomId) {
        if (waiterArrivedDialog == null)
            waiterArrivedDialog = Helper.createDialog(context, R.layout.dialog_call_waiter_arrived);

        // Dismiss call waiter login dialog
        if (callWaiterLoginDialog != null && callWaiterLoginDialog.isShowing())
            callWaiterLoginDialog.dismiss();

        TextView txtText = waiterArrivedDialog.findViewById(R.id.txt_text);
        Button btnCancelCallWaiter = waiterArrivedDialog.findViewById(R.id.btn_no);
        Button btnContinue = waiterArrivedDialog.findViewById(R.id.btn_yes);
        // These local progressBar and linearAction variables shadow the fields, so toggling them
        // here never touches the login dialog's views.
        ProgressBar progressBar = waiterArrivedDialog.findViewById(com.facebook.R.id.progress_bar);
        LinearLayout linearAction = waiterArrivedDialog.findViewById(R.id.linear_action);

        // Without a name, the text keeps the layout's text, or the text from the last show, since
        // the dialog is reused.
        if (waiter != null && waiter.getName() != null)
            txtText.setText(context.getResources().getString(R.string.waiter) + " " + waiter.getName()
                    + " " + context.getResources().getString(R.string.waiter_has_arrived));

        // The no button asks the server to recall the waiter and closes the dialog at once. The
        // reply has no case in onResponse.
        btnCancelCallWaiter.setOnClickListener(view -> {
            Map<String, Object> params = new HashMap<>();
            params.put("waiter_id", waiter.getId());
            params.put("room_id", roomId);
            new VolleyRequest("https://pos.karaoke.example/api/waiter/recall", new Gson().toJson(params), context, this);
            waiterArrivedDialog.dismiss();
        });

        btnContinue.setOnClickListener(vv -> {
            progressBar.setVisibility(View.VISIBLE);
            linearAction.setVisibility(View.GONE);

            Map<String, Object> params = new HashMap<>();
            params.put("waiter_id", waiter.getId());
            params.put("room_id", roomId);
            // This request has its own callback, so neither onResponse nor dismissDialogLoading
            // runs for it. Success restores the views and closes both dialogs; failure only
            // restores the views, leaving the dialog open for another try.
            new VolleyRequest("https://pos.karaoke.example/api/waiter/done", new Gson().toJson(params), context, new VolleyRequest.OnVolleyComplete() {
                @Override
                public void onResponse(String response, String caller) {
                    progressBar.setVisibility(View.GONE);
                    linearAction.setVisibility(View.VISIBLE);

                    if (callWaiterLoginDialog != null && callWaiterLoginDialog.isShowing())
                        callWaiterLoginDialog.dismiss();

                    waiterArrivedDialog.dismiss();
                }

                @Override
                public void onErrorResponse(VolleyError error, String caller) {
                    progressBar.setVisibility(View.GONE);
                    linearAction.setVisibility(View.VISIBLE);
                }
            });
        });

        // Only the two buttons can close this dialog.
        waiterArrivedDialog.setCancelable(false);

        if (!((Activity) context).isFinishing() && !waiterArrivedDialog.isShowing()) {
            waiterArrivedDialog.show();
        }
    }

    public void closeDialogs() {
        // Dismisses and nulls six dialogs so the next show builds new ones. dialogLoading and the
        // four expiry dialogs are left as they are.
        if (callWaiterDialog != null) {
            if (callWaiterDialog.isShowing())
                callWaiterDialog.dismiss();
            callWaiterDialog = null;
        }
        if (callWaiterLoginDialog != null) {
            if (callWaiterLoginDialog.isShowing())
                callWaiterLoginDialog.dismiss();
            callWaiterLoginDialog = null;
        }
        if (callWaiterLoginSuccessDialog != null) {
            if (callWaiterLoginSuccessDialog.isShowing())
                callWaiterLoginSuccessDialog.dismiss();
            callWaiterLoginSuccessDialog = null;
        }
        if (ratingDialog != null) {
            if (ratingDialog.isShowing())
                ratingDialog.dismiss();
            ratingDialog = null;
        }
        if (remainingTimeDialog != null) {
            if (remainingTimeDialog.isShowing())
                remainingTimeDialog.dismiss();
            remainingTimeDialog = null;
        }

        if (waiterArrivedDialog != null) {
            if (waiterArrivedDialog.isShowing())
                waiterArrivedDialog.dismiss();
            waiterArrivedDialog = null;
        }
    }

    public void showUserExpiredDialog(boolean isExpired) {
        // QR_CODE is read from stored strings with an empty default. Any non-empty value turns the
        // dialog into a call-waiter prompt.
        String qrCode = com.evromex.library.Helper.readString("QR_CODE", "");

        // A dialog that is already showing is dismissed first, so the show check at the end passes
        // and it reappears with the new texts.
        if (userExpiredDialog != null && userExpiredDialog.isShowing()) {
            userExpiredDialog.dismiss();
        }

        if (userExpiredDialog == null)
            userExpiredDialog = Helper.createDialog(context, R.layout.dialog_user_expiration_dialog);

        // Only texts and listeners are set here. The header image, the cancelable flag and the
        // no-button visibility keep whatever the shared dialog last had, for example the hidden
        // header left by showExtendSingingSessionDialog.
        Button btnOk = userExpiredDialog.findViewById(R.id.btn_yes);
        Button btnNo = userExpiredDialog.findViewById(R.id.btn_no);
        TextView txtContent = userExpiredDialog.findViewById(R.id.txt_text2);
        TextView txtText = userExpiredDialog.findViewById(R.id.txt_text);
        // The isExpired block below runs later and can overwrite these texts. With a QR code and
        // isExpired true, the buttons end up reading CLOSE and YES and the content is
        // duration_end_content.
        if (!qrCode.isEmpty()) {
            btnNo.setVisibility(View.VISIBLE);
            btnNo.setText("CLOSE");
            btnOk.setText("CALL WAITER");
            txtContent.setText("Please contact our waiter to extend your duration");
        }

        // When expired, the button sends a renewal email behind a spinner; otherwise it only
        // closes the dialog. With a QR code it also starts checkCallWaiterStatus, right away and
        // without waiting for the email reply.
        btnOk.setOnClickListener(v -> {
            if (isExpired) {
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.loading));
                dialog.show();
                // On either outcome, both the spinner and this dialog close before the toast or
                // message appears.
                ModelPackage.sendEmailRenewal(e -> {
                    dialog.cancel();
                    dialog.dismiss();
                    userExpiredDialog.dismiss();

                    if (e != null)
                        Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                    else
                        com.evromex.library.Dialog.showMessage(context, context.getString(R.string.sent_renewal_email_text),
                                "Ok", dialogInterface -> userExpiredDialog.dismiss());

                });
            } else {
                userExpiredDialog.dismiss();
            }
            if (!qrCode.isEmpty()) checkCallWaiterStatus();
        });

        btnNo.setOnClickListener(v -> {
            userExpiredDialog.dismiss();
        });
        if (isExpired) {
            txtText.setText("You account will expire in 15 minutes");
            btnNo.setVisibility(View.VISIBLE);
            btnNo.setText("CLOSE");
            btnOk.setText("YES");
            txtContent.setText(context.getString(R.string.duration_end_content));
        }

        if (!((Activity) context).isFinishing() && !userExpiredDialog.isShowing()) {
            userExpiredDialog.show();
        }
    }

    /**
     * Reuses userExpiredDialog without dismissing it first. If the dialog is already showing, only
     * its texts change and the show below is skipped.
     */
    public void showExtendSingingSessionDialog() {
        if (userExpiredDialog == null)
            userExpiredDialog = Helper.createDialog(context, R.layout.dialog_user_expiration_dialog);

        ImageView imageHeader = userExpiredDialog.findViewById(R.id.imageView3);
        Button btnOk = userExpiredDialog.findViewById(R.id.btn_yes);
        Button btnNo = userExpiredDialog.findViewById(R.id.btn_no);
        TextView txtContent = userExpiredDialog.findViewById(R.id.txt_text2);
        TextView txtText = userExpiredDialog.findViewById(R.id.txt_text);

        txtText.setText("Your singing session is up!");
        txtContent.setText("Do you want to continue your singing session? 30 minutes will be deducted from your total duration.");
        // The header is hidden here, and no method in this class makes it visible again on the
        // shared dialog.
        imageHeader.setVisibility(View.GONE);

        btnNo.setVisibility(View.VISIBLE);
        btnNo.setText("NO");
        btnOk.setText("YES");

        btnOk.setOnClickListener(v -> {
            // Passes newly built trial and account-expired dialogs to Utils.updateUserTimeQuota,
            // then closes at once without waiting for any result.
            Utils.updateUserTimeQuota(context.getApplicationContext(), com.evromex.library.Dialog.createTrialExpiredDialog(context),
                    com.evromex.library.Dialog.createAccountExpiredDialog(context), null);
            userExpiredDialog.dismiss();
        });


        // Leaves the shared dialog non-cancelable for its later users unless they set the flag
        // again, and showUserExpiredDialog does not.
        userExpiredDialog.setCancelable(false);
        btnNo.setOnClickListener(v -> {
            userExpiredDialog.dismiss();

        });

        if (!((Activity) context).isFinishing() && !userExpiredDialog.isShowing()) {
            userExpiredDialog.show();
        }
    }

    public void showTrialExpiredDialog() {
        // A dialog that is already showing is dismissed first, so it reappears with the rebound
        // texts and listeners.
        if (trialExpiredDialog != null && trialExpiredDialog.isShowing()) {
            trialExpiredDialog.dismiss();
        }

        if (trialExpiredDialog == null)
            trialExpiredDialog = Helper.createDialog(context, R.layout.dialog_user_expiration_dialog);

        Button btnOk = trialExpiredDialog.findViewById(R.id.btn_yes);
        Button btnNo = trialExpiredDialog.findViewById(R.id.btn_no);
        btnNo.setVisibility(View.VISIBLE);
        btnNo.setText("Cancel");
        btnOk.setText("Upgrade");
        TextView txtText = trialExpiredDialog.findViewById(R.id.txt_text);
        TextView txtText1 = trialExpiredDialog.findViewById(R.id.txt_text2);

        txtText.setText(R.string.trial_expired_title);
        txtText1.setText(R.string.trial_expired_content);
        btnNo.setOnClickListener(v -> {
            trialExpiredDialog.dismiss();
        });
        btnOk.setOnClickListener(v -> {
            // When a renewal email may be sent, it is sent behind a spinner and the trial dialog
            // closes. Otherwise the same sent-email message appears without any request, and the
            // trial dialog stays open behind it.
            if (com.evromex.library.Helper.isEmailRenewalCanBeSend()) {
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.loading));
                dialog.show();
                ModelPackage.sendEmailRenewal(e -> {
                    dialog.cancel();
                    dialog.dismiss();
                    if (e != null)
                        Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                    else {
                        com.evromex.library.Dialog.showMessage(context, context.getString(R.string.sent_renewal_email_text),
                                "OK", dialog1 -> {
                                    // Only booth and B2B builds go on to the packages screen after
                                    // the message is acknowledged.
                                    if (Global.isMydiosingBooth() || Global.isB2B()) {
                                        context.startActivity(new Intent(context.getApplicationContext(), MusictainmentPackagesActivity.class));
                                    }
                                });
                    }
                });
                trialExpiredDialog.dismiss();
            } else {
                com.evromex.library.Dialog.showMessage(context, context.getString(R.string.sent_renewal_email_text),
                        "OK", dialog -> {
                            if (Global.isMydiosingBooth() || Global.isB2B()) {
                                context.startActivity(new Intent(context.getApplicationContext(), MusictainmentPackagesActivity.class));
                            }
                        });
            }

        });

        if (!((Activity) context).isFinishing() && !trialExpiredDialog.isShowing()) {
            // The cancelable flag is set only when the dialog is about to show, inside the same
            // check.
            trialExpiredDialog.setCancelable(false);
            trialExpiredDialog.show();
        }
    }

    public void showPackageExpiredDialog() {
        // Follows the same flow as showTrialExpiredDialog, using its own dialog field and the
        // package-expired texts.
        if (packageExpiredDialog != null && packageExpiredDialog.isShowing()) {
            packageExpiredDialog.dismiss();
        }

        if (packageExpiredDialog == null)
            packageExpiredDialog = Helper.createDialog(context, R.layout.dialog_user_expiration_dialog);

        Button btnOk = packageExpiredDialog.findViewById(R.id.btn_yes);
        Button btnNo = packageExpiredDialog.findViewById(R.id.btn_no);
        btnNo.setVisibility(View.VISIBLE);
        btnNo.setText("Cancel");
        btnOk.setText("Get Package");
        TextView txtText = packageExpiredDialog.findViewById(R.id.txt_text);
        TextView txtText1 = packageExpiredDialog.findViewById(R.id.txt_text2);

        txtText.setText(R.string.package_expired_title);
        txtText1.setText(R.string.package_expired_content);
        btnNo.setOnClickListener(v -> {
            packageExpiredDialog.dismiss();
        });
        btnOk.setOnClickListener(v -> {
            if (com.evromex.library.Helper.isEmailRenewalCanBeSend()) {
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.loading));
                dialog.show();
                ModelPackage.sendEmailRenewal(e -> {
                    dialog.cancel();
                    dialog.dismiss();
                    if (e != null)
                        Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                    else {
                        com.evromex.library.Dialog.showMessage(context, context.getString(R.string.sent_renewal_email_text),
                                "OK", dialog1 -> {
                                    if (Global.isMydiosingBooth() || Global.isB2B()) {
                                        context.startActivity(new Intent(context.getApplicationContext(), MusictainmentPackagesActivity.class));
                                    }
                                });
                    }
                });
                packageExpiredDialog.dismiss();
            } else {
                com.evromex.library.Dialog.showMessage(context, context.getString(R.string.sent_renewal_email_text),
                        "OK", dialog -> {
                            if (Global.isMydiosingBooth() || Global.isB2B()) {
                                context.startActivity(new Intent(context.getApplicationContext(), MusictainmentPackagesActivity.class));
                            }
                        });
            }

        });

        if (!((Activity) context).isFinishing() && !packageExpiredDialog.isShowing()) {
            packageExpiredDialog.setCancelable(false);
            packageExpiredDialog.show();
        }
    }

    public void showDurationEndedDialog() {
        // Shares userExpiredDialog. The no button is set up only for booth and B2B builds; in
        // other builds it keeps its last visibility and listener.
        if (userExpiredDialog != null && userExpiredDialog.isShowing()) {
            userExpiredDialog.dismiss();
        }

        if (userExpiredDialog == null)
            userExpiredDialog = Helper.createDialog(context, R.layout.dialog_user_expiration_dialog);

        Button btnOk = userExpiredDialog.findViewById(R.id.btn_yes);
        TextView txtText = userExpiredDialog.findViewById(R.id.txt_text);
        TextView txtContent = userExpiredDialog.findViewById(R.id.txt_text2);

        txtText.setText(R.string.duration_end_title);
        txtContent.setText(R.string.duration_end_content);

        // In booth and B2B builds, No logs out and Yes asks for a renewal email; in other builds,
        // Yes logs out.
        if (Global.isMydiosingBooth() || Global.isB2B()) {
            Button btnNo = userExpiredDialog.findViewById(R.id.btn_no);
            btnNo.setVisibility(View.VISIBLE);
            btnNo.setText("No");
            btnOk.setText("Yes");
            btnNo.setOnClickListener(v -> {
                com.evromex.library.Helper.initializeLogout(context);
                userExpiredDialog.dismiss();
            });
        }
        btnOk.setOnClickListener(v -> {
            if (Global.isMydiosingBooth() || Global.isB2B()) {
                if (com.evromex.library.Helper.isEmailRenewalCanBeSend()) {
                    ProgressDialog dialog = new ProgressDialog(context);
                    dialog.setMessage(context.getString(R.string.loading));
                    dialog.show();
                    ModelPackage.sendEmailRenewal(e -> {
                        dialog.cancel();
                        dialog.dismiss();

                        if (e != null)
                            Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                        else {
                            com.evromex.library.Dialog.showMessage(context, context.getString(R.string.sent_renewal_email_text),
                                    "OK", null);
                        }
                    });
                } else {
                    com.evromex.library.Dialog.showMessage(context, context.getString(R.string.sent_renewal_email_text),
                            "OK", null);
                }
            } else {
                com.evromex.library.Helper.initializeLogout(context);
            }
            // In every branch the dialog closes right after the click, without waiting for the
            // email request.
            userExpiredDialog.dismiss();
        });

        if (!((Activity) context).isFinishing() && !userExpiredDialog.isShowing()) {
            userExpiredDialog.setCancelable(false);
            userExpiredDialog.show();
        }
    }

    @Override
    public void onResponse(String response, String caller) {
        // Runs before the switch, so any reply closes the loading spinner, including replies with
        // no case here such as token store or recall.
        dismissDialogLoading();

        // The caller is the URL the request was built with, so each case matches one endpoint;
        // URLs without a case are ignored.
        switch (caller) {
            case "https://pos.karaoke.example/api/waiter/search":
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray array = obj.getJSONArray("waiter");
                    // Only the first waiter in the array is used. A missing key, an empty array or
                    // a body that is not JSON throws JSONException, and the busy toast shows
                    // instead.
                    waiter = new Gson().fromJson("" + array.get(0), ModelWaiter.class);
                    showCallWaiterLoginDialog(waiter.getConfirm());
                } catch (JSONException e) {
                    // No waiter available
                    Toast.makeText(context, R.string.waiter_busy, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case "https://pos.karaoke.example/api/login/waiter":
                // Clears waiter, so a later cancelCallWaiter shows the room-not-found toast.
                // callWaiterLoginDialog must already exist when this reply arrives.
                waiter = null;
                callWaiterLoginDialog.dismiss();
                showCallWaiterLoginSuccessDialog();
                break;
            case "https://pos.karaoke.example/api/rating/store":
                if (context instanceof ScreenParent)
                    com.evromex.POS.Helper.showSnackbar(((ScreenParent) context).coordinatorParent, context, context.getResources().getString(R.string.thanks_for_review));
                else
                    com.evromex.POS.Helper.showSnackbar(((Activity) context).getWindow().getDecorView(), context, context.getResources().getString(R.string.thanks_for_review));
                break;
            case "https://pos.karaoke.example/api/room/check/waiter": {
                try {
                    JSONObject obj = new JSONObject(response);

                    // A non-null id means a waiter is already attached to the room, and the reply
                    // is parsed as a ModelWaiter twice, once to test and once to keep. A missing
                    // confirm key throws after waiter is set, so no dialog shows.
                    if (new Gson().fromJson(response, ModelWaiter.class).getId() != null) {
                        waiter = new Gson().fromJson(response, ModelWaiter.class);
                        showCallWaiterLoginDialog(obj.getInt("confirm"));
                    } else {
                        showCallWaiterDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }
            case "https://pos.karaoke.example/api/add-duration": {
                if (context instanceof ScreenParent)
                    com.evromex.POS.Helper.showSnackbar(((ScreenParent) context).coordinatorParent, context, context.getResources().getString(R.string.extend_success));
                else
                    com.evromex.POS.Helper.showSnackbar(((Activity) context).getWindow().getDecorView(), context, context.getResources().getString(R.string.extend_success));
                break;
            }
            case "https://pos.karaoke.example/api/mac-address/search": {
                // Released before parsing, so a failed parse never blocks later lookups.
                isCheckingRoom = false;
                try {
                    // A Gson failure is swallowed by the empty catch below, leaving room and the
                    // menu as they were.
                    room = new Gson().fromJson(response, ModelRoom.class);
                    // All three of karaoke id, room id and name must be present for the room to
                    // count. Otherwise the menu is hidden while room still holds the partial
                    // object.
                    if (room.getKaraoke_id() != null && room.getId() != null && room.getName() != null) {
                        storeTokenToPOS();
                        showCallWaiterMenu();
                    } else {
                        hideCallWaiterMenu();
                    }
                } catch (Exception e) {
                }
                break;
            }
            case "https://pos.karaoke.example/api/end-duration": {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Food and drink arrive as integers, where non-zero means the section is
                    // shown. A missing key throws JSONException and no rating dialog appears.
                    showRatingDialog(obj.getInt("food") != 0, obj.getInt("drink") != 0, obj.getInt("room_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "https://pos.karaoke.example/api/waiter/cancel": {
                // Clears waiter, closes the login dialog and restores its views, so that dialog
                // must already exist when this reply arrives.
                waiter = null;
                callWaiterLoginDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                linearAction.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void dismissDialogLoading() {
        // Nulling the field makes a second call a no-op, which matters because both callbacks call
        // this for every reply.
        if (dialogLoading != null) {
            dialogLoading.dismiss();
            dialogLoading = null;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String caller) {
        dismissDialogLoading();

        switch (caller) {
            // Login and cancel failures only restore the login dialog's views so the user can try
            // again; the dialog stays open.
            case "https://pos.karaoke.example/api/login/waiter": {
                progressBar.setVisibility(View.GONE);
                linearAction.setVisibility(View.VISIBLE);
                break;
            }
            case "https://pos.karaoke.example/api/waiter/cancel": {
                progressBar.setVisibility(View.GONE);
                linearAction.setVisibility(View.VISIBLE);
                break;
            }
            case "https://pos.karaoke.example/api/add-duration": {
                // The failure snackbar uses the same anchor rule as the success case in
                // onResponse.
                if (context instanceof ScreenParent)
                    com.evromex.POS.Helper.showSnackbar(((ScreenParent) context).coordinatorParent, context, context.getResources().getString(R.string.extend_failed));
                else
                    com.evromex.POS.Helper.showSnackbar(((Activity) context).getWindow().getDecorView(), context, context.getResources().getString(R.string.extend_failed));
                break;
            }
            case "https://pos.karaoke.example/api/mac-address/search": {
                // Releases the guard so the next network-change broadcast can retry the lookup.
                // Failures of other requests, such as rating or end-duration, show nothing.
                isCheckingRoom = false;
            }
        }
    }
}
