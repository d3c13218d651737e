/*
 * Each test creates fresh users, recordings and follows directly in the server's Store with
 * newUser and recordingOf, then logs in through the app and drives a profile-related screen.
 * Assertions read those same Store objects after the app's requests have changed them, for example
 * me.mood or me.following. Gallery and camera answers are picture() files delivered through
 * Robolectric's result calls. idleUntilTicking moves the looper clock 100 ms on each poll for work
 * scheduled on the clock, such as picture loading and row layout. clickButton and pickPopupItem
 * find dialog buttons and menu rows by their visible label.
 */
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

/** My profile, edit profile, library, followers/following, gallery, other users. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
    /**
     * Upper bound for every wait in this class.
     */
    private static final Duration WAIT = Duration.ofSeconds(30);

    @BeforeClass
    public static void startServer() throws Exception {
        AppTour.server();
    }

    // ------------------------------------------------------------------ my profile

    @Test
    public void myProfileShowsNameMoodPictureAndCounts() {
        // The user follows users 1 and 2, gains one follower through a second new user, and gets
        // one recording. The expected counts are therefore 2 following, 1 post and 1 follower.
        Store.User me = newUser("Indra", 1, 2);
        me.mood = "on stage";
        newUser("Joko", me.userId);
        recordingOf(me);
        FragmentParentProfile profile = myProfile(atMainScreen(me));
        View v = profile.getView();
        // The following count is awaited first because the profile loads asynchronously. The other
        // fields are then asserted directly.
        AppTour.idleUntil(() -> text(v, R.id.tv_followingcount).equals("2"), WAIT);
        assertEquals("1", text(v, R.id.tv_postcount));
        assertEquals("1", text(v, R.id.tv_followercount));
        assertEquals("Indra", text(v, R.id.profile_name));
        assertEquals("on stage", text(v, R.id.profile_status));
        // The profile picture must load into img_profile.
        idleUntilShown(v.findViewById(R.id.img_profile));
        // the booth's QR code, stars and e-voucher are not in this build
        for (int booth : new int[] {R.id.qr_text, R.id.tv_star_count, R.id.download_e_voucher}) {
            assertEquals(View.GONE, v.findViewById(booth).getVisibility());
        }
    }

    // ------------------------------------------------------------------ edit my profile

    @Test
    public void editProfileSavesNameMoodGenderBirthdayAndRelationship() {
        // The edit screen is only used after it shows the stored name, which means its load has
        // finished.
        Store.User me = signedIn("Dewi");
        Activity edit = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenEditProfile.class));
        TextView name = edit.findViewById(R.id.tvName);
        AppTour.idleUntil(() -> name.getText().toString().equals("Dewi"), WAIT);

        name.performClick();
        // The name and the mood each open the one-field text pop-up, which typeInDialogAndOk fills
        // and confirms.
        typeInDialogAndOk(edit, "Dewi Lestari");
        ((TextView) edit.findViewById(R.id.tvMood)).performClick();
        typeInDialogAndOk(edit, "karaoke tonight");
        edit.findViewById(R.id.radioMale).performClick();
        edit.findViewById(R.id.radioMerried).performClick();
        edit.findViewById(R.id.tvBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, which is why the store ends up with 1992-03-05.
        picker.updateDate(1992, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        edit.findViewById(R.id.save_button).performClick();

        // Global.name changing marks the save as done. The store then holds the new mood, "M", the
        // relationship spelled "MERRIED" as the app sends it, and the birthday. The screen is
        // finishing.
        AppTour.idleUntil(() -> "Dewi Lestari".equals(Global.name), WAIT);
        assertEquals("karaoke tonight", me.mood);
        assertEquals("M", me.gender);
        assertEquals("MERRIED", me.relationship);
        assertEquals("1992-03-05", me.birthday);
        assertTrue(edit.isFinishing());
        assertEquals("Dewi Lestari", me.name);
    }

    /** A save without a connection says so after the screen has closed. */
    @Test
    public void editProfileSavedWithoutAConnectionSaysSo() throws Exception {
        signedIn("Sari");
        Activity edit = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenEditProfile.class));
        TextView name = edit.findViewById(R.id.tvName);
        AppTour.idleUntil(() -> name.getText().toString().equals("Sari"), WAIT);
        // The server is taken down only after the screen has loaded. finally brings it back, so
        // later tests have a server even when this wait fails.
        AppTour.server().down();
        try {
            edit.findViewById(R.id.save_button).performClick();
            String error = RuntimeEnvironment.getApplication().getString(R.string.http_error);
            // The http_error toast must appear even though the screen has closed.
            AppTour.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), WAIT);
        } finally {
            AppTour.server().up();
        }
    }

    @Test
    public void editProfileUploadsAPhotoFromTheGalleryAndShowsIt() throws IOException {
        Store.User me = signedIn("Eka");
        Activity edit = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenEditProfile.class));
        // Permissions are granted before the tap, so the app goes straight to its picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        edit.findViewById(R.id.image).performClick();
        pickPopupItem("Choose from gallery");

        // The gallery app is a device part: the test answers the chooser with a picture file.
        Intent chooser = FeedJobsTest.startedForResult(edit, Intent.ACTION_CHOOSER);
        File picked = picture(new File(edit.getCacheDir(), "picked.png"));
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The upload counts as done when the store user has a photo and Global.uriProfil contains
        // "/" followed by the user id. The success toast and the picture in the image view follow.
        AppTour.idleUntil(() -> me.photo != null && Global.uriProfil != null
                && Global.uriProfil.toString().contains("/" + me.userId), WAIT);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        idleUntilShown(edit.findViewById(R.id.image));
    }

    /** A camera shot that can't be decoded is reported and not uploaded; one taken while the screen was recreated is. */
    @Test
    public void editProfileUploadsNoUndecodableShotAndKeepsTheShotAcrossARecreate() throws IOException {
        Store.User me = signedIn("Lina");
        // installProviders lets the content resolver open the capture Uri that the screen puts
        // into EXTRA_OUTPUT.
        AppTour.installProviders();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        org.robolectric.android.controller.ActivityController<ScreenEditProfile> edit =
                org.robolectric.Robolectric.buildActivity(ScreenEditProfile.class).setup();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.update_failed);
        edit.get().findViewById(R.id.image).performClick();
        pickPopupItem("Take photo");
        Intent capture = FeedJobsTest.startedForResult(edit.get(), android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try (java.io.OutputStream out = edit.get().getContentResolver().openOutputStream(capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            // These bytes are not an image. The screen must report update_failed and leave the
            // user's photo unset.
            out.write("no picture".getBytes());
        }
        shadowOf(edit.get()).receiveResult(capture, Activity.RESULT_OK, null);
        AppTour.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), WAIT);
        org.junit.Assert.assertNull(me.photo);

        edit.get().findViewById(R.id.image).performClick();
        pickPopupItem("Take photo");
        Intent second = FeedJobsTest.startedForResult(edit.get(), android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Recreating between the capture request and its result makes the new instance depend on
        // the state saved from the old one.
        edit.recreate();   // the phone turned while the camera app was open
        try (java.io.OutputStream out = edit.get().getContentResolver().openOutputStream(second.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            java.nio.file.Files.copy(picture(new File(edit.get().getCacheDir(), "shot.png")).toPath(), out);
        }
        // The recreated instance did not start the capture itself, so the result goes in through
        // callOnActivityResult rather than receiveResult. An upload then proves the shot's
        // location survived the recreate.
        shadowOf(edit.get()).callOnActivityResult(0, Activity.RESULT_OK, null);   // REQUEST_CAMERA
        AppTour.idleUntil(() -> me.photo != null, WAIT);
    }

    @Test
    public void anEmptyNameIsRefusedAndTheOldNameKept() {
        Store.User me = signedIn("Fajar");
        Activity edit = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenEditProfile.class));
        TextView name = edit.findViewById(R.id.tvName);
        AppTour.idleUntil(() -> name.getText().toString().equals("Fajar"), WAIT);
        name.performClick();
        // An empty name is confirmed in the pop-up and saved. The save must fail with
        // update_failed and leave the stored name as it was.
        typeInDialogAndOk(edit, "");
        edit.findViewById(R.id.save_button).performClick();

        String failed = RuntimeEnvironment.getApplication().getString(R.string.update_failed);
        AppTour.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), WAIT);
        assertEquals("Fajar", me.name);
    }

    // ------------------------------------------------------------------ my library

    /** How many of the user's uploaded recordings the app's local table still counts unread. */
    static int unread() {
        // The count is read right after the call, so this relies on getAllRecNotif calling back
        // before it returns. Otherwise the result is 0.
        int[] n = new int[1];
        new com.evromex.config.DatabaseConfig(RuntimeEnvironment.getApplication()).getAllRecNotif((e, count, list) -> n[0] = count);
        return n[0];
    }

    @Test
    public void myLibraryOpensLocalAndUploadedTakesAndDeletesOne() throws IOException {
        // The library gets one local take, saved only in the app's table, and one uploaded
        // recording that carries an unread mark.
        Store.User me = newUser("Rina");
        Store.Rec uploaded = recordingOf(me);
        // A take the user saved without publishing (the recording itself is the device part).
        String take = picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "take.m4a")).getPath();
        new com.evromex.config.DatabaseConfig(RuntimeEnvironment.getApplication(), "777", "1", take, take, "0", "2024-06-02",
                "Local take", "Rina", String.valueOf(me.userId), "0", "", "0", "front", 0, "", "", "0", "0").addRecording(id -> { });
        // The upload from this phone left its unread mark (ScreenRecording writes it).
        new com.evromex.config.DatabaseConfig(RuntimeEnvironment.getApplication(), String.valueOf(uploaded.recordingId),
                String.valueOf(me.userId), "1", "unread").addRecNotif((e, id) -> { });
        Activity main = atMainScreen(me);
        androidx.recyclerview.widget.RecyclerView grid =
                page(myProfile(main), FragmentLibrary.class).getView().findViewById(R.id.listUserSong);
        // idleUntilTicking is used because the rows are laid out on a later frame. With two rows,
        // the local take comes first.
        idleUntilTicking(() -> grid.getChildCount() == 2);
        assertEquals("Local take", text(grid.getChildAt(0), R.id.listen_song));

        grid.getChildAt(0).findViewById(R.id.btn_play).performClick();
        Intent review = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenReview.class.getName(), review.getComponent().getClassName());
        // Playing the local take opens ScreenReview with the file path as data and leaves the
        // unread count at 1.
        assertEquals(take, review.getDataString());
        assertEquals(1, unread());
        grid.getChildAt(1).findViewById(R.id.btn_play).performClick();
        // Playing the upload opens ScreenListen for that recording id, and the unread mark is
        // cleared to 0.
        Intent listen = FeedJobsTest.startedForResult(main, ScreenListen.class.getName());
        assertEquals(uploaded.recordingId, listen.getIntExtra(ScreenListen.INT_RECORDING_ID, 0));
        assertEquals(0, unread());

        // A long press shows the row's delete icon. Tapping it and answering yes asks the app to
        // delete the upload.
        Runnable delete = () -> {
            grid.getChildAt(1).findViewById(R.id.btn_play).performLongClick();
            View bin = grid.getChildAt(1).findViewById(R.id.iv_delete);
            assertTrue(bin.isShown());
            bin.performClick();
            clickButton(main.getString(R.string.yes));
        };
        delete.run(); // a free user: only subscribers may delete uploads
        // For a free user the only_subs_allowed_to_del_rec message must show in a dialog, and both
        // rows stay.
        idleUntilTicking(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && FeedJobsTest.shows(d.getWindow().getDecorView(), main.getString(R.string.only_subs_allowed_to_del_rec))));
        assertEquals(2, grid.getChildCount());
        // With a subscriber plan set on the store user, the same steps remove the row and the
        // store's recording.
        me.quota.plan = "PREMIUM YEARLY";
        delete.run();
        idleUntilTicking(() -> grid.getChildCount() == 1 && store().rec(uploaded.recordingId) == null);
    }

    // ------------------------------------------------------------------ my followers and following

    @Test
    public void myFollowersCanBeFollowedBackAndOpened() {
        // The user follows user 2 and gains a follower who is not followed back, so that
        // follower's row offers clickfollow.
        Store.User me = newUser("Kiki", 2);
        Store.User fan = newUser("Lina", me.userId);
        FragmentParentProfile profile = myProfile(atMainScreen(me));

        profile.getView().findViewById(R.id.layout_follower).performClick();
        View lina = row(page(profile, FragmentFollowers.class), "Lina");
        lina.findViewById(R.id.clickfollow).performClick();
        clickButton(profile.getString(R.string.yes));
        // Following back shows in the store first. The row then swaps to clickunfollow, and the
        // page is fetched again in case it was rebuilt.
        AppTour.idleUntil(() -> me.following.contains(fan.userId), WAIT);
        AppTour.idleUntil(() -> row(page(profile, FragmentFollowers.class), "Lina").findViewById(R.id.clickunfollow).isShown(), WAIT);
        row(page(profile, FragmentFollowers.class), "Lina").performClick();
        // Tapping the row opens ScreenPeople with the user id as a string extra and isFollow true.
        Intent people = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenPeople.class.getName(), people.getComponent().getClassName());
        assertEquals(String.valueOf(fan.userId), people.getStringExtra("user_id"));
        assertTrue(people.getBooleanExtra("isFollow", false));

    }

    @Test
    public void theFollowingTabUnfollowsAndOpensTheOtherUser() {
        Store.User nina = newUser("Nina"), omar = newUser("Omar");
        // The user follows two new users, so the following tab starts with two rows.
        Store.User me = newUser("Mira", nina.userId, omar.userId);
        FragmentParentProfile profile = myProfile(atMainScreen(me));
        View v = profile.getView();
        AppTour.idleUntil(() -> text(v, R.id.tv_followingcount).equals("2"), WAIT);
        v.findViewById(R.id.layout_following).performClick();
        row(page(profile, FragmentFollowing.class), "Nina").findViewById(R.id.btnFollower).performClick();
        clickButton(profile.getString(R.string.yes));
        // Unfollowing from the row's button, confirmed with yes, removes the follow in the store
        // and leaves one row in the list.
        AppTour.idleUntil(() -> !me.following.contains(nina.userId)
                && page(profile, FragmentFollowing.class).getView().<androidx.recyclerview.widget.RecyclerView>findViewById(R.id.listFollower).getAdapter().getItemCount() == 1, WAIT);
        row(page(profile, FragmentFollowing.class), "Omar").performClick();
        Intent people = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenPeople.class.getName(), people.getComponent().getClassName());
        assertEquals(String.valueOf(omar.userId), people.getStringExtra("user_id"));
    }

    // ------------------------------------------------------------------ my gallery

    /** My profile's gallery tab, its add tile tapped and this choice picked ("Take photo" 0, "Choose from library" 1). */
    static androidx.recyclerview.widget.RecyclerView addToGallery(FragmentParentProfile profile, int choice) {
        ((com.google.android.material.tabs.TabLayout) profile.getView().findViewById(R.id.tabs)).getTabAt(3).select();
        androidx.recyclerview.widget.RecyclerView grid = page(profile, FragmentGallery.class).getView().findViewById(R.id.playlist);
        idleUntilTicking(() -> grid.getChildCount() == 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        grid.getChildAt(0).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        return grid;
    }

    @Test
    public void myGalleryAddsAPictureShowsItAndDeletesIt() throws IOException {
        Store.User me = newUser("Putri");
        Activity main = atMainScreen(me);
        FragmentParentProfile profile = myProfile(main);
        // Choice 1 opens the gallery chooser.
        androidx.recyclerview.widget.RecyclerView grid = addToGallery(profile, 1);
        // The gallery app is a device part: the test answers the chooser with a picture file.
        Intent chooser = FeedJobsTest.startedForResult(main, Intent.ACTION_CHOOSER);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(new File(main.getCacheDir(), "clip.png")))));
        // Two children means the add tile plus the new picture, and the store must hold a clip of
        // this user.
        idleUntilTicking(() -> grid.getChildCount() == 2 && store().clips.stream().anyMatch(c -> c.userId == me.userId));

        // The picture's clip view opens ScreenImageReview, which must show it.
        grid.getChildAt(1).findViewById(R.id.clip).performClick();
        Activity review = AppTour.nextStarted(WAIT);
        assertEquals(ScreenImageReview.class, review.getClass());
        idleUntilShown(review.findViewById(R.id.image));
        grid.getChildAt(1).findViewById(R.id.deleteGallery).performClick();
        clickButton(profile.getString(R.string.yes));
        // Deleting and confirming brings the grid back to the add tile alone and removes the
        // user's clip from the store.
        idleUntilTicking(() -> grid.getChildCount() == 1 && store().clips.stream().noneMatch(c -> c.userId == me.userId));
    }

    @Test
    public void myGalleryAddsAPhotoTakenWithTheCamera() throws IOException {
        // Storage is reported mounted so the screen can set up a file for the camera to write
        // into.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the phone's storage
        Store.User me = newUser("Ratna");
        Activity main = atMainScreen(me);
        androidx.recyclerview.widget.RecyclerView grid = addToGallery(myProfile(main), 0);
        // The camera app writes its photo where the app's FileProvider asked, and hands back no data.
        Intent capture = FeedJobsTest.startedForResult(main, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = main.getContentResolver().openOutputStream(output)) {
            java.nio.file.Files.copy(picture(new File(main.getCacheDir(), "shot.png")).toPath(), out);
        }
        // The first camera result carries a null intent, and the photo must still be uploaded.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        idleUntilTicking(() -> grid.getChildCount() == 2 && store().clips.stream().anyMatch(c -> c.userId == me.userId));
        // Camera apps often hand back an empty result intent instead of none.
        grid.getChildAt(0).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent second = FeedJobsTest.startedForResult(main, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try (java.io.OutputStream out = main.getContentResolver().openOutputStream(second.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            java.nio.file.Files.copy(picture(new File(main.getCacheDir(), "shot2.png")).toPath(), out);
        }
        // The second result carries an empty intent. It too must upload, which gives three
        // children and two clips for the user.
        shadowOf(main).receiveResult(second, Activity.RESULT_OK, new Intent());
        idleUntilTicking(() -> grid.getChildCount() == 3 && store().clips.stream().filter(c -> c.userId == me.userId).count() == 2);
    }

    // ------------------------------------------------------------------ another user, user search

    @Test
    public void searchOpensAnotherUsersProfileToUnfollowFollowAndMessage() {
        Store.User me = signedIn("Gita", 2);
        Activity search = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenSearchUser.class));
        ((EditText) search.findViewById(R.id.autoCompleteTextView1)).setText("Bo");
        // Moves the clock 1.5 seconds after typing, for suggestion work that waits on clock time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        android.widget.ListView suggestions = search.findViewById(R.id.listQuery);
        // Two suggestions are expected for "Bo": a matching user and a trailing "More" entry.
        AppTour.idleUntil(() -> suggestions.getCount() == 2, WAIT);
        assertEquals("More", ((com.evromex.model.ModelSearchUser.Item) suggestions.getItemAtPosition(1)).name);
        // The row view is built through the adapter and clicked, which opens that user's
        // ScreenPeople.
        suggestions.getAdapter().getView(0, null, suggestions).performClick();

        Activity bob = AppTour.nextStarted(WAIT);
        assertEquals(ScreenPeople.class, bob.getClass());
        TextView name = bob.findViewById(R.id.profile_name);
        AppTour.idleUntil(() -> name.getText().toString().equals("Bob"), WAIT);
        // The follower count on screen must equal the number of store users who follow user 2.
        assertEquals(String.valueOf(followersOf(2)), ((TextView) bob.findViewById(R.id.tv_followercount)).getText().toString());
        View follow = bob.findViewById(R.id.follow), unfollow = bob.findViewById(R.id.btnUnfollow);
        // The signed-in user follows user 2, so the unfollow button is the one showing.
        assertEquals(View.VISIBLE, unfollow.getVisibility());

        unfollow.performClick();
        clickButton(bob.getString(R.string.yes));
        // Each toggle, confirmed with yes, swaps which button is visible, and the store's
        // following set changes to match.
        AppTour.idleUntil(() -> follow.getVisibility() == View.VISIBLE, WAIT);
        assertTrue(!me.following.contains(2));
        follow.performClick();
        clickButton(bob.getString(R.string.yes));
        AppTour.idleUntil(() -> unfollow.getVisibility() == View.VISIBLE, WAIT);
        assertTrue(me.following.contains(2));

        bob.findViewById(R.id.btnMessage).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.evromex.chats.MessageActivity.class.getName(), chat.getComponent().getClassName());
        // Message opens MessageActivity with receiver id 2 in the extra named by chat_receiver_id.
        assertEquals(2, chat.getIntExtra(bob.getString(R.string.chat_receiver_id), 0));
    }

    @Test
    public void aNewUserSearchTakesOverFromOneStillLoading() {
        signedIn("Ines");
        Activity search = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenSearchUser.class));
        EditText field = search.findViewById(R.id.autoCompleteTextView1);
        // Two searches are sent back to back with Enter, so the first can still be loading when
        // the second starts.
        for (String query : new String[]{"Al", "Bo"}) {
            field.setText(query);
            field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        }
        ViewGroup grid = search.findViewById(R.id.listSearh);
        // Only the second search's single result may remain in the grid.
        AppTour.idleUntil(() -> grid.getChildCount() == 1
                && "Bob".equals(((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString()), WAIT);
    }

    @Test
    public void myOwnProfileOpenedAsAnotherUsersShowsNoFollowButtons() {
        Store.User me = signedIn("Hana");
        // ScreenPeople is opened for the signed-in user's own id.
        Activity own = AppTour.open(new Intent(RuntimeEnvironment.getApplication(), ScreenPeople.class)
                .putExtra("user_id", String.valueOf(me.userId)).putExtra("isFollow", false));
        TextView name = own.findViewById(R.id.profile_name);
        AppTour.idleUntil(() -> name.getText().toString().equals("Hana"), WAIT);
        // On one's own profile, both the follow and unfollow buttons stay hidden.
        assertEquals(View.GONE, own.findViewById(R.id.follow).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.btnUnfollow).getVisibility());
    }

    /**
     * Counts store users whose following set contains userId. It reads without taking the store's
     * lock.
     */
    private static long followersOf(int userId) {
        try {
            return AppTour.server().store().users.stream().filter(u -> u.following.contains(userId)).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A fresh user in the server's store (password pass1234) who follows the given users. */
    static Store.User newUser(String name, Integer... following) {
        Store store = store();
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
        return u;
    }

    /** A fresh user, logged in through the app's login screen. */
    static Store.User signedIn(String name, Integer... following) {
        // Creates the user in the store, then logs in through AppTour.
        Store.User u = newUser(name, following);
        AppTour.logIn(u.email, "pass1234");
        return u;
    }

    /**
     * Wraps AppTour.server()'s checked exception in an AssertionError, so lambdas can call this.
     */
    static Store store() {
        try {
            return AppTour.server().store();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An uploaded recording of the user, of the seed's first song. */
    static Store.Rec recordingOf(Store.User u) {
        // The id comes from nextRecId, and the recording is tied to the seed's song 1 with a fixed
        // key and upload time.
        Store store = store();
        Store.Rec r = new Store.Rec();
        synchronized (store) {
            r.recordingId = store.nextRecId();
            r.userId = u.userId;
            r.songId = 1;
            r.key = "abcdefghij";
            r.dtUpload = "2024-06-01 10:00:00+0000";
            store.recordings.add(r);
        }
        return r;
    }

    /** Logs the user in, skips the tutorial as the user would, and returns the main screen. */
    static Activity atMainScreen(Store.User u) {
        // The first screen after login is expected to be the tutorial, and its prev button skips
        // it.
        Activity tutorial = AppTour.logIn(u.email, "pass1234");
        tutorial.findViewById(R.id.prev).performClick();
        Activity main = AppTour.nextStarted(WAIT);
        assertEquals(ScreenParent.class, main.getClass());
        return main;
    }

    /** Taps "my profile" in the bottom bar. */
    static FragmentParentProfile myProfile(Activity main) {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bnv))
                .setSelectedItemId(R.id.navigation_myprofile);
        // Idling lets the tab switch's fragment transaction run before the MY_PROFILE fragment is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FragmentParentProfile profile = (FragmentParentProfile)
                ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("MY_PROFILE");
        assertTrue(profile.isVisible());
        return profile;
    }

    /** The profile's tab page of this type, once it is the one shown. */
    static <T extends androidx.fragment.app.Fragment> T page(FragmentParentProfile profile, Class<T> type) {
        // The first element of the array keeps the match across polls. A page counts only if it
        // has a view and its user-visible hint is set, which marks the page the pager shows rather
        // than a neighbour kept alive. If several match, the last one wins.
        Object[] found = new Object[1];
        AppTour.idleUntil(() -> {
            for (androidx.fragment.app.Fragment f : profile.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && f.getUserVisibleHint()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }, WAIT);
        return type.cast(found[0]);
    }

    /** The row of a follower/following list that shows this name. */
    static View row(androidx.fragment.app.Fragment page, String name) {
        // Polls with the clock ticking until a laid-out row's nameFollower equals the name, and
        // returns the first such row.
        androidx.recyclerview.widget.RecyclerView list = page.getView().findViewById(R.id.listFollower);
        View[] found = new View[1];
        idleUntilTicking(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), R.id.nameFollower).equals(name)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Waits while the clock runs: Picasso hands its pictures over in batches 200 ms later by the
     * clock, and a list lays out its rows on the next frame; Robolectric moves the clock only when told.
     */
    static void idleUntilTicking(java.util.function.BooleanSupplier done) {
        // Each poll first moves the clock 100 ms. Work scheduled 200 ms ahead therefore runs by
        // the second poll.
        AppTour.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, WAIT);
    }

    /**
     * Waits until the image view has a drawable, which means its picture has loaded.
     */
    static void idleUntilShown(android.widget.ImageView view) {
        idleUntilTicking(() -> view.getDrawable() != null);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the app's one-field text pop-up (pop_up_text) and presses OK. */
    private static void typeInDialogAndOk(Activity activity, String text) {
        // Uses the most recent dialog and its field_message field, then presses OK by its label.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.field_message)).setText(text);
        clickButton(activity.getString(R.string.ok));
    }

    /** Presses the button with this label on the newest showing dialog that has one. */
    static void clickButton(String label) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are searched from newest to oldest, and ones no longer showing are skipped. The
        // label is compared ignoring case, so "Ok" matches "OK". After the click the looper is
        // idled. If nothing matches, an AssertionError is thrown.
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

    /**
     * Depth-first search that returns only shown buttons.
     */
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
        // Takes the first list found in the most recent popup window. A row matches when
        // String.valueOf of its item equals the title, and it is clicked with a fresh row view
        // from the adapter. If nothing matches, an AssertionError is thrown.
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

    /**
     * Depth-first search that returns the first view of the type, the root included, or null.
     */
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
        // A 64 by 48 bitmap filled with one colour and written as PNG. PNG is lossless, so the
        // quality argument has no effect.
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
