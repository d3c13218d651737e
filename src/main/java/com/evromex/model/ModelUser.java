/*
 * Wraps the user endpoints of the API host: reading the signed-in profile, searching users by id
 * or name, listing all users, and updating email, profile fields, photo and completion data. Each
 * public call hands PerformAsync a background step that builds the URL, sends it through
 * HttpRequest and parses the JSON, and a result step that turns the returned Object into typed
 * arguments for a listener interface. The background step returns either an Exception or a
 * payload, and the result step tells them apart with instanceof. Search by user id is cached in
 * one shared-preferences entry holding a JSON map from query string to a list of Item, with expiry
 * stamped by makeList. getMyProfile also writes several preference values and Global state as side
 * effects.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.facebook.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;
import com.evromex.mydiosingapp.AppMain;
import com.evromex.util.DateConverter;
import com.evromex.util.ValidateFormatDate;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelUser {
    private static final String TAG = ModelUser.class.getSimpleName();

    /**
     * Read endpoint: profile, user search and retail-user validation all send GET requests here,
     * told apart by the "type" parameter.
     */
    private static final String APIHOST = general.apiHost + "/QueryUser";
    /**
     * Write endpoint: email, profile fields, photo upload and completion data all go here, each
     * with its own "type" value, not only photo updates.
     */
    private static final String APIHOSTUpdatePhoto = general.apiHost + "/UpdateUser";

    /**
     * One user record, filled field by field from server JSON and also serialized by Gson into the
     * query cache, so renaming a field changes the cached JSON keys and older cache entries would
     * no longer map onto it.
     */
    public static class Item {
        public int userId;
        public String name;
        public String mood;
        public String gender;
        public String birthday;
        public String relationship;
        public String urlPP;
        public int follower;
        public int following;
        public int recording;
        public int userClip;
        /**
         * Absolute wall-clock time in milliseconds after which a cached search page is stale;
         * makeList sets it and readQueryUsersCache reads it from the first item only, while
         * getMyProfile leaves it at 0.
         */
        public long expireTimeMs;
        /**
         * Set only by getMyProfile, from the value it stores in Global rather than straight from
         * the JSON.
         */
        public int durationInMinutes;
        public boolean emailVerified, emailVerificationDeliveryFailed, emailVerificationDelivered;
        public boolean singingSessionIsValid;
        public long sessionSingingEndInMillis;
    }
    //get my profile
    public static void getMyProfile(final String sessionId, final String reqTime, final String sig, final IModelMyProfile callback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                // Stays null when the body is empty, so the callback can receive null for both
                // arguments.
                Item item = null;
                HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "me")
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig).build().toString()
                );
                // Returning the exception itself lets onPerformAsyncResult detect the failure by
                // type.
                if (result.e != null) {return result.e;}

                if (result.data != null) {
                    String json = new String(result.data);
                    try {
                        // Fallback picture URI for users without "urlPP", taken from the bundled
                        // blank-portrait drawable.
                        Uri defaultPP = Helper.getUriFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
                        // The Item is created before parsing begins, so a JSONException partway
                        // through still returns an item holding every field read before the bad
                        // key.
                        item = new Item();
                        item.emailVerified = false;
                        item.emailVerificationDeliveryFailed = false;
                        item.emailVerificationDelivered = false;
                        item.singingSessionIsValid = false;
                        item.sessionSingingEndInMillis = 0L;
                        JSONObject json2 = new JSONObject(json);
                        if (json2.has("name")) item.name = json2.getString("name");
                        if (json2.has("mood")) item.mood = json2.getString("mood");
                        if (json2.has("gender")) item.gender = json2.getString("gender");
                        // Missing birthday becomes an empty string here, whereas makeList leaves
                        // it null.
                        if (json2.has("birthday")) item.birthday = json2.getString("birthday"); else item.birthday="";
                        if (json2.has("relationship")) item.relationship = json2.getString("relationship");
                        if (json2.has("urlPP")) item.urlPP = json2.getString("urlPP"); else item.urlPP = defaultPP.toString();
                        if (json2.has("follower")) item.follower = json2.getInt("follower");
                        if (json2.has("following")) item.following = json2.getInt("following");
                        if (json2.has("recording")) item.recording = json2.getInt("recording");
                        if (json2.has("clip")) item.userClip = json2.getInt("clip");
                        if (json2.has("userId")) {
                            item.userId = json2.getInt("userId");
                            // The id is also persisted under "user_id" so other code can read it
                            // without refetching the profile.
                            Helper.writeString("user_id", String.valueOf(item.userId));
                        }
                        if (json2.has("referrerId")) {
                            Helper.writeString("referrer_id", String.valueOf(json2.getInt("referrerId")));
                        }
                        if (json2.has("remainingDurationMins")) {
                            // Global is updated first and durationInMinutes is read back from it,
                            // so the item carries whatever Global stores after the set.
                            Global.setRemainingDuration(json2.getInt("remainingDurationMins"));
                            item.durationInMinutes = Global.getRemainingDuration();
                            // The minute quota is copied to preferences only for booth or B2B
                            // builds.
                            if (Global.isMydiosingBooth() || Global.isB2B()){
                                Helper.writeInt("QUOTA_TIME_MYDIOSING_BOOTH", item.durationInMinutes);
                            }
                        }
                        if (json2.has("remainingRating")) {
                            Helper.writeInt("QUOTA_STAR_USER", json2.getInt("remainingRating"));
                        }

                        if (json2.has("emailVerified")){
                            item.emailVerified = json2.getBoolean("emailVerified");
                        }
                        if (json2.has("emailVerificationDeliveryFailed")) {
                            item.emailVerificationDeliveryFailed = json2.getBoolean("emailVerificationDeliveryFailed");
                        }
                        if (json2.has("emailVerificationDelivered")){
                            item.emailVerificationDelivered = json2.getBoolean("emailVerificationDelivered");
                        }

                        if (json2.has("email")){
                            Helper.writeString("user_email", json2.getString("email"));
                        }
                        if (json2.has("singingSessionValid")){
                            item.singingSessionIsValid = json2.getBoolean("singingSessionValid");
                            Helper.writeBoolean("QUOTA_TIME_MYDIOSING_BOOTH_IS_ACTIVE", item.singingSessionIsValid);
                        }

                        if (json2.has("singingSessionEndDate")){
                            // The end date string is converted through DateConverter and kept as
                            // epoch milliseconds; sessionSingingEndInMillis stays 0 when the key
                            // is absent.
                            item.sessionSingingEndInMillis = DateConverter.StringToDate(
                                    json2.getString("singingSessionEndDate")).getTime();
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged; the partly filled item is still returned
                        // below.
                        e.printStackTrace();
                    }
                }
                return item;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Exception e = null;
                Item item = null;
                // Anything that is not an Exception, including null, is cast to Item, so a null
                // item with no exception reaches the callback when the body was empty.
                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    item = (ModelUser.Item)result;
                }
                if (callback != null) callback.onGetProfile(item, e);
            }
        });
    }

    public interface IModelMyProfile {
        void onGetProfile(Item result, Exception e);
    }
    /**
     * START::query user information
     */
    private static Map<String, List<Item>> readUsersCacheMap(final String sharedPrefName) {
        Map<String, List<Item>> mapResult = null;
        String prefResultJSON = Helper.readString(sharedPrefName, null);
        if (prefResultJSON != null) {
            // The anonymous TypeToken subclass keeps the generic Map<String, List<Item>> type so
            // Gson builds Item objects instead of generic maps.
            Type type = new TypeToken<Map<String, List<Item>>>() {}.getType();
            Gson gson = new Gson();
            mapResult = gson.fromJson(prefResultJSON, type);
        }
        return mapResult;
    }

    /**
     * Returns a copy of one page of cached results for a query, or null when the caller must go to
     * the network. Null comes back when there is no entry, the list is empty, the first item's
     * expiry is 0, the entry has expired, or offset is at or past the cached size.
     */
    private static List<Item> readQueryUsersCache(final String sharedPrefName, final String query,
                                                  final int offset, final int limit) {

        Map<String, List<Item>> mapResult = readUsersCacheMap(sharedPrefName);
        List<Item> cacheItems = null;
        if (mapResult != null && !mapResult.isEmpty()) {
            if(mapResult.containsKey(query)) {
                cacheItems = mapResult.get(query);
                if (cacheItems != null && !cacheItems.isEmpty()) {
                    // Expiry is read from the first item alone; a page written later by
                    // writeQueryUsersCache replaces part of the list, so the items may carry
                    // different stamps.
                    long itemExpire = cacheItems.get(0).expireTimeMs;
                    // An expiry of 0 is treated as no cache hit and leaves the entry in place.
                    if (itemExpire == 0) {
                        return null;
                    }

                    Calendar updatedExpire = Calendar.getInstance();
                    updatedExpire.setTime(new Date());
                    Timestamp updatedCurrentTime = new Timestamp(updatedExpire.getTimeInMillis());
                    Timestamp expire = new Timestamp(itemExpire);
                    // An expired entry is removed from the map and the rest is written back, so
                    // the next call also misses and refetches.
                    if (expire.before(updatedCurrentTime)) {
                        // remove data inside query and update cache
                        mapResult.remove(query);
                        Gson gson = new Gson();
                        String json = gson.toJson(mapResult);
                        Helper.writeString(sharedPrefName, json);
                    } else {
                        // Serves a partial page when fewer than limit items remain. Example: 25
                        // cached, offset 20, limit 10 gives subList(20, 25), five items. With
                        // offset 25 nothing is served and the method falls through to null.
                        if (cacheItems.size() > offset) {
                            // A new ArrayList is returned so the caller cannot alter the map's
                            // list through a subList view.
                            return new ArrayList<>(cacheItems.subList(offset, Math.min(cacheItems.size(), offset + limit)));
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Merges a fetched page into the cached list for a query at the given offset and saves the
     * whole map again. A null or empty page is ignored, so failed or empty fetches never change
     * the cache.
     */
    private static void writeQueryUsersCache(final String sharedPrefName, final List<Item> items,
                                             final String query, final int offset) {
        if (items != null && !items.isEmpty()) {
            Map<String, List<Item>> mapResult = readUsersCacheMap(sharedPrefName);
            Gson gson = new Gson();
            if (mapResult == null || mapResult.isEmpty()) {
                mapResult = new HashMap<String, List<Item>>();
                mapResult.put(query, items);
                String json = gson.toJson(mapResult);
                Helper.writeString(sharedPrefName, json);

            } else {
                if(!mapResult.containsKey(query)){
                    mapResult.put(query, items);
                } else {
                    List<Item> cacheItems = mapResult.get(query);
                    // When the cache is shorter than offset, the page is appended at the end
                    // rather than at offset. Example: 5 cached, offset 10, ten items: they land at
                    // positions 5 to 14.
                    if (cacheItems.size() < offset) {
                        cacheItems.addAll(cacheItems.size(), items);
                    } else {
                        // Otherwise the overlapping range is cut out and the page inserted at
                        // offset. Example: 15 cached, offset 10, ten new items: positions 10 to 14
                        // are removed, ten are inserted, and the list holds 20. With size equal to
                        // offset the cut range is empty and this simply appends.
                        cacheItems.subList(offset, Math.min(cacheItems.size(), offset + items.size())).clear();
                        cacheItems.addAll(offset, items);
                    }
                    mapResult.put(query, cacheItems);
                }
                String json = gson.toJson(mapResult);
                Helper.writeString(sharedPrefName, json);
            }
        }
    }

    /**
     * Shared listener for all three user queries; offset and limit echo the request so the caller
     * can place the page.
     */
    public interface IModelUser {
        void onQueryUser(List<Item> result, int offset, int limit, Exception e);
    }

    /**
     * Looks up users by id, answering from the preference cache when readQueryUsersCache has a
     * fresh page and otherwise fetching with type "userId" and storing the result. The callback is
     * invoked either way, posted through a Handler on the cache path.
     */
    public static void queryUserInformation(final String query, final int offset, final int limit, final IModelUser callback) {

        // Name of the preference entry shared by both cache helpers for this query.
        final String SHARED_QUERY_USERS = "SHARED_QUERY_USERS";
        List<Item> cacheResult = readQueryUsersCache(SHARED_QUERY_USERS, query, offset, limit);
        if (cacheResult != null) {
            // The Handler binds to the calling thread's Looper, and posting makes the cached
            // answer arrive after this method returns, just as a network answer would.
            Handler handler = new Handler();
            Runnable r = () -> callback.onQueryUser(cacheResult, offset, limit, null);
            handler.post(r);
            return;
        }

        // Query, offset and limit travel as the params array so both steps read the same values
        // back.
        PerformAsync.run(new Object[]{query, offset, limit}, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                Object[] values = (Object[]) params;
                String _query = (String) values[0];
                int _offset = (Integer) values[1];
                int _limit = (Integer) values[2];

                List<Item> resultList = null;
                HttpRequest.Result output = HttpRequest.get(
                        Uri.parse(APIHOST).buildUpon()
                                .appendQueryParameter("type", "userId")
                                .appendQueryParameter("query", _query)
                                .appendQueryParameter("productId", Global.getProductId())
                                .appendQueryParameter("offset", "" + _offset)
                                .appendQueryParameter("limit", "" + _limit)
                                .build().toString()
                );
                if (output.e != null) {return output.e;}

                if (output.data != null) {

                    String json = new String(output.data);
                    try {
                        JSONObject jo = new JSONObject(json);
                        if (jo.has("array")) {
                            // A response without "array" leaves resultList null, which the
                            // callback receives without an exception.
                            resultList = makeList(jo.getJSONArray("array"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the name queries, a malformed body is reported to the callback as
                        // an Exception and nothing is cached.
                        return e;
                    }
                }
                return resultList;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Object[] values = (Object[]) params;
                String _query = (String) values[0];
                int _offset = (Integer) values[1];
                int _limit = (Integer) values[2];

                Exception e = null;
                List<Item> resultList = null;
                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    resultList = (List<ModelUser.Item>) result;
                }

                // Only successful fetches are cached; writeQueryUsersCache itself skips a null or
                // empty list.
                if (e == null) {
                    writeQueryUsersCache(SHARED_QUERY_USERS, resultList, query, _offset);
                }
                if (callback != null) callback.onQueryUser(resultList, _offset, _limit, e);
            }
        });
    }

    /**
     * Searches users by name with type "name"; results are not cached. An empty query returns an
     * empty list through a posted Handler callback without any request.
     */
    public static void queryUserByName(final String query, final int offset, final int limit, final IModelUser callback) {
        if (query.isEmpty()){
            Handler handler = new Handler();
            Runnable r = () -> callback.onQueryUser(new ArrayList<Item>(), offset, limit, null);
            handler.post(r);
            return;
        }
        PerformAsync.run(new Object[]{query, offset, limit}, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                Object[] values = (Object[]) params;
                String _query = (String) values[0];
                int _offset = (Integer) values[1];
                int _limit = (Integer) values[2];

                List<Item> resultList = null;
                HttpRequest.Result output = HttpRequest.get(
                        Uri.parse(APIHOST).buildUpon()
                                .appendQueryParameter("type", "name")
                                .appendQueryParameter("query", _query)
                                .appendQueryParameter("productId", Global.getProductId())
                                .appendQueryParameter("offset", "" + _offset)
                                .appendQueryParameter("limit", "" + _limit)
                                .build().toString()
                );
                if (output.e != null) {return output.e;}

                if (output.data != null) {
                    String json = new String(output.data);
                    try {
                        JSONObject jo = new JSONObject(json);
                        if (jo.has("array")) {
                            resultList = makeList(jo.getJSONArray("array"));
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged, so the callback gets a null list and a
                        // null exception.
                        e.printStackTrace();
                    }
                }
                return resultList;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Object[] values = (Object[]) params;
                String _query = (String) values[0];
                int _offset = (Integer) values[1];
                int _limit = (Integer) values[2];

                Exception e = null;

                List<Item> resultList = null;
                if (result instanceof  Exception) {
                    e = (Exception)result;
                } else {
                    resultList = (List<ModelUser.Item>) result;
                }
                if (callback != null) callback.onQueryUser(resultList, _offset, _limit, e);
            }
        });
    }

    // by all
    public static AsyncTask queryUserByAll(final int offset, final int limit, final IModelUser callback) {

        return PerformAsync.run(new Object[]{offset, limit}, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                Object[] values = (Object[]) params;
                int _offset = (Integer) values[0];
                int _limit = (Integer) values[1];

                List<Item> resultList = null;
                HttpRequest.Result output = HttpRequest.get(
                        Uri.parse(APIHOST).buildUpon()
                                .appendQueryParameter("type", "name")
                                .appendQueryParameter("productId", Global.getProductId())
                                .appendQueryParameter("offset", "" + _offset)
                                .appendQueryParameter("limit", "" + _limit)
                                .build().toString()
                );
                if (output.e != null) {return output.e;}

                if (output.data != null) {
                    String json = new String(output.data);
                    try {
                        JSONObject jo = new JSONObject(json);
                        if (jo.has("array")) {
                            resultList = makeList(jo.getJSONArray("array"));
                        }
                    } catch (JSONException e) {
                        // As with name search, a parse failure gives the callback a null list with
                        // no exception.
                        e.printStackTrace();
                    }
                }
                return resultList;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Object[] values = (Object[]) params;
                int _offset = (Integer) values[0];
                int _limit = (Integer) values[1];

                Exception e = null;

                List<Item> resultList = null;
                if (result instanceof  Exception) {
                    e = (Exception)result;
                } else {
                    resultList = (List<ModelUser.Item>)result;
                }
                if (callback != null) callback.onQueryUser(resultList, _offset, _limit, e);
            }
        });
    }
    /**
     * END::query user information
     */

    private static List<Item> makeList(final JSONArray ja) throws JSONException {
        final List<Item> resultList = new ArrayList<>();

        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        String usersRefreshTime = AppMain.getContext().getString(com.evromex.mydiosingapp.R.string.query_users_refresh_time_ms);
        long refreshTime = config.getLong(usersRefreshTime);

        Calendar updatedExpire = Calendar.getInstance();
        updatedExpire.setTime(new Date());
        // The interval is converted from milliseconds to whole seconds before adding, dropping the
        // remainder. Example: a value of 90500 adds 90 seconds.
        updatedExpire.add(Calendar.SECOND, (int) (refreshTime / 1000));
        Timestamp updatedCurrentTime = new Timestamp(updatedExpire.getTimeInMillis());
        long expireTime = updatedCurrentTime.getTime();

        Uri defaultPP = Helper.getUriFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
        for (int i = 0; i < ja.length(); i++) {

            JSONObject jo = ja.getJSONObject(i);
            Item item = new Item();
            item.expireTimeMs = expireTime;

            if (jo.has("userId")) item.userId = jo.getInt("userId");
            if (jo.has("name")) item.name = jo.getString("name");
            if (jo.has("mood")) item.mood = jo.getString("mood");
            if (jo.has("gender")) item.gender = jo.getString("gender");
            if (jo.has("birthday")) item.birthday = jo.getString("birthday");
            if (jo.has("relationship")) item.relationship = jo.getString("relationship");
            // The fallback URI is built once before the loop and reused for every item lacking a
            // picture.
            if (jo.has("urlPP")) item.urlPP = jo.getString("urlPP");  else item.urlPP = defaultPP.toString();
            if (jo.has("follower")) item.follower = jo.getInt("follower");
            if (jo.has("following")) item.following = jo.getInt("following");
            if (jo.has("recording")) item.recording = jo.getInt("recording");

            resultList.add(item);
        }
        return resultList;
    }


    /**
     * update email
     */
    public static void updateEmailUser(final String oldEmail, final String newEmail,
                                       final String password, final IUpdateEmailUser callback) {

        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                String sessionId = Global.sessionId;
                // The request time is a yyyyMMddHHmmss string in the US locale, and the signature
                // is derived from it with Global.salt.
                String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String sig = Helper.genSignature(reqTime, Global.salt);

                boolean result = false;
                // All fields, including the password, are sent as URL query parameters on a POST.
                HttpRequest.Result queryresult = HttpRequest.post(Uri.parse(APIHOSTUpdatePhoto).buildUpon()
                        .appendQueryParameter("type", "updateEmail")
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("oldEmail", oldEmail)
                        .appendQueryParameter("newEmail", newEmail)
                        .appendQueryParameter("password", password)
                        .build().toString()
                );

                if (queryresult.e != null) {return queryresult.e;}

                if (queryresult.data != null) {
                    String json = new String(queryresult.data);
                    try {
                        JSONObject jo = new JSONObject(json);
                        if(jo.has("result")){
                            result = jo.getBoolean("result");
                        }
                        // A rejection is returned as a String. Example: {"result":false} has no
                        // "error" key, so the default message is returned;
                        // {"error":"x","result":true} still returns "x".
                        if(jo.has("error") || !result){
                           return jo.optString("error", "Something went wrong");
                        }

                    } catch (JSONException e) {
                        // On a parse failure the method falls through and returns the Boolean
                        // parsed so far, usually false, so the callback sees false with an empty
                        // message and no exception.
                        e.printStackTrace();
                    }
                } else {
                    return new Exception("Something went wrong");
                }
                return result;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Exception e = null;
                String errMsg = "";
                boolean res = false;
                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    // The String and Boolean payloads are told apart here so the callback receives
                    // either a message or a flag, never both.
                    if (result instanceof String){
                        errMsg = (String) result;
                    }else {
                        res = (Boolean) result;
                    }
                }

                if (callback != null) callback.onUpdateEmailUser(res, errMsg, e);

            }
        });
    }

    public interface IUpdateEmailUser{
        void onUpdateEmailUser(boolean result, String errMessage, Exception e);
    }
    /**
     * END
     */

    /** Update user profile */
    public static void updateUserProfile(final String name, final String mood, final String gender,
                                         final String birthdate, final String relationship,
                                         final String sessionId, final String reqTime, final String sig,
                                         IModelUserUpdateName callback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                Uri.Builder uri = Uri.parse(APIHOSTUpdatePhoto).buildUpon()
                        .appendQueryParameter("type", "name")
                        .appendQueryParameter("name", name)
                        .appendQueryParameter("mood", mood)
                        .appendQueryParameter("gender", gender);
                String birthdateFormat;
                // A birthdate that ValidateFormatDate accepts is rewritten by changeFormatDate;
                // any other value, including one it rejects, is sent unchanged.
                if (ValidateFormatDate.validateJavaDate(birthdate)) {
                    birthdateFormat = ValidateFormatDate.changeFormatDate(birthdate);
                } else {
                        birthdateFormat = birthdate;
                }
                uri.appendQueryParameter("birthdate", birthdateFormat);
                uri.appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("relationship", relationship)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig);
                HttpRequest.Result queryresult = HttpRequest.post(uri.build().toString());
                if (queryresult.e != null) {return queryresult.e;}

                if (queryresult.data != null) {
                    String json = new String(queryresult.data);
                    try {
                        JSONObject jo = new JSONObject(json);
                        return jo;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return e;
                    }
                } else {
                    // An empty body is turned into an Exception so the callback always gets
                    // exactly one of JSON or error.
                    return new Exception("Return null from server");
                }
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Exception e = null;
                JSONObject jo = null;
                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    jo = (JSONObject)result;
                }
                if (callback != null) callback.onUpdateName(jo, e);
            }
        });
    }

    public interface IModelUserUpdateName {
        void onUpdateName(JSONObject jo, Exception e);
    }
    /** END Update user profile */

    /** update PP */
    public static void updatePP(final String filename, final String sessionId,
                                final String reqTime, final String sig,
                                IModelUserUpdatePP callback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                HttpRequest.Result queryresult = HttpRequest.upload(Uri.parse(APIHOSTUpdatePhoto).buildUpon()
                        .appendQueryParameter("type", "photo")
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sig", sig).build().toString(),
                        filename, null);
                if (queryresult.e != null) {return queryresult.e;}

                if (queryresult.data != null) {
                    String json = new String(queryresult.data);
                    try {
                        JSONObject jo = new JSONObject(json);
                        return jo;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return e;
                    }
                } else {
                    return new Exception("Return null from server");
                }
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Exception e = null;
                boolean res = false;
                int filesize = 0;
                String urlPP = null;
                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    // Keys that are absent keep their defaults of false, 0 and null; a parse error
                    // keeps whatever was read before it and is only logged.
                    JSONObject jo = (JSONObject)result;
                    try {
                        if (jo.has("result")) {
                            res = jo.getBoolean("result");
                        }

                        if (jo.has("filesize")) {
                            filesize = jo.getInt("filesize");
                        }

                        if (jo.has("urlPP")) {
                            urlPP = jo.getString("urlPP");
                        }
                    } catch (JSONException ee) {
                        ee.printStackTrace();
                    }
                }

                if (callback != null) callback.onUpdatePP(res, filesize, urlPP, e);
            }
        });
    }

    public interface IModelUserUpdatePP {
        void onUpdatePP(boolean res, int filesize, String urlPP, Exception e);
    }
    /** END update PP */

    /** complete user info */
    public static void completeData(final String sessionId, final String salt, final String gender,
                                final Date dtBirthdate, final String relationship, final String location,
                                final int refArtistId, final IOnCompleteData callback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                // Here the request time is epoch milliseconds as a string, not the formatted
                // timestamp used by updateEmailUser, and the signature is computed from that.
                String reqTime = String.valueOf(new Date().getTime());
                String sig = Helper.genSignature(reqTime, salt);

                Uri.Builder uri = Uri.parse(APIHOSTUpdatePhoto).buildUpon()
                        .appendQueryParameter("type", "completedata")
                        .appendQueryParameter("gender", gender)
                        .appendQueryParameter("birthdate", Helper.date2YMD(dtBirthdate))
                        .appendQueryParameter("relationship", relationship)
                        .appendQueryParameter("location", location)
                        .appendQueryParameter("refArtistId", String.valueOf(refArtistId))
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("productId", Global.getProductId());

                HttpRequest.Result queryresult = HttpRequest.get(uri.build().toString());
                if (queryresult.e != null) {return queryresult.e;}

                if (queryresult.data != null) {
                    String json = new String(queryresult.data);
                    try {
                        JSONObject jo = new JSONObject(json);
                        return jo;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return e;
                    }
                } else {
                    return new Exception("Return null from server");
                }
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Exception e = null;
                if (result instanceof Exception) {
                    e = (Exception) result;
                }

                JSONObject jo = null;
                // Each result is checked by type separately, so exactly one of jo and e is
                // non-null.
                if (result instanceof JSONObject){
                    jo = (JSONObject) result;
                }

                if (callback != null) callback.onCompleteData(jo, e);
            }
        });
    }

    public interface IOnCompleteData {
        void onCompleteData(JSONObject jo, Exception e);
    }
    /** END user info */

    /** Validate  user*/
    public static void validateUser(String userId, String sessionId, IValidateResponse callback) {

        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {

                // Validity defaults to true, so a missing "isValid" key or an unparseable body
                // reports the user as valid.
                boolean isValid = true;
                HttpRequest.Result queryResult = HttpRequest.get(
                        Uri.parse(APIHOST).buildUpon()
                                .appendQueryParameter("type", "validateRetailUser")
                                .appendQueryParameter("userId", userId)
                                .appendQueryParameter("productId", Global.getProductId())
                                .appendQueryParameter("sessionId", sessionId)
                                .build().toString()
                );
                if (queryResult.e != null) {return queryResult.e;}

                if (queryResult.data != null) {

                    String json = new String(queryResult.data);
                    try {
                        JSONObject json2 = new JSONObject(json);
                        if (json2.has("isValid")){
                            isValid = json2.getBoolean("isValid");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
                return isValid;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {

                Exception e = null;
                // On a transport error the callback also gets true alongside the Exception, so
                // callers must check e before trusting isValid.
                boolean isValid = true;
                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    isValid = (Boolean) result;
                }

                if (callback != null) callback.onValidateResponse(isValid, e);
            }
        });
    }

    public interface IValidateResponse {
        void onValidateResponse(boolean isValid, Exception e);
    }
    /** END Validate  user*/



}
