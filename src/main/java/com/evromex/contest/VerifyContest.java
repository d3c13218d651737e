/*
 * Decides whether a song belongs to the SCTV karaoke contest. The stored country must be
 * Indonesia, a Remote Config flag must be on, and the song id must appear in a JSON array of ids
 * held in Remote Config.
 */
package com.evromex.contest;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.model.ModelQueryLocation;
import com.evromex.mydiosingapp.R;

import java.lang.reflect.Type;
import java.util.List;

public class VerifyContest {
    public static boolean isSctvKaraokeContest(Context context, int songId) {
        // When no country is stored, the default ALL is returned, and it fails the Indonesia
        // check.
        String countryCode = Helper.readString(general.SHARED_COUNTRY_CODE, ModelQueryLocation.COUNTRY_CODE_ALL);

        if (!countryCode.equals(ModelQueryLocation.COUNTRY_CODE_INDONESIA)) {
            return false;
        }
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        boolean isOngoing = firebaseRemoteConfig.getBoolean(context.getString(R.string.sctv_karaoke_contest_enabled));

        Gson gson = new GsonBuilder().create();
        Type typeOfT = new TypeToken<List<Long>>() {
        }.getType();

        // The config string is parsed first into a JsonArray and then into a List<Long>; for
        // example "[101,205]" gives [101, 205], so song 205 matches while the flag is on.
        JsonArray songIdsJson = gson.fromJson(firebaseRemoteConfig.getString(context.getString(R.string.sctv_karaoke_contest_song_ids)), JsonArray.class);
        List<Long> elect = new Gson().fromJson(songIdsJson, typeOfT);


        // The cast to long is needed because the list holds Long values, and contains with a boxed
        // Integer would never match them.
        return isOngoing && elect.contains((long) songId);
    }
}
