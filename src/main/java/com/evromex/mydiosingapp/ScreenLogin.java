/*
 * Email-and-password sign-in screen. The login button cleans up the email, saves it, shows a
 * progress dialog and calls ModelLogin.loginByEmail with this activity as the callback. onLogin
 * saves the session, salt and user id to Global and to Helper storage, then getDataUser loads the
 * profile and opens AppTutorialActivity. onLogin dismisses the progress field without a null
 * check, so it depends on the login tap having set it first. A forgot-password dialog asks for a
 * reset and leads to ScreenResetPassword on success; two tutorial shortcut buttons are added to
 * the layout but set to GONE.
 */
package com.evromex.mydiosingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.library.Dialog;
import com.evromex.library.Helper;
import com.evromex.model.ModelLogin;
import com.evromex.model.ModelPassword;
import com.evromex.model.ModelUser;
import com.evromex.tutorial.AppTutorialActivity;
import com.evromex.util.FirebaseAnalyticsUtil;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ModelLogin.IModelLogin so the server's login reply comes back through onLogin.
 */
public class ScreenLogin extends AppCompatActivity implements ModelLogin.IModelLogin{
    final String TAG = "Login";
    /**
     * Created anew on each valid login tap and dismissed in onLogin; it stays null until the first
     * tap.
     */
    ProgressDialog progress;
    /**
     * Holds this activity from onCreate on, and serves as the Intent context inside the click and
     * query callbacks.
     */
    AppCompatActivity app = null;
    TextView tvEmail;

