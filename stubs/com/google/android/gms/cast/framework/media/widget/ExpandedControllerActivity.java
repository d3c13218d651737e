/*
 * Stand-in for the Cast framework's ExpandedControllerActivity (play-services-cast-framework needs
 * Google Play services' module, not on this host): a plain AppCompatActivity with the real one's
 * toolbar (the app's menu goes there), four button slots (image views; slots 1 and 2 skip to the
 * previous and next queue item of the cast session), a seek bar and a status line, and a
 * UIMediaController.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

/**
 * Every view and the UIMediaController are created in onCreate, so the getters return null before
 * it runs, and onDestroy disposes the controller only if onCreate got that far.
 */
public abstract class ExpandedControllerActivity extends AppCompatActivity {

    private static final int SLOTS = 4;

    private final ImageView[] buttons = new ImageView[SLOTS];
    private SeekBar seekBar;
    private TextView statusTextView;
    private UIMediaController uiMediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiMediaController = new UIMediaController(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        root.addView(toolbar);
        root.addView(new View(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        statusTextView = new TextView(this);
        // The seek bar and the status view are never bound to the UIMediaController in this stub,
        // so they do not follow playback, unlike the Cast framework's expanded controller, which
        // keeps them updated from the session.
        seekBar = new SeekBar(this);
        LinearLayout row = new LinearLayout(this);
        for (int i = 0; i < SLOTS; i++) {
            buttons[i] = new ImageView(this);
            row.addView(buttons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        buttons[1].setImageResource(android.R.drawable.ic_media_previous);
        buttons[1].setOnClickListener(v -> {
            RemoteMediaClient client = uiMediaController.getRemoteMediaClient();
            if (client != null) client.queuePrev(null);
        });
        buttons[2].setImageResource(android.R.drawable.ic_media_next);
        buttons[2].setOnClickListener(v -> {
            RemoteMediaClient client = uiMediaController.getRemoteMediaClient();
            if (client != null) client.queueNext(null);
        });
        root.addView(statusTextView);
        root.addView(seekBar);
        root.addView(row);
        setContentView(root);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (uiMediaController != null) {
            uiMediaController.dispose();
        }
        super.onDestroy();
    }

    public final int getButtonSlotCount() {
        return SLOTS;
    }

    public final ImageView getButtonImageViewAt(int slotIndex) {
        return buttons[slotIndex];
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public TextView getStatusTextView() {
        return statusTextView;
    }

    public UIMediaController getUIMediaController() {
        return uiMediaController;
    }
}
