/*
 * Sends a push message to one user. First it reads the receiver's stored device token from the
 * Realtime Database in a single read. It then wraps the token with the data and notification
 * payloads in a Sender and posts it through one of two Retrofit services. Both services are built
 * once, statically, from the same base URL, taken from a system property that defaults to the FCM
 * endpoint. The database read and the HTTP call both finish on callbacks, so sendNotification
 * returns before anything has been sent.
 */
package com.evromex.chats.Notifications;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.evromex.chats.APIService;
import com.evromex.chats.APIServiceOther;
import com.evromex.config.Global;
import com.evromex.database.firebase.RealTimeDb;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utils {
    private final static String TAG = "Utils";

    /**
     * Static initialisation means the base URL is read once, when the class loads; changing the
     * property later has no effect.
     */
    private static APIService apiService = Client.getClient(System.getProperty("mydio.fcmBase", "https://fcm.googleapis.com/")).create(APIService.class);
    private static APIServiceOther apiServiceOther = Client.getClient(System.getProperty("mydio.fcmBase", "https://fcm.googleapis.com/")).create(APIServiceOther.class);

    public static void sendNotification(String receiverId, Data data, Notification notification) {
        // Tokens are stored one per user, under the receiver id as the child key.
        DatabaseReference ref = RealTimeDb.getRefTokens().child(receiverId);

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Token token;
                try {
                    // A missing token, or a value that cannot be mapped to Token, ends the send
                    // quietly; the caller gets no signal either way.
                    token = dataSnapshot.getValue(Token.class);
                    if(token == null) return;
                } catch (Exception ignored) {
                    return;
                }
                // The same Sender body goes to whichever service is picked below; only the target
                // service interface differs.
                Sender sender = new Sender(data, token.getToken(), notification);

                // Any of the three Global flags routes through APIServiceOther; every other build
                // uses APIService.
                if (Global.isMydiosingBooth() || Global.isB2B() || Global.isGlamz()) {
                    apiServiceOther.sendNotification(sender).enqueue(new Callback<MyResponse>() {
                        @Override
                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                            if(response.code() == 200 && response.body().success != 1){
                            }
                        }

                        @Override
                        public void onFailure(Call<MyResponse> call, Throwable t) {
                        }
                    });
                } else {
                    apiService.sendNotification(sender).enqueue(new Callback<MyResponse>() {
                        @Override
                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                            if(response.code() == 200 && response.body().success != 1){
                            }
                        }

                        @Override
                        public void onFailure(Call<MyResponse> call, Throwable t) {
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
