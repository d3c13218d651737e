/*
 * Shows a full-screen popup for choosing a pitch step on a vertical seek bar and applies it to the
 * given ExoPlayer. The seek bar, the plus and minus buttons and the label all change the same
 * step. Steps run from 0 to 6, and resetProgress maps each step to a multiplier between 0.85 and
 * 1.15. Each change sends the speed captured at construction together with the new pitch, and
 * stores the applied pitch in mNada. Tapping the background checks ScreenRecording.btnPitch and
 * dismisses the popup.
 */
package com.evromex.mydiosingapp;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PopupNada {

    private static final String LOGTAG = "PopupNada";


    /**
     * Only the four-argument constructor creates the window, so show() needs an instance built
     * that way.
     */
    PopupWindow popupWindow;
    /**
     * Holds the last pitch sent to the player. It starts at 1.0, which matches step 3.
     */
    float mNada = 1.0f;


    CustomVerticalSeekbar seekBarNada;
    ImageButton plus, mines;
    TextView tvnol;


    public PopupNada(){}
    /**
     * tempo is captured once and re-sent as the speed on every pitch change, so the speed stays at
     * its value from construction.
     */
    public PopupNada(Context context, SimpleExoPlayer player, float tempo, int marginLeft){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.pop_nada,null);
        // The window is not focusable when created; show() switches focus on just before
        // displaying it.
        popupWindow = new PopupWindow(inflatedView, MATCH_PARENT, MATCH_PARENT, false);
        // The inflated root fills the screen, so taps outside the content layout land here and
        // close the popup.
        inflatedView.setOnClickListener(onClickBackground);
        plus = inflatedView.findViewById(R.id.plus_nada);
        mines = inflatedView.findViewById(R.id.mines_nada);
        tvnol = inflatedView.findViewById(R.id.tv_nol_nada);
        seekBarNada = inflatedView.findViewById(R.id.seek_bar_nada);


        LinearLayout content = inflatedView.findViewById(R.id.content_nada);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        param.setMargins(marginLeft, 0, 0, 0);
        param.gravity = Gravity.CENTER_VERTICAL;
        content.setLayoutParams(param);


        plus.setOnClickListener(v -> {
            int progress = seekBarNada.getProgress();
            // Step 6 is the ceiling. setProgress fires onProgressChanged when the value changes,
            // and that applies the pitch. The label shows the step index, not the pitch: step 4
            // shows "4" while the pitch is 1.05.
            if (progress < 6){
                progress++;
                seekBarNada.setProgress(progress);
                tvnol.setText(String.valueOf(progress));
            }

        });

        mines.setOnClickListener(v -> {
            int progress = seekBarNada.getProgress();
            if (progress > 0){
                progress--;
                seekBarNada.setProgress(progress);
                tvnol.setText(String.valueOf(progress));
            }
        });

        // Tapping the label returns to step 3, which is pitch 1.0.
        tvnol.setOnClickListener(v -> {
            seekBarNada.setProgress(3);
            tvnol.setText(String.valueOf(3));
        });

        seekBarNada.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // PlaybackParams needs API 23. On older devices the pitch is never applied and
                // mNada keeps its previous value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams params = new PlaybackParams();

                    float nada = resetProgress(progress);

                    params.setSpeed(tempo);
                    params.setPitch(nada);
                    mNada = params.getPitch();
                    player.setPlaybackParams(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // When a drag begins, the current step is re-applied before any movement arrives.
                int na = seekBarNada.getProgress();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams params = new PlaybackParams();

                    float nada = resetProgress(na);

                    params.setSpeed(tempo);
                    params.setPitch(nada);
                    mNada = params.getPitch();
                    player.setPlaybackParams(params);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }



    View.OnClickListener onClickBackground = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScreenRecording.btnPitch.setChecked(true);
            popupWindow.dismiss();
        }
    };

    public float getNada(){
        return mNada;
    }

    /**
     * Only stores the value. It does not move the seek bar or touch the player.
     */
    public void setNada(float nada){
        mNada = nada;
    }

    public void show(View view){
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Maps step idx to 0.85 + 0.05 × idx for idx 0 to 6; for example, idx 5 gives 1.1. Any other
     * index falls back to 1.0.
     */
    private float resetProgress(int idx){
        float nada = 0;
        switch (idx){
            case 0:
                nada =  0.85f;
                break;
            case 1:
                nada = 0.9f;
                break;
            case 2:
                nada = 0.95f;
                break;
            case 3:
                nada = 1.0f;
                break;
            case 4:
                nada = 1.05f;
                break;
            case 5:
                nada = 1.1f;
                break;
            case 6:
                nada = 1.15f;
                break;
            default:
                nada = 1.0f;
                break;

        }

        return nada;
    }
}
