/*
 * Stand-in for the Cast framework's ExpandedControllerActivity (play-services-cast-framework needs
 * Google Play services' module, not on this host; no cast device is here, so nothing plays): a
 * plain AppCompatActivity with the real one's four button slots (image views), a seek bar and a
 * status line, and a UIMediaController.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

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
        root.setGravity(Gravity.BOTTOM);
        statusTextView = new TextView(this);
        seekBar = new SeekBar(this);
        LinearLayout row = new LinearLayout(this);
        for (int i = 0; i < SLOTS; i++) {
            buttons[i] = new ImageView(this);
            row.addView(buttons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(statusTextView);
        root.addView(seekBar);
        root.addView(row);
        setContentView(root);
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
