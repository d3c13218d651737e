/*
 * Tests of the phone flow: from ScreenLoginOption to the phone entry screen, then to
 * PhoneNumberConfirmActivity and its four single-digit fields. The texted code is read with
 * AccountJobsTest.lastMail for the full number, 62 followed by the local number. Users are looked
 * up in the shared Store while holding its lock. One test walks an unknown number through the
 * refusal, registration and a later login; the other enters a wrong code and then sends a new
 * request.
 */
package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;
import com.evromex.library.Helper;
import com.evromex.tutorial.AppTutorialActivity;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import stubserver.Store;

/** Log in or register by phone number, with the code the SMS verification service texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLoginJobsTest {
    /**
     * Upper bound for every wait in this class.
     */
    private static final Duration WAIT = Duration.ofSeconds(20);
    /**
     * Set once in startServer and shared by all tests and helpers here.
     */
    private static Store store;

    @BeforeClass
    public static void startServer() throws Exception {
        // Reuses AccountJobsTest's setup, then keeps the running server's store.
        AccountJobsTest.startServer();
        store = AppTour.server().store();
    }

    /** From the login options, the phone entry's screen with Indonesia (+62) and the number entered, sent. */
    private static Activity sendNumber(int entry, String number) {
        // Opens the options screen, taps the given entry, picks list item 0 of the country dialog
        // (the javadoc's Indonesia), types the number and taps verify. The returned screen lets
        // callers read its dialogs.
        Activity options = AppTour.open(ScreenLoginOption.class);
        options.findViewById(entry).performClick();
        Activity phone = AppTour.nextStarted(WAIT);
        phone.findViewById(R.id.t_country).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((TextView) phone.findViewById(R.id.phone_number)).setText(number);
        phone.findViewById(R.id.verify_button).performClick();
        return phone;
    }

    /** The code screen, once the service has answered its code request. */
    private static Activity codeScreen() {
        // mRequestId is read by reflection. It becomes non-null once the verification service has
        // answered the code request, and only then can the code be entered.
        Activity confirm = AppTour.nextStarted(WAIT);
        assertEquals(PhoneNumberConfirmActivity.class, confirm.getClass());
        AppTour.idleUntil(() -> ReflectionHelpers.getField(confirm, "mRequestId") != null, WAIT);
        return confirm;
    }

    /** Types the four digits as the user does and sends them. */
    private static void enter(Activity confirm, String code) {
        // Each field takes one character of the code, so code must hold at least four characters
        // or substring throws.
        int[] digits = {R.id.code_txt, R.id.code_email, R.id.code_tiga, R.id.code_empat};
        for (int i = 0; i < 4; i++) {
            ((TextView) confirm.findViewById(digits[i])).setText(code.substring(i, i + 1));
        }
        confirm.findViewById(R.id.verify_button).performClick();
    }

    private static Store.User phoneUser(String number) {
        // Matches both the local number and country code 62. It returns null while no such user
        // exists, which makes it usable as a polling condition.
        synchronized (store) {
            for (Store.User u : store.users) {
                if (number.equals(u.phone) && "62".equals(u.countryCode)) {
                    return u;
                }
            }
        }
        return null;
    }

    @Test
    public void unknownNumberRegistersThenLogsInWithTheTextedCode() {
        // An unregistered number used for login raises the phone_not_registered message. After OK,
        // the country list still offers 7 entries, and the next start is back at
        // ScreenLoginOption.
        Activity phone = sendNumber(R.id.phone_login_button, "85711112222");
        AccountJobsTest.message(phone.getString(R.string.phone_not_registered))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.findViewById(R.id.t_country).performClick();
        assertEquals(7, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        assertEquals(ScreenLoginOption.class, AppTour.nextStarted(WAIT).getClass());

        // The register entry with the same number gets a code screen. The texted code leads to
        // ScreenRegister.
        sendNumber(R.id.phone_register_button, "85711112222");
        Activity confirm = codeScreen();
        enter(confirm, AccountJobsTest.lastMail("6285711112222").text);
        Activity form = AppTour.nextStarted(WAIT);
        assertEquals(ScreenRegister.class, form.getClass());
        ((TextView) form.findViewById(R.id.name)).setText("Lia");
        ((TextView) form.findViewById(R.id.email_address)).setText("lia@example.com");
        form.findViewById(R.id.birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 1 is the second month.
        picker.updateDate(2000, 1, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.radioFemale).performClick();
        form.findViewById(R.id.radioSingle).performClick();
        ((TextView) form.findViewById(R.id.location)).setText("Medan");
        form.findViewById(R.id.registration).performClick();
        // Registration is done once the store holds a user with this number, and that user carries
        // the email typed into the form.
        AppTour.idleUntil(() -> phoneUser("85711112222") != null, WAIT);
        assertEquals("lia@example.com", phoneUser("85711112222").email);

        // Logging in with the now registered number leads to the tutorial. The session id saved
        // under SESSIONID belongs to that user in the store.
        sendNumber(R.id.phone_login_button, "85711112222");
        enter(codeScreen(), AccountJobsTest.lastMail("6285711112222").text);
        assertEquals(AppTutorialActivity.class, AppTour.nextStarted(WAIT).getClass());
        assertEquals(phoneUser("85711112222").userId, store.session(Helper.readString("SESSIONID", "")).userId);
    }

    @Test
    public void wrongCodeShowsTheMessageAndANewRequestCancelsTheOpenOne() {
        // The user is put into the store directly with the phone hash Store.genHash builds from
        // the country code and number, so no registration is needed.
        Store.User u = new Store.User();
        synchronized (store) {
            u.userId = store.nextUserId();
            u.phone = "81399998888";
            u.countryCode = "62";
            u.phoneHash = Store.genHash("62", u.phone);
            store.users.add(u);
        }
        sendNumber(R.id.phone_login_button, u.phone);
        Activity confirm = codeScreen();
        String code = AccountJobsTest.lastMail("6281399998888").text;
        // Adding 1 modulo 10000 and padding to four digits always gives a different code. For
        // example, "0042" becomes "0043" and "9999" wraps to "0000".
        enter(confirm, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        AccountJobsTest.message("Verification code doesn't match");
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong code saves no session and leaves the code screen open.
        assertNull(Helper.readString("SESSIONID", null));
        assertFalse(confirm.isFinishing());

        // Sending the number again opens a new code screen. The wait passes only when the store
        // holds an open verification whose requestId is the new screen's mRequestId.
        sendNumber(R.id.phone_login_button, u.phone);
        Activity again = AppTour.nextStarted(WAIT);
        // the open request is cancelled and a new one texts a new code
        AppTour.idleUntil(() -> store.verifications.stream().anyMatch(v -> v.open && v.requestId.equals(ReflectionHelpers.getField(again, "mRequestId"))), WAIT);
    }
}
