/*
 * Collects app-wide values: string key names, login and menu codes, image and clip sizes, ad and
 * quota limits, server addresses and language codes. Next to these constants sit non-final static
 * fields that act as shared mutable state for intent data, playback settings, search text and
 * selection indices, which any class can read or overwrite. SHARED_ALL_PLAYLISTS is built once
 * when the class loads, from the playlist key constants.
 */
package com.evromex.config;

import java.util.ArrayList;
import java.util.Arrays;

public class general {
    public static final String URI_PROFILEPIC = "UrlProfilePic";

    public static final double SCR_SIZE = 7.0;
    public static final String SALT = "salt";

    /**
     * The login states step by 10 (0, 10, 20), so each state is distinct and they rise from not
     * logged in to login success.
     */
    public static final int LOGINSTATE_NOLOGIN = 0;
    public static final int LOGINSTATE_REGISTERING = 10;
    public static final int LOGINSTATE_LOGINSUCCESS = 20;

    public static final String LOGIN_WITH_FACEBOOK = "facebook";
    public static final String LOGIN_WITH_GOOGLE = "google";
    public static final String LOGIN_WITH_APP_ACCOUNT = "mydio";
    public static final String LOGIN_WITH_GUEST = "guest";

    /**
     * LOGIN_WITH is a key name, while the four LOGIN_WITH_* strings above are the values stored
     * under it.
     */
    public static final String LOGIN_WITH = "LOGIN_BY";

    public static final String MENU = "Menu";

    /**
     * Several menu codes share a value: FEATURES, RECORDING and FOLLOWER are 1; PROFILE and
     * FOLLOWING are 2; GALLERY and FEEDS are 3; GENRE and LISTEN are 4; NOTIFICATION and SEARCH
     * are 5. A single switch cannot list two labels with the same value, so each code in a group
     * can only be told apart by context.
     */
    public static final int LIBRARY = 0;
    public static final int FEATURES = 1;
    public static final int RECORDING = 1;
    public static final int PROFILE = 2;
    public static final int GALLERY = 3;
    public static final int GENRE = 4;
    public static final int FEEDS = 3;
    public static final int LISTEN = 4;
    public static final int NOTIFICATION = 5;
    public static final int SEARCH = 5;
    public static final int SETTING = 6;
    public static final int HELP = 7;
    public static final int PEOPLE = 8;
    public static final int FOLLOWER = 1;
    public static final int FOLLOWING = 2;

    /**
     * TOPFEEDS and the FEEDS_* codes run from 9 to 13 without overlapping the lower menu codes.
     */
    public static final int TOPFEEDS = 9;

    public static final int FEEDS_NOTIF_MYPROFILE=10;

    public static final int FEEDS_EXPLORE =11;

    public static final int FEEDS_NOTIF =12;

    public static final int FEEDS_MYPROFILE =13;


    /**
     * Profile pictures and clips use the same 640 by 480 size, a 4:3 ratio.
     */
    public static final int PP_WIDTH = 640;
    public static final int PP_HEIGHT = 480;

    public static final int CLIP_WIDTH = 640;
    public static final int CLIP_HEIGHT = 480;

    /**
     * 8000 ms is 8 seconds.
     */
    public static final int CLIP_DELAY = 8000;//in Milliseconds
    public static final int AD_MOB_INTERSTITIAL_AD_MODULO = 3;
    public static final int MAX_SONGPLAY_BEFORE_ADS = 5;

    public static final int QUOTA_MINIMUM_TO_SHOW_MESSAGE = 5;

    public static final int NEW = 2;

    public static final int PayInfo = 0;
    public static final int PaySubs = 1;
    public static final String PayPager = "pagerPayment";

    public static final String MEDIA_SERVER1 = "https://media5.example:1935";

    public static final String PRIVACY_POLICY = "https://web.example/app/privacypolicy.html";

    /**
     * The BNV_* codes run 0 to 4 with no gaps and no duplicates.
     */
    public static final int BNV_HOME = 0;
    public static final int BNV_MYFRIENDS = 1;
    public static final int BNV_EXPLORE = 2;
    public static final int BNV_NOTIFICATION = 3;
    public static final int BNV_MYPROFILE = 4;

    public static final String TIME_LOCK = "timeLock";
    public static final int MAX_CLIPS_UPLOAD = 20;

    public static final String SHARED_MEDIA_SERVER = "MEDIA_SERVER";
    public static final String SHARED_SELECTED_MEDIA_SERVER = "MEDIA_SERVER_SELECTED";

