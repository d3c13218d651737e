package com.evromex.mydiosingapp;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.evromex.config.Interfaces;

/**
 * The notification list as a screen of its own (the booth/B2B navigation's notification item):
 * hosts FragmentParentNotification.
 */
public class NotificationActivity extends GlobalActivity implements Interfaces.ActivityNotification {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_fragment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.notification);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_back);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new FragmentParentNotification())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The fragment reports its unread count here; this screen has no badge to show it on.
     */
    @Override
    public void passActivityNotification(String data) {
    }
}
