/*
 * Shows either the terms-of-use or the privacy-policy page in a WebView, chosen by an integer
 * extra, with a button that closes the activity. startActivity puts the type under EXTRA_TYPE, and
 * onCreate appends the matching link string to the base URL string.
 */
package com.evromex.mydiosingapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    private ImageView btnClose;
    private WebView webView;

    public static final int WEB_TERMS_OF_USER = 0;
    public static final int WEB_PRIVACY_POLICY= 1;
    public static String EXTRA_TYPE = "extra_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_popup );

        webView = findViewById(R.id.webview);
        btnClose = findViewById(R.id.close_button);
        btnClose.setOnClickListener((v) -> {
            finish();
        });

        // A missing extra gives -1, which reaches the default case and finishes the activity at
        // once.
        int type = getIntent().getIntExtra(EXTRA_TYPE, -1 );

        switch( type ){
            case WEB_TERMS_OF_USER:
                webView.loadUrl(getString(R.string.base_web_view_url) + getString(R.string.terms_link));
                break;
            case WEB_PRIVACY_POLICY:
                webView.loadUrl(getString(R.string.base_web_view_url) + getString(R.string.privacy_link));
                break;
            default:
                finish();
                break;
        }


    }


    /**
     * type should be WEB_TERMS_OF_USER or WEB_PRIVACY_POLICY, since any other value opens the
     * activity and closes it immediately.
     */
    public static void startActivity( Context context, int type ) {
        Intent myIntent = new Intent(context, WebViewActivity.class);
        myIntent.putExtra(EXTRA_TYPE, type );
        context.startActivity(myIntent);
    }
}
