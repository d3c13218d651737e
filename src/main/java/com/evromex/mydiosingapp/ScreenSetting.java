/*
 * Shows the app's settings as a list in a toolbar screen. onCreate attaches SettingFragment once.
 * The fragment builds two parallel lists, row ids and Setting items, and hands the items to
 * SettingAdapter. Taps and switch changes come back by position and are matched to a row by its
 * id. Language and server rows open a dialog fragment aimed at the list, and its answer in
 * onActivityResult replaces that row's value. Account rows build small input dialogs whose answers
 * go to model calls, and an answer that arrives after the fragment has left its activity shows no
 * message dialog.
 */
package com.evromex.mydiosingapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.adapter.SettingAdapter;
import com.evromex.blockedaccount.BlockedAccountActivity;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Dialog;
import com.evromex.library.Helper;
import com.evromex.model.ModelPassword;
import com.evromex.model.ModelUser;
import com.evromex.model.ModelVerify;
import com.evromex.model.Setting;
import com.evromex.settings.CastPreference;
import com.evromex.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Settings list (drawer "setting"): notifications on/off, language, media server, account
 * (password, e-mail, verification mail), blocked accounts, help, terms and privacy, version (cast
 * preferences) and logout. Each row opens the screen, dialog or request that exists for it.
 */
