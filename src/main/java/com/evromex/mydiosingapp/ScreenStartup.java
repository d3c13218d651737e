/*
 * Runs the animated splash and decides where a launch goes, using the login state persisted under
 * LOGINSTATE. doEnter either finishes a pending signup with the saved VERID and VERTOKEN or waits
 * three seconds; then timeout sends state 10 to ScreenVerify, state 20 to the main path, and any
 * other state to the language or login-option screens, offering an interstitial ad before those
 * last two. The main path registers the messaging token with a timestamp signed by the session
 * salt, checks the server's appValid and sessionInvalid answers, loads the profile into Global and
 * preferences, and opens the screen named by the launch intent's type extra. If that registration
 * call fails, a non-cancelable countdown dialog calls doEnter again, either from its button or
 * when the countdown ends.
 */
package com.evromex.mydiosingapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ads.control.ads.AperoAd;
import com.ads.control.ads.AperoAdCallback;
import com.ads.control.ads.wrapper.ApAdError;
import com.ads.control.ads.wrapper.ApInterstitialAd;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.language.LanguageActivity;
import com.evromex.library.Helper;
import com.evromex.model.ModelLogin;
import com.evromex.model.ModelMessaging;
import com.evromex.model.ModelUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/*
 Screen Startup adalah tampilan logo depan dari aplikasi. Screen ini juga mengecek apakah pengguna
 sudah log in atau belum, agar tidak masuk terus ke screen login lagi.
*/

public class ScreenStartup extends AppCompatActivity implements ModelLogin.IModelLogin{
    /**
     * Wraps the base context with the saved "select_language" value (an empty string when none is
     * saved) through MyContextWrapper. This happens before any resource is resolved, so the layout
     * and strings load with that language choice.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Log.d("CHECK LG", Helper.readString("select_language", ""));
        super.attachBaseContext(MyContextWrapper.wrap(newBase,Helper.readString("select_language", "")));
    }

    private static final String TAG = "ScreenStartup";

    private DeviceDetect detectdevice;
    private Activity activity;

    private ImageView startup_bg;
    private ImageView logo;

    private AnimationDrawable animasi;
    private ImageView mImage;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private MediaPlayer mp;
    /**
     * In-memory copy of the persisted LOGINSTATE. timeout treats 10 as signup still awaiting
     * verification, 20 as logged in, and any other value (0 by default) as logged out. doEnter can
     * raise it from 10 to 20, and getDataUser and onLogin drop it to 0 on failure.
     */
    private int loginState;
    private CountDownTimer autoConnectTimer;
    private Dialog autoConnectDialog;
    /**
     * Set by doEnter and cleared when the reconnect dialog opens. The countdown's onFinish retries
     * only while it is false, so a countdown that ends after a retry has already started does not
     * start a second one.
     */
    private boolean isConnecting =true;

