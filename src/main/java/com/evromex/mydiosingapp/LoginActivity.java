/*
 * Collects a country and phone number for either registration or login, chosen by the "type"
 * intent extra, and hands them on to PhoneNumberConfirmActivity. At creation, country names and
 * calling codes are read from a bundled JSON asset into two parallel arrays, and a picker dialog
 * writes the chosen entry from both into the form. The continue button checks the input in a fixed
 * order. For login it first asks ModelLogin.cekPhones with this activity as listener, and onLogin
 * moves on only when the reply has no errCode. Registration goes straight on. The class also
 * serves as the Facebook login callback: it stores Graph profile fields through Helper and calls
 * ModelLogin.loginByFacebook. The back, cancel and email buttons leave for other screens and
 * finish this one.
 */
package com.evromex.mydiosingapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.library.Dialog;
import com.evromex.library.Helper;
import com.evromex.model.ModelLogin;
import com.evromex.util.FirebaseAnalyticsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the Facebook login callback and the ModelLogin listener, so this instance is
 * what gets passed to ModelLogin calls and where their results come back.
 */
public class LoginActivity extends AppCompatActivity implements
        FacebookCallback<LoginResult>,
        ModelLogin.IModelLogin {
    /**
     * co_num holds country names and co_num_cod the matching "+code" strings at the same index;
     * getasset fills both and the picker dialog reads both by one index.
     */
    String[] co_num, co_num_cod;
    private ProgressDialog pd;
    public static final String TAG = "LoginActivity";
    CallbackManager callbackManager;
    double screenSize;
    EditText spin_kode;
    /**
     * The field code is assigned nowhere in this class, so onCreate clears the country code view
     * with it; requestNexmoOtp declares its own local code. teks holds the message of the latest
     * warning dialog.
     */
    String code = "", teks = "", as = "";
    /**
     * Not assigned in this class, so setting it into the phone field at creation leaves the field
     * empty.
     */
    String num;
    RelativeLayout relx;
    AlertDialog dialog;
    String bahasa;
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog,mAlertDialog;
    ProgressDialog progress;
    private EditText mPhoneNumberEditText;
    private TextView mCountryCodeTextView;
    /**
     * Copy of the "type" extra; the value "login" makes the continue button run the server phone
     * check, and it is sent on as the "aksi" extra.
     */
    String types = "";

    /**
     * Returns to ScreenLoginOption and finishes this activity; onLogin also uses this as the
     * action when its failure dialog is dismissed.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ScreenLoginOption.class));
        finish();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPhoneNumberEditText = findViewById(R.id.phone_number);
        mCountryCodeTextView = findViewById(R.id.country_code);
        types = getIntent().getStringExtra("type");
        //protect screen size for tablet;
        DeviceDetect dd = new DeviceDetect();
        screenSize = dd.screen_size(this);
        // A value above 7 from DeviceDetect.screen_size makes setlandscape run for this activity.
        if (screenSize > 7) {
            dd.setlandscape(this);
        }
        // hide action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        relx = findViewById(R.id.screen_login);
        final Button btn_listen = findViewById(R.id.listen_titles);
        TextView t_header = findViewById(R.id.t_header);
        // The language code "in" selects the Indonesian texts below; for any other language only
        // the email button text and the header are set, and the other buttons keep their layout
        // text.
        bahasa = Locale.getDefault().getLanguage();

        final Button btn_done = findViewById(R.id.verify_button);
        final Button btn_cancel = findViewById(R.id.cancel_btn);

        if(getIntent().getStringExtra("type").equals("register")){
            if (bahasa.equals("in")) {
                btn_listen.setText("DAFTAR DENGAN EMAIL");
                btn_done.setText("LANJUTKAN");
                btn_cancel.setText("BATAL");
                t_header.setText("Daftar Menggunakan Ponsel");
            } else {
                btn_listen.setText("REGISTER BY EMAIL");
            }

        }else{
            if (bahasa.equals("in")) {
                btn_listen.setText("MASUK DENGAN EMAIL");
                btn_done.setText("LANJUTKAN");
                btn_cancel.setText("BATAL");
                t_header.setText("Verifikasi Ponsel");

            } else {
                btn_listen.setText("LOGIN BY EMAIL");
            }
        }

        // The header for languages other than "in" is set here, after the branches above, based on
        // the same "type" extra.
        if (!bahasa.equals("in")) {
            if(getIntent().getStringExtra("type").equals("register")) {
                t_header.setText("Phone Registration");
            }else{
                t_header.setText("Phone Verification");
            }
        }

        // Sends the user to ScreenRegister or ScreenLogin with extra login=email, depending on the
        // "type" extra, and finishes this screen.
        btn_listen.setOnClickListener(v -> {
            if(getIntent().getStringExtra("type").equals("register")) {
                Intent a= new Intent(getApplicationContext(), ScreenRegister.class);
                a.putExtra("login","email");
                startActivity(a);
                finish();
            }else{
                Intent a= new Intent(getApplicationContext(), ScreenLogin.class);
                a.putExtra("login","email");
                startActivity(a);
                finish();
            }


        });

        /* facebook callback manager */
        callbackManager = CallbackManager.Factory.create();

        // Must run before the adapter below is built, because it is what fills co_num and
        // co_num_cod.
        getasset();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, co_num);
        spin_kode = findViewById(R.id.t_country);
        adapter.setDropDownViewResource(R.layout.custom_spinner_item);
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Select your country:");

        spin_kode.setOnClickListener(v -> {
            // Items are set on every click. The position `which` indexes both arrays, so picking
            // entry 3 writes co_num[3] into the country field and co_num_cod[3] into the code
            // view.
            alertDialogBuilder.setItems(co_num, (dialogInterface, which) -> {
                String x = Arrays.asList(co_num).get(which);
                spin_kode = findViewById(R.id.t_country);
                spin_kode.setText(x);
                mCountryCodeTextView = findViewById(R.id.country_code);
                mCountryCodeTextView.setText(co_num_cod[which]);
                dialogInterface.dismiss();
            });
            dialog = alertDialogBuilder.create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);

        });
        // keep digits only
        InputFilter filter = (source, start, end, dest, dstart, dend) ->
                source.toString().replaceAll("[\\D\\s]*", "");

        mPhoneNumberEditText.setText(num);
        mCountryCodeTextView.setText(code);
        // The filter replaces each typed or pasted chunk with only its digits; pasting "+62 812"
        // inserts "62812".
        mPhoneNumberEditText.setFilters(new InputFilter[]{filter});
        btn_done.setOnClickListener(v -> {

            // Checks run in order: country chosen, then number not empty, then at least 8
            // characters. A 7-digit number gets the invalid phone dialog, while 8 digits pass on.
            if (spin_kode.getText().toString().trim().equals("")) {
                tampil_dialog();
            } else if (mPhoneNumberEditText.getText().toString().trim().equals("")) {
                tampil_dialog_num();
            } else if (mPhoneNumberEditText.getText().toString().trim().length() < 8) {

                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(getString(R.string.warning));
                alertDialog.setMessage(getString(R.string.invalid_phone_number));
                alertDialog.setButton("OK", (dialog, which) -> alertDialog.dismiss());

                alertDialog.show();
            } else {
                // The server lookup runs only for the "login" type; a registration goes straight to the code.
                if (types.equals("login")) {
                    progress = ProgressDialog.show(this,
                            "Checking",
                            getString(R.string.please_wait),
                            true);
                    // The screen stays unclickable while the check is pending; onLogin makes it
                    // clickable again.
                    relx.setClickable(false);


                    // Sends the calling code without its plus sign, so "+62" becomes "62", and the
                    // trimmed number, with this activity as the listener for the reply.
                    ModelLogin.cekPhones(mCountryCodeTextView.getText().toString().trim().replace("+", ""), mPhoneNumberEditText.getText().toString().trim(), LoginActivity.this);

                } else {
                    // Registration skips the server lookup and goes directly to the confirmation
                    // screen.
                    requestNexmoOtp();
                }
            }
        });


        btn_cancel.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), ScreenLoginOption.class));
            finish();
        });
    }

    private void disableAutoFill() {

        getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    private void tampil_dialog() {
        mAlertDialog = new AlertDialog.Builder(this).create();
        if (bahasa.equals("in")) {
            mAlertDialog.setTitle("Pemberitahuan");
        } else {
            mAlertDialog.setTitle(getString(R.string.warning));
        }
        if (bahasa.equals("in")) {
            teks = "Anda belum memilih kode negara";
        } else {
            teks = "Please select your country code";
        }
        mAlertDialog.setMessage(teks);
        mAlertDialog.setButton("OK", (dialog, which) -> mAlertDialog.dismiss());

        mAlertDialog.show();
    }
    private void tampil_dialog_num() {
        mAlertDialog = new AlertDialog.Builder(this).create();
        if (bahasa.equals("in")) {
            mAlertDialog.setTitle("Pemberitahuan");
        } else {
            mAlertDialog.setTitle(getString(R.string.warning));
        }
        if (bahasa.equals("in")) {
            teks = "Anda belum memasukkan no. telp";
        } else {
            teks = "Please enter your phone number";
        }
        mAlertDialog.setMessage(teks);
        mAlertDialog.setButton("OK", (dialog, which) -> mAlertDialog.dismiss());

        mAlertDialog.show();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Marks the session as a Facebook login in Global and in Helper storage before requesting
        // the profile; pd is dismissed when the Graph response arrives.
        pd.show();
        FirebaseAnalyticsUtil.logEventSignup("facebook");

        Global.LOGINBY = "facebook";
        Helper.writeString("LOGIN_BY", "facebook");
        Helper.writeInt("LOGINSTATE", 20);

        final AccessToken accessToken = loginResult.getAccessToken();

        // The callback copies each profile field that is present into Helper storage, then starts
        // the server login with the Facebook token.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                (object, response) -> {
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                    }
                    // A null profile ends the callback here, so loginByFacebook is not called.
                    if (object == null) {
                        return;
                    }
                    try {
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
                        // picture.data must exist; if it is missing, getJSONObject throws a
                        // JSONException, the catch below handles it, and loginByFacebook is not
                        // reached.
                        JSONObject pObj = (object.getJSONObject("picture")).getJSONObject("data");
                        if (pObj.has("url")) {
                            Helper.writeString("FbProfil", pObj.getString("url"));
                            Helper.writeString("URLPP", pObj.getString("url"));
                        } else
                            Helper.writeString("URLPP", null);
                        // Global values are read back from Helper storage rather than taken from
                        // the response, then saved again under NAME and MOOD.
                        Global.name = Helper.readString("FbName", null);
                        Global.timeline = Helper.readString("FbAbout", null);
                        Global.uriProfil = Uri.parse(Helper.readString("FbProfil", null));
                        Helper.writeString("NAME", Global.name);
                        Helper.writeString("MOOD", Global.timeline);
                        // The device id from Helper is what is passed as the loginBy argument.
                        String loginBy = Helper.getDeviceId();
                        progress = ProgressDialog.show(this,
                                getString(R.string.check_login),
                                getString(R.string.please_wait),
                                true);
                        ModelLogin.loginByFacebook(accessToken.getToken(), loginBy, LoginActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                });
        Bundle parameters = new Bundle();
        // Requesting picture{url} puts the url under picture.data, which is the path the callback
        // reads.
        parameters.putString("fields", "email,birthday,id,about,picture{url},name,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException e) {

    }

    /**
     * This method is to procceed login phone number with nexmo
     */


    private void requestNexmoOtp() {
        // Joins the code view text and the number, so "+62" and "81234567" give "+6281234567"; the
        // local code is the calling code without its plus sign.
        String callingCodes = mCountryCodeTextView.getText().toString() + mPhoneNumberEditText.getText().toString();
        String code = mCountryCodeTextView.getText().toString().replace("+", "");


       // The plus-free code is sent as both "code_number" and "kode", and the bare number as
       // "nomor"; this activity then finishes.
       Intent in = new Intent(getApplicationContext(), PhoneNumberConfirmActivity.class);
        in.putExtra("number", callingCodes);
        in.putExtra("aksi",types);
        in.putExtra("loginby", "phone");
        in.putExtra("code_number", code);
        in.putExtra("nomor", mPhoneNumberEditText.getText().toString());
        in.putExtra("kode", code);
        startActivity(in);
        finish();


    }

    /**
     * Does nothing while the activity is finishing or when no progress dialog is showing, so it
     * can be called even if none was opened.
     */
    private void dismissProgressDialog() {
        if (!this.isFinishing()) {
            if (this.progress != null && this.progress.isShowing()) {
                this.progress.dismiss();
            }
        }
    }

    /**
     * ModelLogin listener callback. An exception, or a reply with a non-null errCode, shows the
     * phone-not-registered dialog, which leads back to ScreenLoginOption. Otherwise the type is
     * set to login and the OTP screen opens.
     */
    @Override
    public void onLogin(JSONObject object, Exception ex) {
        dismissProgressDialog();
        relx.setClickable(true);
        if (ex != null) {
            Dialog.showMessage(this
                    , getString(R.string.phone_not_registered)
                    , getString(R.string.ok)
                    , dialog -> onBackPressed());
            return;
        }

        try {
            // isNull is true both when errCode is absent and when it holds JSON null.
            if (object.isNull("errCode")) {
                types = "login";
                requestNexmoOtp();
            } else {
                Dialog.showMessage(this
                        , getString(R.string.phone_not_registered)
                        , getString(R.string.ok)
                        , dialog -> onBackPressed());
            }
        } catch (Exception e) {
            e.printStackTrace();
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

    /**
     * Reads api_country.txt into a buffer sized by available(), filled by one read call, and
     * decodes it as UTF-8; returns null if opening or reading throws IOException.
     */
    public String loadCountryCodeJSONFromAsset(Context context) {
        String json;
        try {
            InputStream is = context.getAssets().open("api_country.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Parses the asset's "contacts" array into the two parallel arrays. A null asset returns
     * early, and any exception stops the loop at the failing entry without reporting.
     */
    public void getasset() {
        try {
            String json = loadCountryCodeJSONFromAsset(this);
            if (json == null)
                return;
            JSONObject obj = new JSONObject(json);
            try {

                JSONArray m_jArry = obj.getJSONArray("contacts");

                co_num = new String[m_jArry.length()];
                co_num_cod = new String[m_jArry.length()];
                for (int i = 0; i < m_jArry.length(); i++) {
                    JSONObject jo_inside = m_jArry.getJSONObject(i);
                    // Drops the first two and last two characters of callingCodes and prefixes a
                    // plus sign; a 6-character value keeps its middle two characters.
                    String s_code = "+" + jo_inside.getString("callingCodes").substring(2, jo_inside.getString("callingCodes").length() - 2);
                    if (!s_code.equals("")) {
                        co_num[i] = jo_inside.getString("name");
                        co_num_cod[i] = s_code;
                        mCountryCodeTextView = findViewById(R.id.country_code);
                        co_num[i].equals("");
                    }
                }


            } catch (Exception e) {

            }

        } catch (JSONException e) {

        }

    }
}
