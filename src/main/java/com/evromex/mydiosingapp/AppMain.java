/*
 * Application class that sets up process-wide state before any screen runs. onCreate picks the API
 * host and installs a crash handler that deletes leftover .mp4 files. It then loads the saved
 * session, salt, user id, media server and profile data into Global, turns notifications on by
 * default and starts the Facebook SDK. Finally it deletes .mp4 files again, registers the ad
 * lifecycle handler and configures ads. Other code reaches the application context through the
 * static instance, which exists only after onCreate has run.
 */
package com.evromex.mydiosingapp;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.ads.control.admob.Admob;
import com.ads.control.admob.AppOpenManager;
import com.ads.control.ads.AperoAd;
import com.ads.control.ads.AperoAdCallback;
import com.ads.control.config.AdjustConfig;
import com.ads.control.config.AperoAdConfig;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.model.ModelMessaging;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppMain extends Application {

    final String TAG = "AppMain";
    private static AppMain instance;

    public static AppMain getInstance() { return instance; }

    /**
     * Throws a NullPointerException if called before onCreate stores instance.
     */
    public static Context getContext() { return instance.getApplicationContext(); }

    /**
     * Sends the push token only when a salt is stored. The request is signed with a 14-digit
     * yyyyMMddHHmmss timestamp in US locale and the signature Helper derives from that timestamp
     * and the salt, and the reply is ignored.
     */
    public static void registerToken(String token) {
        String timeStamp=null; String signature=null;
        if(Global.salt!=null) {
            timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            signature = Helper.genSignature(timeStamp, Global.salt);
        }
        if(signature!=null) ModelMessaging.register(token, Global.sessionId, timeStamp, signature, false, (data, error) -> { });
    }

    AperoAdConfig aperoAdConfig;

    @Override
    public void onCreate() {
        super.onCreate();

        // A JVM system property can override the API host; otherwise the built-in default is used.
        general.apiHost = System.getProperty("mydio.apiHost", "https://api.example:8843/api");

        // On any uncaught exception, leftover .mp4 files are deleted and the exception is passed
        // on to the previously installed handler, which records it and ends the process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Files are removed before the previous handler runs because that handler may end the
        // process; cleanup errors are swallowed so the original exception is still passed on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            try { removeRecordingFiles(); } catch (Exception ignored){ }
            if (previousHandler != null) {
                previousHandler.uncaughtException(t, e);
            } else {
                FirebaseCrashlytics.getInstance().recordException(e);
                System.exit(1);
            }
        });

        // Set after the crash handler but before any of the calls below that may use getContext.
        instance = this;

        Global.sessionId = Helper.readString("SESSIONID", null);
        Global.salt = Helper.readString("SALT", null);
        Global.setUserId(Helper.readString("USERID", null));
        Global.menu = 1;
        // The system property takes priority over the stored MEDIA_SERVER value, which in turn
        // falls back to the default URL.
        Global.mediaServer = System.getProperty("mydio.mediaServer", Helper.readString("MEDIA_SERVER", "https://media.example:1935"));
        Global.name = Helper.readString("NAME", "");
        Global.timeline = Helper.readString("MOOD", "");
        String urlProfil = Helper.readString("URLPP", null);
        if(urlProfil!=null) Global.uriProfil = Uri.parse(urlProfil);
        // readInt returns 0 both when the key is absent and when 0 is stored, so either case is
        // set to 1.
        if(Helper.readInt(general.getNotification, 0) == 0)
            Helper.writeInt(general.getNotification, 1);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Clears .mp4 files left from an earlier run; the handler above cleans up only on crashes.
        removeRecordingFiles();

        // One object serves as both activity lifecycle and memory-trim callback, so it sees the
        // app going to the background and the next activity resuming.
        ApplicationLifecycleHandler handler = new ApplicationLifecycleHandler();
        registerActivityLifecycleCallbacks(handler);
        registerComponentCallbacks(handler);

        // BUILD_DEBUG_APERON selects the ad environment name passed to AperoAdConfig.
        String environment = BuildConfig.BUILD_DEBUG_APERON? "develop": "production";
        aperoAdConfig = new AperoAdConfig(this, 0, environment);
        AdjustConfig adjustConfig = new AdjustConfig("YOUR_ADJUST_APP_TOKEN");
        aperoAdConfig.setAdjustConfig(adjustConfig);
        AperoAd.getInstance().init(this, aperoAdConfig, false);
        Admob.getInstance().setDisableAdResumeWhenClickAds(true);
        Admob.getInstance().setOpenActivityAfterShowInterAds(false);
        AppOpenManager.getInstance().setSplashAdId("YOUR_RESUME_AD_UNIT_ID");
        AperoAd.getInstance().loadAppOpenSplashSameTime(this, "YOUR_RESUME_AD_UNIT_ID", 5000L, 5000L, false, new AperoAdCallback());
    }

    void removeRecordingFiles() {
        // Deletes only regular files directly inside the app's files directory whose path ends in
        // .mp4; subdirectories are not searched.
        for(File file : this.getFilesDir().listFiles()) {
            if(!file.isFile()) continue;
            if(file.getAbsolutePath().endsWith(".mp4")) file.delete();
        }
    }

    @Override
    public void onTerminate() {
        removeRecordingFiles();
        super.onTerminate();
    }

    void hash() {
        try {
            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) { }
    }

    /**
     * An IOException from copying becomes an Error, which halts the caller instead of letting it
     * run without a database.
     */
    void copyDb() {
        // Copy the database from assets
        Database db = new Database(this);
        try {
            db.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        db.close();
    }
}
