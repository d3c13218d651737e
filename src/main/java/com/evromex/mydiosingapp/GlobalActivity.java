/*
 * Base activity that, while in the foreground, turns app-local broadcasts into dialogs or room
 * actions on the MydioPos instance, and refreshes the stored Wi-Fi BSSID and SSID when the network
 * state changes. All eight receivers are registered in onResume and removed in onPause, so a
 * paused activity never reacts or shows dialogs. Each receiver fills the shared mydioPos field
 * lazily, so whichever broadcast arrives first creates the reference the others reuse.
 */
package com.evromex.mydiosingapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.evromex.POS.MydioPos;
import com.evromex.library.Helper;
import com.evromex.model.ModelWaiter;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalActivity extends AppCompatActivity {


    private String TAG = GlobalActivity.class.getSimpleName();
    /**
     * Shared by all receivers and left null until the first broadcast needs it, unless a subclass
     * assigns it, since the field is public.
     */
    public MydioPos mydioPos;


    /**
     * Handles action_duration_user_expired and reads no extras.
     */
    private BroadcastReceiver userExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mydioPos == null)
                mydioPos = MydioPos.getInstance(GlobalActivity.this);
            mydioPos.showDurationEndedDialog();
        }
    };

    private BroadcastReceiver freeTrialExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mydioPos == null)
                mydioPos = MydioPos.getInstance(GlobalActivity.this);
            mydioPos.showTrialExpiredDialog();
        }
    };


    private BroadcastReceiver packageExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mydioPos == null)
                mydioPos = MydioPos.getInstance(GlobalActivity.this);
            mydioPos.showPackageExpiredDialog();
        }
    };

    /**
     * Handles action_user_expired and chooses between two dialogs using the type extra.
     */
    private BroadcastReceiver userWarningReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mydioPos == null)
                mydioPos = MydioPos.getInstance(GlobalActivity.this);


            String type = intent.getStringExtra("type");
            // A missing extra reads as false, so an ExpiredAlarm without it shows nothing.
            boolean isAnyDurationLeft = intent.getBooleanExtra("isAnyDurationLeft",false);

            // Matched ignoring case, so "expiredalarm" also takes this branch; any other type, or
            // null, falls to the else branch.
            if("ExpiredAlarm".equalsIgnoreCase(type)){
                if(isAnyDurationLeft)
                   mydioPos.showExtendSingingSessionDialog();
            }else {
                // The flag is true only for an exact, case-sensitive WarningDurationEndAlarm; a
                // null type passes false instead of throwing.
                mydioPos.showUserExpiredDialog(type != null && type.equals("WarningDurationEndAlarm"));
            }
        }
    };

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The extra is a JSON string that must hold integer hour and room_id fields; a
                // malformed string or a missing key throws JSONException, which is only logged, so
                // no dialog appears.
                JSONObject json = new JSONObject(intent.getExtras().getString("extra_remaining_time"));

                if (mydioPos == null)
                    mydioPos = MydioPos.getInstance(GlobalActivity.this);
                mydioPos.showAddDurationDialog(json.getInt("hour"),json.getInt("room_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver waiterArrivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject json = new JSONObject(intent.getExtras().getString("extra_waiter_arrived"));
                // The waiter field holds its own JSON string, which Gson maps onto ModelWaiter
                // separately from the outer org.json parse.
                ModelWaiter modelWaiter = new Gson().fromJson(json.getString("waiter"),ModelWaiter.class);

                if (mydioPos == null)
                    mydioPos = MydioPos.getInstance(GlobalActivity.this);

                mydioPos.showWaiterArrivedDialog(modelWaiter,json.getInt("room_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver durationExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject json = new JSONObject(intent.getExtras().getString("extra_duration_expired"));

                if (mydioPos == null)
                    mydioPos = MydioPos.getInstance(GlobalActivity.this);
                // Only room_id is read here, with the same JSONException handling as the other
                // JSON receivers.
                mydioPos.taskDurationExpired(json.getInt("room_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * Registered on the activity context instead of LocalBroadcastManager, because Wi-Fi state
     * changes arrive as system broadcasts.
     */
    private BroadcastReceiver wifiChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Helper.fetchWifiBssid(context);

            Helper.fetchWifiSsid(context);
        }
    };



    @Override
    protected void onResume() {
        super.onResume();

        // Each action string must match the one its sender broadcasts with; a mismatch leaves the
        // receiver silent.
        LocalBroadcastManager.getInstance(GlobalActivity.this).registerReceiver(notificationReceiver, new IntentFilter("action_remaining_time"));


        LocalBroadcastManager.getInstance(GlobalActivity.this).registerReceiver(waiterArrivedReceiver, new IntentFilter("action_waiter_arrived"));


        LocalBroadcastManager.getInstance(GlobalActivity.this).registerReceiver(durationExpiredReceiver, new IntentFilter("action_duration_expired"));

        LocalBroadcastManager.getInstance(GlobalActivity.this).registerReceiver(userWarningReceiver, new IntentFilter("action_user_expired"));

        LocalBroadcastManager.getInstance(GlobalActivity.this).registerReceiver(userExpiredReceiver, new IntentFilter("action_duration_user_expired"));

        LocalBroadcastManager.getInstance(GlobalActivity.this).registerReceiver(freeTrialExpiredReceiver, new IntentFilter("action_free_trial_expired"));

        LocalBroadcastManager.getInstance(GlobalActivity.this).registerReceiver(packageExpiredReceiver, new IntentFilter("action_package_expired"));

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(wifiChangedReceiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Keep this list in step with onResume, so that every receiver registered there is removed
        // here and none fires into a paused activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(waiterArrivedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(durationExpiredReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userWarningReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userExpiredReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(freeTrialExpiredReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(packageExpiredReceiver);


        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that isn't
        // registered, so this relies on onPause only following onResume.
        unregisterReceiver(wifiChangedReceiver);


    }
}
