package com.google.firebase.iid;

import android.content.Context;
import com.google.firebase.FirebaseApp;
import java.lang.reflect.Field;

/**
 * Test side of the device: on a phone, Google Play services' instance-id service issues the app its
 * messaging token, and the served messaging library keeps it in its token store (and then calls the
 * app's FirebaseMessagingService.onNewToken). No such service runs under Robolectric, so a test puts
 * the issued token where the library keeps it.
 */
public final class IssuedToken {
    private IssuedToken() {
    }

    public static void issue(String token) throws ReflectiveOperationException {
        FirebaseApp app = FirebaseApp.getInstance();
        Context context = app.getApplicationContext();
        FirebaseInstanceId.getInstance(app);
        // the library's one token store: it keeps the preferences it opened first, which a new Store would not share
        Field store = FirebaseInstanceId.class.getDeclaredField("store");
        store.setAccessible(true);
        ((Store) store.get(null)).saveToken("", Metadata.getDefaultSenderId(app), "*", token,
                new Metadata(context).getAppVersionCode());
    }
}