public class ScreenSetting extends GlobalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_fragment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null here because setSupportActionBar has just installed
        // the toolbar, so these two lines must follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_back);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // SettingFragment, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SettingFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back, so the screen beneath is shown again rather than a new one being
        // started.
        onBackPressed();
        return true;
    }

    /**
     * The list is a fragment because DialogLanguange and DialogConnection answer their target
     * fragment (result code 101).
     */
    public static class SettingFragment extends Fragment implements SettingAdapter.OnItemClickListener {

        /**
         * These are passed as target request codes so onActivityResult can tell which dialog
         * answered; any code other than REQ_LANGUAGE is treated as the server row.
         */
        private static final int REQ_LANGUAGE = 1, REQ_SERVER = 2;
        /**
         * The name of each row, in list order; onItemClick switches on it.
         */
        private final List<Integer> rows = new ArrayList<>();
        /**
         * Kept index-aligned with rows: adapter position n shows mList[n], and rows[n] identifies
         * it.
         */
        private final List<Setting> mList = new ArrayList<>();
        private SettingAdapter mAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Both lists are fields that outlive the view, so they are cleared before a rebuilt
            // view adds its rows; without this every row would appear twice.
            rows.clear();
            mList.clear();
            // The last argument is the row type given to Setting: 2 only for this notification
            // row, the one onSwitchChanged acts on; 1 for the two rows that show a current value;
            // 3 for the action rows.
            addRow(R.string.notification, getString(R.string.notification), "", 2);
            addRow(R.string.language, getString(R.string.language), DialogLanguange.getSelectedName(), 1);
            addRow(R.string.media_server, getString(R.string.media_server), DialogConnection.getSelectedName(), 1);
            addRow(R.string.change_password, getString(R.string.change_password), "", 3);
            addRow(R.string.change_email, getString(R.string.change_email), "", 3);
            addRow(R.string.resend_verification, getString(R.string.resend_verification), "", 3);
            addRow(R.string.blocked_account, getString(R.string.blocked_account), "", 3);
            addRow(R.string.help, getString(R.string.help), "", 3);
            addRow(R.string.terms, getString(R.string.terms), "", 3);
            addRow(R.string.privacy_policy, getString(R.string.privacy_policy), "", 3);
            // The shown text has the app version name filled into the string, but the id stays
            // R.string.versions, so onItemClick still finds the row.
            addRow(R.string.versions, getString(R.string.versions, Utils.getAppVersionName(getContext())), "", 3);
            addRow(R.string.logout, getString(R.string.logout), "", 3);

            // The list is built in code rather than inflated, and the adapter gets this fragment
            // as its click and switch listener.
            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new SettingAdapter(getContext(), mList, this);
            recyclerView.setAdapter(mAdapter);
            return recyclerView;
        }

        /**
         * Appends to both lists together so their indices stay aligned; the id is never shown and
         * only identifies the row for clicks and results.
         */
        private void addRow(int id, String name, String field, int opt) {
            rows.add(id);
            mList.add(new Setting(null, name, field, opt));
        }

        @Override
        public void onItemClick(Setting item, int position) {
            // Dispatch is by the row id at that position, not by the position number, so rows can
            // be reordered in onCreateView without touching this switch; the notification row has
            // no case here.
            switch (rows.get(position)) {
                case R.string.language:
                    showDialog(new DialogLanguange(), REQ_LANGUAGE);
                    break;
                case R.string.media_server:
                    showDialog(new DialogConnection(), REQ_SERVER);
                    break;
                case R.string.change_password:
                    changePassword();
                    break;
                case R.string.change_email:
                    changeEmail();
                    break;
                case R.string.resend_verification:
                    // The exception is checked before isAdded, so a failure still shows a snack
                    // bar after the screen has closed. errCode 0 counts as sent; any other answer
                    // shows the server's errorMessage, or the generic failure text when result is
                    // null.
                    ModelVerify.sendVerificationEmail((result, e) -> {
                        if (e != null) {
                            Helper.snackBar(e.toString());
                        } else if (!isAdded()) {
                            return;
                        } else if (result != null && result.errCode == 0) {
                            showMessage(getString(R.string.please_cek_email_verify));
                        } else {
                            showMessage(result != null ? result.errorMessage : getString(R.string.update_failed));
                        }
                    });
                    break;
                case R.string.blocked_account:
                    BlockedAccountActivity.startActivity(getContext());
                    break;
                case R.string.help:
                    startActivity(new Intent(getContext(), ScreenHelp.class));
                    break;
                case R.string.terms:
                    WebViewActivity.startActivity(getContext(), WebViewActivity.WEB_TERMS_OF_USER);
                    break;
                case R.string.privacy_policy:
                    WebViewActivity.startActivity(getContext(), WebViewActivity.WEB_PRIVACY_POLICY);
                    break;
                case R.string.versions:
                    startActivity(new Intent(getContext(), CastPreference.class));
                    break;
                case R.string.logout:
                    Helper.initializeLogout(getContext());
                    break;
            }
        }

        /**
         * The notification switch stores general.NOTIF_ON or NOTIF_OFF, which the FCM service
         * reads before showing a push.
         */
        @Override
        public void onSwitchChanged(Setting item, int position, boolean isChecked) {
            // Switch events from any other row are ignored.
            if (rows.get(position) == R.string.notification) {
                Helper.writeInt(general.getNotification, isChecked ? general.NOTIF_ON : general.NOTIF_OFF);
            }
        }

        /**
         * The target fragment is set before show so the dialog can deliver its answer to
         * onActivityResult here; the parent fragment manager is the one hosting this fragment.
         */
        private void showDialog(DialogFragment dialog, int requestCode) {
            dialog.setTargetFragment(this, requestCode);
            dialog.show(getParentFragmentManager(), null);
        }

        /**
         * The dialogs answer with result code 101 and the chosen name, which becomes the row's
         * value.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Any other result code, such as a dialog closed without a choice, leaves the row
            // unchanged.
            if (resultCode != 101) return;
            // The row is found by id, so its index follows the order in onCreateView: REQ_LANGUAGE
            // maps to R.string.language at index 1, and REQ_SERVER to R.string.media_server at
            // index 2.
            int row = rows.indexOf(requestCode == REQ_LANGUAGE ? R.string.language : R.string.media_server);
            // Each dialog puts its choice under its own extra key, picked by the same request
            // code.
            String value = data.getStringExtra(requestCode == REQ_LANGUAGE ? "language" : "server");
            // A new Setting replaces the old one, keeping its name and type 1 and taking the
            // chosen value; notifyItemChanged then redraws only that row.
            mList.set(row, new Setting(null, mList.get(row).getName(), value, 1));
            mAdapter.notifyItemChanged(row);
        }

        private void changePassword() {
            EditText oldPassword = passwordInput(R.string.current_password);
            EditText newPassword = passwordInput(R.string.new_password);
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.change_password)
                    .setView(inputLayout(oldPassword, newPassword))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // Locale.US keeps the digits ASCII whatever the device locale; the result
                        // is 14 digits, year to second. The same string is sent and signed with
                        // the salt, so both must come from this one value.
                        String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                        ModelPassword.changePassword(oldPassword.getText().toString(), newPassword.getText().toString(),
                                Global.sessionId, reqTime, Helper.genSignature(reqTime, Global.salt), (json, e) -> {
                                    if (e != null) {
                                        Helper.snackBar(e.toString());
                                    } else if (isAdded()) {
                                        // Only success equal to 1 reports success; a missing key
                                        // reads as 0 through optInt and reports failure.
                                        showMessage(getString(json.optInt("success") == 1 ? R.string.update_success : R.string.update_failed));
                                    }
                                });
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
        }

        private void changeEmail() {
            EditText newEmail = new EditText(getContext());
            newEmail.setHint(R.string.your_email);
            newEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            EditText password = passwordInput(R.string.current_password);
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.change_email)
                    .setView(inputLayout(newEmail, password))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // The address is lower-cased and trimmed once, and this same form is both
                        // sent and stored on success.
                        String email = newEmail.getText().toString().toLowerCase().trim();
                        // The current address comes from the stored EMAIL value, or an empty
                        // string if none is stored, and is sent with the new address and the typed
                        // password.
                        ModelUser.updateEmailUser(Helper.readString("EMAIL", ""), email, password.getText().toString(), (result, errMessage, e) -> {
                            if (e != null) {
                                Helper.snackBar(e.toString());
                            } else if (result) {
                                // Login, password hashing and the verification mail read these.
                                Helper.writeString("EMAIL", email);
                                Helper.writeString(general.USER_EMAIL, email);
                                if (isAdded()) showMessage(getString(R.string.update_success));
                            } else {
                                // An empty server message falls back to the generic failure text.
                                if (isAdded()) showMessage(errMessage.equals("") ? getString(R.string.update_failed) : errMessage);
                            }
                        });
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
        }

        private EditText passwordInput(int hint) {
            EditText input = new EditText(getContext());
            input.setHint(hint);
            // The password variation masks the typed characters.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            return input;
        }

        private LinearLayout inputLayout(View... inputs) {
            LinearLayout layout = new LinearLayout(getContext());
            // The padding is in raw pixels, 40 on each side, not scaled by density.
            layout.setPadding(40, 40, 40, 40);
            layout.setOrientation(LinearLayout.VERTICAL);
            for (View input : inputs) {
                layout.addView(input);
            }
            return layout;
        }

        private void showMessage(String message) {
            // An answer can arrive after the screen is closed.
            if (isAdded()) Dialog.showMessage(getContext(), message, getString(R.string.ok), null);
        }
    }
}
