/*
 * Moves a user from the start screen into the app by one of several sign-in paths, each ending in
 * ScreenParent, AppTutorialActivity or another login screen. onCreate either forwards at once when
 * a saved login state exists or wires up the buttons. Email and phone paths hand off to other
 * activities. Guest mode registers messaging and then updates a guest record. Facebook and Google
 * go through their SDK sign-in, a server login in ModelLogin, messaging registration and
 * getUserData. onActivityResult routes the Google, profile-completion and Facebook results by
 * request code, and state passes between the asynchronous callbacks through Helper's stored keys,
 * Global's static fields and the shared progressDialog.
 */
package com.evromex.mydiosingapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Dialog;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.model.ModelLogin;
import com.evromex.model.ModelMessaging;
import com.evromex.model.ModelUser;
import com.evromex.tutorial.AppTutorialActivity;
import com.evromex.util.FirebaseAnalyticsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen offering Facebook, Google, email, phone and guest login. A successful login writes
 * LOGINSTATE 20, and the next onCreate then skips straight to ScreenParent.
 */
public class ScreenLoginOption extends AppCompatActivity implements FacebookCallback<LoginResult>, ModelLogin.IModelLogin, View.OnClickListener, ModelLogin.IModelLoginByGoogle {
    private final String TAG = "ScreenLoginOption";
    /**
     * Created in onCreate only when no saved login skips the screen. onActivityResult forwards
     * every request code except the Google and profile-completion ones here, so the Facebook SDK
     * can deliver its login result to onSuccess.
     */
    private CallbackManager callbackManager;
    private LoginButton loginFacebookBtn;
    /**
     * Checked in onRequestPermissionsResult before acting. It shares the value 1000 with
     * RC_SIGN_IN without clashing, because permission results and activity results arrive through
     * separate callbacks.
     */
    private final int REQUEST_PERMISSION_CODE = 1000;
    /**
     * One spinner shared by the asynchronous steps. Several paths replace it with a fresh
     * ProgressDialog.show. It stays null when onCreate forwards straight to ScreenParent, which
     * dismissProgressDialog tolerates.
     */
    private ProgressDialog progressDialog;
    private int loginState;
    /**
     * Request code for the Google sign-in activity. onActivityResult matches it to send the
     * returned intent into handleSignInResult.
     */
    private int RC_SIGN_IN = 1000;
    /**
     * Request code for ScreenRegister when a Facebook account has no artist id. Its result leads
     * to getUserData whatever the result code.
     */
    private int RC_COMPLETE_DATA = 2000;
    /**
     * Built with enableAutoManage against this activity, so its connection follows the activity
     * lifecycle. A connection failure only dismisses the spinner and shows a toast.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Made unclickable while a Google result is processed, and clickable again only when that
     * sign-in fails with the warning dialog.
     */
    private LinearLayout screenLoginLayout;
    /**
     * Kept in a field so the OK button's listener can dismiss the same dialog instance it belongs
     * to.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceDetect phoneDevice = new DeviceDetect();
        // A size above 7.0 is handled as a tablet: landscape orientation plus the brand-specific
        // artwork and margin changes below.
        double screenSize = phoneDevice.screen_size(this);

        setContentView(R.layout.screen_login_option);

        if (screenSize > 7.0) {
            phoneDevice.setlandscape(this);
            // Talutala builds give the background side margins of 100 and a bottom margin of 150.
            if (Global.isTalutala()){
                ImageView loginOptionBg = findViewById(R.id.login_option_bg);
                ViewGroup.MarginLayoutParams loginOptionBgLayoutParams = (ViewGroup.MarginLayoutParams) loginOptionBg.getLayoutParams();
                loginOptionBgLayoutParams.setMargins(100,0,100,150);
            }

            // Glamz, booth and B2B builds keep the artwork from the layout. Every other build on a
            // tablet swaps in the tablet background and logo and tightens the spacing around the
            // options.
            if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
            } else {
                ImageView loginOptionBg = findViewById(R.id.login_option_bg);
                ImageView starLogo = findViewById(R.id.star_logo);
                loginOptionBg.setImageResource(R.drawable.tab_bg);
                starLogo.setImageResource(R.drawable.logo_onlinekaraokesystem);
                ViewGroup.MarginLayoutParams starLogoParams = (ViewGroup.MarginLayoutParams) starLogo.getLayoutParams();
                starLogoParams.setMargins(12, 72, 12, 72);
                starLogo.requestLayout();

                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.login_options).getLayoutParams();
                marginLayoutParams.bottomMargin = 24;
                findViewById(R.id.login_options).requestLayout();
            }

            if (Global.isGlamz()) {
                try {
                    TextView copyRightText = findViewById(R.id.tv_copyright);
                    TextView copyRightBottom = findViewById(R.id.tv_copyright_bottom);
                    copyRightText.setTextSize(14);
                    copyRightBottom.setTextSize(18);

                } catch (Exception e) {

                }
            }
        }
        // In booth and B2B builds the call-center area opens email registration and closes this
        // screen. In Glamz builds it starts a phone dial through Helper.
        if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
            LinearLayout ll_call_center = findViewById(R.id.call_center_container);
            final Context context = this;
            ll_call_center.setOnClickListener(v -> {
                if (Global.isMydiosingBooth() || Global.isB2B()) {
                    Intent intent = new Intent(getApplicationContext(), ScreenRegister.class);
                    intent.putExtra("login", "email");
                    startActivity(intent);
                    finish();
                } else {
                    Helper.dialIntent(context);
                }
            });
        }
        screenLoginLayout = findViewById(R.id.screen_login);
        Button facebookBtn = findViewById(R.id.facebookBtn);
        Button googleBtn = findViewById(R.id.googleBtn);
        // LOGINSTATE 20 is written by the Facebook and Google paths and by getUserData. When it is
        // found, the screen forwards to ScreenParent and closes, and none of the listeners, the
        // Facebook callback or the Google client below are set up.
        if (Helper.readInt("LOGINSTATE", 0) == 20) {
            startActivity(new Intent(this, ScreenParent.class));
            runOnUiThread(this::finish);
        } else {
            progressDialog = Helper.progressDialog(this);
            String lastEmail = "";
            String getLastEmail = Helper.readString("EMAIL", lastEmail);
            int notification = Helper.readInt(general.getNotification, 0);
            // Drop any cached Facebook session, keeping the saved email and notification setting
            try {
                LoginManager.getInstance().logOut();
            } catch (UnsatisfiedLinkError | AndroidRuntimeException e) {
            }
            Helper.writeString("EMAIL", getLastEmail);
            Helper.writeInt(general.getNotification, notification);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.hide();
            // The hidden SDK LoginButton holds the read permissions and the callback. The visible
            // facebookBtn only forwards clicks to it, and the result returns through
            // onActivityResult into callbackManager and then onSuccess.
            callbackManager = CallbackManager.Factory.create();
            loginFacebookBtn = findViewById(R.id.login_facebook_button);
            loginFacebookBtn.setReadPermissions(Arrays.asList("email", "user_birthday", "user_photos"));
            loginFacebookBtn.registerCallback(callbackManager, this);
            RelativeLayout register = findViewById(R.id.login_register_button);
            // Email registration, email login and both phone paths each start their screen and
            // finish this one, so pressing back does not return here.
            register.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), ScreenRegister.class);
                intent.putExtra("login", "email");
                startActivity(intent);
                finish();
            });
            Button loginNow = findViewById(R.id.login_now_button);
            loginNow.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), ScreenLogin.class);
                intent.putExtra("login", "email");
                startActivity(intent);
                finish();
            });
            findViewById(R.id.guest).setOnClickListener(v -> continueAsGuest());
            findViewById(R.id.phone_login_button).setOnClickListener(v -> {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class).putExtra("type", "login"));
                finish();
            });
            findViewById(R.id.phone_register_button).setOnClickListener(v -> {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class).putExtra("type", "register"));
                finish();
            });

            // Asks Google for a server auth code tied to the web client id. handleSignInResult
            // sends that code to ModelLogin.loginByGoogle.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(getString(R.string.web_client_id))
                    .requestProfile()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"),
                            new Scope("profile"),
                            new Scope("email"))
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, connectionResult -> {
                        dismissProgressDialog();
                        Toast.makeText(this, "onConnectionFailed " + connectionResult.toString(), Toast.LENGTH_LONG).show();
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            facebookBtn.setOnClickListener(v -> loginFacebookBtn.performClick());
            googleBtn.setOnClickListener(v -> {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Asks HelperPermission about READ_PHONE_STATE with REQUEST_PERMISSION_CODE, the code that
     * onRequestPermissionsResult checks before acting.
     */
    boolean validatePermission() {
        return HelperPermission.requests(this, new String[]{"android.permission.READ_PHONE_STATE"}, REQUEST_PERMISSION_CODE);
    }

