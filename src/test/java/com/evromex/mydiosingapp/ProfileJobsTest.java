package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.evromex.config.Global;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

/** Jobs 46-51: my profile, edit profile, library, followers/following, gallery, other users. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
    private static final Duration WAIT = Duration.ofSeconds(30);

    @BeforeClass
    public static void startServer() throws Exception {
        AppTour.server();
    }

    // ------------------------------------------------------------------ job 47: edit my profile

    @Test
    public void editProfileSavesNameMoodGenderBirthdayAndRelationship() {
        Store.User me = signedIn("Dewi");
        Activity edit = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenEditProfile.class));
        TextView name = edit.findViewById(R.id.tvName);
        AppTour.idleUntil(() -> name.getText().toString().equals("Dewi"), WAIT);

        name.performClick();
        typeInDialogAndOk(edit, "Dewi Lestari");
        ((TextView) edit.findViewById(R.id.tvMood)).performClick();
        typeInDialogAndOk(edit, "karaoke tonight");
        edit.findViewById(R.id.radioMale).performClick();
        edit.findViewById(R.id.radioMerried).performClick();
        edit.findViewById(R.id.tvBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1992, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        edit.findViewById(R.id.save_button).performClick();

        AppTour.idleUntil(() -> me.name.equals("Dewi Lestari"), WAIT);
        assertEquals("karaoke tonight", me.mood);
        assertEquals("M", me.gender);
        assertEquals("MERRIED", me.relationship);
        assertEquals("1992-03-05", me.birthday);
        assertTrue(edit.isFinishing());
        assertEquals("Dewi Lestari", Global.name);
    }

    @Test
    public void editProfileUploadsAPhotoFromTheGalleryAndShowsIt() throws IOException {
        Store.User me = signedIn("Eka");
        Activity edit = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenEditProfile.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        edit.findViewById(R.id.image).performClick();
        pickPopupItem("Choose from gallery");

        // The gallery app is a device part: the test answers the chooser with a picture file.
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File picked = picture(new File(edit.getCacheDir(), "picked.png"));
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        AppTour.idleUntil(() -> me.photo != null && Global.uriProfil != null
                && Global.uriProfil.toString().contains("/" + me.userId), WAIT);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        AppTour.idleUntil(() -> ((android.widget.ImageView) edit.findViewById(R.id.image)).getDrawable() != null, WAIT);
    }

    @Test
    public void anEmptyNameIsRefusedAndTheOldNameKept() {
        Store.User me = signedIn("Fajar");
        Activity edit = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenEditProfile.class));
        TextView name = edit.findViewById(R.id.tvName);
        AppTour.idleUntil(() -> name.getText().toString().equals("Fajar"), WAIT);
        name.performClick();
        typeInDialogAndOk(edit, "");
        edit.findViewById(R.id.save_button).performClick();

        String failed = RuntimeEnvironment.getApplication().getString(R.string.update_failed);
        AppTour.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), WAIT);
        assertEquals("Fajar", me.name);
    }

    // ------------------------------------------------------------------ job 51: another user, user search

    @Test
    public void searchOpensAnotherUsersProfileToUnfollowFollowAndMessage() {
        Store.User me = signedIn("Gita", 2);
        Activity search = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenSearchUser.class));
        ((EditText) search.findViewById(R.id.autoCompleteTextView1)).setText("Bo");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        android.widget.ListView suggestions = search.findViewById(R.id.listQuery);
        AppTour.idleUntil(() -> suggestions.getCount() == 2, WAIT);
        assertEquals("More", ((com.evromex.model.ModelSearchUser.Item) suggestions.getItemAtPosition(1)).name);
        suggestions.getAdapter().getView(0, null, suggestions).performClick();

        Activity bob = AppTour.nextStarted(WAIT);
        assertEquals(ScreenPeople.class, bob.getClass());
        TextView name = bob.findViewById(R.id.profile_name);
        AppTour.idleUntil(() -> name.getText().toString().equals("Bob"), WAIT);
        assertEquals(String.valueOf(followersOf(2)), ((TextView) bob.findViewById(R.id.tv_followercount)).getText().toString());
        View follow = bob.findViewById(R.id.follow), unfollow = bob.findViewById(R.id.btnUnfollow);
        assertEquals(View.VISIBLE, unfollow.getVisibility());

        unfollow.performClick();
        clickButton(bob.getString(R.string.yes));
        AppTour.idleUntil(() -> follow.getVisibility() == View.VISIBLE, WAIT);
        assertTrue(!me.following.contains(2));
        follow.performClick();
        clickButton(bob.getString(R.string.yes));
        AppTour.idleUntil(() -> unfollow.getVisibility() == View.VISIBLE, WAIT);
        assertTrue(me.following.contains(2));

        bob.findViewById(R.id.btnMessage).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.evromex.chats.MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra(bob.getString(R.string.chat_receiver_id), 0));
    }

    @Test
    public void myOwnProfileOpenedAsAnotherUsersShowsNoFollowButtons() {
        Store.User me = signedIn("Hana");
        Activity own = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenPeople.class)
                .putExtra("user_id", String.valueOf(me.userId)).putExtra("isFollow", false));
        TextView name = own.findViewById(R.id.profile_name);
        AppTour.idleUntil(() -> name.getText().toString().equals("Hana"), WAIT);
        assertEquals(View.GONE, own.findViewById(R.id.follow).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.btnUnfollow).getVisibility());
    }

    private static long followersOf(int userId) {
        try {
            return AppTour.server().store().users.stream().filter(u -> u.following.contains(userId)).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A fresh user in the server's store, logged in through the app's login screen. */
    static Store.User signedIn(String name, Integer... following) {
        try {
            Store store = AppTour.server().store();
            Store.User u = new Store.User();
            synchronized (store) {
                u.userId = store.nextUserId();
                u.email = name.toLowerCase() + u.userId + "@example.com";
                u.hash = Store.genHash(u.email, "pass1234");
                u.name = name;
                u.verified = true;
                u.following.addAll(List.of(following));
                store.users.add(u);
            }
            AppTour.logIn(u.email, "pass1234");
            return u;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Types into the app's one-field text pop-up (pop_up_text) and presses OK. */
    private static void typeInDialogAndOk(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.field_message)).setText(text);
        clickButton(activity.getString(R.string.ok));
    }

    /** Presses the button with this label on the newest showing dialog that has one. */
    static void clickButton(String label) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Button b = d.isShowing() ? findButton(d.getWindow().getDecorView(), label) : null;
            if (b != null) {
                b.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dialog button " + label);
    }

    private static Button findButton(View v, String label) {
        if (v instanceof Button && v.isShown() && ((Button) v).getText().toString().equalsIgnoreCase(label)) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Taps the row with this title in the pop-up menu on screen. */
    static void pickPopupItem(String title) {
        AbsListView list = (AbsListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                AbsListView.class);
        assertNotNull(list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A small picture file, as a gallery or camera app would leave one. */
    static File picture(File f) throws IOException {
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
