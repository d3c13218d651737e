/*
 * Shows a full-screen popup for choosing a tempo step on a seek bar and applies it as playback
 * speed on the given ExoPlayer. The seek bar, the plus and minus buttons and the label all change
 * the same step from 0 to 6. resetProgress maps each step to a speed between 0.85 and 1.15. Each
 * change sends the pitch captured at construction with the new speed, and records the applied
 * speed in mTempo. Tapping the background checks ScreenRecording.btnTempo and dismisses the popup.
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

public class PopupTempo {
    private static final String LOGTAG = "MainActivity";


    /**
     * Only the four-argument constructor creates the window, so show() needs an instance built
     * that way.
     */
    PopupWindow popupWindow;
    /**
     * Holds the last speed sent to the player. It starts at 1.0, the value of step 3.
     */
    float mTempo = 1.0f;
    SeekBar seekBarTempo;
    ImageButton plus, mines;
    TextView tvnol;


    public PopupTempo(){}
    /**
     * nada is captured once and re-sent as the pitch with every speed change, so the pitch keeps
     * its value from construction.
     */
    public PopupTempo(Context context, SimpleExoPlayer player, float nada, int marginLeft){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.pop_tempo,null);
        popupWindow = new PopupWindow(inflatedView, MATCH_PARENT, MATCH_PARENT, false);
        // The root fills the screen, so any tap outside the content layout reaches this listener.
        inflatedView.setOnClickListener(onClickBackground);
        plus = inflatedView.findViewById(R.id.plus);
        mines = inflatedView.findViewById(R.id.mines);
        tvnol = inflatedView.findViewById(R.id.tv_nol_tempo);
        seekBarTempo = inflatedView.findViewById(R.id.seek_bar);


        LinearLayout content = inflatedView.findViewById(R.id.content_tempo);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        param.setMargins(marginLeft, 0, 0, 0);
        param.gravity = Gravity.CENTER_VERTICAL;
        content.setLayoutParams(param);


        plus.setOnClickListener(v -> {
            int progress = seekBarTempo.getProgress();
            // Step 6 is the ceiling. setProgress fires onProgressChanged when the value changes,
            // and that pushes the new speed. The label shows the step number: step 2 shows "2" for
            // speed 0.95.
            if (progress < 6){
                progress++;
                seekBarTempo.setProgress(progress);
                tvnol.setText(String.valueOf(progress));
            }

        });

        mines.setOnClickListener(v -> {
            int progress = seekBarTempo.getProgress();
            if (progress > 0){
                progress--;
                seekBarTempo.setProgress(progress);
                tvnol.setText(String.valueOf(progress));
            }
        });

        // Tapping the label resets to step 3, which is normal speed 1.0.
        tvnol.setOnClickListener(v -> {
            seekBarTempo.setProgress(3);
            tvnol.setText(String.valueOf(3));
        });


        seekBarTempo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // PlaybackParams needs API 23. Below that, the speed is not applied and mTempo is
                // left unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams params = new PlaybackParams();


                    float tempos = resetProgress(progress);

                    params.setPitch(nada);
                    params.setSpeed(tempos);
                    mTempo = params.getSpeed();
                    player.setPlaybackParams(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Re-applies the current step when a drag starts. This path is guarded by API 26
                // rather than 23, so on API 23 to 25 only onProgressChanged applies speed.
                int progress = seekBarTempo.getProgress();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PlaybackParams params = new PlaybackParams();


                    float tempos = resetProgress(progress);

                    params.setPitch(nada);
                    params.setSpeed(tempos);
                    mTempo = params.getSpeed();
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
            ScreenRecording.btnTempo.setChecked(true);
            popupWindow.dismiss();
        }
    };



    public float getTempo(){
        return mTempo;
    }

    /**
     * Only stores the value. The seek bar and player keep their current state.
     */
    public void setTempo(float tempo){
        mTempo = tempo;
    }

    public void show(View view){
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }


    /**
     * Step idx maps to 0.85 + 0.05 × idx for idx 0 to 6; for example, idx 1 gives 0.9. Any other
     * index yields 1.0.
     */
    private float resetProgress(int idx){
        float tempo = 0;
        switch (idx){
            case 0:
                tempo =  0.85f;
                break;
            case 1:
                tempo = 0.9f;
                break;
            case 2:
                tempo = 0.95f;
                break;
            case 3:
                tempo = 1.0f;
                break;
            case 4:
                tempo = 1.05f;
                break;
            case 5:
                tempo = 1.1f;
                break;
            case 6:
                tempo = 1.15f;
                break;
            default:
                tempo = 1.0f;
                break;

        }

        return tempo;
    }
}
