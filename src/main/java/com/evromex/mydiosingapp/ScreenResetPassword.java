/*
 * Collects an email, a reset code and a new password typed twice, checks them when the reset
 * button is tapped, and sends them to ModelPassword.resetPasswordCode. The JSON answer comes back
 * through onResetPassword. onCreate builds the form: on larger screens it narrows the card and
 * swaps the background, then blurs the window content and prefills the email from the stored
 * "EMAIL" string. The click handler cleans each field, writes the cleaned text back into its view
 * and shows a dialog for each failed check. It sends the request only when every check passes,
 * saving the email first. Success and failure both end in a dialog that opens ScreenLogin as a
 * fresh task.
 */
package com.evromex.mydiosingapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;
import com.evromex.config.DeviceDetect;
import com.evromex.library.Dialog;
import com.evromex.library.Helper;
import com.evromex.model.ModelPassword;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IModelResetPassword so that ModelPassword can deliver the reset result to
 * onResetPassword on this activity.
 */
public class ScreenResetPassword extends AppCompatActivity implements ModelPassword.IModelResetPassword {

    private final String TAG = ScreenResetPassword.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.screen_reset_password);
        DeviceDetect deviceDetect = new DeviceDetect();
        // When DeviceDetect.screen_size reports more than 7, the screen is forced to landscape and
        // the form card is narrowed to a third of the display width; for example, a
        // 1920-pixel-wide display gives a 640-pixel card.
        if (deviceDetect.screen_size(ScreenResetPassword.this) > 7) {
            deviceDetect.setlandscape(this);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            MaterialCardView cardview = findViewById(R.id.registration_form);
            // The cast holds only while the card's parent in the layout is a FrameLayout; any
            // other parent type would throw ClassCastException here.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)cardview.getLayoutParams();
            params.width = width / 3;
            cardview.setLayoutParams(params);

            ImageView bg = findViewById(R.id.registration_bg);
            bg.setImageResource(R.drawable.tab_bg);
        }

        View root = getWindow().getDecorView();
        ViewGroup contentView = root.findViewById(android.R.id.content);

        Drawable windowBackground = root.getBackground();

        BlurView blurView = findViewById(R.id.blurView);
        // Blurs the activity's content view behind blurView with RenderScript at radius 2.0f,
        // drawing the window background first as the frame-clear drawable.
        blurView.setupWith(contentView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(ScreenResetPassword.this))
                .setBlurRadius(2.0f)
                .setHasFixedTransformationMatrix(false);

        //Read user email
        TextView emailAddress = findViewById(R.id.email_address);
        // Prefills the email with the value last saved under "EMAIL", which the click handler
        // rewrites before each request; with nothing stored the field starts empty.
        emailAddress.setText(Helper.readString("EMAIL", ""));

        findViewById(R.id.reset_pass).setOnClickListener( v-> {
            // Remove spaces for email address
            TextView emailAddress1 = findViewById(R.id.email_address);
            // Trims, removes every inner space and lowercases, so " Ab Cd " becomes "abcd"; the
            // cleaned value is written back so the field shows what will be sent.
            String email_address = emailAddress1.getText().toString().trim().replace(" ", "").toLowerCase();
            emailAddress1.setText(email_address);

            // Read reset code as entered
            TextView resetCode = findViewById(R.id.reset_code);
            // Unlike the other fields, the code is kept exactly as typed, with no trimming.
            String reset_code = resetCode.getText().toString();
            resetCode.setText(reset_code);

            //Remove spaces for password
            TextView newPass = findViewById(R.id.new_password);
            // Spaces are removed everywhere, not only at the ends, so "my pass" is sent as
            // "mypass"; letter case is kept.
            String new_password = newPass.getText().toString().trim().replace(" ", "");
            newPass.setText(new_password);

            // Remove spaces for confirm password
            TextView confirmPass = findViewById(R.id.confirm_password);
            String confirm_password = confirmPass.getText().toString().trim().replace(" ", "");
            confirmPass.setText(confirm_password);

            //check email address
            if(email_address.equals("")){
                // The checks do not stop at the first failure, so each failing check shows its own
                // dialog; this one's OK button moves focus back to the email field before closing.
                Dialog.showMessage(ScreenResetPassword.this, getString(R.string.email_cannot_be_blank), getString(R.string.ok), (dialog)->{
                    findViewById(R.id.email_address).requestFocus();
                    dialog.dismiss();
                });
            }
            // 128 characters is the limit on the cleaned email; anything longer is reported as
            // invalid.
            if(email_address.length() > 128){
                Dialog.showMessage(ScreenResetPassword.this, getString(R.string.email_is_invalid), getString(R.string.ok), (dialog)->{
                    findViewById(R.id.email_address).requestFocus();
                    dialog.dismiss();
                });
            }
            //check code
            if(reset_code.equals("")){
                Dialog.showMessage(ScreenResetPassword.this, getString(R.string.reset_code_null), getString(R.string.ok), (dialog)->{
                    findViewById(R.id.reset_code).requestFocus();
                    dialog.dismiss();
                });
            }
            //check new password and confirm password
            if(new_password.equals(confirm_password)){

                // Reached only when both fields match, so one empty field here means both are
                // empty; this dialog has no click action.
                if(new_password.equals("") || confirm_password.equals("")){
                    Dialog.showMessage(ScreenResetPassword.this, getString(R.string.password_not_be_null), getString(R.string.close), null);
                }

            }else{
                // Any mismatch, including one empty and one filled field, reports a mismatch
                // instead of the empty-password message.
                Dialog.showMessage(ScreenResetPassword.this, getString(R.string.password_not_match), getString(R.string.close), null);
            }

            // The request goes out only when email and code are non-empty, the email is at most 128
            // characters and both password fields match.
            if(!email_address.equals("") && email_address.length() <= 128 && !reset_code.equals("") && (new_password.equals(confirm_password))){
                // The fields already match at this point, so this test passes exactly when the new
                // password is non-empty.
                if(!new_password.equals("") || !confirm_password.equals("")){
                    // Saving before the request lets the next visit prefill the email, even if the
                    // reset then fails.
                    Helper.writeString("EMAIL", email_address);
                    ModelPassword.resetPasswordCode(email_address, reset_code,new_password, ScreenResetPassword.this);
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

    /**
     * Counts the reset as done only when the JSON has a "success" key whose int value is 1. A null
     * reply, a missing key or any other value goes to onFailedToResetPassword. The exception
     * argument is not read.
     */
    @Override
    public void onResetPassword(JSONObject json, Exception e) {
        if (json != null && json.has("success")) {
            try {
                if (json.getInt("success") == 1) {
                    Dialog.showMessage(this, getString(R.string.reset_password_success), getString(R.string.ok), (dialog)->{
                        // CLEAR_TASK with NEW_TASK starts ScreenLogin in a new task and removes
                        // this screen and everything under it, so Back cannot return here.
                        startActivity(new Intent(ScreenResetPassword.this, ScreenLogin.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    });
                }else {
                    onFailedToResetPassword();
                }
            } catch (JSONException ignored) {
            }
        }else {
            onFailedToResetPassword();
        }
    }
    /**
     * Shows the failure message, and its OK button goes to ScreenLogin with the same task-clearing
     * flags used on success.
     */
    private void onFailedToResetPassword() {
        Dialog.showMessage(this, getString(R.string.reset_password_failed), getString(R.string.ok), (dialog)->{
            startActivity(new Intent(ScreenResetPassword.this, ScreenLogin.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        });
    }
}