    @Override
    public void onBackPressed() {
        // Back always returns to ScreenLoginOption and finishes this screen, so it is not left on
        // the back stack.
        startActivity(new Intent(this, ScreenLoginOption.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        app = this;

        setContentView(R.layout.screen_login_activity);
        DeviceDetect deviceDetect = new DeviceDetect();
        // Screens that DeviceDetect reports as larger than 7 are switched to landscape.
        if(deviceDetect.screen_size(this) > 7){
            deviceDetect.setlandscape(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }

        // Prefills the field with the last saved email, lowercased; with no saved value the
        // default "" leaves it empty.
        String myEmail = Helper.readString("EMAIL", "").toLowerCase();
        tvEmail = findViewById(R.id.email_login);
        tvEmail.setText(myEmail);

        Button btnLogin = findViewById(R.id.login_button);
        Button btnRegist = findViewById(R.id.registration_button);


        btnLogin.setOnClickListener(v -> {
            TextView tvUserName = findViewById(R.id.email_login);
            String email = tvUserName.getText().toString().toLowerCase().trim();
            email = email.replace(" ", "");
            tvUserName.setText(email);
            String password = ((TextView) findViewById(R.id.password_login)).getText().toString();
            // Only emptiness is checked here; if either field is empty, no request is sent and the
            // email_not_valid message is shown.
            if (!email.equals("") && !password.equals("")) {
                progress = ProgressDialog.show(this, "Login", "Please wait...", true);
                // The email is saved before the server answers, so it is prefilled next time even
                // if this login fails.
                Helper.writeString("EMAIL", email);
                ModelLogin.loginByEmail(email.toLowerCase(), password, this);
            }else {
                Dialog.showMessage(this, getString(R.string.email_not_valid), getString(R.string.ok), DialogInterface::dismiss);
            }
        });
        btnRegist.setOnClickListener(v -> {
            Intent appMainScreen = new Intent(getApplicationContext(), ScreenRegister.class);
            appMainScreen.putExtra("login", "email");
            startActivity(appMainScreen);
        });
        findViewById(R.id.forgotten).setOnClickListener(v -> {
            // The dialog starts with the raw field text, not the cleaned-up form used by login.
            String email = ((TextView) findViewById(R.id.email_login)).getText().toString();
            LinearLayout layout = new LinearLayout(this);
            layout.setPadding(40, 40, 40, 40);
            layout.setOrientation(LinearLayout.VERTICAL);

            TextView tv = new TextView(this);
            layout.addView(tv);

            EditText input = new EditText(this);
            input.setText(email);
            layout.addView(input);
            tv.setText(R.string.teks);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.forgot_password)
                    .setView(layout)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        String em = input.getText().toString();
                        // If the reply's "success" is 1, the user is told to check their mail and
                        // ScreenResetPassword opens with the task cleared. Any other value reports
                        // the email as not registered and empties the input. A reply with no
                        // "success" key does nothing.
                        ModelPassword.requestResetPassword(em, (result, e) -> {
                            if (e == null) {
                                if (result.has("success")) {
                                    try {
                                        if (result.getInt("success") == 1) {
                                            dialog.dismiss();
                                            Dialog.showMessage(this, getString(R.string.please_cek), getString(R.string.ok), dialog1 -> startActivity(new Intent(this, ScreenResetPassword.class)
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));
                                        } else {
                                            Dialog.showMessage(this, getString(R.string.your_email) + " \"" + em + "\" " + getString(R.string.is_not_registered), getString(R.string.ok), dialog1 -> {
                                                input.setText("");
                                                input.requestFocus();
                                            });
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            } else {
                                // A request failure is shown as a long toast, and the reset dialog
                                // stays as it is.
                                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                            }
                        });
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            alert.show();
        });

        // Hidden shortcut buttons straight into the tutorial

        RelativeLayout.LayoutParams laySkip = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first shortcut sits at bottom centre, and the second at bottom right.
        laySkip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        laySkip.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams laySkip2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        laySkip2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        laySkip2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        getString(R.string.skip);
        Button btnSkip = new Button(this);
        btnSkip.setText(R.string.skip);
        btnSkip.setLayoutParams(laySkip);
        RelativeLayout loginlayout = findViewById(R.id.screen_login);
        loginlayout.addView(btnSkip);

        btnSkip.setOnClickListener(v -> {
            // Clears Global.isFirstly, whereas the second shortcut sets it, then opens the
            // tutorial in a new, cleared task.
            Global.isFirstly = false;
            startActivity(new Intent(app, AppTutorialActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });

        Button btnSkip2 = new Button(this);
        btnSkip2.setText("first time");
        btnSkip2.setOnClickListener(v -> {
            Global.isFirstly = true;
            startActivity(new Intent(app, AppTutorialActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
        btnSkip2.setLayoutParams(laySkip2);
        loginlayout.addView(btnSkip2);

        // Both shortcuts are set to GONE right after being added, so they take no space and cannot
        // be tapped.
        btnSkip2.setVisibility(View.GONE);
        btnSkip.setVisibility(View.GONE);
    }

    @Override
    public void onLogin(JSONObject jsonObject, Exception e) {
        // Dismisses the dialog shown by the login tap before handling either outcome.
        progress.dismiss();
        String ok =  getString(R.string.button_close);
        if (e != null) {
            Dialog.showMessage(this, e.toString(), ok, DialogInterface::dismiss);
        } else {
            try {
                // A reply with no errCode, or a null errCode, counts as success.
                if (jsonObject.isNull("errCode")) {

                    FirebaseAnalyticsUtil.logEventLogin();

                    // Session id and salt are kept in Global for this run and also saved under
                    // SESSIONID and SALT.
                    Global.sessionId = jsonObject.getString("sessionId");
                    Global.salt = jsonObject.getString("salt");
                    Helper.writeString("SESSIONID", Global.sessionId);
                    Helper.writeString("SALT", Global.salt);

                    Helper.writeString("LOGIN_BY", "mydio");
                    // Saved together with LOGIN_BY "mydio" as the record of how the user signed
                    // in.
                    Helper.writeInt("LOGINSTATE", 20);
                    Global.LOGINBY = "mydio";

                    // The user id must be set before getDataUser, which queries by
                    // Global.getUserId().
                    Global.setUserId(jsonObject.getString("userId"));
                    Helper.writeString("USERID", Global.getUserId());
                    Helper.updateFcmToken();

                    getDataUser();
                } else {
                    // 10002 shows email_not_valid, and 10030 shows email_not_verified and then
                    // moves to ScreenVerify; any other code is dropped with no message.
                    int cd = jsonObject.getInt("errCode");
                    switch (cd) {
                        case 10002:
                            Dialog.showMessage(this, getString(R.string.email_not_valid), ok, DialogInterface::dismiss);
                            break;
                        case 10030:
                            Dialog.showMessage(this, getString(R.string.email_not_verified), ok, dialog -> {
                                dialog.dismiss();
                                startActivity(new Intent(app, ScreenVerify.class));
                                finish();
                            });
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e1) {
                // A success reply missing sessionId, salt or userId ends here; the progress dialog
                // is already gone, so the user stays on this screen.
                e1.printStackTrace();
            }
        }
    }

    /**
     * Loads the signed-in user's profile into Global fields under its own progress dialog, and on
     * success moves on to the tutorial.
     */
    private void getDataUser() {
        ProgressDialog progressDialog = new ProgressDialog(ScreenLogin.this);
        progressDialog.setMessage(getString(R.string.loading_data));
        progressDialog.show();
        RelativeLayout view = findViewById(R.id.loginlayout);
        // Only the first record of the returned list is read.
        ModelUser.queryUserInformation(Global.getUserId(), 0, 10, (list, mitem, itemsread, e) -> {
            if (e == null) {
                if (list.size() > 0) {
                    // Replaces the user id from login with the one in the profile record.
                    Global.setUserId(String.valueOf(list.get(0).userId));
                    Global.name = list.get(0).name;
                    Global.timeline = list.get(0).mood;
                    // A null profile picture URL falls back to the blank portrait drawable.
                    if(Objects.equals(list.get(0).urlPP, null)){
                        Global.uriProfil = Helper.getUriFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
                    }else {
                        Global.uriProfil = Uri.parse(list.get(0).urlPP);
                    }
                    progressDialog.dismiss();
                }else{
                    // With no profile record, only Global fields that are still null get
                    // placeholders, so values from an earlier session are kept.
                    progressDialog.dismiss();
                    Snackbar.make(view, R.string.your_profile_is_empty, Snackbar.LENGTH_SHORT).show();
                    if(Objects.equals(Global.name, null)){
                        Global.name = "No User";
                    }
                    if(Objects.equals(Global.timeline, null)){
                        Global.timeline = "-";
                    }
                    if(Objects.equals(Global.uriProfil, null)){
                        Global.uriProfil = Helper.getUriFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
                    }
                }
                // Reached whether or not a record was found; unlike the shortcuts, this start does
                // not clear the task.
                startActivity(new Intent(app, AppTutorialActivity.class));
                finish();
            } else {
                // On a query error the user stays on this screen and sees the error in a snackbar.
                progressDialog.dismiss();
                Snackbar.make(view, e.toString(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only calls the superclass; this screen keeps no state across pause and resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
