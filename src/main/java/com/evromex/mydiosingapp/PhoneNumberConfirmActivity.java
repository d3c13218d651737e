/*
 * Runs phone-number verification by SMS code: on creation it asks the Nexmo Verify service to send
 * a code to the "number" extra, and it collects the four typed digits in single-character boxes.
 * The verify button sends the digits with the saved request id for checking. On a match, the
 * "aksi" extra picks the path: phone login through ModelLogin, whose onLogin callback stores the
 * session and then loads the profile before the tutorial opens, or a hand-off to ScreenRegister.
 * The request id from the send response, the shared Volley queue and the locale language are kept
 * in fields that later callbacks read.
 */
package com.evromex.mydiosingapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.library.Dialog;
import com.evromex.library.DialogNew;
import com.evromex.library.Helper;
import com.evromex.model.ModelLogin;
import com.evromex.model.ModelUser;
import com.evromex.tutorial.AppTutorialActivity;
import com.evromex.util.FirebaseAnalyticsUtil;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ModelLogin.IModelLogin so the activity can pass itself to loginByPhones and receive
 * the result in onLogin.
 */
public class PhoneNumberConfirmActivity extends AppCompatActivity implements ModelLogin.IModelLogin {
    /**
     * Reused by tampil_dialog and by the invalid-number warning; each use overwrites the reference
     * to the previous dialog.
     */
    private AlertDialog alertDialog;
    public static final String TAG = PhoneNumberConfirmActivity.class.getSimpleName();
    private AppCompatActivity app = null;
    private RequestQueue mRequestQueue;
    /**
     * language is the default locale's language code, where "in" selects the Indonesian texts; pmb
     * holds the positive button label that the not-registered dialog callback compares against.
     */
    private String language,pmb;
    private JsonObjectRequest mStringRequest;
    /**
     * Set from each send response and appended to the check URL, so a resend replaces the id that
     * the next check uses.
     */
    private String mRequestId;
    private EditText otp1stDigit, otp2ndDigit, otp3rdDigit, otp4thDigit;

    /**
     * The host can be replaced through the "mydio.verifyHost" system property; each URL ends in an
     * open query parameter, so whatever is concatenated directly after it becomes that parameter's
     * value.
     */
    private static final String NEXMO_VERIFY_CHECK_URL = System.getProperty("mydio.verifyHost", "https://api.nexmo.com") + "/verify/check/json?api_key=YOUR_API_KEY&api_secret=YOUR_API_SECRET&request_id=";
    private static final String NEXMO_VERIFY_CANCEL_URL = System.getProperty("mydio.verifyHost", "https://api.nexmo.com") + "/verify/json?api_key=YOUR_API_KEY&api_secret=YOUR_API_SECRET&request_id=";
    private static final String NEXMO_VERIFY_URL = System.getProperty("mydio.verifyHost", "https://api.nexmo.com") + "/verify/json?api_key=YOUR_API_KEY&api_secret=YOUR_API_SECRET&number=";

