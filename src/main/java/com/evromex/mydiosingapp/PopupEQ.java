package com.evromex.mydiosingapp;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.audiofx.Equalizer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Full-screen equaliser popup on the player's audio session: one vertical seek bar per band of
 * the platform Equalizer, each setting that band's level between the lowest and highest level
 * the Equalizer allows.
 */
public class PopupEQ {
    /** Height of each band's seek bar, in dp. */
    private static final int BAND_HEIGHT_DP = 150;

    PopupWindow popupWindow;
    Equalizer equalizer;

    public PopupEQ(Activity activity, int audioSessionId, int orientation, int marginLeft) {
        equalizer = new Equalizer(0, audioSessionId);
        equalizer.setEnabled(true);

        LayoutInflater inflater = activity.getLayoutInflater();
        View inflatedView = inflater.inflate(R.layout.pop_eq, null);
        // Full screen, so taps outside the content land on the root view and dismiss the popup. It
        // only becomes focusable in show().
        popupWindow = new PopupWindow(inflatedView, MATCH_PARENT, MATCH_PARENT, false);
        inflatedView.setOnClickListener(view -> {
            // Re-checks the host's EQ toggle before dismissing, as PopupNada and PopupTempo do.
            ((CompoundButton) activity.findViewById(R.id.btnEQ)).setChecked(true);
            popupWindow.dismiss();
        });

        LinearLayout content = inflatedView.findViewById(R.id.content_eq);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // In landscape the bands sit beside the effect buttons, shifted by marginLeft; in portrait
        // they are centred.
        boolean portrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        param.setMargins(portrait ? 0 : marginLeft, 0, 0, 0);
        param.gravity = portrait ? Gravity.CENTER : Gravity.CENTER_VERTICAL;
        content.setLayoutParams(param);

        short[] range = equalizer.getBandLevelRange();
        int barHeight = (int) (BAND_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            content.addView(createBand(activity, band, range[0], range[1], barHeight));
        }
    }

    /**
     * A column with the band's centre frequency above its seek bar. Progress 0 is the lowest
     * level, so the bar's value is the level minus minLevel, in millibels.
     */
    private View createBand(Activity activity, short band, short minLevel, short maxLevel, int barHeight) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView label = new TextView(activity);
        int hz = equalizer.getCenterFreq(band) / 1000;
        label.setText(hz < 1000 ? hz + "Hz" : (hz / 1000) + "kHz");
        label.setTextColor(0xFFFFFFFF);
        column.addView(label);

        CustomVerticalSeekbar seekBar = new CustomVerticalSeekbar(activity);
        seekBar.setMax(maxLevel - minLevel);
        seekBar.setProgress(equalizer.getBandLevel(band) - minLevel);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                equalizer.setBandLevel(band, (short) (progress + minLevel));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        column.addView(seekBar, new LinearLayout.LayoutParams(WRAP_CONTENT, barHeight));
        return column;
    }

    /**
     * Switches the equaliser effect on or off; the band levels are kept.
     */
    public void setEnabled(boolean enabled) {
        equalizer.setEnabled(enabled);
    }

    public void show(View view) {
        // Focusability has to be set before showAtLocation to apply to this showing.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }
}
