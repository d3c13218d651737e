/*
 * Runs the sign-up screen: it collects account and profile fields, checks them in a fixed order,
 * and sends them through ModelLogin, which reports back through onSignup and, for booth or B2B
 * builds, onLogin. Mode 0 is full registration. Mode 1 hides the name, email and password fields,
 * and its save path sends the profile through ModelUser.completeData, then returns RESULT_OK to
 * the launching activity. The booth and B2B flags from Global switch the form to phone, terms and
 * invitation code, and drop the birthday, gender, relation and location checks. The register click
 * handler stores the email, passwords and progress dialog in fields, because the later callbacks
 * reuse them. A successful booth or B2B login saves the session in Global and Helper, loads the
 * user's profile and opens the tutorial.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.library.Dialog;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.model.ModelLogin;
import com.evromex.model.ModelUser;
import com.evromex.tutorial.AppTutorialActivity;
import com.evromex.util.FirebaseAnalyticsUtil;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both ModelLogin callback interfaces, so the same instance can be passed as the
 * listener for sign-up and for the follow-up login.
 */
public class ScreenRegister extends AppCompatActivity implements ModelLogin.IModelSignup, ModelLogin.IModelLogin {
    private final String TAG = "ScreenRegister";
    private EditText mEmail, mPassword1, mPassword2, mName;
    private EditText mPhone;
    private Button mRegistration;
    private EditText mInvitationCode;
    private RadioGroup radioGender;
    private RadioGroup radioRelation;
    private TextView mBirthDay, mLocation;
    /**
     * Null until the birthday picker first opens; the birthday checks treat null as "no birthday
     * chosen".
     */
    private Calendar calBirthday;
    private TextView mTnC;
    /**
     * An empty string means no choice yet; the radio listeners set "M"/"F" and "SINGLE"/"MERRIED".
     */
    private String mGender, mRelation;
    /**
     * Screen size reported by DeviceDetect; a value above 7 switches onCreate to the landscape,
     * narrow-card layout.
     */
    private double scr_size;

    private ProgressDialog progress;

    /**
     * Must match the literal "INTENT_MODE" key used by the two static starters.
     */
    private final String INTENT_MODE = "INTENT_MODE";
    private int mode;

    private Calendar calendar;
    /**
     * Date-set listener built in setupUI; onBirthdayClick passes it to the picker, so setupUI has
     * to run first.
     */
    private DatePickerDialog.OnDateSetListener dt;

    /**
     * Zero until the referral-artist screen returns a choice; it is sent with both sign-up and
     * completeData.
     */
    int selectedArtistId = 0;
    /**
     * Request code that onActivityResult matches to recognise the referral-artist result.
     */
    private final int RC_REFERRAL_ARTIST = 3000;

    /**
     * Opens the full registration form (mode 0) with no result expected.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context, ScreenRegister.class);
        intent.putExtra("INTENT_MODE", 0);
        context.startActivity(intent);
    }

    /**
     * Opens the complete-your-data form (mode 1); a successful save finishes with RESULT_OK for
     * the given requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode){
        Intent intent = new Intent(activity, ScreenRegister.class);
        intent.putExtra("INTENT_MODE", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    //    Untuk back ke button
    @Override
    public void onBackPressed(){
        // Back always goes to ScreenLoginOption and finishes this screen without setResult, so a
        // mode 1 caller receives the default canceled result.
        startActivity(new Intent(this, ScreenLoginOption.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_register);

        DeviceDetect check = new DeviceDetect();
        scr_size = check.screen_size(this);
        // Wide screens get landscape orientation and a card one third of the display width, e.g.
        // 1920 px wide gives a 640 px card.
        if(scr_size > 7){
            check.setlandscape(this);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;

//        Fit screen
            MaterialCardView registration_form = findViewById(R.id.registration_form);
            // The cast requires the card's parent to be a FrameLayout; any other parent throws
            // ClassCastException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)registration_form.getLayoutParams();
            params.width = width/3;
            registration_form.setLayoutParams(params);

//            Fit Image
            ImageView registration_bg = findViewById(R.id.registration_bg);
            registration_bg.setImageResource(R.drawable.tab_bg);
        }



        // The BlurView blurs the activity's content root behind it; the window background fills
        // the transparent areas, and the radius of 2 keeps the blur light.
        View decorView = getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
        BlurView blurView = findViewById(R.id.blurView);
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(2f)
                .setHasFixedTransformationMatrix(false);

        // The password fields are looked up here and the other inputs in setupUI; both happen
        // before the register handler can read them.
        mPassword1 = findViewById(R.id.new_password);
        mPassword2 = findViewById(R.id.confirm_password);
        // readIntent must precede setupUI, because setupUI reads mode to decide which fields to
        // hide.
        readIntent();
        setupUI();
    }

    void readIntent(){
        // A missing extra defaults to 0, the full registration form.
        mode = getIntent().getIntExtra(INTENT_MODE, 0);
    }

    /**
     * Opens the picker at the previously chosen date, or today on first use; the dt listener
     * writes the picked date back into calBirthday.
     */
    public void onBirthdayClick(View view){
        if (calBirthday == null)
            calBirthday = Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(this, dt,
                calBirthday.get(Calendar.YEAR), calBirthday.get(Calendar.MONTH),
                calBirthday.get(Calendar.DAY_OF_MONTH));
        picker.getDatePicker().setLayoutMode(ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS);
        picker.show();
    }