    /**
     * Back always goes to ScreenLoginOption and finishes this screen, dropping any pending
     * verification from the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PhoneNumberConfirmActivity.this, ScreenLoginOption.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_otp_confirm);

        // Created before requestOtpSms runs at the end of onCreate, because requestNexmoOtp and
        // cancelRequest add to this queue without a null check.
        mRequestQueue = Volley.newRequestQueue(this);

        language= Locale.getDefault().getLanguage();
        RelativeLayout rel_1 = findViewById(R.id.rel_1);
        TextView phone_txt = findViewById(R.id.phone_txt);

        // Only non-Indonesian locales replace the prompt text; for "in" the layout's own text
        // stays.
        if (!language.equals("in")){
            phone_txt.setText("Insert your verification code below:");
        }
        rel_1.setClickable(true);
        DeviceDetect device = new DeviceDetect();
        // Forces landscape when DeviceDetect reports a screen size above 7.
        if (device.screen_size(PhoneNumberConfirmActivity.this) > 7){
            device.setlandscape(PhoneNumberConfirmActivity.this);
        }

        // Kept as a Context for the lambdas in getDataUser and in the errCode 10030 handler.
        app = PhoneNumberConfirmActivity.this;

        otp1stDigit = findViewById(R.id.code_txt);
        otp2ndDigit = findViewById(R.id.code_email);
        otp3rdDigit = findViewById(R.id.code_tiga);
        otp4thDigit = findViewById(R.id.code_empat);

        // Each box accepts at most one character, so every keystroke completes a box and the
        // watchers below can move focus at once.
        otp1stDigit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        otp2ndDigit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        otp3rdDigit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        otp4thDigit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        // The four watchers form a focus chain: a filled box passes focus forward and an emptied
        // box passes it back; the first box only moves forward and the last only moves back.
        otp1stDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!otp1stDigit.getText().toString().trim().equals("")){
                    otp2ndDigit.requestFocus();
                }
            }
        });
        otp2ndDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the second digit, for example with backspace, returns focus to the
                // first box.
                if (otp2ndDigit.getText().toString().trim().equals("")){
                    otp1stDigit.requestFocus();
                }else {
                    otp3rdDigit.requestFocus();
                }
            }
        });
        otp3rdDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (otp3rdDigit.getText().toString().trim().equals("")){
                    otp2ndDigit.requestFocus();
                }else {
                    otp4thDigit.requestFocus();
                }
            }
        });
        otp4thDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (otp4thDigit.getText().toString().trim().equals("")){
                    otp3rdDigit.requestFocus();
                }
            }
        });

        // The information dialog opens right away, while the send request started at the end of
        // onCreate is still pending.
        tampil_dialog();

        Button regist = findViewById(R.id.verify_button);
        regist.setOnClickListener(v -> {
            String code_txt = otp1stDigit.getText().toString();
            String code_email = otp2ndDigit.getText().toString();
            String code_tiga = otp3rdDigit.getText().toString();
            String code_empat = otp4thDigit.getText().toString();

            // Digits are joined in box order, so 4, 0, 1, 7 gives "4017"; an empty box adds
            // nothing and a shorter code is sent.
            String otp = code_txt + code_email + code_tiga + code_empat;
            String url = NEXMO_VERIFY_CHECK_URL + mRequestId + "&code="+otp;
            // Recreates the queue from the application context if it is ever null when the button
            // is tapped.
            if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            mStringRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
                try {
                    String status = response.getString("status");
                    // Any "aksi" value other than "login" takes the registration path; an
                    // exception thrown here falls into the catch below.
                    if (getIntent().getStringExtra("aksi").equals("login")) {
                        // Only status "0" counts as a match; every other status shows the mismatch
                        // message and leaves the boxes as they are.
                        if (response.getString("status").equals("0")) {
                            ModelLogin.loginByPhones(getIntent().getStringExtra("code_number"), getIntent().getStringExtra("nomor"), this);
                        } else {
                            Dialog.showMessage(this, "Verification code doesn't match", getString(R.string.ok),
                                    dialogInterface -> dialogInterface.dismiss()
                            );
                        }
                    } else {
                        if (response.getString("status").equals("0")) {
                            // Registration receives the "number" extra under the key "telp", plus
                            // "nomor" and "code_number" unchanged.
                            Intent intent = new Intent(getApplicationContext(), ScreenRegister.class);
                            intent.putExtra("login", "phone");
                            intent.putExtra("telp", getIntent().getStringExtra("number"));
                            intent.putExtra("nomor", getIntent().getStringExtra("nomor"));
                            intent.putExtra("code_number", getIntent().getStringExtra("code_number"));
                            startActivity(intent);
                            finish();
                        } else {
                            Dialog.showMessage(this, "Verification code doesn't match", getString(R.string.ok),
                                    dialogInterface -> dialogInterface.dismiss()
                            );
                        }
                    }
                } catch (Exception ignored) {
                    Dialog.showMessage(this, "Verification failed, please try again", getString(R.string.ok),
                            dialogInterface -> dialogInterface.dismiss()
                    );
                }
            }, error -> {
                Dialog.showMessage(this, "Verification failed, please try again", getString(R.string.ok),
                        dialogInterface -> dialogInterface.dismiss()
                );
            });
            mRequestQueue.add(mStringRequest);
        });

        // Sent last, so the views and the click handler exist before the send response can arrive.
        requestOtpSms();
    }

    private void requestOtpSms() {
        requestNexmoOtp();
    }

    private void requestNexmoOtp() {
        String phoneNumber = getIntent().getStringExtra("number");
        // The number from the "number" extra is appended as it stands, followed by the brand
        // parameter.
        mStringRequest = new JsonObjectRequest(Request.Method.GET, NEXMO_VERIFY_URL + phoneNumber + "&brand=MydioSing", null, response -> {
            try {
                String status = response.getString("status");
                // request_id is read before the status is tested, so a response without it throws
                // into the catch and shows the send failure instead of any status handling.
                mRequestId = response.getString("request_id");
                // Status "10" cancels the returned request; a successful cancel sends a new code,
                // and this repeats for as long as the answer is again "10" and cancelling
                // succeeds.
                if (status.equals("10")) {
                    cancelRequest(response.getString("request_id"));
                }
                // Status "3" is the only other status with visible handling: it warns that the
                // phone number is invalid.
                if (status.equals("3")) {
                    alertDialog = new AlertDialog.Builder(PhoneNumberConfirmActivity.this).create();
                    alertDialog.setTitle(getString(R.string.warning));
                    alertDialog.setMessage(getString(R.string.invalid_phone_number));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> alertDialog.dismiss());
                    alertDialog.show();
                }
            } catch (Exception ignored) {
                Dialog.showMessage(this, "Failed to send verification code, please try again", getString(R.string.ok),
                        dialogInterface -> dialogInterface.dismiss()
                );
            }
        }, error -> {
            Dialog.showMessage(this, "Failed to send verification code, please try again", getString(R.string.ok),
                    dialogInterface -> dialogInterface.dismiss()
            );
        });
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Only a cancel response whose status is "0" triggers a new send; optString yields an empty
     * string when status is missing, and failures are ignored.
     */
    private void cancelRequest(String request_id) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, NEXMO_VERIFY_CANCEL_URL + request_id + "&cmd=cancel", null, response -> {
            if ("0".equals(response.optString("status"))) {
                requestNexmoOtp();
            }
        }, error -> {
        });
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Called by ModelLogin.loginByPhones; a non-null exception is shown as its toString text and
     * the object is not read.
     */
    @Override
    public void onLogin(JSONObject object, Exception e) {
        String mbol = getString(R.string.button_close);
        if (e != null) {
            Dialog.showMessage(this,
                    e.toString(),
                    mbol,
                    di -> di.dismiss()
            );
        } else {
            try {
                // isNull is true both for a missing errCode and for a JSON null, and either one is
                // treated as a successful login.
                if (object.isNull("errCode")) {
                    FirebaseAnalyticsUtil.logEventLogin();
                    Global.sessionId = object.getString("sessionId");
                    Global.salt = object.getString("salt");
                    Helper.writeString("SESSIONID", Global.sessionId);
                    Helper.writeString("SALT", Global.salt);
                    Helper.writeString("LOGIN_BY", "mydio");
                    Helper.writeInt("LOGINSTATE", 20);
                    Global.LOGINBY = "mydio";
                    // setUserId runs before USERID is written, because the stored value is read
                    // back through Global.getUserId().
                    Global.setUserId(object.getString("userId"));
                    Helper.writeString("USERID", Global.getUserId());
                    Helper.updateFcmToken();
                    // The profile load starts only after the session, salt, login source and user
                    // id are in Global and persisted.
                    getDataUser();
                } else {
                    // Codes other than the three cases below show nothing; a non-integer errCode
                    // throws a JSONException that is only printed.
                    switch (object.getInt("errCode")) {
                        case 10002:
                            Dialog.showMessage(this,
                                    getString(R.string.email_not_valid),
                                    mbol,
                                    di -> di.dismiss()
                            );
                            break;
                        case 10009: // number not registered yet
                            String msg, btn2;
                            if (language.equals("in")){
                                msg = "Nomor ini belum terdaftar. Silakan registrasi terlebih dahulu.";
                                pmb = "Registrasi";
                                btn2 = "Batal";
                            }else {
                                msg = "This number is not registered yet. Please register first.";
                                pmb = "Register";
                                btn2 = "Cancel";
                            }

                            // The callback compares the pressed button's value to pmb: a match
                            // opens ScreenRegister with the same extras as the registration path,
                            // and any other choice cancels and returns to ScreenLoginOption.
                            DialogNew.showMessage(this, msg,
                                    pmb, btn2,
                                    (dialogInterface, i) -> {
                                        if (Objects.equals(i, pmb)){
                                            Intent intent = new Intent(getApplicationContext(), ScreenRegister.class);
                                            intent.putExtra("login","phone");
                                            intent.putExtra("telp",getIntent().getStringExtra("number"));
                                            intent.putExtra("nomor",getIntent().getStringExtra("nomor"));
                                            intent.putExtra("code_number",getIntent().getStringExtra("code_number"));
                                            startActivity(intent);
                                            finish();
                                        }else {
                                            dialogInterface.cancel();
                                            startActivity(new Intent(getApplicationContext(), ScreenLoginOption.class));
                                            finish();
                                        }
                                    }
                            );
                            break;
                        case 10030:
                            Dialog.showMessage(this,
                                    getString(R.string.email_not_verified),
                                    mbol,
                                    di -> {
                                        di.dismiss();
                                        // After the dialog is dismissed the user is sent to
                                        // ScreenVerify and this screen closes.
                                        startActivity(new Intent(app, ScreenVerify.class));
                                        finish();
                                    }
                            );
                            break;
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Shows the SMS instruction in Indonesian when the language is "in" and in English otherwise,
     * with one button that dismisses it.
     */
    private void tampil_dialog() {
        alertDialog = new AlertDialog.Builder(PhoneNumberConfirmActivity.this).create();
        if (language.equals("in")){
            alertDialog.setTitle("Pemberitahuan");
        }else {
            alertDialog.setTitle("Information");
        }
        String info;
        if (language.equals("in")){
            info = "Silakan masukkan kode verifikasi anda yang telah kami kirim melalui SMS";
        }else {
            info = "Please insert your verification code that we sent through SMS";
        }
        alertDialog.setMessage(info);
        alertDialog.setButton("OK", (dialog, which) -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * onResume, onPause and onDestroy only call through to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Loads the first page (page 0, size 10) of profile data for the logged-in user id and fills
     * Global's name, mood text and profile picture from the first entry.
     */
    private void getDataUser() {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.loading_data));
        progress.show();
        RelativeLayout layout = findViewById(R.id.loginlayout);
        ModelUser.queryUserInformation(Global.getUserId(), 0, 10, (list, page, totalPage, e) -> {
            if (e == null) {
                if (list.size() > 0) {
                    Global.setUserId(String.valueOf(list.get(0).userId));
                    Global.name = list.get(0).name;
                    Global.timeline = list.get(0).mood;

                    // A null picture URL falls back to the bundled blank portrait resource.
                    if (Objects.equals(list.get(0).urlPP, null)) {
                        Global.uriProfil = Helper.getUriFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
                    } else {
                        Global.uriProfil = Uri.parse(list.get(0).urlPP);
                    }

                    // The dismiss is skipped once the activity is finishing.
                    if (!isFinishing()) {
                        progress.dismiss();
                    }

                } else {
                    // With an empty list, defaults fill only the Global fields that are still
                    // null, so values already set are kept.
                    if (!isFinishing()) {
                        progress.dismiss();
                        Snackbar.make(layout, R.string.your_profile_is_empty, Snackbar.LENGTH_SHORT).show();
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
                }
                // Both the filled and the empty profile paths end here and open the tutorial; only
                // a query error keeps this screen open.
                Intent intent = new Intent(app, AppTutorialActivity.class);
                startActivity(intent);
                finish();
            } else {
                // On a query error the exception text is shown in a Snackbar and nothing is
                // retried; the user stays on this screen.
                if (!isFinishing()) {
                    progress.dismiss();
                    Snackbar.make(layout, e.toString(), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
