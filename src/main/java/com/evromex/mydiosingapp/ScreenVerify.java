/*
 * Runs the email-verification step of signup. It tells the user a mail was sent to the saved
 * EMAIL, using the Indonesian strings when the device language is "in". Continue sends the stored
 * VERID and VERTOKEN to signupContinue; on success it stores the session, salt and user id, sets
 * LOGINSTATE to 20 and opens the tutorial. Resend requests a new mail and overwrites VERID and
 * VERTOKEN with the returned id and token, so the next Continue sends those. Each button shows a
 * progress dialog that the matching callback dismisses.
 */
package com.evromex.mydiosingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.library.Dialog;
import com.evromex.library.Helper;
import com.evromex.model.ModelLogin;
import com.evromex.tutorial.AppTutorialActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenVerify extends AppCompatActivity implements ModelLogin.IModelSignupContinue, ModelLogin.IModelResendEmailVerify {


    private Button mContinue, mResend;
    private TextView mText;
    /**
     * Replaced on each button press. The callbacks dismiss it only while it is showing and the
     * activity is neither finishing nor destroyed, so a dialog whose window is gone is never
     * touched.
     */
    ProgressDialog progress;
    final String TAG = "ScreenVerify";
    String mEmail = "";
    /**
     * Device language code read once at creation. Java's Locale reports Indonesian as "in", which
     * is the value the message selection compares against.
     */
    String bahasa = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and the fullscreen flags are set before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_verify);
        DeviceDetect detect = new DeviceDetect();
        if (detect.screen_size(this) > 7) detect.setlandscape(this);
        mEmail = Helper.readString("EMAIL", "");
        bahasa = Locale.getDefault().getLanguage();
        String returnmsg = getString(R.string.pref_verify) + " " + mEmail + ". " + getString(R.string.pref_verify_end);
        if (bahasa.equals("in")) returnmsg = getString(R.string.pref_verify_indo) + " " + mEmail + ". " + getString(R.string.pref_verify_end_indo);

        mText = findViewById(R.id.texts);
        mText.setText(returnmsg);
        mContinue = findViewById(R.id.kontinyu);
        mContinue.setOnClickListener(v -> {
            // Empty strings are sent when nothing is saved; the request is not blocked locally.
            String vId = Helper.readString("VERID", "");
            String vToken = Helper.readString("VERTOKEN", "");
            progress = ProgressDialog.show(this, getString(R.string.signup), getString(R.string.please_wait), true);
            ModelLogin.signupContinue(vId, vToken, this);
        });

        mResend = findViewById(R.id.resend);
        mResend.setOnClickListener(v -> {
            progress = ProgressDialog.show(this, getString(R.string.resend), getString(R.string.please_wait), true);
            ModelLogin.resendEmailVerify(mEmail, this);
        });
    }

    @Override
    public void onSignupContinue(JSONObject json, Exception err) {
        if (!isFinishing() && !isDestroyed() && progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (err != null) {

            Dialog.showMessage(this, "Oppss\n" + err.toString(), "Close", null);
            return;
        }
        // An absent or null errCode means success. Otherwise the numeric errCode chooses a
        // message: 10010 asks for a new verification mail, 10030 asks the user to verify first,
        // and 99999 reports a bad request. Any other code, including the 0 left after a
        // JSONException, shows no message.
        int errCode = 0;
        try {
            boolean hasError = !json.isNull("errCode");
            if (!hasError) {
                Global.sessionId = json.getString("sessionId");
                Global.salt = json.getString("salt");
                Helper.writeString("SESSIONID", Global.sessionId);
                Helper.writeString("SALT", Global.salt);
                // Records "mydio" as the login method both in preferences and in Global.LOGINBY.
                Helper.writeString("LOGIN_BY", "mydio");
                Helper.writeInt("LOGINSTATE", 20);
                Global.LOGINBY = "mydio";
                Global.setUserId(json.getString("userId"));
                Helper.writeString("USERID", Global.getUserId());
                startActivity(new Intent(this, AppTutorialActivity.class));
                // Finishing after starting the tutorial keeps Back from returning to this screen.
                finish();
                return;
            }
            // getInt throws JSONException when errCode is not numeric. The catch then sets the
            // code to 0, which matches no case below.
            errCode = json.getInt("errCode");
        } catch (JSONException e) {
            e.printStackTrace();
            errCode = 0;
        }

        switch (errCode) {
            case 10010: {
                Dialog.showMessage(this, "Verification Fail, Please request another email verification.", "Close", null);
                break;
            }
            case 10030: {
                Dialog.showMessage(this, "You need to verify your email first", "Close", null);
                break;
            }
            case 99999: {
                Dialog.showMessage(this, "Bad Request", "Close", null);
                break;

            }
        }
    }

    @Override
    public void onResendEmailVerify(JSONObject json, Exception err) {
        if (!isFinishing() && !isDestroyed() && progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (err != null) {
            Dialog.showMessage(this, "Oppss\n" + err.toString(), "Close", null);
            return;
        }
        int errCode = 0;
        try {
            boolean hasError = !json.isNull("errCode");
            if (!hasError) {
                String id = json.getString("id");
                String token = json.getString("token");
                Helper.writeString("VERID", id);
                Helper.writeString("VERTOKEN", token);

                String returnmsg = getString(R.string.pref_verify_re) + " " + mEmail + ". " + getString(R.string.pref_verify_end);

                if (bahasa.equals("in")) {
                    returnmsg = getString(R.string.pref_verify_re_indo) + " " + mEmail + ". " + getString(R.string.pref_verify_end_indo);
                }
                mText = findViewById(R.id.texts);
                mText.setText(returnmsg);
                return;
            }
            errCode = json.getInt("errCode");
        } catch (JSONException e) {
            e.printStackTrace();
            errCode = 0;
        }

        switch (errCode) {
            case 10020: {
                Dialog.showMessage(this, getString(R.string.email_not_registered), getString(R.string.close), null);
                break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