    public static final String LANG_PREFERENCE = "LanguagePreferences";
    public static final String ENGLISH = "en";
    /**
     * "in" is the older ISO 639 code for Indonesian, used here instead of "id".
     */
    public static final String INDONESIA = "in";
    public static final String PACKAGE_ACCOUNT_EXPIRED = "PACKAGE_ACCOUNT_EXPIRED";
    public static final String TRIAL_ACCOUNT_EXPIRED = "TRIAL_ACCOUNT_EXPIRED";

    //NotifOption
    public static final int NOTIF_ON=1;
    /**
     * Neither option is 0, so an int left at its default of 0 matches neither NOTIF_ON nor
     * NOTIF_OFF.
     */
    public static final int NOTIF_OFF=2;

    public static final String SHARED_PREFERENCES = "MyDioData";
    /**
     * Most SHARED_* values are the constant name without its prefix, for example "USERID", but
     * some, such as SHARED_RECORDING_COUNTER, keep the prefix in the value.
     */
    public static final String SHARED_IS_SUBSCRIPTION = "IS_SUBSCRIBE";
    public static final String SHARED_LOGINSTATE = "LOGINSTATE";
    public static final String SHARED_USERID = "USERID";
    public static final String SHARED_SESSIONID = "SESSIONID";
    public static final String SHARED_URLPP = "URLPP";
    public static final String SHARED_EMAIL = "EMAIL";
    public static final String SHARED_SALT = "SALT";
    public static final String SHARED_VERTOKEN = "VERTOKEN";
    public static final String SHARED_VERID = "VERID";
    public static final String SHARED_NAME = "NAME";
    public static final String SHARED_RECORDING_COUNTER = "SHARED_RECORDING_COUNTER";

    //fb
    public static final String FB_NAME = "FbName";
    public static final String FB_EMAIL = "FbEmail";
    public static final String FB_ABOUT = "FbAbout";
    public static final String FB_BIRTHDAY = "FbBirthday";
    public static final String FB_GENDER = "FbGender";
    public static final String FB_ID = "FbId";
    public static final String FB_PROFIL = "FbProfil";

    /**
     * Non-final statics: the strings start as "" and the ints as 0, so reading before any write
     * gives those values rather than null, and every write is seen process-wide.
     */
    public static String intent_url = "";
    public static String intent_titles = "";
    public static String intent_name = "";
    public static String intent_urlpic = "";
    public static int intent_songid = 0;
    public static int intent_type = 0;
    public static int intent_rec = 0;
    public static String intent_urlvid = "";

    public static int POS = 0;
    public static String GENRES = "";

    public static int SONG_GENRE = 0;

    public static String search_q = "";
    /**
     * autoPlayEnabled and VOC start at 1 and PITCH at 3. Being non-final, any change to them lasts
     * for the rest of the process.
     */
    public static int autoPlayEnabled  = 1;
    public static int VOC  = 1;

    public static int PITCH = 3;
    public static int TASK = 0;
    public static int index_lagu = 0;
    public static int is_delete_queue  = 0;

    public static int POSI = 0;
    public static int KATEGORI = 0;
    /**
     * Stays empty until some code assigns a host.
     */
    public static String apiHost = "";
    public static String getNotification = "getNotification";

    /**
     * GOOGLE_PLAY_NOSUBS is 0, the same as the initial value of Global.googlePlayStatus.
     */
    public static int GOOGLE_PLAY_NOSUBS = 0;
    public static int GOOGLE_PLAY_SUBS = 1;

    /**
     * These hold false and true but are not final, so they are not compile-time constants and
     * cannot be used as switch labels.
     */
    public static boolean BACKEND_FAILED = false;
    public static boolean BACKEND_SUCCESS = true;

    public static String grammyHost = "https://partner-b.example";

    public static String SHARED_SCTV_KARAOKE_CONTEST_POPUP_COUNTER = "SCTV_KARAOKE_CONTEST_POPUP_COUNTER";

    public static boolean GEOLOCK_ENABLED = true;

    public static String RECORDING_ID = "RECORDING_ID_MUSICTAINEMET";

    // Shared Playlist
    // playlist featured
    public static final String SHARED_FEATURED_PLAYLIST = "SHARED_FEATURED_PLAYLIST";
    // playlist trending
    public static final String SHARED_TRENDING_PLAYLIST = "SHARED_TRENDING_PLAYLIST";
    // playlist new song
    public static final String SHARED_NEW_SONG_PLAYLIST = "SHARED_NEW_SONG_PLAYLIST";
    // playlist search by title
    public static final String SHARED_SEARCH_BY_TITLE_PLAYLIST = "SHARED_SEARCH_BY_TITLE_PLAYLIST";
    // playlist languange
    public static final String SHARED_LANGUAGE_PLAYLIST = "SHARED_LANGUAGE_PLAYLIST";
    public static final String SHARED_QUERY_USERS = "SHARED_QUERY_USERS";

