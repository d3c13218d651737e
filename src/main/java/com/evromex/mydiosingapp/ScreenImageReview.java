package com.evromex.mydiosingapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows one picture full screen: a chat image or GIF (a local file path) or a gallery clip (a
 * file or a URL). Back closes it.
 */
public class ScreenImageReview extends AppCompatActivity {

    private static final String INTENT_IMAGE = "image";
    private static final String INTENT_GIF = "gif";

    public static void startActivity(Context context, String imagePath, boolean isGif) {
        Intent intent = new Intent(context, ScreenImageReview.class);
        intent.putExtra(INTENT_IMAGE, imagePath);
        intent.putExtra(INTENT_GIF, isGif);
        context.startActivity(intent);
    }

    /**
     * The gallery's urlClip is a File or a String; either way its text is the path or URL.
     */
    public static void startActivity(Context context, Object image) {
        startActivity(context, String.valueOf(image), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen_image_review);

        ImageView image = findViewById(R.id.image);
        String path = getIntent().getStringExtra(INTENT_IMAGE);
        if (getIntent().getBooleanExtra(INTENT_GIF, false)) {
            Glide.with(this).asGif().load(path).into(image);
        } else {
            Glide.with(this).load(path).into(image);
        }
    }
}
