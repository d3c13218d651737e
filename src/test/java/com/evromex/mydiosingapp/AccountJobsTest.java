/*
 * Robolectric tests that drive the app's startup, session, language, tutorial, social and email
 * login, password reset, registration, verification, guest, referral and logout flows against a
 * stub API server whose Store they seed and inspect. Each test writes preferences or store
 * records, opens a screen through AppTour, clicks real views, and follows each started intent with
 * nextIntent or nextScreen, which step the main looper in 100 ms slices until an activity start
 * appears. One static server and store serve every test in the class, so records left by one test
 * remain for the next, and each test seeds users under addresses no other test uses. message finds
 * a shown dialog by its text, and press clicks one of its buttons and then drains the looper so
 * the click's handler runs.
 */
package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.evromex.config.Global;
import com.evromex.language.LanguageActivity;
import com.evromex.library.Helper;
import com.evromex.model.ModelLogin;
import com.evromex.tutorial.AppTutorialActivity;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.navigation.NavigationView;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubserver.ApiServer;
import stubserver.Store;

/** The start and the session, language, tutorial, and the account screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    /**
     * Upper bound for every idleUntil wait; when it runs out idleUntil throws an AssertionError,
     * which message turns into a list of what was shown.
     */
    private static final Duration WAIT = Duration.ofSeconds(20);
    private static ApiServer server;
    private static Store store;

    /**
     * Runs once for the class; the store it hands out is the one that user, lastMail and the
     * assertions read.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTour.server();
        store = server.store();
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the launcher and the screen it goes to once its splash timers have run. */
    private static Activity launch() {
        // ScreenStartup decides where to go only after its splash timers fire, so the launcher
        // itself is never returned, only the screen it starts.
        AppTour.open(ScreenStartup.class);
        return nextScreen();
    }

    /** Lets the clock and the background work run until the app starts a screen, and opens it. */
    private static Activity nextScreen() {
        return AppTour.open(nextIntent());
    }

    /**
     * The one-slot array lets the lambda hand the intent out. getNextStartedActivity removes the
     * intent it returns, so each call yields the next start, and idleFor advances the fake clock
     * so delayed posts such as splash timers run.
     */
    private static Intent nextIntent() {
        Intent[] started = new Intent[1];
        AppTour.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        }, WAIT);
        return started[0];
    }

    /**
     * Clicks the view and returns whichever screen that click starts, failing after WAIT if none
     * starts.
     */
    private static Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        return nextScreen();
    }

    /** A fresh launch with no session, through the login options to the screen the button opens. */
    private static Activity fromLoginOptions(int button) {
        // With open_language false the launch skips the language list, which
        // firstRunLanguageChoiceAppliesToTheNextScreens reaches by leaving the flag true.
        Helper.writeBoolean("open_language", false);
        return click(launch(), button);
    }

    /** A user of the server's store, as one who registered and verified earlier. */
    private static Store.User user(String email, String password) {
        synchronized (store) {
            Store.User u = new Store.User();
            u.userId = store.nextUserId();
            u.email = email;
            u.hash = Store.genHash(email, password);
            u.name = email.substring(0, email.indexOf('@'));
            u.verified = true;
            store.users.add(u);
            return u;
        }
    }

    /** What a login earlier left on the device: the session the app stored. */
    private static void storedSession(String sessionId, String salt, int userId) {
        // LOGINSTATE 20 is what the tests read back after any successful login; 0 follows a logout
        // or a rejected session, and 10 marks a signup waiting for verification.
        Helper.writeBoolean("open_language", false);
        Helper.writeInt("LOGINSTATE", 20);
        Helper.writeString("SESSIONID", sessionId);
        Helper.writeString("SALT", salt);
        Helper.writeString("USERID", String.valueOf(userId));
        // AppMain restores these from the stored values when the process starts.
        Global.sessionId = sessionId;
        Global.salt = salt;
        Global.setUserId(String.valueOf(userId));
    }

    /** Waits for the app to show a message box holding the text, and returns it. */
    static AlertDialog message(String text) {
        // seen is rebuilt on every pass so that, on timeout, the error lists only the dialogs
        // showing at the last check. Only androidx AlertDialogs that are showing and have a
        // message view count; a match anywhere in the text is enough.
        List<String> seen = new ArrayList<>();
        AlertDialog[] found = new AlertDialog[1];
        try {
            AppTour.idleUntil(() -> {
                seen.clear();
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    TextView m = d.findViewById(android.R.id.message);
                    if (d instanceof AlertDialog && d.isShowing() && m != null) {
                        seen.add(m.getText().toString());
                        if (m.getText().toString().contains(text)) {
                            found[0] = (AlertDialog) d;
                        }
                    }
                }
                return found[0] != null;
            }, WAIT);
        } catch (AssertionError e) {
            throw new AssertionError("no message \"" + text + "\"; shown: " + seen);
        }
        return found[0];
    }

    /** Fills ScreenRegister's form as a user does, the birthday through its date picker, the location typed in, and sends it. */
    private static void register(Activity form, String name, String email, String password, String location) {
        // profile types "Surabaya" into the location first, and the later typing replaces it, so
        // passing "" leaves the field empty and makes the form ask for a location.
        type(form, R.id.name, name);
        type(form, R.id.email_address, email);
        type(form, R.id.new_password, password);
        type(form, R.id.confirm_password, password);
        profile(form);
        type(form, R.id.location, location);
        form.findViewById(R.id.registration).performClick();
    }

    /** Birthday, gender, relationship and location: the fields that mode 1 (complete your data) keeps. */
    private static void profile(Activity form) {
        // DatePicker months count from zero, so updateDate(1998, 6, 15) is 15 July 1998, which
        // reaches the server as "1998-07-15".
        form.findViewById(R.id.birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1998, 6, 15);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.radioFemale).performClick();
        form.findViewById(R.id.radioSingle).performClick();
        type(form, R.id.location, "Surabaya");
    }

    /** Picks the server's second artist through the form's referral row, and hands the choice back to the form. */
    private static void referArtist(Activity form) {
        // The started intent is kept because receiveResult needs it to match the request. The list
        // holds the server's three artists; the extra 100 ms lets the RecyclerView lay out so
        // position 1 has a view holder. That second artist is id 2, "Sari Melati", as later tests
        // assert.
        form.findViewById(R.id.referral_artist).performClick();
        Intent started = nextIntent();
        Activity pick = AppTour.open(started);
        RecyclerView list = pick.findViewById(R.id.playlist);
        AppTour.idleUntil(() -> list.getAdapter().getItemCount() == 3, WAIT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(pick).clickMenuItem(R.id.mnAccept);
        // Robolectric does not pass a finished activity's result back by itself, so the picker's
        // result code and intent are delivered to the form here.
        shadowOf(form).receiveResult(started, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /**
     * Walks the outbox from its end so that, after a resend, the newest mail to the address wins.
     */
    static Store.Mail lastMail(String to) {
        synchronized (store) {
            for (int i = store.outbox.size() - 1; i >= 0; i--) {
                if (store.outbox.get(i).to.equals(to)) {
                    return store.outbox.get(i);
                }
            }
        }
        throw new AssertionError("no mail to " + to);
    }

    /**
     * Overload for framework dialogs such as DatePickerDialog; the other takes the androidx
     * AlertDialog that message returns.
     */
    private static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, which is enough for code that reads the field on
     * submit.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    // ------------------------------------------------------------------ launch and the session

    @Test
    public void storedSessionRegistersAndOpensTheMainScreen() {
        // The session is opened in the store first, so the stored id and salt are ones the server
        // accepts. AppTour.DEVICE_TOKEN reaching u.fcmToken shows the startup sent the device's
        // messaging token.
        Store.User u = user("resume@example.com", "pw-resume");
        Store.Session s;
        synchronized (store) {
            s = store.openSession(u);
        }
        storedSession(s.sessionId, s.salt, u.userId);
        Activity next = launch();
        assertEquals(ScreenParent.class, next.getClass());
        assertEquals(AppTour.DEVICE_TOKEN, u.fcmToken);
        assertEquals("resume", Global.name);
    }

    @Test
    public void aSignupVerifiedSinceTheLastStartOpensTheMainScreen() {
        // A signup left at state 10 with its verification id and token; the user is already
        // verified in the store, so the startup's check succeeds and goes straight to the main
        // screen.
        Store.User u = user("later@example.com", "pw-later");
        u.verId = "ver-later";
        u.verToken = "token-later";
        Helper.writeBoolean("open_language", false);
        Helper.writeInt("LOGINSTATE", 10);
        Helper.writeString("VERID", u.verId);
        Helper.writeString("VERTOKEN", u.verToken);
        // AppMain restores no session: none is stored.
        Global.sessionId = null;
        Global.salt = null;
        Global.setUserId(null);
        assertEquals(ScreenParent.class, launch().getClass());
        assertEquals("later", Global.name);
    }

    @Test
    public void noSessionOrAnInvalidOneGoesToTheLoginOptions() {
        // First a launch with nothing stored, then one whose stored session the server rejects.
        // The second must also reset LOGINSTATE to 0 and clear the in-memory session.
        Helper.writeBoolean("open_language", false);
        assertEquals(ScreenLoginOption.class, launch().getClass());

        storedSession("not-a-session", "salt", 1);
        assertEquals(ScreenLoginOption.class, launch().getClass());
        assertEquals(0, Helper.readInt("LOGINSTATE", -1));
        assertNull(Global.sessionId);
    }

    @Test
    public void appNotValidClosesTheApp() {
        // Turns the store's app-valid switch off under the same lock that opens the session; the
        // finally restores it for the later tests that share the store.
        Store.User u = user("killswitch@example.com", "pw");
        synchronized (store) {
            Store.Session s = store.openSession(u);
            storedSession(s.sessionId, s.salt, u.userId);
            store.appValid = false;
        }
        try {
            Activity splash = AppTour.open(ScreenStartup.class);
            // The splash only finishes and never starts another screen, so the wait watches
            // isFinishing instead of using nextScreen.
            AppTour.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return splash.isFinishing();
            }, WAIT);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            store.appValid = true;
        }
    }

    @Test
    public void noConnectionShowsTheReconnectDialogAndRetryGoesOn() throws Exception {
        Store.User u = user("offline@example.com", "pw");
        Store.Session s;
        synchronized (store) {
            s = store.openSession(u);
        }
        storedSession(s.sessionId, s.salt, u.userId);
        // With the server down the startup shows its reconnect dialog, found by its retry button.
        // server.up runs in the finally, before the retry, so the retry reaches a working server
        // and a failed assertion does not leave it down.
        server.down();
        Dialog reconnect;
        try {
            AppTour.open(ScreenStartup.class);
            AppTour.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.btn_retry) != null;
            }, WAIT);
            reconnect = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) reconnect.findViewById(R.id.txt_reconnecting)).getText().toString()
                    .startsWith(RuntimeEnvironment.getApplication().getString(R.string.reconnecting_in)));
        } finally {
            server.up();
        }
        reconnect.findViewById(R.id.btn_retry).performClick();
        assertEquals(ScreenParent.class, nextScreen().getClass());
    }

    // ------------------------------------------------------------------ language

    @Test
    public void firstRunLanguageChoiceAppliesToTheNextScreens() {
        // The language choice changes the default locale, which the finally puts back so later
        // tests see the original one.
        Locale before = Locale.getDefault();
        try {
            Activity language = launch();
            assertEquals(LanguageActivity.class, language.getClass());
            ListView list = language.findViewById(R.id.list_language);
            // Item 1 of the list is Indonesian, whose locale language is "in"; the texts asserted
            // next are the Indonesian strings.
            list.performItemClick(null, 1, 1);
            Activity options = click(language, R.id.btn_done);
            assertEquals(ScreenLoginOption.class, options.getClass());
            assertEquals(new Locale("in").getLanguage(), options.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals("Masuk dengan email", ((TextView) options.findViewById(R.id.login_now_button)).getText().toString());
            // The screens opened after the login options, which wrap no context of their own, follow it.
            Activity login = click(options, R.id.login_now_button);
            assertEquals("Lupa kata sandi", text(login, R.id.forgotten));
            user("lang@example.com", "pw-lang");
            type(login, R.id.email_login, "lang@example.com");
            type(login, R.id.password_login, "pw-lang");
            Activity tutorial = click(login, R.id.login_button);
            assertEquals(AppTutorialActivity.class, tutorial.getClass());
            assertEquals("Berikutnya", text(tutorial, R.id.next));
            // State 0 stands for a logout, so the next launch stops at the login options again.
            Helper.writeInt("LOGINSTATE", 0);
            assertEquals(ScreenLoginOption.class, launch().getClass());
            // Picked again, English (the list's first choice) gives the English text back.
            Helper.writeBoolean("open_language", true);
            Activity english = click(launch(), R.id.btn_done);
            assertEquals("Log in with email", ((TextView) english.findViewById(R.id.login_now_button)).getText().toString());
            assertEquals("Forgot password", text(click(english, R.id.login_now_button), R.id.forgotten));
        } finally {
            Locale.setDefault(before);
        }
    }

    // ------------------------------------------------------------------ tutorial

    @Test
    public void tutorialAfterLoginPagesThroughToTheMainScreen() {
        // Five tutorial pages: four taps on next move from page 0 to page 4, and a fifth tap on
        // the last page ends the tutorial instead of turning, opening the main screen.
        user("tutorial@example.com", "pw-tutorial");
        Activity tutorial = AppTour.logIn("tutorial@example.com", "pw-tutorial");
        assertEquals(AppTutorialActivity.class, tutorial.getClass());
        ViewPager pager = tutorial.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            tutorial.findViewById(R.id.next).performClick();
        }
        assertEquals(4, pager.getCurrentItem());
        assertEquals(ScreenParent.class, click(tutorial, R.id.next).getClass());
    }

    // ------------------------------------------------------------------ Facebook and Google

    /** The login options screen, from where the Facebook and Google SDKs hand their token to the app's code. */
    private static ScreenLoginOption loginOptions() {
        Helper.writeBoolean("open_language", false);
        return (ScreenLoginOption) launch();
    }

    @Test
    public void facebookAndGoogleButtonsOpenTheSdksScreens() {
        // Only checks that each button starts the SDK's own activity for a result; the Google
        // intent must also resolve, since an activity missing from the manifest would not.
        ScreenLoginOption options = loginOptions();
        options.findViewById(R.id.facebookBtn).performClick();
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(options).getNextStartedActivityForResult().intent.getComponent().getClassName());
        options.findViewById(R.id.googleBtn).performClick();
        Intent google = shadowOf(options).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), google.getComponent().getClassName());
        assertNotNull(google.resolveActivityInfo(options.getPackageManager(), 0)); // declared, so Android starts it
    }

    @Test
    public void facebookTokenLogsInAndOpensTheTutorial() {
        // Calls the login model directly with the token the Facebook SDK would hand back. The
        // token matches a stored user who already has a referral artist, so the login goes
        // straight to the tutorial and records "facebook" as LOGIN_BY.
        Store.User u = user("fb@example.com", "pw");
        u.fbToken = "fb-token-returning";
        u.refArtistId = 2;
        ScreenLoginOption options = loginOptions();
        ModelLogin.loginByFacebook("fb-token-returning", Helper.getDeviceId(), options);
        assertEquals(AppTutorialActivity.class, nextScreen().getClass());
        assertEquals(String.valueOf(u.userId), Helper.readString("USERID", ""));
        assertEquals("facebook", Helper.readString("LOGIN_BY", ""));
    }

    @Test
    public void googleAuthCodeLogsInAndOpensTheTutorial() {
        // An auth code no stored user has makes the server create one, whose id the app stores and
        // whose googleCode the test reads back.
        ScreenLoginOption options = loginOptions();
        ModelLogin.loginByGoogle("google-code-new", options);
        assertEquals(AppTutorialActivity.class, nextScreen().getClass());
        Store.User u = store.user(Integer.parseInt(Helper.readString("USERID", "0")));
        assertEquals("google-code-new", u.googleCode);
        assertEquals(20, Helper.readInt("LOGINSTATE", 0));
    }

    @Test
    public void newFacebookUserCompletesTheProfileThenTheTutorial() {
        // A token the store does not know opens ScreenRegister in its completion mode, shown by
        // the visible save button. After save the form finishes, and its result is handed to the
        // options screen, which then opens the tutorial.
        ScreenLoginOption options = loginOptions();
        ModelLogin.loginByFacebook("fb-token-new", Helper.getDeviceId(), options);
        Intent completeIntent = nextIntent();
        Activity complete = AppTour.open(completeIntent);
        assertEquals(ScreenRegister.class, complete.getClass());
        assertEquals(View.VISIBLE, complete.findViewById(R.id.save).getVisibility());
        profile(complete);
        referArtist(complete);
        complete.findViewById(R.id.save).performClick();
        AppTour.idleUntil(complete::isFinishing, WAIT);
        shadowOf(options).receiveResult(completeIntent, shadowOf(complete).getResultCode(), shadowOf(complete).getResultIntent());
        assertEquals(AppTutorialActivity.class, nextScreen().getClass());
        Store.User u = store.user(Integer.parseInt(Helper.readString("USERID", "0")));
        assertEquals("fb-token-new", u.fbToken);
        assertEquals("Surabaya", u.location);
        assertEquals("F", u.gender);
        assertEquals("1998-07-15", u.birthday);
        assertEquals(2, u.refArtistId);
        // A second login with the same token finds the completed profile and skips the form.
        Helper.writeInt("LOGINSTATE", 0); // logged out, the user logs in again
        ModelLogin.loginByFacebook("fb-token-new", Helper.getDeviceId(), loginOptions());
        assertEquals(AppTutorialActivity.class, nextScreen().getClass());
    }

    // ------------------------------------------------------------------ email login

    @Test
    public void emailLoginStoresTheSessionAndOpensTheTutorial() {
        // The address is typed with capitals and a trailing space, yet the login reaches the
        // stored lower-case user and the session the app stores belongs to that user.
        Store.User u = user("carla@example.com", "pw-carla");
        Activity login = fromLoginOptions(R.id.login_now_button);
        assertEquals(ScreenLogin.class, login.getClass());
        type(login, R.id.email_login, "Carla@Example.com ");
        type(login, R.id.password_login, "pw-carla");
        assertEquals(AppTutorialActivity.class, click(login, R.id.login_button).getClass());
        assertEquals(20, Helper.readInt("LOGINSTATE", 0));
        assertEquals(u.userId, store.session(Helper.readString("SESSIONID", "")).userId);
        assertEquals("carla", Global.name);
    }

    @Test
    public void emailLoginErrors() {
        // A wrong password shows email_not_valid and leaves LOGINSTATE at 0; correct credentials
        // for an unverified user show email_not_verified, and its OK button opens ScreenVerify.
        user("dave@example.com", "pw-dave");
        Store.User unverified = user("erin@example.com", "pw-erin");
        unverified.verified = false;
        Activity login = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenLogin.class).putExtra("login", "email"));
        type(login, R.id.email_login, "dave@example.com");
        type(login, R.id.password_login, "wrong");
        login.findViewById(R.id.login_button).performClick();
        press(message(login.getString(R.string.email_not_valid)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Helper.readInt("LOGINSTATE", 0));

        type(login, R.id.email_login, "erin@example.com");
        type(login, R.id.password_login, "pw-erin");
        login.findViewById(R.id.login_button).performClick();
        press(message(login.getString(R.string.email_not_verified)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ScreenVerify.class, nextScreen().getClass());
    }

    // ------------------------------------------------------------------ forgot and reset password

    /** The login screen's "forgotten" dialog, sent for the address in the email field. */
    private static void forgot(Activity login, String email) {
        // The dialog's positive button sends the reset request for the address typed in the login
        // field.
        type(login, R.id.email_login, email);
        login.findViewById(R.id.forgotten).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        // The whole mail text is typed as the reset code, after which the new password logs in
        // through the usual flow.
        user("fay@example.com", "pw-old");
        Activity login = fromLoginOptions(R.id.login_now_button);
        forgot(login, "fay@example.com");
        press(message(login.getString(R.string.please_cek)), DialogInterface.BUTTON_POSITIVE);
        Activity reset = nextScreen();
        assertEquals(ScreenResetPassword.class, reset.getClass());
        type(reset, R.id.email_address, "fay@example.com");
        type(reset, R.id.reset_code, lastMail("fay@example.com").text);
        type(reset, R.id.new_password, "pw-new");
        type(reset, R.id.confirm_password, "pw-new");
        reset.findViewById(R.id.reset_pass).performClick();
        press(message(reset.getString(R.string.reset_password_success)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ScreenLogin.class, nextScreen().getClass());
        assertEquals(AppTutorialActivity.class, AppTour.logIn("fay@example.com", "pw-new").getClass());
    }

    @Test
    public void passwordResetErrors() {
        // The unknown address only needs its message to appear. ScreenResetPassword is then opened
        // directly, with EMAIL standing in for the address a reset request stores. A mismatch is
        // caught before any request; a bad code fails on the server and leaves the old hash in
        // place.
        user("gus@example.com", "pw-old");
        Activity login = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenLogin.class).putExtra("login", "email"));
        forgot(login, "nobody@example.com");
        message(login.getString(R.string.is_not_registered));

        Helper.writeString("EMAIL", "gus@example.com");
        Activity reset = AppTour.open(ScreenResetPassword.class);
        type(reset, R.id.reset_code, "000000x");
        type(reset, R.id.new_password, "pw-new");
        type(reset, R.id.confirm_password, "pw-other");
        reset.findViewById(R.id.reset_pass).performClick();
        press(message(reset.getString(R.string.password_not_match)), DialogInterface.BUTTON_POSITIVE);
        type(reset, R.id.confirm_password, "pw-new");
        reset.findViewById(R.id.reset_pass).performClick();
        message(reset.getString(R.string.reset_password_failed));
        assertEquals(Store.genHash("gus@example.com", "pw-old"), store.userByEmail("gus@example.com").hash);
    }

    // ------------------------------------------------------------------ register and verify

    @Test
    public void registerWithEmailGoesToVerify() {
        // The referral is picked before filling the form, and the first send has an empty
        // location, which stops at enter_location. The stored user has the lower-cased address,
        // and its hash is built from that form.
        Activity form = fromLoginOptions(R.id.login_register_button);
        assertEquals(ScreenRegister.class, form.getClass());
        referArtist(form);
        register(form, "Hana", "Hana@Example.com", "pw-hana", "");
        press(message(form.getString(R.string.enter_location)), DialogInterface.BUTTON_POSITIVE);
        type(form, R.id.location, "Yogyakarta");
        form.findViewById(R.id.registration).performClick();
        press(message(form.getString(R.string.please_cek_email_verify)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ScreenVerify.class, nextScreen().getClass());
        Store.User u = store.userByEmail("hana@example.com");
        assertEquals("Hana", u.name);
        assertEquals("Yogyakarta", u.location);
        assertEquals(Store.genHash("hana@example.com", "pw-hana"), u.hash);
        assertEquals(u.verId, Helper.readString("VERID", ""));
        assertEquals(2, u.refArtistId);
    }

    @Test
    public void registerErrorsShowTheServersAnswer() {
        // Three server refusals in turn: a taken address, a per-device account limit of zero, and
        // a phone number the server reports as taken, whose message text comes from the server
        // rather than a string resource. The limit is restored in a finally because the store is
        // shared.
        user("ivan@example.com", "pw");
        Intent email = new Intent(RuntimeEnvironment.getApplication(), ScreenRegister.class).putExtra("login", "email");
        Activity form = AppTour.open(email);
        register(form, "Ivan", "ivan@example.com", "pw", "Surabaya");
        press(message(form.getString(R.string.email_already_exist)), DialogInterface.BUTTON_POSITIVE);

        int max = store.maxAccountsPerDevice;
        store.maxAccountsPerDevice = 0;
        try {
            register(form, "Ivan", "ivan2@example.com", "pw", "Surabaya");
            press(message(form.getString(R.string.email_max)), DialogInterface.BUTTON_POSITIVE);
        } finally {
            store.maxAccountsPerDevice = max;
        }

        Activity phone = AppTour.open(new Intent(email).putExtra("login", "phone")
                .putExtra("code_number", "62").putExtra("nomor", "81234567890"));
        register(phone, "Ivan", "ivan3@example.com", "", "Surabaya");
        message("phone number already registered");
        assertNull(store.userByEmail("ivan3@example.com"));
    }

    @Test
    public void verifyContinuesOnceTheMailedLinkIsOpenedAndResends() throws Exception {
        // Continuing before the mailed link is opened shows the need-to-verify message. Resend
        // replaces VERID, so the wait watches that preference, and fetching the newest mailed URL
        // over HTTP verifies the account before continuing succeeds.
        Activity form = fromLoginOptions(R.id.login_register_button);
        register(form, "Jo", "jo@example.com", "pw-jo", "Surabaya");
        press(message(form.getString(R.string.please_cek_email_verify)), DialogInterface.BUTTON_POSITIVE);
        Activity verify = nextScreen();
        verify.findViewById(R.id.kontinyu).performClick();
        press(message("You need to verify your email first"), DialogInterface.BUTTON_POSITIVE);

        String firstId = Helper.readString("VERID", "");
        verify.findViewById(R.id.resend).performClick();
        AppTour.idleUntil(() -> !Helper.readString("VERID", "").equals(firstId), WAIT);
        assertEquals(store.userByEmail("jo@example.com").verId, Helper.readString("VERID", ""));
        try (InputStream link = new URL(lastMail("jo@example.com").text).openStream()) {
            link.readAllBytes();
        }
        assertEquals(AppTutorialActivity.class, click(verify, R.id.kontinyu).getClass());
        assertEquals(20, Helper.readInt("LOGINSTATE", 0));
    }

    // ------------------------------------------------------------------ guest

    @Test
    public void guestGetsTheMainScreenAndTheRegisterNotice() {
        // A guest lands on the main screen, but the drawer's settings entry is refused with
        // cannot_select_menu, whose OK opens the login screen.
        Activity main = fromLoginOptions(R.id.guest);
        assertEquals(ScreenParent.class, main.getClass());
        assertEquals("guest", Helper.readString("LOGIN_BY", ""));
        NavigationView drawer = main.findViewById(R.id.nvView);
        drawer.getMenu().performIdentifierAction(R.id.setting, 0);
        press(message(main.getString(R.string.cannot_select_menu)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ScreenLogin.class, nextScreen().getClass());
    }

    // ------------------------------------------------------------------ referral artist

    @Test
    public void referralArtistIsPickedFromTheServersListForTheForm() {
        // Accept with nothing picked (artistId 0) warns and keeps the picker open. Reopening the
        // picker from a form that already holds a choice passes that choice, id 2, back in as
        // artistId.
        Activity pick = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenSelectArtistReferral.class)
                .putExtra("artistId", 0));
        RecyclerView list = pick.findViewById(R.id.playlist);
        AppTour.idleUntil(() -> list.getAdapter().getItemCount() == 3, WAIT);
        shadowOf(pick).clickMenuItem(R.id.mnAccept);
        press(message(pick.getString(R.string.select_one_for_ref)), DialogInterface.BUTTON_POSITIVE);
        assertFalse(pick.isFinishing());

        Activity form = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenRegister.class).putExtra("login", "email"));
        referArtist(form);
        assertEquals("Sari Melati", text(form, R.id.referral_artist));
        form.findViewById(R.id.referral_artist).performClick();
        assertEquals(2, nextIntent().getIntExtra("artistId", 0));
    }

    // ------------------------------------------------------------------ logout

    @Test
    public void logoutFromSettingsClearsTheSessionAndShowsTheLoginOptions() {
        // Row 11 of the settings list is the logout row; it is scrolled into view and laid out
        // first, since findViewHolderForAdapterPosition returns null for rows not bound. Logout
        // clears the session and state but keeps the email and the chosen language.
        user("kim@example.com", "pw-kim");
        AppTour.logIn("kim@example.com", "pw-kim");
        Helper.writeSelectLanguage("en");
        Activity settings = AppTour.open(ScreenSetting.class);
        RecyclerView rows = (RecyclerView) ((ViewGroup) settings.findViewById(R.id.container)).getChildAt(0);
        rows.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rows.findViewHolderForAdapterPosition(11).itemView.performClick();
        assertEquals(ScreenLoginOption.class, nextScreen().getClass());
        assertEquals(0, Helper.readInt("LOGINSTATE", -1));
        assertEquals("", Helper.readString("SESSIONID", ""));
        assertEquals("kim@example.com", Helper.readString("EMAIL", ""));
        assertEquals("en", Helper.readString("select_language", ""));
    }
}