    /**
     * Main-thread handler used to post the delayed splash and navigation runnables; the override
     * adds no message handling of its own.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * Requested at creation so the ad has the whole splash delay to load; each show path checks
     * isReady() first and otherwise navigates without an ad.
     */
    ApInterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_startup_activity);
        mInterstitialAd = AperoAd.getInstance().getInterstitialAds(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        activity = this;
        detectdevice = new DeviceDetect();
        startup_bg = findViewById(R.id.startup_bg);
        logo = findViewById(R.id.star_logo);
        /**
         * untuk membedakan bg dan size logo UI untuk app glamz dengan mydio
         */
        double screen_size = detectdevice.screen_size(activity);
        // A DeviceDetect size above 7 is handled as a tablet: the screen is forced to landscape
        // and the tablet background is used. The auto-connect dialog width later uses the same
        // threshold.
        if(screen_size > 7){
            detectdevice.setlandscape(activity);
            logo.setImageResource(R.drawable.mydiosing_logo);
            startup_bg.setImageResource(R.drawable.tab_bg);
            // When Global.isGlamz() is false, the tablet logo gets fixed margins of 240 top and 80
            // bottom, assigned straight into the layout params. requestLayout is needed so the
            // changed margins take effect.
            if (!Global.isGlamz()){
                logo.setImageResource(R.drawable.mydiosing_logo);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) logo.getLayoutParams();
                mlp.topMargin = 240;
                mlp.bottomMargin = 80;
                logo.requestLayout();
            }
        }

        mImage = findViewById(R.id.imageview_animation_list_filling);
        // The animation is the view's background drawable. It is started and stopped in
        // onWindowFocusChanged rather than here, so it runs only while the window has focus.
        animasi = (AnimationDrawable) mImage.getBackground();
        if (!Global.isGlamz()) {
            // The jingle plays only when Global.isGlamz() is false. MediaPlayer.create returns
            // null when the player cannot be created, hence the check; onDestroy releases the
            // player.
            mp = MediaPlayer.create(ScreenStartup.this, R.raw.opening_jingle2);
            if (mp != null) {
                mp.start();
            }
        }
        // Defaults to 0 when nothing is stored, which takes the logged-out route in timeout.
        loginState = Helper.readInt("LOGINSTATE", 0);
        // The dialog is built here and reused by showDialogAutoConnect. It cannot be cancelled, so
        // it closes only through the retry button or the countdown.
        autoConnectDialog = new Dialog(this);
        autoConnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        autoConnectDialog.setContentView(R.layout.dialog_auto_connect);
        autoConnectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        autoConnectDialog.setCancelable(false);
        // The window's current attributes are copied first, so that only width and height change:
        // wrap_content on tablets and full width on phones.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(autoConnectDialog.getWindow().getAttributes());
        wlp.width = screen_size > 7 ?  WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        autoConnectDialog.getWindow().setAttributes(wlp);
        // The remote-config fetch runs at the same time as doEnter; navigation never waits for it.
        initFirebaseRemoteConfig();
        doFetchRemoteConfig();
        doEnter();
    }

    /**
     * Replacing the stored intent makes launchMain read the type and extras of the newest launch
     * rather than those of the first one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Starts the splash animation on gaining focus and stops it when focus moves away, for example
     * to an ad or the reconnect dialog.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            animasi.start();
        }
        else
        {
            animasi.stop();

        }
    }


    @Override
    protected void onDestroy() {
        // The player is nulled after release so that a later onDestroy does not release it twice.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }
    /**
     * Kept as one Runnable field that doEnter posts with a 3000 ms delay before timeout runs.
     */
    private Runnable runStopTracker = this::timeout;

    /**
     * Entry point at creation and on every reconnect. In state 10 with a saved VERID, it asks the
     * server to finish signup, and the callback calls timeout itself. If the server answers with
     * sessionId, salt and userId, those are saved to preferences and Global and the state becomes
     * 20, so timeout heads to the main screen. A null answer or a JSONException leaves the state
     * at 10, so timeout opens ScreenVerify.
     */
    private void doEnter(){
        isConnecting = true;
        if (loginState == 10){
            String vId = Helper.readString("VERID", null);
            String vToken = Helper.readString("VERTOKEN", null);
            // Without a saved VERID, execution falls through to the 3-second delay; timeout then
            // still sees state 10 and opens ScreenVerify.
            if (vId != null) {
                ModelLogin.signupContinue(vId, vToken, (json, e) -> {
                    if (json == null) {
                        timeout();
                        return;
                    } else {
                        try {
                            String sessionId = json.getString("sessionId");
                            String salt = json.getString("salt");
                            Helper.writeString("SESSIONID", sessionId);
                            Helper.writeString("SALT", salt);
                            Global.sessionId = sessionId;
                            Global.salt = salt;
                            Global.setUserId(json.getString("userId"));
                            Helper.writeString("USERID", Global.getUserId());
                            loginState = 20;
                            Helper.writeInt("LOGINSTATE", 20);
                            timeout();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            timeout();
                        }
                    }
                });
                // Skips the fixed delay, because the signup callback calls timeout on every
                // outcome.
                return;
            }
        }
        handler.postDelayed(runStopTracker, 3000);
    }

    /*
     * Initialize Firebase Remote Config with defaults
     */
    private void initFirebaseRemoteConfig() {
        // A minimum fetch interval of 3600 seconds means repeated launches within an hour reuse
        // cached values. The XML defaults apply until a fetch has been activated.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * Fetch and activate the remote config
     */
    private void doFetchRemoteConfig() {
        // fetchAndActivate fetches and applies the values in one step; its Boolean result is true
        // when newly fetched values were activated.
        Task<Boolean> task1 = mFirebaseRemoteConfig.fetchAndActivate();
        task1.addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                boolean updated = task.getResult();
            }
        });
    }

    /**
     * Routes by loginState. State 10 opens ScreenVerify at once. State 20 waits 1500 ms before the
     * ad and main path. Any other value goes through showScreenLoginOption, which waits 1500 ms
     * itself.
     */
    private void timeout() {
        switch (loginState){
            case 10:
                showScreenVerify();
                break;
            case 20:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInterScreenMain();
                    }
                }, 1500);
                break;
            default:
                showScreenLoginOption();
                break;
        }
    }

    /**
     * The static ApplicationLifecycleHandler.isCloseAd is set to false before the ad and back to
     * true in onAdClosed. The next screen is LanguageActivity while "open_language" is true (the
     * default when unset), otherwise ScreenLoginOption. Navigation happens in onNextAction, in
     * onAdFailedToLoad, or at once when no ad is ready.
     */
    private void loadInterCreateLoginOption() {
        ApplicationLifecycleHandler.isCloseAd = false;
        if (mInterstitialAd.isReady()) {
            AperoAd.getInstance().forceShowInterstitial(this, mInterstitialAd, new AperoAdCallback() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    ApplicationLifecycleHandler.isCloseAd = true;
                }

                @Override
                public void onNextAction() {
                    super.onNextAction();
                    if (Helper.readBoolean("open_language", true)) {
                        Intent newScreen = new Intent(ScreenStartup.this, LanguageActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ScreenStartup.this.startActivity(newScreen);
                        // finish is delayed 1000 ms so that the next activity is already starting
                        // when the splash closes.
                        new Handler().postDelayed(ScreenStartup.this::finish, 1000);
                    } else {
                        Intent newScreen = new Intent(ScreenStartup.this, ScreenLoginOption.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ScreenStartup.this.startActivity(newScreen);
                        new Handler().postDelayed(ScreenStartup.this::finish, 1000);
                    }
                }

                @Override
                public void onAdFailedToLoad(ApAdError i) {
                    super.onAdFailedToLoad(i);
                    if (Helper.readBoolean("open_language", true)) {
                        Intent newScreen = new Intent(ScreenStartup.this, LanguageActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ScreenStartup.this.startActivity(newScreen);
                        new Handler().postDelayed(ScreenStartup.this::finish, 1000);
                    } else {
                        Intent newScreen = new Intent(ScreenStartup.this, ScreenLoginOption.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ScreenStartup.this.startActivity(newScreen);
                        new Handler().postDelayed(ScreenStartup.this::finish, 1000);
                    }
                }
            }, true);
        } else {
            if (Helper.readBoolean("open_language", true)) {
                startActivity(new Intent(this, LanguageActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                new Handler().postDelayed(ScreenStartup.this::finish, 1000);
            } else {
                startActivity(new Intent(this, ScreenLoginOption.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                new Handler().postDelayed(ScreenStartup.this::finish, 1000);
            }
        }
    }

    /**
     * Same ad handling as the login-option path. showScreenMain runs from onNextAction, from
     * onAdFailedToShow, or directly when no ad is ready.
     */
    private void loadInterScreenMain() {
        ApplicationLifecycleHandler.isCloseAd = false;
        if (mInterstitialAd.isReady()) {
            AperoAd.getInstance().forceShowInterstitial(this, mInterstitialAd, new AperoAdCallback() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    ApplicationLifecycleHandler.isCloseAd = true;
                }

                @Override
                public void onNextAction() {
                    showScreenMain();
                }

                @Override
                public void onAdFailedToShow(ApAdError adError) {
                    super.onAdFailedToShow(adError);
                    showScreenMain();
                }
            }, true);
        } else {
            showScreenMain();
        }
    }

    private void showScreenLoginOption(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterCreateLoginOption();
            }
        }, 1500);
    }

    /**
     * Opens ScreenVerify with no added delay and closes the splash 1000 ms later.
     */
    private void showScreenVerify(){
        Intent newScreen = new Intent(this, ScreenVerify.class);
        startActivity(newScreen);
        new Handler().postDelayed(ScreenStartup.this::finish, 1000);
    }

    /**
     * Without an in-memory session id, it falls back to the login-option path. Otherwise it sends
     * the messaging token with a 14-digit yyyyMMddHHmmss local timestamp and that timestamp's
     * signature made with Global.salt. Locale.US keeps the digits ASCII whatever the device locale
     * is. When Global.salt is null, both values are sent as null.
     */
    private void showScreenMain(){
        String saltVal = null;
        String signatureVal = null;
        if (Global.sessionId == null){
            showScreenLoginOption();
        }else{
            String tokenVal = Helper.readString("APP_FCM_TOKEN", "");
            if (Global.salt != null) {
                String datestr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                saltVal = datestr;
                signatureVal = Helper.genSignature(saltVal, Global.salt);
            }
            // On devices whose manufacturer equals the string checked here, messaging registration
            // is skipped and the profile is loaded directly.
            if (Build.MANUFACTURER.equals("Amazon")) {
                getDataUser();
            }else {
                // A call error opens the reconnect dialog. A missing appValid counts as "0", and
                // that finishes the activity. With appValid not "0", only sessionInvalid equal to
                // 0 continues to getDataUser. For example, {"appValid":"1","sessionInvalid":1}, a
                // missing sessionInvalid, a JSONException or a null json all lead to
                // promptUserToRelogin.
                ModelMessaging.register(tokenVal, Global.sessionId, saltVal, signatureVal, false, (json, err) -> {
                    if (err == null) {
                        String appValid = "0";
                        try {
                            if (json.has("appValid")) appValid = json.getString("appValid");
                            if ("0".equals(appValid))
                                finish();
                            else {
                                if (json.has("sessionInvalid")) {
                                    if (json.getInt("sessionInvalid") == 0) {
                                        getDataUser();
                                        return;
                                    }
                                }
                                promptUserToRelogin();
                            }
                            return;
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        promptUserToRelogin();
                    }else{
                        showDialogAutoConnect();
                    }
                });
            }
        }
    }
    // Prompt user to relogin because his credentials are invalid or his session is expired
    private void promptUserToRelogin(){
        // Clears the in-memory session, salt and user id, and stores LOGINSTATE 0 so the next
        // launch takes the logged-out route.
        Global.sessionId = null;
        Global.salt = null;
        Global.setUserId(null);
        Helper.writeInt("LOGINSTATE", 0);
        showScreenLoginOption();
    }

    /**
     * Runs finish through runOnUiThread, so finish happens on the main thread whichever thread
     * calls this.
     */
    private void runFinishOnUiThread(){
        runOnUiThread(this::finish);
    }

    /**
     * Picks the destination from the launch intent's "type" extra: LISTEN_RECORDING opens
     * ScreenListen, and any other value or no value opens ScreenParent. LISTEN_SONG instead goes
     * through ScreenParent.startActivityDeeplink, and the splash finishes after the intent it
     * supplies is started.
     */
    private void launchMain(){
        Intent intentFromTapping = getIntent();
        String type = intentFromTapping.getStringExtra("type");
        Intent screen;
        if (type == null){
            screen = new Intent(this, ScreenParent.class);
        }else{
            switch (type){
                case "LISTEN_RECORDING":
                    screen = new Intent(this, ScreenListen.class);
                    break;
                case "LISTEN_SONG":
                default:
                    screen = new Intent(this, ScreenParent.class);
            }
        }
        Bundle bundle = intentFromTapping.getExtras();
        // Copies every extra of the launch intent so the destination receives the same payload.
        if (bundle != null) screen.putExtras(bundle);
        if (type != null && type.equals("LISTEN_SONG")) {
            // The song defaults are songId "0", category "1" and language "eng". The category must
            // be a numeric string, because Integer.parseInt throws NumberFormatException
            // otherwise.
            String songId = intentFromTapping.hasExtra("songId") ? intentFromTapping.getStringExtra("songId") : "0";
            String category = intentFromTapping.hasExtra("category") ? intentFromTapping.getStringExtra("category") : "1";
            String language = intentFromTapping.hasExtra("language") ? intentFromTapping.getStringExtra("language") : "eng";
            ScreenParent.startActivityDeeplink(this, songId, Integer.parseInt(category), language, s -> {
                startActivity(s);
                runFinishOnUiThread();
            });
        }else {
            startActivity(screen);
            runFinishOnUiThread();
        }
    }

    /**
     * Skipped once the activity is finishing. A dialog that is already showing is dismissed before
     * it is shown again with a fresh countdown. The retry button cancels the countdown, calls
     * doEnter and closes the dialog. When the countdown ends, the same retry happens unless
     * doEnter has already run or the activity is finishing.
     */
    private void showDialogAutoConnect(){
        if (isFinishing()) return;
        isConnecting = false;
        if (autoConnectDialog == null){
            autoConnectDialog = new Dialog(this);
            autoConnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            autoConnectDialog.setContentView(R.layout.dialog_auto_connect);
            autoConnectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            autoConnectDialog.setCancelable(false);
            double screen_size = detectdevice.screen_size(activity);
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(autoConnectDialog.getWindow().getAttributes());
            wlp.width = screen_size > 7 ?  WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            autoConnectDialog.getWindow().setAttributes(wlp);
        }else if (autoConnectDialog.isShowing()) autoConnectDialog.dismiss();
        TextView txtReconnecting = autoConnectDialog.findViewById(R.id.txt_reconnecting);
        Button retryButton = autoConnectDialog.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(v -> {
            if (autoConnectTimer != null) autoConnectTimer.cancel();
            doEnter();
            autoConnectDialog.dismiss();
        });
        // 15500 ms with 1000 ms ticks. Each tick shows whole seconds left: the first tick at about
        // 15500 ms shows (15500 - 500) / 1000 = 15, and a tick at 14730 ms shows (14730 - 730) /
        // 1000 = 14.
        autoConnectTimer = new CountDownTimer(15500, 1000) {
            public void onTick(long millisUntilFinished) {
                txtReconnecting.setText(getResources().getString(R.string.reconnecting_in) + " " + (millisUntilFinished - millisUntilFinished%1000)/1000);
            }
            public void onFinish() {
                if ( !isConnecting && !isFinishing()) {
                    autoConnectDialog.dismiss();
                    doEnter();
                }
            }
        };
        autoConnectTimer.start();
        autoConnectDialog.show();
    }

    // Callback for login
    @Override
    public void onLogin(JSONObject json, Exception err) {
        final String dismiss = getString(R.string.button_close);
        if (err != null) {
            com.evromex.library.Dialog.showMessage(this, err.toString(), dismiss, dialog -> dialog.dismiss());
            return;
        }
        boolean hasError = false;
        try {
            hasError = !json.isNull("errCode");
            if (!hasError) {
                Global.sessionId = json.getString("sessionId");
                String salt = json.getString("salt");
                Global.salt = salt;
                Helper.writeString("SESSIONID", Global.sessionId);
                Helper.writeString("SALT", salt);
                Helper.writeInt("LOGINSTATE", 20);
                String userId = json.getString("userId");
                Helper.writeString("USERID", userId);
                Global.setUserId(userId);
                String tokenVal = Helper.readString("APP_FCM_TOKEN", "");
                String datestr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String saltVal = datestr;
                String signatureVal = Helper.genSignature(saltVal, Global.salt);
                ModelMessaging.register(tokenVal, Global.sessionId, saltVal, signatureVal, false, (json1, err1) -> {
                    if (err1 == null) {
                        getDataUser();
                    }
                });
            }else {
                showScreenLoginOption();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loginState = 0;
            Helper.writeInt("LOGINSTATE", 0);
            timeout();
        }
    }

    /**
     * Queries the profile for Global.getUserId() with the arguments 0 and 10, and uses the first
     * item. A null photo URL falls back to the bundled blank portrait and stores URLPP as null. An
     * empty result shows a toast and fills only the globals that are still null with "No User",
     * "-" and the blank portrait, then still launches the main screen. A query error resets the
     * state to 0 and goes through timeout to the login-option path.
     */
    private void getDataUser() {
        ModelUser.queryUserInformation(Global.getUserId(), 0, 10, (items, totalNumber, errCode, err) ->
        {
            if (err == null) {
                if (items != null && items.size() > 0) {
                    Global.setUserId(String.valueOf(items.get(0).userId));
                    Global.name = items.get(0).name;
                    Global.timeline = items.get(0).mood;
                    if (Objects.equals(items.get(0).urlPP, null)) {
                        Global.uriProfil = Helper.getUriFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
                        Helper.writeString("URLPP", null);
                    } else {
                        Global.uriProfil = Uri.parse(items.get(0).urlPP);
                        Helper.writeString("URLPP", items.get(0).urlPP);
                    }
                    Helper.writeString("NAME", Global.name);
                    Helper.writeString("MOOD", Global.timeline);
                } else {
                    Toast.makeText(this, R.string.your_profile_is_empty, Toast.LENGTH_SHORT).show();
                    if (Objects.equals(Global.name, null))
                        Global.name = "No User";
                    if (Objects.equals(Global.timeline, null))
                        Global.timeline = "-";
                    if (Objects.equals(Global.uriProfil, null))
                        Global.uriProfil = Helper.getUriFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
                }
                launchMain();
            }else{
                loginState = 0;
                Helper.writeInt("LOGINSTATE", 0);
                timeout();
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The empty body does not call super, so the back button does nothing during the splash.
     */
    @Override
    public void onBackPressed() {
    }
}
