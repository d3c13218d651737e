/*
 * Lists songs filtered by a language chosen in a spinner, and routes taps to playback or
 * recording. onCreate asks the server for the languages. Selecting one clears the list, and
 * loadingData fetches pages of 50, adding more as the endless scroll listener asks. Playback
 * writes the shared general fields and hands off to ScreenParent. A sing tap goes through
 * VerifySongId to onSongRecord, then through the booth, contest and recording-count checks and
 * singOrOffer, to startSing, which needs three permissions; selectedItem carries the song across
 * these asynchronous steps.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.evromex.adapter.SongsAdapter;
import com.evromex.ads.RecordingRewardedVideoActivity;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.contest.VerifyContest;
import com.evromex.contest.VerifySongId;
import com.evromex.library.Dialog;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.model.ModelLanguage;
import com.evromex.model.ModelSong;
import com.evromex.model.ModelSubscription;
import com.evromex.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Song browser by language (toolbar category button): the languages come from the server, and the
 * songs of the chosen one are listed. A tap plays the song in ScreenParent with that language as
 * its playlist (general.KATEGORI 4); sing goes through the Home tab's record gate.
 */
public class ScreenSongLanguage extends GlobalActivity implements SongsAdapter.OnItemClickListener, AdapterView.OnItemSelectedListener,
        VerifySongId.VerifySongBeforePlaybackListener {

    /**
     * The page size sent with each fetch.
     */
    private final int limitLoad = 50;
    private final List<ModelSong.Item> mList = new ArrayList<>();
    private SongsAdapter mAdapter;
    private Spinner spinner;
    /**
     * Starts empty; onItemSelected sets it from the chosen language, and loadingData sends
     * whatever value is current.
     */
    private String langCode = "";
    /**
     * Set in onSongRecord and read later by startSing and the offer dialog, so it must be set
     * before either runs.
     */
    private ModelSong.Item selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_song_language);

        spinner = findViewById(R.id.spinner);
        RecyclerView recyclerView = findViewById(R.id.playlist);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SongsAdapter(getApplicationContext(), mList, this);
        recyclerView.setAdapter(mAdapter);
        // The layout's pull-to-refresh is not used here.
        findViewById(R.id.refresh).setEnabled(false);
        // page and totalItemsCount are ignored because loadingData takes its offset from the list
        // size.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadingData();
            }
        });

        // The spinner has no items until this answers; on failure only a snack bar is shown and no
        // language can be chosen.
        ModelLanguage.queryLanguage((data, e) -> {
            if (e != null) {
                Helper.snackBar(e.toString());
                return;
            }
            ArrayAdapter<ModelLanguage.Language> adapter = new ArrayAdapter<>(this, R.layout.list_spin, data);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        });
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A new choice clears the list, so loadingData starts again at offset 0.
        langCode = ((ModelLanguage.Language) parent.getItemAtPosition(position)).getLangCode();
        mList.clear();
        mAdapter.notifyDataSetChanged();
        loadingData();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The offset is the number of songs already listed, so each call fetches the next page. A page
     * that answers for a language no longer chosen is dropped.
     */
    private void loadingData() {
        // The code is captured now so the callback can compare it with langCode when the answer
        // arrives.
        String asked = langCode;
        // The offset is the current list size; with 50 songs listed, the next call asks for offset
        // 50, limit 50.
        ModelSong.queryByLanguage(Global.sessionId, asked, mList.size(), limitLoad, (songs, offset, limit, e) -> {
            if (!asked.equals(langCode)) {
                return;
            }
            if (e == null) {
                if (songs != null) {
                    // removeAll drops songs already listed, as ModelSong.Item equality decides, so
                    // an overlapping page adds no duplicates.
                    songs.removeAll(mList);
                    mList.addAll(songs);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                Helper.snackBar(e.toString());
            }
        });
    }

    /**
     * Opens the player in ScreenParent on this song, with the language's songs as the playlist.
     */
    private void playSong(ModelSong.Item item, int position) {
        // ScreenParent reads these static fields to build its playlist: category 4, the language
        // code in GENRES, the tapped position and the song id.
        general.KATEGORI = 4;
        general.GENRES = langCode;
        general.POS = position;
        general.SONG_GENRE = item.songId;
        ScreenParent.startActivityMaster(this, item.uriSong, item.title, item.artist, item.urlPoster, item.songId, item.countRec);
        finish();
    }

    @Override
    public void onItemClick(ModelSong.Item item, int position) {
        playSong(item, position);
    }

    @Override
    public void onItemClickListen(ModelSong.Item item, int position, ImageButton mPlay) {
        playSong(item, position);
    }

    @Override
    public void onLongClick(ModelSong.Item item, int position) {
    }

    @Override
    public void onItemClickSing(ModelSong.Item item, int position, MediaInfo mediaInfo, View view) {
        // This screen is passed as the listener, and its onSongRecord(item) begins the record
        // gate; the device's screen size goes along.
        new VerifySongId(this).verifyRecord(item, this, view, new DeviceDetect().screen_size(this));
    }

    @Override
    public void onSongPlayback() {
    }

    @Override
    public void onSongRecord() {
    }

    /**
     * The record gate of the Home tab's rows (ScreenParent.prepareSingImpl): a booth's time, the
     * contest, then the recordings left (a guest's as the server counts them, a user's as stored on
     * the device, refreshed after the decision) or a Google subscription; else the offer.
     */
    @Override
    public void onSongRecord(ModelSong.Item item) {
        selectedItem = item;
        // A remaining duration of 0 matches this first branch, so the next branch, despite its >=
        // 0, only sees positive time.
        if (Global.isMydiosingBooth() && Global.getRemainingDuration() <= 0 && !Global.timerIsRunning) {
            Dialog.showBuyPackageConfirmation(this, null, null);
        } else if (Global.isMydiosingBooth() && Global.getRemainingDuration() >= 0 && !Global.timerIsRunning) {
            Dialog.showSingConfirmation(this, null, this::startSing, null);
        } else if (Global.isMydiosingBooth() || VerifyContest.isSctvKaraokeContest(this, item.songId)) {
            startSing();
        } else if (Helper.readString("LOGIN_BY", "").equals("guest")) {
            // A guest's count comes from the server by guest id, using the first entry; if the
            // request fails, the tap ends here.
            ModelSubscription.InfoRequest(Helper.readString("guestId", ""), null, null, null, (data, error) -> {
                if (error == null) {
                    singOrOffer(data.get(0).recordingCounter, "guest");
                }
            });
        } else {
            // A user is judged on the stored counter, which defaults to 1 so a device with nothing
            // stored may sing; the server's count then overwrites it for the next tap, not this
            // one.
            singOrOffer(Helper.readInt("SHARED_RECORDING_COUNTER", 1), "user");
            // This format has a space between date and time, unlike the password request; the same
            // string is sent and signed.
            String date = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.US).format(new Date());
            ModelSubscription.InfoCountRegisteredUser(Helper.readString("SESSIONID", ""), date, Helper.genSignature(date, Global.salt), (data, error) -> {
                if (error == null && data != null) {
                    Helper.writeInt("SHARED_RECORDING_COUNTER", data.recordingCounter);
                }
            });
        }
    }

    /** With none left and no subscription: a rewarded video, or billing (a guest is asked to register). */
    private void singOrOffer(int recordingsLeft, String userType) {
        // An active Google subscription lets recording start even when the count is 0 or less.
        if (recordingsLeft > 0 || Utils.isGoogleSubscriptionActive()) {
            startSing();
        } else if (!isFinishing()) {
            DialogNew.showMessage(this, getString(R.string.subscribe_to_get_unlimited_recording), getString(R.string.watch_rewarded_video), getString(R.string.get_unlimited_recordings), (dialog, text) -> {
                dialog.dismiss();
                // The dialog reports the pressed button by its text, so the choice is matched
                // against the same string resource.
                if (text.equals(getString(R.string.watch_rewarded_video))) {
                    startActivity(new Intent(this, RecordingRewardedVideoActivity.class).putExtra("url", selectedItem.uriSong)
                            .putExtra("title", selectedItem.title).putExtra("artist", selectedItem.artist)
                            .putExtra("songId", selectedItem.songId).putExtra("vocalPos", selectedItem.vocalPos));
                } else if (userType.equals("guest")) {
                    // A guest cannot buy, and is asked to register instead; the flags clear the
                    // task so login starts fresh.
                    new AlertDialog.Builder(this).setMessage(R.string.cannot_select_menu)
                            .setNegativeButton(R.string.cancel, (d, i) -> d.dismiss())
                            .setPositiveButton(R.string.register, (d, i) -> startActivity(new Intent(this, ScreenLogin.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)))
                            .show();
                } else {
                    // A registered user goes to billing with pagerPayment set to 1.
                    startActivity(new Intent(this, ScreenBilling.class).putExtra("pagerPayment", 1));
                }
            });
        }
    }

    /** Request code 1000, the only one this screen asks: onRequestPermissionsResult sings once all three are granted. */
    private void startSing() {
        // When all three are already held, recording starts at once; otherwise the request goes
        // out and the answer arrives in onRequestPermissionsResult.
        if (HelperPermission.requests(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1000)) {
            ScreenRecording.startActivity(this, selectedItem.uriSong, selectedItem.title, selectedItem.artist, selectedItem.songId, selectedItem.vocalPos);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing starts.
        if (grantResults.length == 0) {
            return;
        }
        // A single denial stops here, since recording needs all three.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // startSing runs again now that every permission is granted.
        startSing();
    }

    @Override
    public void onFirstly(ImageButton mPlay, ImageButton btnSing, View itemView) {
    }
}
