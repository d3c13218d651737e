/*
 * Plays one video from a URL in a fullscreen activity, showing a progress dialog until the player
 * is prepared. onCreate sets up the media controller and video URI, then setOnListeners attaches
 * the prepared, completion and button handlers. When state is saved, the current playback position
 * is stored and the video paused. On restore, that position is copied into the position field,
 * which the prepared listener reads to choose between starting from the beginning and seeking
 * while staying paused.
 */
package com.evromex.mydiosingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.evromex.library.Helper;

public class ScreenVideoView extends AppCompatActivity {

    private VideoView myVideoView;
    private MediaController mediaControls;
    private int position = 0;
    private ProgressDialog pd;
    private String TAG = ScreenVideoView.class.getSimpleName();

    /**
     * Stores the URL under the "url" extra, which onCreate reads back, so callers should start the
     * activity through this method.
     */
    public static void startVideo(Context context, String url) {
        Intent intent = new Intent(context, ScreenVideoView.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_video_view);

        // hide notification bar
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        //create media controller
        if (mediaControls == null) {
            mediaControls = new MediaController(this);
        }

        //initialize the video view
        myVideoView = findViewById(R.id.videoView);
        // The dialog stays up until the prepared listener dismisses it.
        pd = Helper.progressDialog(this);
        pd.show();
        String url = getIntent().getStringExtra("url");
        // Any exception while setting the controller or URI is reported in a toast, and the
        // activity stays open.
        try {
            //set media
            myVideoView.setMediaController(mediaControls);
            myVideoView.setVideoURI(Uri.parse(url));
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        //default set focus request to video view
        myVideoView.requestFocus();

        setOnListeners();
    }

    private void setOnListeners() {

        // A position of 0 means a fresh start, so playback begins at once. A restored position
        // such as 15000 ms seeks to 15 s and leaves the video paused.
        myVideoView.setOnPreparedListener(mediaPlayer -> {
            //hide loader
            try {
                // Wrapped so that a failure while dismissing still lets the seek and playback
                // below run.
                pd.dismiss();
            } catch (Exception e) { }

            myVideoView.seekTo(position);
            if (position == 0) {
                myVideoView.start();
            } else {
                //pause video
                myVideoView.pause();
            }
        });

        // Stops the player at the end of the video and reveals the popResume view.
        myVideoView.setOnCompletionListener(mediaPlayer -> {
            mediaPlayer.stop();
            //pop up button view
            findViewById(R.id.popResume).setVisibility(View.VISIBLE);
        });


        // Only acts while the video is playing, so a paused or finished video is not rewound.
        findViewById(R.id.restart).setOnClickListener(view -> {
            if (myVideoView.isPlaying()) {
                myVideoView.seekTo(0);
            }
        });

        findViewById(R.id.exit).setOnClickListener(view -> finish());
    }


    /**
     * This overload is only called for activities that persist across reboots. It stores the same
     * "Position" key as the overload below.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
        //store current video seek position
        savedInstanceState.putInt("Position", myVideoView.getCurrentPosition());
        //pause video
        myVideoView.pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //store current video seek position
        outState.putInt("Position", myVideoView.getCurrentPosition());
        //pause video
        myVideoView.pause();
    }


    /**
     * getInt returns 0 when "Position" is absent, and the prepared listener treats 0 as a fresh
     * start.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        //get and set video seek position
        int position = savedInstanceState.getInt("Position");
        this.position = position;
        myVideoView.seekTo(position);
    }

}
