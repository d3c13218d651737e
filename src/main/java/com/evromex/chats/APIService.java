/*
 * Retrofit interface that posts a Sender body as JSON to the fcm/send path with a fixed
 * authorization key header and returns a MyResponse.
 */
package com.evromex.chats;

import com.evromex.chats.Notifications.MyResponse;
import com.evromex.chats.Notifications.Sender;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface APIService {
    @Headers(
            {
                    "Content-Type:application/json",
                    "Authorization:key=YOUR_FCM_SERVER_KEY"
            }
    )
    @POST("fcm/send")
    Call<MyResponse> sendNotification(@Body Sender body);
}
