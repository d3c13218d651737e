/*
 * A help screen that adds one row per topic, where each row has an info button and a play button.
 * Info opens a dialog holding a WebView with a bundled help page, and play opens the video screen
 * with that topic's stream address. The topic title, stream, English page and "in"-language page
 * are taken from four arrays at the same index. Separate buttons open the terms, privacy and about
 * pages in dialogs, and their titles and sources are chosen by the device language.
 */
package com.evromex.mydiosingapp;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evromex.util.FirebaseAnalyticsUtil;

import java.util.Locale;

public class ScreenHelp extends AppCompatActivity {
    /**
     * arr, url, help_doc and help_doc_in are read at the same position for one topic, so they must
     * keep the same length and order; the row loop runs over arr.length.
     */
    int[] arr = {R.string.recording, R.string.profile, R.string.feeds, R.string.listen, R.string.notification, R.string.setting, R.string.subscription};
    String[] url = {"https://stream.example:1935/app-other/mp4:song_library.mp4/playlist.m3u8"
            , "https://stream.example:1935/app-other/mp4:my_profile.mp4/playlist.m3u8"
            , "https://stream.example:1935/app-other/mp4:my_friends.mp4/playlist.m3u8"
            , "https://stream.example:1935/app-other/mp4:top_feeds.mp4/playlist.m3u8"
            , "https://stream.example:1935/app-other/mp4:notifications.mp4/playlist.m3u8"
            , "https://stream.example:1935/app-other/mp4:setting.mp4/playlist.m3u8"
            , "https://stream.example:1935/app-other/mp4:subscription.mp4/playlist.m3u8"
    };

    String[] help_doc = {"file:///android_asset/songs_doc.htm", "file:///android_asset/profile_doc.htm", "file:///android_asset/friends_doc.htm", "file:///android_asset/feeds_doc.htm", "file:///android_asset/notif_doc.htm", "file:///android_asset/setting_doc.htm", "file:///android_asset/subscription_doc.htm"};
    /**
     * These are the versions loaded when the device language is "in"; help_doc is used for every
     * other language.
     */
    String[] help_doc_in = {"file:///android_asset/songs_doc_in.htm", "file:///android_asset/profile_doc_in.htm", "file:///android_asset/friends_doc_in.htm", "file:///android_asset/feeds_doc_in.htm", "file:///android_asset/notif_doc_in.htm", "file:///android_asset/setting_doc_in.htm", "file:///android_asset/subscription_doc_in.htm"};

