package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.model.ModelGenre;
import com.evromex.model.ModelSearchSong;
import com.evromex.services.FCMMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.android.material.tabs.TabLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import stubserver.Store;

/** The song catalogue by tab and the free preview; SongPlayJobsTest plays, likes, searches and opens pushes with these helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongJobsTest {
    private static final Duration WAIT = Duration.ofSeconds(60);

    private static Store store;

    @BeforeClass
    public static void startServer() throws Exception {
        store = AppTour.server().store();
    }

    @After
    public void reset() {
        for (Store.User u : store.users) u.quota.plan = "FREE";
        song(3).tier = "FREE";
        general.autoPlayEnabled = 1;
        // the main screen asks for the profile every second of play; the app's requests run one after another, so let them finish
        boolean[] drained = {false};
        ModelGenre.queryGenre((genres, e) -> drained[0] = true);
        AppTour.idleUntil(() -> drained[0], Duration.ofSeconds(120));
    }

    /**
     * The app's start (the splash, which sets the Remote Config defaults, then the first-run
     * language choice), the e-mail login, the tutorial skipped: the main screen the app opens.
     */
    static ScreenParent start(String email, String password) {
        AppTour.open(ScreenStartup.class);
        AppTour.next(Duration.ofSeconds(5));
        Activity tutorial = AppTour.logIn(email, password);
        tutorial.findViewById(R.id.prev).performClick();
        return (ScreenParent) AppTour.nextStarted(WAIT);
    }

    /** The song list of a Home-tab fragment, once it has rows. */
    static RecyclerView songs(ScreenParent main, Class<? extends Fragment> tab) {
        AppTour.idleUntil(() -> fragment(main.getSupportFragmentManager(), tab) != null, WAIT);
        RecyclerView list = fragment(main.getSupportFragmentManager(), tab).getView().findViewById(R.id.playlist);
        AppTour.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, WAIT);
        return list;
    }

    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.song_title)).getText().toString());
        }
        return titles;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    /** Taps row {@code row} of the list and waits for the player's header to show that song. */
    static void play(ScreenParent main, RecyclerView list, int row) {
        String title = titles(list).get(row);
        list.getChildAt(row).performClick();
        AppTour.idleUntil(() -> text(main, R.id.listen_titles).equals(title), WAIT);
    }

    static Intent started(Class<? extends Activity> type) {
        return AppTour.started(type, WAIT);
    }

    /** Opens the main screen the app started on a song, and lets its player set up (half a second later). */
    static ScreenParent player() {
        ScreenParent player = (ScreenParent) AppTour.open(started(ScreenParent.class));
        run(Duration.ofSeconds(1));
        return player;
    }

    static RecyclerView playlist(ScreenParent main) {
        return main.findViewById(R.id.rel_list).findViewById(R.id.playlist);
    }

    /** Opens song search from the Home toolbar, checks that nothing typed asks for nothing, and types the text. */
    static Activity search(ScreenParent main, String typed) {
        shadowOf(main).clickMenuItem(R.id.action_search);
        Activity search = AppTour.open(started(ScreenSearchSong.class));
        AppTour.idleUntil(() -> suggestions(search).equals(List.of("Search for  result is 0")), WAIT);
        ((TextView) search.findViewById(R.id.autoCompleteTextView1)).setText(typed);
        run(Duration.ofMillis(1500));
        return search;
    }

    static List<String> suggestions(Activity search) {
        ListView list = search.findViewById(R.id.listQuery);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((ModelSearchSong.Item) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /** The latest message dialog shown (progress dialogs are passed over), or null. */
    static AlertDialog dialog() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static Store.Song song(int id) {
        return store.song(id);
    }

    static void run(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** A song of the Most recent tab plays with that tab's list as its playlist. */
    @Test
    public void homeTabListsFeaturedAllMostRecentAndGenreSongs() {
        ScreenParent main = start("alice@example.com", "secret123");
        assertEquals(List.of("Morning Tide", "Lampu Kota"), titles(songs(main, FragmentSongFeatured.class)));
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        assertEquals("Gold Record", titles(songs(main, FragmentSongNew.class)).get(0));
        tabs.getTabAt(2).select();
        RecyclerView recent = songs(main, FragmentSongTrending.class);
        assertEquals(List.of("Morning Tide", "Lampu Kota", "Static Heart"), titles(recent));
        play(main, recent, 1);
        // the server's order may already have the played song first
        AppTour.idleUntil(() -> playlist(main).getAdapter().getItemCount() == 3
                && titles(playlist(main)).containsAll(List.of("Morning Tide", "Lampu Kota")), WAIT);
        tabs.getTabAt(3).select();
        RecyclerView genre = songs(main, FragmentSongGenre.class);
        Spinner spinner = fragment(main.getSupportFragmentManager(), FragmentSongGenre.class).getView().findViewById(R.id.spinner);
        // the user picks another genre once the first one's three songs are listed
        AppTour.idleUntil(() -> spinner.getCount() == 3 && genre.getAdapter().getItemCount() == 3, WAIT);
        spinner.setSelection(1);
        AppTour.idleUntil(() -> titles(genre).equals(List.of("Static Heart")), WAIT);
    }

    /** On a tablet the Featured tab lists its songs in a grid. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xlarge-land")
    public void aTabletListsTheFeaturedSongsInAGrid() {
        ScreenParent main = start("alice@example.com", "secret123");
        assertEquals(2, songs(main, FragmentSongFeatured.class).getAdapter().getItemCount());
    }

    @Test
    public void aFreeUsersPreviewStopsAfterThirtySecondsAndOffersTheSubscription() {
        ScreenParent main = start("alice@example.com", "secret123");
        long playedBefore = song(1).lastPlayed;
        play(main, songs(main, FragmentSongFeatured.class), 0);
        assertEquals("The Harbour Lights", text(main, R.id.listen_names));
        assertEquals(String.valueOf(song(1).view), text(main, R.id.view_count));
        assertEquals("1", text(main, R.id.record_count));
        main.findViewById(R.id.exo_play).performClick();
        run(Duration.ofSeconds(2));
        AppTour.idleUntil(() -> song(1).lastPlayed > playedBefore, WAIT);
        run(Duration.ofSeconds(29));
        assertEquals("Do you want to subscribe now?", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, started(ScreenBilling.class).getIntExtra("pagerPayment", 0));
    }

}
