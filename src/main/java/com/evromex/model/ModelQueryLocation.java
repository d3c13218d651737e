/*
 * Gets the country code the server assigns to a session and caches it in preferences with an
 * expiry read from Remote Config. queryGetCountryCode returns an unexpired cached code through a
 * Handler post. Otherwise it asks the QueryLocation endpoint in the background, caches the answer
 * and reports it. COUNTRY_CODE_ALL is the fallback code when the body is empty or unparsable or
 * when the cached answer was "-".
 */
package com.evromex.model;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;
import com.evromex.mydiosingapp.AppMain;
import com.evromex.mydiosingapp.R;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelQueryLocation
{
    private static final String TAG = ModelQueryLocation.class.getSimpleName();

    private static final String APIHOST = general.apiHost+"/QueryLocation";
    private static String IS_FROM_THIS_COUNTRY = "isFromThisCountry";
    private static String IS_NOT_FROM_THIS_COUNTRY = "isNotFromThisCountry";
    /**
     * Public codes that callers compare against the value their callback receives.
     */
    public static String COUNTRY_CODE_INDONESIA = "ID";
    public static String COUNTRY_CODE_PHILIPPINES = "PH";
    public static String COUNTRY_CODE_USA = "US";
    public static String COUNTRY_CODE_ALL = "00";

    public interface IModelQueryLocation
    {
        void onQueryGetCountryCode(Exception e, String countryCode);
    }

    private static void clearCountryCodeCache()
    {
        // Only the code is removed; its stale expiry stays until the next write.
        Helper.removePref(general.SHARED_COUNTRY_CODE);
    }

    /**
     * Returns the cached code only while its expiry is still ahead. A code with no stored expiry
     * reads as 0, the epoch, so it counts as expired and is cleared.
     */
    private static String readCountryCodeCache()
    {
        String pref = Helper.readString(general.SHARED_COUNTRY_CODE, null);
        if (null != pref)
        {
            long dtExp = Helper.readLong(general.SHARED_COUNTRY_CODE_LAST_UPDATE_TS, 0);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            Timestamp tsNow = new Timestamp(calendar.getTimeInMillis());
            Timestamp tsExp = new Timestamp(dtExp);
            if (tsExp.before(tsNow))
            {
                // Has expired, clear the cache
                clearCountryCodeCache();
                return null;
            }
        }
        return pref;
    }


    /**
     * A "-" answer is stored as COUNTRY_CODE_ALL, but the callback in queryGetCountryCode still
     * receives the raw "-". The expiry is now plus the Remote Config milliseconds cut to whole
     * seconds, so 86400000 ms gives 86400 s.
     */
    private static void writeCountryCodeCache(String countryCode)
    {
        if(!countryCode.equals("-"))
            Helper.writeString(general.SHARED_COUNTRY_CODE, countryCode);
        else
            Helper.writeString(general.SHARED_COUNTRY_CODE, COUNTRY_CODE_ALL);

        Context context = AppMain.getContext();
        long ms = FirebaseRemoteConfig.getInstance().getLong(context.getString(R.string.query_location_refresh_time_ms));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.SECOND, (int)(ms/1000));
        Timestamp tsExp = new Timestamp(calendar.getTimeInMillis());
        Helper.writeLong(general.SHARED_COUNTRY_CODE_LAST_UPDATE_TS, tsExp.getTime());

    }


    // Returns the cached country code, or queries the server for it
    public static void queryGetCountryCode(String sessionId, final IModelQueryLocation callback)
    {
        String countryCode = readCountryCodeCache();
        if (null != countryCode)
        {
            // Handler() binds to the calling thread's Looper; posting delivers the cached code
            // after this method returns.
            Handler handler = new Handler();

            final String finalCountryCode = countryCode;
            Runnable r = () -> callback.onQueryGetCountryCode(null, finalCountryCode);
            handler.post(r);
        }
        else
        {
            PerformAsync.run(null, new PerformAsync.IPerformAsync()
            {
                @Override
                public Object onPerformAsyncBackground(Object prms)
                {
                    // Stays COUNTRY_CODE_ALL when the body is empty or not JSON. optString returns
                    // an empty string for a missing key, and that value is cached as it comes.
                    String countryCode = COUNTRY_CODE_ALL;
                    HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST)
                            .buildUpon()
                            .appendQueryParameter("query", "getCountryCode")
                            .appendQueryParameter("sessionId", sessionId)
                            .build()
                            .toString());

                    if (null != result.e)
                    {
                        return result.e;
                    }

                    if(null != result.data)
                    {
                        String strBuffer = new String(result.data);
                        try
                        {
                            JSONObject jsonRoot = new JSONObject(strBuffer);
                            countryCode = jsonRoot.optString("countryCode");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    
                    return countryCode;
                }

                @Override
                public void onPerformAsyncResult(Object prms, Object result)
                {
                    Exception ex = null;
                    String countryCode = COUNTRY_CODE_ALL;

                    if (result instanceof Exception)
                    {
                        ex = (Exception)result;
                    }
                    else
                    {
                        countryCode = (String)result;
                    }

                    // Only a transport error skips the cache; any string returned, the fallback
                    // included, is written.
                    if (null == ex)
                    {
                        writeCountryCodeCache(countryCode);
                    }

                    // On error the callback gets the exception along with COUNTRY_CODE_ALL, never
                    // a null code.
                    if (null != callback)
                    {
                        callback.onQueryGetCountryCode(ex, countryCode);
                    }
                }
            });
        }
    }
}
