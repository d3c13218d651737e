/*
 * Same Retrofit call as APIService, posting a Sender to fcm/send and returning MyResponse, but it
 * sends a different authorization key header.
 */
package com.evromex.chats;

import com.evromex.chats.Notifications.MyResponse;
import com.evromex.chats.Notifications.Sender;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface APIServiceOther {
    @Headers(
            {
                    "Content-Type:application/json",
                    "Authorization:key=YOUR_OTHER_FCM_SERVER_KEY"
            }
    )
    @POST("fcm/send")
    Call<MyResponse> sendNotification(@Body Sender body);
}
