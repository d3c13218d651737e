package com.evromex.mydiosingapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.evromex.queue.QueueDataProvider;

/**
 * Recording while casting ("kara-cast"), opened from ExpandedControlsActivity: shows the song now
 * playing on the cast device and opens ScreenCastFilterRecording, which records over it and
 * closes this screen through instance when the take is saved.
 */
public class ScreenCastRecording extends AppCompatActivity {

    public static ScreenCastRecording instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.screen_cast_recording);

        // The cast queue stores the song title as the subtitle and the artist as the title.
        MediaQueueItem item = QueueDataProvider.getInstance(this).getCurrentItem();
        if (item != null && item.getMedia() != null) {
            MediaMetadata metadata = item.getMedia().getMetadata();
            ((TextView) findViewById(R.id.tv_title)).setText(metadata.getString(MediaMetadata.KEY_SUBTITLE));
            ((TextView) findViewById(R.id.tv_artist)).setText(metadata.getString(MediaMetadata.KEY_TITLE));
        }

        findViewById(R.id.btn_record).setOnClickListener(v -> startActivity(new Intent(this, ScreenCastFilterRecording.class)));
    }
}