    /**
     * Wires the keyboard, radio and date listeners, shows or hides fields by build flag and mode,
     * and installs the register handler that validates and dispatches the sign-up call.
     */
    void setupUI(){

        NestedScrollView nested_scroll = findViewById(R.id.scrollView);

        // Any scroll change hides the soft keyboard.
        nested_scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int i, int i1, int i2, int i3) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nestedScrollView.getWindowToken(), 0);
            }
        });

        // Starting from "" rather than null lets the equals("") checks run safely before any radio
        // button is picked.
        mGender = "";
        mRelation = "";

        calendar = Calendar.getInstance();
        // DatePicker months and Calendar.MONTH are both zero-based, so values are copied
        // unchanged; e.g. 1990, 2, 5 formats as "March 5, 1990" in an English default locale.
        dt = (view, year, month, dayOfMonth) -> {
            calBirthday.set(Calendar.YEAR, year);
            calBirthday.set(Calendar.MONTH, month);
            calBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String fmt = "MMMM d, yyyy";

            SimpleDateFormat sdf = new SimpleDateFormat(fmt);
            String startDateString = sdf.format(calBirthday.getTime());


            mBirthDay.setText(startDateString);


        };

        mEmail = findViewById(R.id.email_address);
        mName = findViewById(R.id.name);
        mPhone = findViewById(R.id.phone_number);
        mRegistration = findViewById(R.id.registration);
        mInvitationCode = findViewById(R.id.invitation_code);

        mTnC = findViewById(R.id.tvTnC);
        mBirthDay = findViewById(R.id.birthday);
        mBirthDay.setOnClickListener(this::onBirthdayClick);
        radioGender=findViewById(R.id.radioGroup1);
        radioRelation=findViewById(R.id.radioGroup2);
        mLocation = findViewById(R.id.location);

        // Booth or B2B builds show phone and terms and hide birthday, gender, relation and
        // location; the register checks skip those four fields for the same flags.
        if (Global.isMydiosingBooth() || Global.isB2B()) {
            findViewById(R.id.phone_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.birthday_layout).setVisibility(View.GONE);
            findViewById(R.id.radioGroup1).setVisibility(View.GONE);
            findViewById(R.id.radioGroup2).setVisibility(View.GONE);
            findViewById(R.id.location_layout).setVisibility(View.GONE);
            mTnC.setVisibility(View.VISIBLE);


            // Both phrases must appear verbatim in R.string.tnc, because indexOf returns -1 when
            // they are missing and setSpan rejects a negative range.
            String text = getString(R.string.tnc);
            SpannableString ss = new SpannableString(getString(R.string.tnc));
            ClickableSpan clickTnC = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Passes 0 for this span and 1 for the privacy span.
                    WebViewActivity.startActivity(widget.getContext(), 0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setFakeBoldText(true);
                }
            };

            ss.setSpan(clickTnC,
                    text.indexOf("Terms of Service"),
                    text.indexOf("Terms of Service") + "Terms of Service".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickPP = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    WebViewActivity.startActivity(widget.getContext(), 1);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setFakeBoldText(true);
                }
            };
            ss.setSpan(clickPP,
                    text.indexOf("Privacy Policy"),
                    text.indexOf("Privacy Policy") + "Privacy Policy".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTnC.setText(ss);
            // ClickableSpan only receives taps when the TextView uses a LinkMovementMethod.
            mTnC.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Mode 1 swaps the register button for save, retitles the form, and hides the name, email
        // and password fields.
        if (mode == 1) {
            findViewById(R.id.registration).setVisibility(View.GONE);
            findViewById(R.id.save).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.judul)).setText(R.string.complete_your_data);
            findViewById(R.id.name_layout).setVisibility(View.GONE);
            findViewById(R.id.email_layout).setVisibility(View.GONE);
            findViewById(R.id.new_password_layout).setVisibility(View.GONE);
            findViewById(R.id.confirm_password_layout).setVisibility(View.GONE);
        }


        // Any other checked id leaves the previous value unchanged.
        radioGender.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.radioMale:
                    mGender = "M";
                    break;
                case R.id.radioFemale:
                    mGender = "F";
                    break;
            }


        });

        radioRelation.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.radioSingle:
                    mRelation = "SINGLE";
                    break;
                case R.id.radioMerried:
                    mRelation = "MERRIED";
                    break;

            }
        });


        // Normalises the inputs, runs the checks in order and shows only the first failure. When
        // every check passes, it shows the progress dialog and makes one of four sign-up calls.
        mRegistration.setOnClickListener(v -> {

            mEmail = findViewById(R.id.email_address);
            email = mEmail.getText().toString().trim().replace(" ","").toLowerCase();
            mEmail.setText(email);

            // The phone is normalised the same way as the email, so "0812 345" becomes "0812345".
            String phoneNumber = mPhone.getText().toString().trim().replace(" ","").toLowerCase();
            mPhone.setText(phoneNumber);

            // A "login" extra of "phone" means a phone sign-up with no password fields; without it
            // the password fields are used.
            if (!("phone".equals(getIntent().getStringExtra("login")))) {
                // Every space is removed, so "my pass" becomes "mypass". In phone sign-up, pass1
                // and pass2 keep their previous values.
                pass1 = mPassword1.getText().toString().trim().replace(" ", "");
                mPassword1.setText(pass1);

                pass2 = mPassword2.getText().toString().trim().replace(" ", "");
                mPassword2.setText(pass2);

            }

            // The name is taken as typed and written back unchanged.
            String name = mName.getText().toString();
            mName.setText(name);

            Pattern pattern;
            Matcher matcher;
            String regex;

            regex = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";

            pattern = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(email);

            // The checks run in this order: name, empty email, email format or length over 128,
            // and phone (booth only). Next come birthday, gender, relation and location (all
            // skipped for booth or B2B), then empty or mismatched passwords unless this is a phone
            // login.
            if(name.equals("")){
                Dialog.showMessage(this, getString(R.string.please_input_yourname),
                        getString(R.string.ok), (di)->{
                    di.dismiss();
                    findViewById(R.id.name).requestFocus();
                });
            }else if (email.equals("")) {
                Dialog.showMessage(this, getString(R.string.email_cannot_be_blank), getString(R.string.ok), (di)->{
                    mEmail.requestFocus();
                    di.dismiss();
                });
            } else if (!matcher.find() || email.length() > 128) {
                Dialog.showMessage(this, getString(R.string.email_is_invalid), getString(R.string.ok), (di)->{
                    mEmail.requestFocus();
                    di.dismiss();
                });
            }else if (mPhone.getText().toString().isEmpty() && Global.isMydiosingBooth()){
                Dialog.showMessage(this, getString(R.string.phone_cannot_be_blank), getString(R.string.ok), (di)->{
                    di.dismiss();
                    mPhone.requestFocus();
                });
            } else if (calBirthday == null && !Global.isMydiosingBooth() && !Global.isB2B()){
                Dialog.showMessage(this,
                        getString(R.string.birthdate_must_be_fill),
                        getString(R.string.ok), (di)->{
                    di.dismiss();
                    mBirthDay.requestFocus();
                });
            } else if (mGender.equals("") && !Global.isMydiosingBooth() && !Global.isB2B()){
                Dialog.showMessage(this,
                        getString(R.string.please_choose_gender),
                        getString(R.string.ok), DialogInterface::dismiss);
            }else if (mRelation.equals("") && !Global.isMydiosingBooth() && !Global.isB2B()){
                Dialog.showMessage(this,
                        getString(R.string.please_choose_relation),
                        getString(R.string.ok), DialogInterface::dismiss);
            }else if (mLocation.getText().toString().length() == 0 && !Global.isMydiosingBooth() && !Global.isB2B()){
                mLocation.requestFocus();
                Dialog.showMessage(this,
                        getString(R.string.enter_location),
                        getString(R.string.ok), DialogInterface::dismiss);
            }else if (!("phone".equals(getIntent().getStringExtra("login"))) && pass1.equals("")) {
                mPassword1.requestFocus();
                Dialog.showMessage(this, getString(R.string.password_not_be_null), getString(R.string.close), null);
            }else if (!("phone".equals(getIntent().getStringExtra("login"))) && !pass1.equals(pass2)) {
                mPassword2.requestFocus();
                Dialog.showMessage(this, getString(R.string.password_not_match), getString(R.string.close), null);
            } else{
                // The invitation code is trimmed in place, because the later branches and onLogin
                // read it from the field.
                mInvitationCode.setText(mInvitationCode.getText().toString().trim());
                // The dialog is kept in a field so that onSignup can close it through
                // dismissProgressDialog.
                progress = ProgressDialog.show(this,
                        getString(R.string.registering),
                        getString(R.string.please_wait), true);
                Helper.writeString("EMAIL",email);
                String imei = Helper.getDeviceId();

                email = email.toLowerCase();
                // Booth and B2B forms hide the birthday, so they send an empty string here.
                String sBirthday = calBirthday == null ? "" : Helper.date2YMD(calBirthday.getTime());
                // Phone sign-up takes the country code and number from the "code_number" and
                // "nomor" intent extras.
                if ("phone".equals(getIntent().getStringExtra("login"))) {
                    ModelLogin.signupphones(email, getIntent().getStringExtra("code_number"), getIntent().getStringExtra("nomor"), "123456", name, imei, mGender, mRelation, sBirthday, selectedArtistId, mLocation.getText().toString(), this);
                } else {
                    // With no invitation code the user is created directly. With a code, it is
                    // checked first and the user is created only if the check succeeds; a failed
                    // check closes the progress dialog and returns focus to the code field.
                    if (Global.isMydiosingBooth() || Global.isB2B()) {
                        if(mInvitationCode.getText().toString().isEmpty()) {
                            ModelLogin.createMusictainmentUser(email, name, sBirthday, pass1, mGender, mRelation, phoneNumber, this);
                        }else {
                            ModelLogin.checkMusictainmentInvitationCode( mInvitationCode.getText().toString(),(success, exception) -> {
                                if (success){
                                    ModelLogin.createMusictainmentUser(email, name, sBirthday, pass1, mGender, mRelation, phoneNumber, this);
                                } else{
                                    progress.dismiss();
                                    mInvitationCode.requestFocus();
                                    Dialog.showMessage(this, "Invalid invitation code", getString(R.string.close), null);
                                }
                            });
                        }
                    } else {
                        // Standard email sign-up also carries the profile fields and the referral
                        // artist id.
                        ModelLogin.signup(email, pass1, name, imei, mGender, mRelation, sBirthday, selectedArtistId, mLocation.getText().toString(), this);
                    }
                }
            }
        });

        // The voucher dialog opens only for booth or B2B builds that are not Talutala.
        if ((Global.isMydiosingBooth() || Global.isB2B()) && !Global.isTalutala()){
            showImage();
        }
    }


    /**
     * Save handler for mode 1. It runs the birthday, gender, relation and location checks with no
     * flag exemptions, then sends the data using the session id and salt from Global.
     */
    public void onClickSave(View view) {
        if (calBirthday == null){
            Dialog.showMessage(this,
                    getString(R.string.birthdate_must_be_fill),
                    getString(R.string.ok), (di)->{
                        di.dismiss();
                        mBirthDay.requestFocus();
                    });
        } else if (mGender.equals("")){
            Dialog.showMessage(this,
                    getString(R.string.please_choose_gender),
                    getString(R.string.ok), DialogInterface::dismiss);
        }else if (mRelation.equals("")){
            Dialog.showMessage(this,
                    getString(R.string.please_choose_relation),
                    getString(R.string.ok), DialogInterface::dismiss);
        }else if (mLocation.getText().toString().length() == 0){
            mLocation.requestFocus();
            Dialog.showMessage(this,
                    getString(R.string.enter_location),
                    getString(R.string.ok), DialogInterface::dismiss);
        }else{
            // On success close() returns RESULT_OK; on error the exception text is shown and the
            // form stays open.
            ModelUser.completeData(Global.sessionId, Global.salt,
                    mGender, calBirthday.getTime(), mRelation,
                    mLocation.getText().toString(),
                    selectedArtistId,
                    (resp, ex) -> {
                        if (ex != null) {
                            Dialog.showMessage(this, ex.toString(), getString(R.string.close), null);
                        } else {
                            close();
                        }
                    });
        }
    }

    public void onClickReferralArtist(View view) {
        // Passes the current id so the referral screen receives the existing selection.
        ScreenSelectArtistReferral.startActivityForResult(this, RC_REFERRAL_ARTIST, selectedArtistId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored. The current id is passed as the fallback, and a null name
        // leaves the label as it was.
        if (requestCode == RC_REFERRAL_ARTIST && resultCode == Activity.RESULT_OK) {
            selectedArtistId = ScreenSelectArtistReferral.getSelectedArtistId(data, selectedArtistId);
            String name = ScreenSelectArtistReferral.getSelectedArtistName(data);
            if (name != null) ((TextView) findViewById(R.id.referral_artist)).setText(name);
        }
    }

    /**
     * Finishes with RESULT_OK and an empty Intent; this is the result mode 1 callers wait for.
     */
    void close(){
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onLogin(JSONObject resp, Exception ex) {
        String mClose = getString(R.string.button_close);
        if (ex != null) {
            Dialog.showMessage(this, ex.toString(), mClose, DialogInterface::dismiss);
        } else {
            try {
                if (resp.isNull("errCode")){
                    if (!mInvitationCode.getText().toString().isEmpty()) {

                        // With an invitation code, the free trial is requested first, and the
                        // session is stored inside that callback instead of right away.
                        ModelLogin.allocateFreeTrial(resp.getString("userId"), mInvitationCode.getText().toString(),(suc, exc)-> {
                            try {
                                FirebaseAnalyticsUtil.logEventLogin();

                                // The session id and salt go into both Global and Helper storage,
                                // along with the login method, LOGINSTATE and the user id. Then
                                // the FCM token is updated and getDataUser loads the profile.
                                Global.sessionId = resp.getString("sessionId");
                                Global.salt = resp.getString("salt");
                                Helper.writeString("SESSIONID", Global.sessionId);
                                Helper.writeString("SALT", Global.salt);
                                Helper.writeString("LOGIN_BY", "mydio");
                                Helper.writeInt("LOGINSTATE", 20);
                                Global.LOGINBY = "mydio";

                                Global.setUserId(resp.getString("userId"));
                                Helper.writeString("USERID", Global.getUserId());
                                Helper.updateFcmToken();

                                getDataUser();
                            } catch (JSONException ed) {
                                ed.printStackTrace();
                            }
                        });
                    }else{
                        FirebaseAnalyticsUtil.logEventLogin();

                        Global.sessionId = resp.getString("sessionId");
                        Global.salt = resp.getString("salt");
                        Helper.writeString("SESSIONID", Global.sessionId);
                        Helper.writeString("SALT", Global.salt);
                        Helper.writeString("LOGIN_BY", "mydio");
                        Helper.writeInt("LOGINSTATE", 20);
                        Global.LOGINBY = "mydio";

                        Global.setUserId(resp.getString("userId"));
                        Helper.writeString("USERID", Global.getUserId());
                        Helper.updateFcmToken();

                        getDataUser();
                    }
                } else {
                    Dialog.showMessage(this, resp.toString(), mClose, DialogInterface::dismiss);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the first user record into Global. An empty result sets defaults only for values that
     * are still null. Both outcomes open the tutorial and finish, while an error only shows a
     * snackbar and keeps the screen.
     */
    private void getDataUser() {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.loading_data));
        // isFinishing guards keep dialogs and snackbars from being shown or dismissed on an
        // activity that is closing.
        if (!isFinishing())progress.show();
        RelativeLayout loginlayout = findViewById(R.id.loginlayout);

        // The callback reads only the first element of the response list.
        ModelUser.queryUserInformation(Global.getUserId(), 0, 10, (response, idx, limit, ex) -> {
            if(ex == null){
                if(response.size() > 0) {
                    Global.setUserId(String.valueOf(response.get(0).userId));
                    Global.name = response.get(0).name;
                    Global.timeline = response.get(0).mood;

                    // A profile without a picture URL falls back to the bundled blank portrait.
                    if (Objects.equals(response.get(0).urlPP, null)) {
                        Global.uriProfil = Helper.getUriFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
                    } else {
                        Global.uriProfil = Uri.parse(response.get(0).urlPP);
                    }
                    if (!isFinishing()) progress.dismiss();
                }else{
                    if(!isFinishing()) {progress.dismiss(); Snackbar.make(loginlayout, R.string.your_profile_is_empty, Snackbar.LENGTH_SHORT).show();}
                    if (Objects.equals(Global.name, null)){Global.name = "No User";}
                    if (Objects.equals(Global.timeline, null)){Global.timeline = "-";}
                    if (Objects.equals(Global.uriProfil, null)) {
                        Global.uriProfil = Helper.getUriFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
                    }
                }

                // finish() runs even when the tutorial is skipped because the activity is already
                // finishing.
                if(!this.isFinishing()) startActivity(new Intent(getApplicationContext(), AppTutorialActivity.class));
                finish();
            } else {
                if (!isFinishing()) {
                    progress.dismiss();
                    Snackbar.make(loginlayout, ex.toString(), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * progress stays null until a register click passes validation, so both the null check and
     * isShowing are needed.
     */
    private void dismissProgressDialog(){
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    boolean validatePermission(){
        return HelperPermission.requests(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1000);
    }

    /**
     * Written by the register handler and read in onSignup for the booth or B2B login by email.
     */
    private String email = "";
    private String pass1 = "";
    private String pass2 = "";

    @Override
    public void onSignup(JSONObject resp, Exception ex) {

        // Dismissing first ensures every outcome, including a failure, closes the spinner.
        dismissProgressDialog();
        if (ex != null) {
            Dialog.showMessage(this, "Oppss \n"+ex.toString(), getString(R.string.close), null);
        } else {
            try {
                if (resp.isNull("errCode")) {
                    FirebaseAnalyticsUtil.logEventSignup("email");

                     // Outside booth or B2B builds, the verification id and token from the
                     // response are stored under VERID and VERTOKEN.
                     if (!(Global.isMydiosingBooth() || Global.isB2B())) {
                        String verId = resp.getString("id");
                        String verToken = resp.getString("token");
                        Helper.writeString("VERID", verId);
                        Helper.writeString("VERTOKEN", verToken);

                        // A phone sign-up logs in by phone after the thank-you dialog; an email
                        // sign-up moves to ScreenVerify with the entered address.
                        if ("phone".equals(getIntent().getStringExtra("login"))) {
                            Dialog.showMessage(this,
                                    "Thank You For Registering",
                                    getString(R.string.close), (dialog) -> {
                                        dialog.dismiss();
                                        ModelLogin.loginByPhones(getIntent().getStringExtra("code_number"), getIntent().getStringExtra("nomor"), this);
                                    });
                        } else {
                            Dialog.showMessage(this,
                                    getString(R.string.please_cek_email_verify),
                                    getString(R.string.close), (dialog) -> {
                                        dialog.dismiss();
                                        Intent i = new Intent(this, ScreenVerify.class);
                                        i.putExtra("Email_Address", mEmail.getText().toString());
                                        startActivity(i);
                                        finish();
                                    });
                        }
                    } else {
                         // Booth and B2B accounts log in right away with the stored email and
                         // pass1, and the result continues in onLogin.
                         ModelLogin.loginByEmail(email, pass1, this);
                    }

                } else {
                    // 10001 shows email_already_exist, 10110 shows email_max, 10008 shows the
                    // response's "Error" text, and any other code shows the raw JSON.
                    int errCode = resp.getInt("errCode");
                    if (errCode == 10001) {
                        Dialog.showMessage(this, getString(R.string.email_already_exist), getString(R.string.close), null);
                    } else if (errCode == 10110) {
                        Dialog.showMessage(this, getString(R.string.email_max), getString(R.string.close), null);
                    } else if (errCode == 10008) {
                        Dialog.showMessage(this, resp.getString("Error"), getString(R.string.close), null);
                    } else {
                        Dialog.showMessage(this, resp.toString(), getString(R.string.close), null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the voucher dialog. Tapping the image fills the invitation code with
     * R.string.voucher_code and closes it; a tap outside closes it without changes.
     */
    public void showImage(){
        android.app.Dialog dialog = new android.app.Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LayoutInflater inflater = getLayoutInflater();
        dialog.setContentView(inflater.inflate(R.layout.register_splash_screen, null));

        ImageView image_voucher = dialog.findViewById(R.id.image_view);

        image_voucher.setOnClickListener(view -> {
            String voucher_code = getString(R.string.voucher_code);
            mInvitationCode.setText(voucher_code);
            dialog.dismiss();
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(dialog1 -> { });
        dialog.show();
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