    /**
     * Each *_LAST_UPDATE_TS key is named after the key it follows. There is one language timestamp
     * key, while the combined list further down holds the language key twice, with "eng" and "ind"
     * suffixes, giving six entries and no timestamp keys.
     */
    public static final String SHARED_FEATURED_PLAYLIST_LAST_UPDATE_TS = "SHARED_FEATURED_PLAYLIST_LAST_UPDATE_TS";
    public static final String SHARED_TRENDING_PLAYLIST_LAST_UPDATE_TS = "SHARED_TRENDING_PLAYLIST_LAST_UPDATE_TS";
    public static final String SHARED_NEW_SONG_PLAYLIST_LAST_UPDATE_TS = "SHARED_NEW_SONG_PLAYLIST_LAST_UPDATE_TS";
    public static final String SHARED_LANGUAGE_PLAYLIST_LAST_UPDATE_TS = "SHARED_LANGUAGE_PLAYLIST_LAST_UPDATE_TS";

    public static final String SHARED_PLAYCOUNTER = "playCounter";
    public static final String SHARED_MOOD = "MOOD";
    public static final String SHARED_LANGUAGE_SPIN = "LANGUAGE_SPINNER";
    public static final String SHARED_GENRE_SPIN = "GENRE_SPINNER";
    public static final String SHARED_QR_CODE = "QR_CODE";

    // Arraylist Shared Playlist
    public static final ArrayList<String> SHARED_ALL_PLAYLISTS = new ArrayList<>(Arrays.asList(SHARED_FEATURED_PLAYLIST,
            SHARED_TRENDING_PLAYLIST, SHARED_NEW_SONG_PLAYLIST, SHARED_SEARCH_BY_TITLE_PLAYLIST,
            SHARED_LANGUAGE_PLAYLIST + "eng", SHARED_LANGUAGE_PLAYLIST + "ind"));

    /**
     * Only the SHARED_ALL_PLAYLISTS reference above is final; it is an ArrayList, so its entries
     * can still be added or removed.
     */
    public static final String SHARED_REGISTRATION_OBJ = "SHARED_REGISTRATION_OBJ";
    public static final String SHARED_REGISTRATION_OBJ_LAST_UPDATE_TS = "SHARED_REGISTRATION_OBJ_LAST_UPDATE_TS";
    /**
     * From here several key names are non-final String fields rather than constants, so they are
     * read at run time and cannot appear as switch labels.
     */
    public static String SHARED_FRIENDS_RECORDING = "SHARED_FRIENDS_RECORDING";
    public static String SHARED_FRIENDS_RECORDING_LAST_UPDATE_TS = "SHARED_FRIENDS_RECORDING_LAST_UPDATE_TS";

    public static String SHARED_SONG_INFO = "SHARED_SONG_INFO";

    public static String SHARED_NOTIFICATIONS = "SHARED_NOTIFICATIONS";
    public static String SHARED_NOTIFICATIONS_LAST_UPDATE_TS = "SHARED_NOTIFICATIONS_LAST_UPDATE_TS";

    public static String SHARED_BANNER = "SHARED_BANNER";
    public static String SHARED_BANNER_LAST_UPDATE_TS = "SHARED_BANNER_LAST_UPDATE_TS";

    public static String SHARED_COUNTRY_CODE = "SHARED_COUNTRY_CODE";
    public static String SHARED_COUNTRY_CODE_LAST_UPDATE_TS = "SHARED_COUNTRY_CODE_LAST_UPDATE_TS";

    public static final String SHARED_KARAFIE_FEEDS = "SHARED_KARAFIE_FEEDS";
    public static final String SHARED_KARAFIE_FEEDS_LAST_UPDATE_TS = "SHARED_KARAFIE_FEEDS_LAST_UPDATE_TS";
    public static final String SHARED_KARAFUN_FEEDS = "SHARED_KARAFUN_FEEDS";
    public static final String SHARED_KARAFUN_FEEDS_LAST_UPDATE_TS = "SHARED_KARAFUN_FEEDS_LAST_UPDATE_TS";
    public static final String SHARED_KARACLIP_FEEDS = "SHARED_KARACLIP_FEEDS";
    public static final String SHARED_KARACLIP_FEEDS_LAST_UPDATE_TS = "SHARED_KARACLIP_FEEDS_LAST_UPDATE_TS";

