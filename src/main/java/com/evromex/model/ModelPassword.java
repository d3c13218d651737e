/*
 * Wraps the Password endpoint for three operations: changing the password in a session, requesting
 * a reset code by email, and setting a new password with that code. Each runs a GET request on
 * PerformAsync and hands back either the parsed JSON body or an exception through a callback.
 * Passwords are sent only as hashes from Helper.genHash, taken together with the lower-cased
 * email. The JSON is passed on unread, so deciding whether the server accepted the request is left
 * to the caller.
 */
package com.evromex.model;

import android.net.Uri;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelPassword
{
    private static final String TAG = ModelPassword.class.getSimpleName();
    private static final String APIHOST = general.apiHost+"/Password";

    /**
     * Exactly one of json and e is non-null when this is called.
     */
    public interface IModelChangePassword
    {
        public void onChangedPassword(JSONObject json, Exception e);
    }

    /**
     * The hashes use the email saved under the EMAIL preference, lower-cased, not any argument.
     * Session id, request time and signature go to the server exactly as given.
     */
    public static void changePassword(final String oldPassword, final String newPassword, final String sessionId, final String reqTime, final String sig, final IModelChangePassword callback)
    {
        PerformAsync.run(null, new PerformAsync.IPerformAsync()
        {
            @Override
            public Object onPerformAsyncBackground(Object prms)
            {
                String email = Helper.readString("EMAIL", "");
                email = email.toLowerCase();

                // Old hashed password
                String hashedOldPassword = Helper.genHash(email, oldPassword);

                // New hashed password
                String hashedNewPassword = Helper.genHash(email, newPassword);

                // The old hash goes as "password" and the new one as "newPassword"; the plain
                // passwords never leave this method.
                HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST)
                        .buildUpon()
                        .appendQueryParameter("password", hashedOldPassword)
                        .appendQueryParameter("newPassword", hashedNewPassword)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build()
                        .toString());

                if (null != result.e)
                {
                    return result.e;
                }

                // An empty body is turned into an exception, so the callback never gets a null
                // JSON without an error.
                if (null == result.data)
                {
                    return new Exception("Return null from server");
                }

                String jsonStr = new String(result.data);

                // A body that is not JSON becomes the exception passed to the callback.
                try
                {
                    JSONObject json = new JSONObject(jsonStr);
                    return json;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            public void onPerformAsyncResult(Object prms, Object ret)
            {
                Exception e = null;
                JSONObject json = null;

                if (ret instanceof Exception)
                {
                    e = (Exception)ret;
                }
                else
                {
                    json = (JSONObject) ret;
                }

                if (null != callback)
                {
                    callback.onChangedPassword(json, e);
                }
            }
        });
    }

    /**
     * Shared by both reset steps; exactly one of json and e is non-null.
     */
    public interface IModelResetPassword
    {
        public void onResetPassword(JSONObject json, Exception e);
    }

    /**
     * First reset step: sends only the email, type=request and the product id, with no session or
     * signature. The callback gets the server's JSON as is.
     */
    public static void requestResetPassword(final String email, final IModelResetPassword callback)
    {
        PerformAsync.run(null, new PerformAsync.IPerformAsync()
        {
            @Override
            public Object onPerformAsyncBackground(Object prms)
            {

                // The email goes exactly as given here, while resetPasswordCode lower-cases it for
                // hashing.
                HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST)
                        .buildUpon()
                        .appendQueryParameter("type", "request")
                        .appendQueryParameter("email", email)
                        .appendQueryParameter("productId", Global.getProductId())
                        .build()
                        .toString());

                if (null != result.e)
                {
                    return result.e;
                }

                if (null == result.data)
                {
                    return new Exception("Return null from server");
                }

                String jsonStr = new String(result.data);

                try
                {
                    JSONObject json = new JSONObject(jsonStr);
                    return json;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            public void onPerformAsyncResult(Object prms, Object ret)
            {
                Exception e = null;
                JSONObject json = null;

                if (ret instanceof Exception)
                {
                    e = (Exception)ret;
                }
                else
                {
                    json = (JSONObject) ret;
                }

                if (null != callback)
                {
                    callback.onResetPassword(json, e);
                }
            }
        });
    }

    /**
     * Second reset step: sends the email, the reset code and the hashed new password with
     * type=reset, and no product id. The hash is computed on the calling thread before the task
     * starts, so email must be non-null when this is called.
     */
    public static void resetPasswordCode(final String email, final String resetCode, final String newPassword, final IModelResetPassword callback)
    {
        final String password = Helper.genHash(email.toLowerCase(), newPassword);
        PerformAsync.run(null, new PerformAsync.IPerformAsync()
        {
            @Override
            public Object onPerformAsyncBackground(Object prms)
            {

                // The raw email is sent while its lower-cased form feeds the hash, matching how
                // changePassword hashes.
                HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST)
                        .buildUpon()
                        .appendQueryParameter("type", "reset")
                        .appendQueryParameter("email", email)
                        .appendQueryParameter("resetCode", resetCode)
                        .appendQueryParameter("newpassword", password)
                        .build()
                        .toString());

                if (null != result.e)
                {
                    return result.e;
                }

                // Same empty-body rule as the other two requests: an error instead of a null JSON.
                if (null == result.data)
                {
                    return new Exception("Return null from server");
                }

                String jsonStr = new String(result.data);

                try
                {
                    JSONObject json = new JSONObject(jsonStr);
                    return json;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            public void onPerformAsyncResult(Object prms, Object ret)
            {
                Exception e = null;
                JSONObject json = null;

                if (ret instanceof Exception)
                {
                    e = (Exception)ret;
                }
                else
                {
                    json = (JSONObject) ret;
                }

                if (null != callback)
                {
                    callback.onResetPassword(json, e);
                }
            }
        });
    }


}
