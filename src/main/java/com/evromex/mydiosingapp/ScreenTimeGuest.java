/*
 * Shows the guest-time screen, whose close button calls finishAffinity. onDestroy calls it too, so
 * however this screen goes away, the task's activities below it are finished with it.
 */
package com.evromex.mydiosingapp;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

public class ScreenTimeGuest extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_time_guest);
        findViewById(R.id.close).setOnClickListener(v -> closeApp());
    }

    private void closeApp(){
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeApp();
    }
}
