/*
 * Bound service that watches Wi-Fi network and state changes and sets the global geolock flag by
 * whether the connected SSID matches one listed in remote config. The receiver is registered in
 * onCreate and removed in onDestroy, and unbinding stops the service. On each broadcast it
 * recomputes the match through getProductSSIDPair. It clears the playlist cache only when the flag
 * actually flips, then broadcasts action_network_change locally.
 */
package com.evromex.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.evromex.config.general;
import com.evromex.model.ModelSong;

import java.util.Iterator;

public class WifiService extends Service {

    private final IBinder iBinder = new LocalBinder();

    /**
     * Returns the running instance so a client bound in the same process can call it directly.
     */
    public class LocalBinder extends Binder {
        public WifiService getService() {
            return WifiService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stopping on unbind ends the service once its client unbinds.
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One receiver is registered for two actions; the single unregisterReceiver call in
        // onDestroy removes both registrations.
        registerReceiver(this.mNetworkReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        registerReceiver(this.mNetworkReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(this.mNetworkReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // geolock stays on unless connected to a known product SSID
            String productId = getProductSSIDPair(context).second;
            // The pair's second element is the matched SSID, empty when nothing matched, so
            // geolock turns off only on a match.
            boolean geolockEnabled = general.GEOLOCK_ENABLED;
            general.GEOLOCK_ENABLED = (productId == null || productId.isEmpty());
            // Cached playlists are cleared only when the flag changes, not on every network event.
            if (geolockEnabled != general.GEOLOCK_ENABLED) {
                ModelSong.clearAllPlaylistsCache();
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_network_change"));
        }
    };

    /**
     * Returns a productId and an SSID. productId comes from cast_config's default_product, or
     * "mydiosing" if that is empty, and ssid stays empty unless the current connection matches a
     * product. Only a COMPLETED supplicant state counts as connected.
     */
    public static Pair<String, String> getProductSSIDPair(Context context) {
        String productId, ssid = "";
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        JsonObject json = new GsonBuilder().create().fromJson(remoteConfig.getString("cast_config"), JsonObject.class);
        productId = json.get("default_product").getAsString();
        if (productId.isEmpty()) {
            productId = "mydiosing";
        }
        if (wifiMgr != null) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                String currentSSID = wifiInfo.getSSID();
                JsonObject products = json.getAsJsonObject("products");
                Iterator itProducts = products.keySet().iterator();
                while (itProducts.hasNext()) {
                    String product = (String) itProducts.next();
                    // toString() gives the element's JSON text, so a string SSID keeps its double
                    // quotes. The first product in key order whose text occurs in the current SSID
                    // wins.
                    String productSsid = products.getAsJsonObject(product).get("SSID").toString();
                    if (currentSSID.contains(productSsid) && !currentSSID.isEmpty()) {
                        productId = product;
                        ssid = productSsid;
                        break;
                    }
                }
            }
        }
        return new Pair<>(productId, ssid);
    }
}