    public static final String SHOW_IN_APP_TOOLTIP = "show_in_app_tooltip";
    public static final int ADS_TIME = 10;

    public static final String AD_MOB_INTERSTITIAL_AD_CTR = "ad_mob_interstitial_ad_ctr";

    public static final String STAETUP_ANIMATION = "animasi.gif";
    public static final int STARTUP_SCREEN_TIMEOUT = 3000;

    public static final String DONATION_ACTIVE = "DONATION_ACTIVE";

    /**
     * Six key pairs follow, each a *_SONG_ID key with a matching *_SEND_COUNTER key.
     */
    public static final String BONUS_RATING_SONG_ID = "BONUS_RATING_SONG_ID";
    public static final String BONUS_RATING_SEND_COUNTER = "BONUS_RATING_SEND_COUNTER";

    public static final String BONUS_RATING_CAST_SONG_ID = "BONUS_RATING_CAST_SONG_ID";
    public static final String BONUS_RATING_CAST_SEND_COUNTER = "BONUS_RATING_CAST_SEND_COUNTER";

    public static final String LOCAL_SONG_ID = "LOCAL_SONG_ID";
    public static final String LOCAL_SEND_COUNTER = "LOCAL_SEND_COUNTER";

    public static final String LOCAL_STARTED_SONG_ID = "LOCAL_STARTED_SONG_ID";
    public static final String LOCAL_STARTED_SEND_COUNTER = "LOCAL_STARTED_SEND_COUNTER";

    public static final String REMOTE_SONG_ID = "REMOTE_SONG_ID";
    public static final String REMOTE_SEND_COUNTER = "REMOTE_SEND_COUNTER";

    public static final String REMOTE_STARTED_SONG_ID = "REMOTE_STARTED_SONG_ID";
    public static final String REMOTE_STARTED_SEND_COUNTER = "REMOTE_STARTED_SEND_COUNTER";

    public static final String DEEPLINK_LISTEN_SONG = "LISTEN_SONG";
    public static final String DEEPLINK_LISTEN_RECORDING = "LISTEN_RECORDING";

    /**
     * Unlike most keys here, this value is camel case, so a lookup must use this exact spelling.
     */
    public static final String GUEST_ID = "guestId";

    public static final String APP_FCM_TOKEN = "APP_FCM_TOKEN";
    public static final String BACKEND_FCM_TOKEN = "BACKEND_FCM_TOKEN";
    public static final String FAUTH_ANONYMOUS_UID = "FAUTH_ANONYMOUS_UID";
    /**
     * A key name, not the referrer value that Global.getReferrerId returns.
     */
    public static final String REFERRER_ID = "referrer_id";

    public static final String BADGE_NOTIFICATION_GENERAL = "BADGE_NOTIFICATION_GENERAL";
    public static final String BADGE_NOTIFICATION_CHAT = "BADGE_NOTIFICATION_CHAT";

    public static final String USER_VALIDATION = "USER_VALIDATION_GLAMZ";
    public static final String USER_VALIDATION_LAST_CHECKED = "USER_VALIDATION_GLAMZ_LAST_CHECKED";

    public static final String USER_ID = "user_id";
    public static final String USER_EMAIL = "user_email";

    public static final String CODA_SUBSCRIPTION = "CODA_SUBSCRIPTION";
    public static final String CODA_SUBSCRIPTION_LAST_CHECKED_TS = "CODA_SUBSCRIPTION_LAST_CHECKED_TS";
    public static final String SUBSCRIPTION_BACKEND_STATUS = "SUBSCRIPTION_BACKEND_STATUS";

    public static final String QUOTA_TIME_BOOTH = "QUOTA_TIME_MYDIOSING_BOOTH";
    public static final String QUOTA_TIME_IS_ACTIVE = "QUOTA_TIME_MYDIOSING_BOOTH_IS_ACTIVE";
    public static final String QUOTA_TIME_VALIDATION_LAST_CHECKED = "QUOTA_TIME_VALIDATION_LAST_CHECKED";

    public static final String QUOTA_ALARM_SET = "QUOTA_ALARM_SET";
    public static final String QUOTA_STAR_USER = "QUOTA_STAR_USER";
    public static final String EMAIL_RENEWAL_LAST_SENT = "EMAIL_RENEWAL_LAST_SENT";
}