    /**
     * Stores the guest identity in Helper storage and in Global, with an empty user id and the
     * blank portrait, then signs into Firebase anonymously. It then registers the FCM token with
     * no session. Success continues to startService, and failure shows the error text while the
     * activity is still running.
     */
    private void continueAsGuest() {
        progressDialog.show();
        Helper.writeString("guestId", Helper.getDeviceId());
        // timeLock records the guest start time in the same yyyy-MM-dd HH:mm:ss pattern the
        // guest-record methods use, formatted with the default locale.
        Helper.writeString("timeLock", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Helper.writeString("LOGIN_BY", "guest");
        Global.LOGINBY = "guest";
        Global.name = "Guest";
        Global.timeline = "-";
        Global.setUserId("");
        Global.uriProfil = Helper.getUriFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
        Helper.signInFirebaseAnonymously(ScreenLoginOption.this);

        // A null session with an empty timestamp and signature registers the token as a guest. The
        // spinner is dismissed before either outcome is handled.
        ModelMessaging.register(Helper.readString("APP_FCM_TOKEN", ""), null, "", "", false, (object, e) -> {
            dismissProgressDialog();
            if (e == null) {
                startService();
            } else {
                if (!isFinishing()) {
                    Dialog.showMessage(this, e.getMessage(), "Close", null);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dismissProgressDialog();

        // continueAsGuest runs once for every returned permission that is not READ_PHONE_STATE or
        // was not denied. A single granted READ_PHONE_STATE entry starts guest mode once, a denied
        // one does nothing, and an empty permissions array does nothing.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (!permissions[i].equals("android.permission.READ_PHONE_STATE")
                        || grantResults[i] != PackageManager.PERMISSION_DENIED) {
                    continueAsGuest();
                }
            }
        }
    }

    /**
     * Reads the record for the stored guestId through DatabaseConfig. If there is no record, or
     * the read fails, a record is added. Otherwise Helper.selisihWaktu compares the record's
     * timeSpan with now, and the result either opens ScreenTimeGuest or continues to startService.
     */
    private void startServiceGuest() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String guestId = Helper.readString("guestId", "");
        String dateNow = sdf.format(new Date());
        DatabaseConfig config = new DatabaseConfig(this, guestId, dateNow);
        progressDialog.show();
        config.readGuest((e, guest) -> {
            dismissProgressDialog();
            if (e == null) {
                if (guest != null) {
                    Date dateNows = null;
                    Date dateTimeSpan = null;
                    try {
                        // Both strings use the same pattern, so dateNow parses back cleanly. A
                        // ParseException is only printed, and any date not yet parsed stays null
                        // when passed to selisihWaktu.
                        dateNows = sdf.parse(dateNow);
                        dateTimeSpan = sdf.parse(guest.timeSpan);

                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    long[] def = Helper.selisihWaktu(dateTimeSpan, dateNows);
                    // ScreenTimeGuest opens only when the first element of the result is at most 0
                    // and the second is at most 24. A pair such as 0 and 30, or 1 and 5, goes on
                    // to startService.
                    if (def[0] <= 0L) {
                        if (def[1] <= 24L) {
                            showAlert();
                            return;
                        }
                    }
                    startService();
                } else {
                    addGuest(guestId, dateNow);
                }
            } else {
                addGuest(guestId, dateNow);
            }
        });
    }

    private void addGuest(String guestId, String dateNows) {
        DatabaseConfig config = new DatabaseConfig(this, guestId, dateNows);
        // startService runs after the add whatever error or value the callback reports.
        config.addGuest((e, l) -> {
            startService();
        });
    }

    /**
     * Updates the stored guest's record stamped with the current time. It then opens ScreenParent
     * as the root of a new task, which clears this activity and any others in that task. The guest
     * paths end here whatever the update returns.
     */
    private void startService() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String guestId = Helper.readString("guestId", "");
        String dateNow = sdf.format(new Date());

        DatabaseConfig config = new DatabaseConfig(this, guestId, dateNow);
        config.updateGuest(result -> {
            startActivity(new Intent(ScreenLoginOption.this, ScreenParent.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
    }

    private void showAlert() {
        // Opens ScreenTimeGuest on top without finishing this screen, so pressing back returns to
        // the login options.
        startActivity(new Intent(this, ScreenTimeGuest.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RC_COMPLETE_DATA reloads the profile whatever the result code. RC_SIGN_IN shows a fresh
        // indeterminate spinner and locks the layout before parsing the Google result. Any other
        // request code is passed to the Facebook SDK.
        if (requestCode == RC_COMPLETE_DATA) {
            getUserData();
        } else if (requestCode == RC_SIGN_IN){
            progressDialog = ProgressDialog.show(this, getString(R.string.check_login), getString(R.string.please_wait), true );
            screenLoginLayout.setClickable(false);
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Runs after the Facebook SDK login. It marks LOGINSTATE 20 at once, then asks the Graph
        // API for the profile fields set below. The server login only starts once that reply
        // arrives.
        progressDialog.show();
        FirebaseAnalyticsUtil.logEventSignup("facebook");
        Global.LOGINBY = "facebook";
        Helper.writeString("LOGIN_BY", "facebook");
        Helper.writeInt("LOGINSTATE", 20);
        final AccessToken token = loginResult.getAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                (object, response) -> {
                    dismissProgressDialog();
                    if (response.getError() == null) {
                        try {
                            // Each field is stored only when present, so a missing field leaves
                            // its key holding whatever it held before.
                            if (object.has("email")) {
                                Helper.writeString("FbEmail", object.getString("email"));
                            }
                            if (object.has("birthday")) {
                                Helper.writeString("FbBirthday", object.getString("birthday"));
                            }
                            if (object.has("id")) {
                                Helper.writeString("FbId", object.getString("id"));
                            }
                            if (object.has("about")) {
                                Helper.writeString("FbAbout", object.getString("about"));
                            }
                            if (object.has("name")) {
                                Helper.writeString("FbName", object.getString("name"));
                            }
                            if (object.has("gender")) {
                                Helper.writeString("FbGender", object.getString("gender"));
                            }
                            // picture.data is read without a has check, so a reply without it
                            // throws JSONException and ends in the Facebook failure message.
                            JSONObject data = object.getJSONObject("picture").getJSONObject("data");
                            if (data.has("url")) {
                                Helper.writeString("FbProfil", data.getString("url"));
                                Helper.writeString("URLPP", data.getString("url"));
                            } else {
                                // With no url, URLPP is cleared to null while FbProfil keeps its
                                // earlier value.
                                Helper.writeString("URLPP", null);
                            }
                            // The Global profile values are read back from storage rather than
                            // from the reply, so they include stored values for any field this
                            // reply lacked.
                            Global.name = Helper.readString("FbName", null);
                            Global.timeline = Helper.readString("FbAbout", null);
                            Global.uriProfil = Uri.parse(Helper.readString("FbProfil", null));
                            Helper.writeString("NAME", Global.name);
                            Helper.writeString("MOOD", Global.timeline);
                            String deviceId = Helper.getDeviceId();
                            if (!isFinishing()) {
                                // The Graph spinner was dismissed above. A new one covers the
                                // server login, whose reply arrives in onLogin.
                                progressDialog = ProgressDialog.show(this, getString(R.string.check_login), getString(R.string.please_wait), true);
                            }
                            ModelLogin.loginByFacebook(token.getToken(), deviceId, this);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (!isFinishing()) {
                                Dialog.showMessage(this, getString(R.string.fb_login_failed), getString(R.string.ok), null);
                            }
                        }
                    } else {
                        if (!isFinishing()) {
                            Dialog.showMessage(this, getString(R.string.fb_login_failed), getString(R.string.ok), null);
                        }
                    }
                }
        );
        Bundle parameters = new Bundle();
        // picture{url} requests only the url nested under picture.data, which matches the nested
        // read above.
        parameters.putString("fields", "email,birthday,id,about,picture{url},name,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
    }

    /**
     * Swallows any exception, including a null dialog or one that is already detached, so every
     * path can call this without checking whether a spinner exists.
     */
    private void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Server reply for Facebook login. A reply carrying errCode is shown as a message.
     */
    @Override
    public void onLogin(JSONObject object, Exception e) {
        // An exception from the server call is shown with a dismissing Close button while the
        // activity is alive, and nothing is stored.
        if (e != null) {
            final String close = getString(R.string.button_close);
            if (!isFinishing()) {
                Dialog.showMessage(this, e.toString(), close, DialogInterface::dismiss);
            }
            return;
        }
        try {
            if (object.isNull("errCode")) {
                // A missing or zero refArtistId marks the account as incomplete, and a later step
                // sends the user to ScreenRegister before loading the profile.
                int artist = object.has("refArtistId") ? object.getInt("refArtistId") : 0;
                Global.sessionId = object.getString("sessionId");
                Global.salt = object.getString("salt");
                Helper.writeString("SESSIONID", Global.sessionId);
                Helper.writeString("SALT", Global.salt);
                Global.LOGINBY = "facebook";
                Helper.writeString("LOGIN_BY", "facebook");
                Helper.writeInt("LOGINSTATE", 20);
                Global.setUserId(object.getString("userId"));
                Helper.writeString("USERID", Global.getUserId());
                Helper.signInFirebaseAnonymously(ScreenLoginOption.this);

                String uid = Helper.readString("APP_FCM_TOKEN", "");
                String sessionId = Global.sessionId;
                // The US-locale timestamp is fourteen digits, from the year down to the seconds.
                // It is signed with the salt just received, so the messaging registration is tied
                // to this new session.
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String signature = Helper.genSignature(timeStamp, Global.salt);
                boolean isComplete = artist != 0;
                ModelMessaging.register(uid, sessionId, timeStamp, signature, false, (result, error) -> {
                    // A registration error ends the flow with no message. The spinner stays up and
                    // LOGINSTATE is already 20.
                    if (error != null) {
                        return;
                    }
                    if (!isComplete) {
                        // ScreenRegister returns through onActivityResult with RC_COMPLETE_DATA,
                        // which then calls getUserData.
                        ScreenRegister.startActivityForResult(ScreenLoginOption.this, RC_COMPLETE_DATA);
                    } else {
                        getUserData();
                    }
                });
            } else if (!isFinishing()) {
                Dialog.showMessage(this, object.toString(), getString(R.string.button_close), DialogInterface::dismiss);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Loads the signed-in user's profile with ModelUser.queryUserInformation, using start 0 and
     * count 10, and copies the first entry into Global. It then opens AppTutorialActivity in a
     * cleared task. An empty list only fills Global values that are null with defaults. An error
     * shows a toast and leaves this screen open.
     */
    private void getUserData() {
        String title = "";
        String loading = getString(R.string.loading_data);
        if (!isFinishing()) {
            dismissProgressDialog();
            progressDialog = ProgressDialog.show(ScreenLoginOption.this, title, loading, true);
        }
        String uName = Global.getUserId();
        loginState = 20;
        // LOGINSTATE is written before the query, so even a failed query makes the next launch of
        // this screen skip straight to ScreenParent.
        Helper.writeInt("LOGINSTATE", loginState);
        ModelUser.queryUserInformation(uName, 0, 10, (list, start, count, error) -> {
            if (error == null) {
                if (list == null || list.size() <= 0) {
                    if (!isFinishing()) {
                        dismissProgressDialog();
                        Toast.makeText(ScreenLoginOption.this, R.string.your_profile_is_empty, Toast.LENGTH_SHORT).show();
                    }
                    if (Objects.equals(Global.name, null)) {
                        Global.name = "No User";
                    }
                    if (Objects.equals(Global.timeline, null)) {
                        Global.timeline = "-";
                    }
                    if (Objects.equals(Global.uriProfil, null)) {
                        Global.uriProfil = Helper.getUriFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
                    }
                } else {
                    // Only list.get(0) is used. Its numeric userId is turned into a string and
                    // written straight to Global.userId.
                    Global.userId = String.valueOf(list.get(0).userId);
                    Global.name = list.get(0).name;
                    Global.timeline = list.get(0).mood;
                    if (Objects.equals(list.get(0).urlPP, null)) {
                        Global.uriProfil = Helper.getUriFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
                    } else {
                        Global.uriProfil = Uri.parse(list.get(0).urlPP);
                    }
                    dismissProgressDialog();
                }
                if (!isFinishing()) {
                    startActivity(new Intent(ScreenLoginOption.this, AppTutorialActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                // finish runs even when the tutorial is skipped because the activity is already
                // finishing.
                finish();
            } else {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    Toast.makeText(ScreenLoginOption.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void signIn() {
        // Starts the same sign-in intent as the Google button listener in onCreate, under
        // RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    private void signOut() {
        // Signs the Google client out and shows the returned status in a long toast.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                status -> Toast.makeText(ScreenLoginOption.this, "signOut " + status, Toast.LENGTH_LONG).show());
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A null result or status code 13 shows a Warning dialog and unlocks the layout. A failure
        // with any other code only drops the spinner, and the layout stays unclickable.
        if (result== null || result.getStatus().getStatusCode() == 13){
            dismissProgressDialog();
            screenLoginLayout.setClickable(true);
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Warning");
            alertDialog.setMessage("Google Login Failed");

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
                alertDialog.dismiss();
            });

            alertDialog.show();
        }
        if (result != null && result.isSuccess()){
            // Only the server auth code requested in onCreate is sent. The reply arrives in
            // onLoginByGoogle.
            ModelLogin.loginByGoogle(result.getSignInAccount().getServerAuthCode(), this);
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onLoginByGoogle(JSONObject loginResult, Exception e) {
        final String close = getString(R.string.button_close);
        // An exception from the server call is shown with a Close button and stops the flow before
        // anything is stored.
        if (e != null) {
            Dialog.showMessage(this, e.toString(), close, null);
            return;
        }

        // The signup event is logged for every reply without an exception, before its fields are
        // read.
        FirebaseAnalyticsUtil.logEventSignup("google");

        try {
            // Unlike onLogin, no errCode is checked here. A reply missing sessionId, salt or
            // userId throws JSONException, which shows its message. The fields read before the
            // failing one are already set in Global.
            Global.sessionId = loginResult.getString("sessionId");
            Global.salt = loginResult.getString("salt");
            Global.setUserId(loginResult.getString("userId"));
            Global.LOGINBY = "google";
            Helper.writeString("SESSIONID", Global.sessionId);
            Helper.writeString("SALT", Global.salt);
            Helper.writeString("LOGIN_BY", "google");
            Helper.writeInt("LOGINSTATE", 20);
            Helper.writeString("USERID", Global.getUserId());
            Helper.signInFirebaseAnonymously(ScreenLoginOption.this);

            String uid = Helper.readString("APP_FCM_TOKEN", "");
            String sessionId = Global.sessionId;
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String signature = Helper.genSignature(timeStamp, Global.salt);
            // There is no artist-completion step on this path. A registration error ends the flow
            // with no message, and success goes straight to getUserData.
            ModelMessaging.register(uid, sessionId, timeStamp, signature, false, (object, error) -> {
                if (error == null) {
                    getUserData();
                }
            });
        } catch (JSONException j) {
            Dialog.showMessage(this, j.getMessage(), close, null);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the saved select_language choice applies to every resource
        // string this screen loads, including the spinner and dialog texts.
        String locale = Helper.readString("select_language", "");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, locale));
    }
}
