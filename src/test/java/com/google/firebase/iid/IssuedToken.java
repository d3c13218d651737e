package com.google.firebase.iid;

import android.content.Context;
import com.google.firebase.FirebaseApp;

/**
 * Test side of the device: on a phone, Google Play services' instance-id service issues the app its
 * messaging token, and the served messaging library keeps it in its token store (and then calls the
 * app's FirebaseMessagingService.onNewToken). No such service runs under Robolectric, so a test puts
 * the issued token where the library keeps it.
 */
public final class IssuedToken {
    private IssuedToken() {
    }

    public static void issue(String token) {
        FirebaseApp app = FirebaseApp.getInstance();
        Context context = app.getApplicationContext();
        new Store(context).saveToken("", Metadata.getDefaultSenderId(app), "*", token,
                new Metadata(context).getAppVersionCode());
    }
}
