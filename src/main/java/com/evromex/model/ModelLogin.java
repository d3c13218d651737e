/*
 * Builds GET requests to the API host's Login, Signup, Verify and Package endpoints from
 * credentials and profile fields, sends them with HttpRequestAsync, and passes the outcome to one
 * of the callback interfaces declared at the end of the class. Each method follows the same path:
 * compute any hash with Helper.genHash, assemble the query with Uri.Builder (which encodes every
 * value) or with a StringBuilder (where only some values go through URLEncoder), then parse the
 * response bytes as a JSONObject. The class keeps no state between calls, so its methods can be
 * called in any order.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.AsyncTask;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequestAsync;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelLogin {
    static final String TAG = "ModelLogin";

    public static AsyncTask loginByEmail(String email, String _password, IModelLogin callback) {
        String hash = Helper.genHash(email.toLowerCase(), _password);

        // Uri.Builder percent-encodes each appended value, so unlike the StringBuilder-based
        // methods below these parameters need no URLEncoder call.
        Uri.Builder builder = Uri.parse(general.apiHost + "/Login").buildUpon();
        builder.appendQueryParameter("email", email);
        builder.appendQueryParameter("hash", hash);
        builder.appendQueryParameter("productId", Global.getProductId());
        builder.appendQueryParameter("referrerId", Global.getReferrerId());

        // A transport error ends the handler before parsing; otherwise the bytes are decoded with
        // the platform default charset, which on Android is UTF-8.
        return HttpRequestAsync.get(builder.build().toString(), null, (url1, data, e) -> {
            if (e != null) {
                callback.onLogin(null, e);
                return;
            }

            JSONObject jsonObj = null;
            try {
                // A body that is not a JSON object, such as an HTML error page or a bare array,
                // throws JSONException, and that exception goes to the callback in place of a
                // result.
                jsonObj = new JSONObject(new String(data));
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onLogin(null, e1);
                return;
            }

            callback.onLogin(jsonObj, null);
        });
    }

    /**
     * Identifies the user by phone alone, with no password; a phoneHash built from countryCode and
     * phone is sent next to both raw values. Unlike loginByEmail, no productId or referrerId is
     * attached.
     */
    public static AsyncTask loginByPhones(String countryCode, String phone, IModelLogin callback) {
        String phoneHash = Helper.genHash(countryCode, phone);

        Uri.Builder builder = Uri.parse(general.apiHost + "/Login").buildUpon();
        builder.appendQueryParameter("using", "phone");
        builder.appendQueryParameter("phone", phone);
        builder.appendQueryParameter("countryCode", countryCode);
        builder.appendQueryParameter("phoneHash", phoneHash);

        return HttpRequestAsync.get(builder.build().toString(), null, (url1, data, e) -> {
            if (e != null) {
                callback.onLogin(null, e);
                return;
            }

            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(new String(data));
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onLogin(null, e1);
                return;
            }

            callback.onLogin(jsonObj, null);
        });
    }

    /**
     * Sends the same request as loginByPhones, with the same endpoint and the same four
     * parameters, and reports through the same IModelLogin callback, so the two can be told apart
     * only by how the caller handles the reply.
     */
    public static AsyncTask cekPhones(String countryCode, String phone, IModelLogin callback) {
        String phoneHash = Helper.genHash(countryCode, phone);

        Uri.Builder builder = Uri.parse(general.apiHost + "/Login").buildUpon();
        builder.appendQueryParameter("using", "phone");
        builder.appendQueryParameter("phone", phone);
        builder.appendQueryParameter("countryCode", countryCode);
        builder.appendQueryParameter("phoneHash", phoneHash);

        return HttpRequestAsync.get(builder.build().toString(), null, (url1, data, e) -> {
            if (e != null) {
                callback.onLogin(null, e);
                return;
            }

            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(new String(data));
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onLogin(null, e1);
                return;
            }

            callback.onLogin(jsonObj, null);
        });
    }

    /**
     * Returns void, so the task handle is not available to the caller; token and deviceId are sent
     * unchanged apart from Uri.Builder's encoding.
     */
    public static void loginByFacebook(String token, String deviceId, IModelLogin callback) {
        Uri.Builder builder = Uri.parse(general.apiHost + "/Login").buildUpon();
        builder.appendQueryParameter("using", "fb");
        builder.appendQueryParameter("token", token);
        builder.appendQueryParameter("deviceId", deviceId);

        HttpRequestAsync.get(builder.build().toString(), null, (url1, data, e) -> {
            if (e != null) {
                callback.onLogin(null, e);
                return;
            }

            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(new String(data));
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onLogin(null, e1);
                return;
            }

            callback.onLogin(jsonObj, null);
        });
    }

    /**
     * Reports through its own callback type because here the result and the error are not
     * exclusive.
     */
    public static void loginByGoogle(String authCode, IModelLoginByGoogle callback) {
        Uri.Builder builder = Uri.parse(general.apiHost + "/Login").buildUpon();
        builder.appendQueryParameter("using", "google");
        builder.appendQueryParameter("authCode", authCode);

        HttpRequestAsync.get(builder.build().toString(), null, (url1, data, e) -> {
            JSONObject jsonObj = null;
            // A transport error does not stop processing: if data arrived it is still parsed, and
            // a parse failure replaces e. The callback can therefore get a parsed object together
            // with a transport exception, or null and null when neither data nor an error came
            // back.
            if (data != null) {
                try {
                    jsonObj = new JSONObject(new String(data));
                } catch (JSONException e1) {
                    e = e1;
                    e1.printStackTrace();
                }
            }

            callback.onLoginByGoogle(jsonObj, e);
        });
    }

    /**
     * The URL is built by hand: email, name, hash and alamat go through URLEncoder, while
     * deviceId, sex, relation and age are appended as given and must already be URL-safe, since a
     * space or '&' would break the query. refArtistId is appended in decimal form.
     */
    public static void signup(final String email, final String _password, final String name, final String deviceId, final String sex,final String relation,final String age, final int refArtistId, final String alamat,  final IModelSignup callback) {
        String apiHost = general.apiHost;

        // Computed the same way as in loginByEmail, so a signup and a later email login with the
        // same email and password send the same hash.
        String hash = Helper.genHash(email.toLowerCase(), _password);
        StringBuilder _param = new StringBuilder();
        try {
            _param.append(apiHost);
            _param.append("/Signup");
            _param.append("?email=");
            _param.append(URLEncoder.encode(email, "utf-8"));
            _param.append("&name=");
            _param.append(URLEncoder.encode(name, "utf-8"));
            _param.append("&hash=");
            _param.append(URLEncoder.encode(hash, "utf-8"));
            _param.append("&deviceId=");
            _param.append(deviceId);
            _param.append("&gender=");
            _param.append(sex);
            _param.append("&relationship=");
            _param.append(relation);
            _param.append("&birthdate=");
            _param.append(age);
            _param.append("&refArtistId=");
            _param.append(refArtistId);
            _param.append("&location=");
            _param.append(URLEncoder.encode(alamat, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The reply is parsed the same way as in the login methods: a transport or JSON error goes
        // to onSignup with a null object.
        HttpRequestAsync.get(_param.toString(), null, (url1, data, e) -> {
            if (e != null) {
                callback.onSignup(null, e);
                return;
            }

            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(new String(data));
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onSignup(null, e1);
                return;
            }

            callback.onSignup(jsonObj, null);
        });
    }

    /**
     * Combines the email signup fields with the phone fields of loginByPhones and sends them to
     * /SignupPhone. Along with deviceId, sex, relation and age, phone and countrycode are appended
     * without encoding.
     */
    public static void signupphones(final String email, final String countrycode, final String phone ,final String _password, final String name, final String deviceId,final String sex,final String relation,final String age, final int refArtistId, final String alamat, final IModelSignup callback)  {
        StringBuilder _param = new StringBuilder();
        String apiHost = general.apiHost;
        String apiHost2 = general.apiHost;
        String hash = Helper.genHash(email.toLowerCase(), _password);
        // The country code is lowercased before hashing, while loginByPhones hashes it as given;
        // for a numeric code such as "62" both produce the same input.
        String phoneHash = Helper.genHash(countrycode.toLowerCase(), phone);
        try {
            _param.append(apiHost2);
            _param.append("/SignupPhone");
            _param.append("?email=");
            _param.append(URLEncoder.encode(email, "utf-8"));
            _param.append("&name=");
            _param.append(URLEncoder.encode(name, "utf-8"));
            _param.append("&hash=");
            _param.append(URLEncoder.encode(hash, "utf-8"));
            _param.append("&deviceId=");
            _param.append(deviceId);
            _param.append("&phone=");
            _param.append(phone);
            _param.append("&countryCode=");
            _param.append(countrycode);
            _param.append("&phoneHash=");
            _param.append(URLEncoder.encode(phoneHash, "utf-8"));
            _param.append("&gender=");
            _param.append(sex);
            _param.append("&relationship=");
            _param.append(relation);
            _param.append("&birthdate=");
            _param.append(age);
            _param.append("&refArtistId=");
            _param.append(refArtistId);
            _param.append("&location=");
            _param.append(URLEncoder.encode(alamat, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpRequestAsync.get(_param.toString(), null, (url, data, e) -> {
            if (e != null) {
                callback.onSignup(null, e);
                return;
            }

            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(new String(data));
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onSignup(null, e1);
                return;
            }

            callback.onSignup(jsonObj, null);
        });
    }

    /**
     * Reuses the /Signup endpoint with continue=1. id and token are concatenated without encoding,
     * so they must contain only URL-safe characters.
     */
    public static void signupContinue(String id, String token, IModelSignupContinue callback) {
        String apiHost = general.apiHost;

        HttpRequestAsync.get(apiHost + "/Signup?continue=1&id=" + id + "&token=" + token, null, (url1, data, e) -> {
            if (e != null) {
                callback.onSignupContinue(null, e);
                return;
            }

            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(new String(data));
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onSignupContinue(null, e1);
                return;
            }

            callback.onSignupContinue(jsonObj, null);
        });

    }

    /**
     * Only the email is sent, and it is URL-encoded; the server reply goes to the callback either
     * parsed or as an exception.
     */
    public static void resendEmailVerify(String email, IModelResendEmailVerify callback) {
        String apiHost = general.apiHost;

        StringBuilder _param = new StringBuilder();
        try {
            _param.append(apiHost);
            _param.append("/Verify");
            _param.append("?email=");
            _param.append(URLEncoder.encode(email, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpRequestAsync.get(_param.toString(), null, (url1, data, e) -> {
            if (e != null) {
                callback.onResendEmailVerify(null, e);
                return;
            }

            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(new String(data));
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResendEmailVerify(null, e1);
                return;
            }

            callback.onResendEmailVerify(jsonObj, null);
        });
    }

    /**
     * Sends user as both posUserId and userId. The reply is reduced to a boolean, so callers can
     * tell a refusal (false, null) from a failure (false, exception).
     */
    public static void allocateFreeTrial(String user, String voucher, IModelAllocateFreeTrial callback) {
        String _apiHost = general.apiHost;
        StringBuilder _param = new StringBuilder();
        try {
            _param.append(_apiHost);
            _param.append("/Package");
            _param.append("?action=");
            _param.append("getFreeTrial");
            _param.append("&productId=");
            _param.append(Global.getProductId());
            _param.append("&posUserId=");
            _param.append(URLEncoder.encode(user, "utf-8"));
            _param.append("&userId=");
            _param.append(URLEncoder.encode(user, "utf-8"));
            _param.append("&voucher=");
            _param.append(URLEncoder.encode(voucher, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpRequestAsync.get(_param.toString(), null, (url1, data, e) -> {
            if (e != null) {
                callback.onCompleted(false, e);
                return;
            }

            JSONObject obj = null;
            try {
                obj = new JSONObject(new String(data));
            } catch (JSONException e2) {
                e2.printStackTrace();
                callback.onCompleted(false, e2);
                return;
            }

            // A reply without packageState counts as a refusal, not an error.
            if (!obj.has("packageState")) {
                callback.onCompleted(false, null);
                return;
            }

            int packageState = 0;
            try {
                // getInt accepts a number or a numeric string such as "2"; a value like "yes"
                // throws and is reported as an error.
                packageState = obj.getInt("packageState");
            } catch (JSONException e2) {
                e2.printStackTrace();
                callback.onCompleted(false, e2);
                return;
            }

            // 2 means the free trial package was allocated
            if (packageState != 2) {
                callback.onCompleted(false, null);
                return;
            }

            callback.onCompleted(true, null);
        });
    }

    /**
     * The code counts as valid only when the server echoes a voucher equal to the one sent,
     * ignoring case: sending "abc123" and receiving "ABC123" succeeds, while a missing or
     * different voucher gives (false, null).
     */
    public static void checkMusictainmentInvitationCode(String voucher, IModelMusictainmentVoucherValid callback) {
        String _apiHost = general.apiHost;
        StringBuilder _param = new StringBuilder();
        try {
            _param.append(_apiHost);
            _param.append("/Package");
            _param.append("?action=");
            _param.append("musictainmentFreeTrial");
            _param.append("&productId=");
            _param.append(Global.getProductId());
            _param.append("&voucher=");
            _param.append(URLEncoder.encode(voucher, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpRequestAsync.get(_param.toString(), null, (url1, data, e) -> {
            if (e != null) {
                callback.onCompleted(false, e);
                return;
            }

            JSONObject obj = null;
            try {
                obj = new JSONObject(new String(data));
            } catch (JSONException e2) {
                e2.printStackTrace();
                callback.onCompleted(false, e2);
                return;
            }

            if (!obj.has("voucher")) {
                callback.onCompleted(false, null);
                return;
            }

            String _voucher = "";
            try {
                // getString also converts non-string values to text, so a numeric voucher 123 is
                // compared as "123".
                _voucher = obj.getString("voucher");
            } catch (JSONException e2) {
                e2.printStackTrace();
                callback.onCompleted(false, e2);
                return;
            }

            if (!_voucher.equalsIgnoreCase(voucher)) {
                callback.onCompleted(false, null);
                return;
            }

            callback.onCompleted(true, null);
        });
    }

    /**
     * Fields that have no parameter take fixed values: location "Jakarta", countryCode "62", agent
     * "app", deviceId from Helper.getDeviceId(), and empty ktp, refUserId and refUserToken.
     * birthdate, sex and relation are appended without encoding, while email, name, hash and phone
     * are encoded.
     */
    public static void createMusictainmentUser(String email, String name, String birthdate, String _password, String sex,String relation,String phone, IModelSignup callback) {
        StringBuilder _param = new StringBuilder();
        String _apiHost = general.apiHost;
        String hash = Helper.genHash(email.toLowerCase(), _password);
        try {
            _param.append(_apiHost);
            _param.append("/Signup");
            _param.append("?action=");
            _param.append("createMusictainmentUser");
            _param.append("&email=");
            _param.append(URLEncoder.encode(email, "utf-8"));
            _param.append("&name=");
            _param.append(URLEncoder.encode(name, "utf-8"));
            _param.append("&birthdate=");
            _param.append(birthdate);
            _param.append("&hash=");
            _param.append(URLEncoder.encode(hash, "utf-8"));
            _param.append("&gender=");
            _param.append(sex);
            _param.append("&productId=");
            _param.append(Global.getProductId());
            _param.append("&relationship=");
            _param.append(relation);
            _param.append("&location=");
            _param.append(URLEncoder.encode("Jakarta", "utf-8"));
            _param.append("&deviceId=");
            _param.append(URLEncoder.encode(Helper.getDeviceId(), "utf-8"));
            _param.append("&agent=");
            _param.append("app");
            _param.append("&referrerId=");
            _param.append(Global.getReferrerId());
            _param.append("&ktp=");
            _param.append("");
            _param.append("&countryCode=");
            _param.append("62");
            _param.append("&phone=");
            _param.append(URLEncoder.encode(phone, "utf-8"));
            _param.append("&refUserId=");
            _param.append("");
            _param.append("&refUserToken=");
            _param.append("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpRequestAsync.get(_param.toString(), null, (url1, data, e) -> {
            if (e != null) {
                callback.onSignup(null, e);
                return;
            }

            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(new String(data));
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onSignup(null, e1);
                return;
            }

            callback.onSignup(jsonObj, null);
        });
    }

    /**
     * Gets the parsed object with a null exception, or a null object with the transport or parse
     * exception, never both.
     */
    public interface IModelLogin {
        void onLogin(JSONObject object, Exception e);
    }

    /**
     * Unlike IModelLogin, both arguments can be non-null together, or both null.
     */
    public interface IModelLoginByGoogle {
        void onLoginByGoogle(JSONObject object, Exception e);
    }

    /**
     * Shared by signup, signupphones and createMusictainmentUser; the object and the exception are
     * exclusive.
     */
    public interface IModelSignup {
        void onSignup(JSONObject object, Exception e);
    }

    public interface IModelSignupContinue {
        void onSignupContinue(JSONObject object, Exception e);
    }

    public interface IModelResendEmailVerify {
        void onResendEmailVerify(JSONObject object, Exception e);
    }

    /**
     * succeed is true only when packageState is 2; e is non-null only after a transport, parse or
     * field-read failure.
     */
    public interface IModelAllocateFreeTrial {
        void onCompleted(boolean succeed, Exception e);
    }

    /**
     * succeed is true only when the echoed voucher matches; e is set only after a transport, parse
     * or field-read failure.
     */
    public interface IModelMusictainmentVoucherValid {
        void onCompleted(boolean succeed, Exception e);
    }
}
