/*
 * Callback bound to the app's custom cast namespace; CastUtils registers it on a connected session
 * and sends product messages through that namespace.
 */
package com.evromex.cast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

public class MydioCastChannel implements Cast.MessageReceivedCallback {

    public MydioCastChannel() {
    }

    String getNamespace() { return "urn:x-cast:com.evromex.cast.custom";}

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // Messages from the receiver are ignored
    }
}
