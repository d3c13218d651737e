/*
 * Asks the /Verify endpoint to send a verification email to the address stored under user_email.
 * The request runs in a PerformAsync background step. The JSON reply is parsed into a
 * SendVerificationResponse, holding either an error code with its message or a user id and token.
 * The callback receives that response, or the exception raised by the transport or the parse.
 */
package com.evromex.model;

import android.net.Uri;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import org.json.JSONObject;

public class ModelVerify {
    private static final String TAG = ModelVerify.class.getSimpleName();
    private static final String APIHOST = general.apiHost + "/Verify";

    /**
     * Exactly one pair is filled. errCode and errorMessage are set when the reply had an errCode
     * key, whose value may itself be 0; otherwise userId and token are set and errCode is left at
     * 0.
     */
    public static class SendVerificationResponse {
        public int errCode;
        public String errorMessage;

        public String userId;
        public String token;
    }

    public static void sendVerificationEmail(final ISendVerificationEmail callback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {

                // An unset email is still sent, as an empty parameter; the request is not skipped.
                final String userEmail = Helper.readString("user_email", "");

                final Uri uriAPI = Uri.parse(APIHOST);
                final Uri uri = uriAPI.buildUpon()
                        .appendQueryParameter("email", userEmail)
                        .appendQueryParameter("productId", Global.getProductId())
                        .build();

                final HttpRequest.Result r = HttpRequest.get(uri.toString());
                if( r.e != null) return r.e;

                // Stays null for an empty body, which gives the callback (null, null).
                SendVerificationResponse result = null;
                if( r.data != null){
                    final String foo = new String(r.data);
                    try{
                        // The response is created before parsing. Unreadable JSON or a missing
                        // field is handed to the callback as an exception instead of a response.
                        result = new SendVerificationResponse();
                        result.errCode = 0;
                        JSONObject jRoot = new JSONObject(foo);
                        // The presence of errCode alone selects the error branch, and that branch
                        // also needs an "error" key or it throws.
                        if(jRoot.has("errCode")){
                            result.errCode = jRoot.getInt("errCode");
                            result.errorMessage = jRoot.getString("error");

                        }else{
                            result.userId = jRoot.getString("id");
                            result.token = jRoot.getString("token");
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        return e;
                    }

                }
                return result;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                final SendVerificationResponse obj;
                final Exception err;
                if( result instanceof Exception) {
                    obj = null;
                    err = (Exception) result;
                } else {
                    err = null;
                    obj = (SendVerificationResponse) result;
                }

                if( callback != null) {
                    callback.OnGetVerificationEmail(obj, err);
                }
            }
        });
    }


    public interface ISendVerificationEmail {
        void OnGetVerificationEmail(SendVerificationResponse result, Exception e);
    }
}