    private Toolbar toolbar;
    private TextView title;
    private LinearLayout layout;
    /**
     * English defaults for the about and privacy titles; onCreate replaces both when the language
     * is "in".
     */
    String bhs = "About Us";
    String priv = "Privacy Policy";
    /**
     * Set in onCreate; addPrivacyPolicy reads it, so that method must run after onCreate has
     * assigned it.
     */
    String bahasa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_help);

        toolbar = findViewById(R.id.toolbar);
        layout = findViewById(R.id.layout);
        EditText et = toolbar.findViewById(R.id.toolbar_search);
        et.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_back);
        title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.help);

        setupVideo();

        for (int i = 0; i < arr.length; i++) {
            final View tView = ViewGroup.inflate(this, R.layout.list_help, null);

            final TextView title = tView.findViewById(R.id.name_help);
            final ImageButton info = tView.findViewById(R.id.button_info);
            final ImageButton play = tView.findViewById(R.id.button_play);

            title.setText(arr[i]);
            // A final copy of the loop index, so each row's listeners keep their own topic
            // position.
            final int pos = i;
            info.setOnClickListener(view -> clickInfo(pos, info));
            play.setOnClickListener(view -> clickPlay(pos, play));
            layout.addView(tView);
        }

        // Opens the terms dialog, loading the Indonesian or English bundled page according to the
        // device language.
        findViewById(R.id.button_play).setOnClickListener(v -> {
            RelativeLayout popTermView = (RelativeLayout) ViewGroup.inflate(this, R.layout.dialog_plain, null);
            WebView webTerm = new WebView(this);
            webTerm.setVerticalScrollBarEnabled(true);
            popTermView.addView(webTerm);
            if (Locale.getDefault().getLanguage().equals("in")) {
                webTerm.loadUrl("file:///android_asset/tc-ind.html");
            } else {
                webTerm.loadUrl("file:///android_asset/tc-eng.html");
            }
            AlertDialog.Builder abTerm = new AlertDialog.Builder(this);
            abTerm.setTitle(R.string.terms).setView(popTermView).setCancelable(true).show();
        });

        // Java's Locale reports Indonesian by the legacy code "in", which is why every language
        // check here compares against "in".
        bahasa = Locale.getDefault().getLanguage();
        TextView txt = findViewById(R.id.txtAboutUs);
        if (bahasa.equals("in")) {
            bhs = "Tentang Kami";
            priv = "Kebijakan Privasi";
        }

        // In Indonesian the privacy text comes from a bundled asset; other languages load a remote
        // page.
        findViewById(R.id.btnPrivacyPolicy).setOnClickListener(v -> {

            // Showing a dialog on a finishing activity would fail because its window is going
            // away, so the tap is ignored.
            if (isFinishing()) {
                return;
            }
            final View tView = ViewGroup.inflate(this, R.layout.dialog_popup, null);
            WebView wv = new WebView(this);
            wv.setVerticalScrollBarEnabled(false);
            ((LinearLayout) tView.findViewById(R.id.linear)).addView(wv);
            if (Locale.getDefault().getLanguage().equals("in")) {
                wv.loadUrl("file:///android_asset/privasi.htm");
            } else {
                wv.loadUrl("https://www3.app.example/app/privacypolicy.html");
            }

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(priv).setView(tView).setCancelable(true).show();
        });
        // Set after the language check, so the labels show the localised titles.
        txt.setText(bhs);
        TextView txt1 = findViewById(R.id.txtPrivacyPolicy);
        txt1.setText(priv);

        findViewById(R.id.btnAboutUs).setOnClickListener(v -> {
            if (isFinishing()) {
                return;
            }
            final View tView = ViewGroup.inflate(this, R.layout.dialog_popup, null);
            WebView wv = new WebView(this);
            wv.setVerticalScrollBarEnabled(false);
            ((LinearLayout) tView.findViewById(R.id.linear)).addView(wv);
            wv.loadUrl("file:///android_asset/aboutus.htm");
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(bhs).setView(tView).setCancelable(true).show();
        });
    }


    /**
     * Adds an extra row for the privacy policy with its play button hidden. INVISIBLE keeps the
     * button's space, so the row lines up with the topic rows.
     */
    void addPrivacyPolicy() {
        final View tView = ViewGroup.inflate(this, R.layout.list_help, null);

        final TextView title = tView.findViewById(R.id.name_help);
        final ImageButton info = tView.findViewById(R.id.button_info);
        final ImageButton play = tView.findViewById(R.id.button_play);

        play.setVisibility(View.INVISIBLE);
        if (bahasa.equals("in")) {
            title.setText("Kebijakan Privasi");
        } else {
            title.setText("Privacy Policy");
        }
        info.setOnClickListener(lview -> {
            if (isFinishing()) {
                return;
            }
            final View tView2 = ViewGroup.inflate(this, R.layout.dialog_popup, null);
            WebView wv = new WebView(this);
            wv.setVerticalScrollBarEnabled(false);
            ((LinearLayout) tView2.findViewById(R.id.linear)).addView(wv);
            if (Locale.getDefault().getLanguage().equals("in")) {
                wv.loadUrl("file:///android_asset/privasi.htm");
            } else {
                wv.loadUrl("https://www3.app.example/app/privacypolicy.html");
            }

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(priv).setView(tView2).setCancelable(true).show();
        });

        layout.addView(tView);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void clickPlay(int pos, ImageButton v) {
        ScreenVideoView.startVideo(this, url[pos]);
    }

    /**
     * Logs the help-open event before the finishing check, so the event is counted even when no
     * dialog appears. The dialog title comes from arr and the page from the locale-matched array
     * at the same position.
     */
    public void clickInfo(int pos, ImageButton v) {
        FirebaseAnalyticsUtil.logEventOpenHelp();
        if (isFinishing()) {
            return;
        }
        String tit = getString(arr[pos]);
        final View tView = ViewGroup.inflate(this, R.layout.dialog_popup, null);
        WebView wv = new WebView(this);
        wv.setVerticalScrollBarEnabled(false);
        ((LinearLayout) tView.findViewById(R.id.linear)).addView(wv);
        if (Locale.getDefault().getLanguage().equals("in")) {
            wv.loadUrl(help_doc_in[pos]);
        } else {
            wv.loadUrl(help_doc[pos]);
        }

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(tit).setView(tView).setCancelable(true).show();
    }

    private void setupVideo() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case has no return, so after finish the superclass handler also runs.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
