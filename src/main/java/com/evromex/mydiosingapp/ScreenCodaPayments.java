/*
 * Hosts a payment checkout inside a WebView. onCreate shows a progress overlay, sets up the
 * WebView, reads a transaction id from the launching intent and, one second later, loads a local
 * HTML page whose full-screen iframe opens the checkout for that id. A build flag chooses between
 * the sandbox host and the live host. The WebViewClient checks each navigation: exit URLs close
 * the screen, the completion page is logged to analytics and then closes the screen, links with a
 * custom app scheme are handed to another app, and every other URL loads in place. Pressing back
 * asks the user to confirm before leaving.
 */
package com.evromex.mydiosingapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evromex.library.Dialog;
import com.evromex.util.FirebaseAnalyticsUtil;

public class ScreenCodaPayments extends AppCompatActivity {

    private static final String TAG = "ScreenCodaPayments";
    private WebView mWebView;
    private LinearLayout mProgressLayout;

    /**
     * Only BuildConfig.CODA_SANDBOX == 1 selects the sandbox host, and every other value selects
     * the live host. For example, txnId 42 gives a begin URL ending in
     * txn_id=42&browser_type=mobile-web.
     */
    private static String getIFrameUrl(final long txnId) {
        if (BuildConfig.CODA_SANDBOX == 1) {
            return "https://sandbox.codapayments.com/airtime/begin?type=3&txn_id=" + txnId + "&browser_type=mobile-web";
        }
        return "https://airtime.codapayments.com/airtime/begin?type=3&txn_id=" + txnId + "&browser_type=mobile-web";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_coda_payments);

        mProgressLayout = findViewById(R.id.progress_bar_layout);

        mWebView = findViewById(R.id.webview);
        // The overlay is shown before anything loads and is hidden only in onPageFinished.
        mProgressLayout.setVisibility(View.VISIBLE);
        configureWebView();

        Intent intent = getIntent();
        // The extra key is a string resource, so the sender must use that same resource. A missing
        // extra gives txnId 0, and the page still loads with txn_id=0.
        long txnId = intent.getLongExtra(getString(R.string.txn_id), 0);
        loadIFrame(txnId);
    }

    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only Yes calls the default back handling, which leaves the screen. No just dismisses the
        // dialog and keeps the checkout open.
        builder.setTitle(R.string.cancel_purchase)
                .setMessage(R.string.prompt_cancel_purchase)
                .setPositiveButton(R.string.yes, (dialog, id) -> super.onBackPressed())
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    private void configureWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload acts only on API 24 (N) and above. On older devices
                // it returns false, and the String overload below applies the same rules instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // These are substring checks, so any URL that merely contains one of these
                    // texts, even in its query, also closes the screen. Returning true stops the
                    // WebView from loading it.
                    if (request.getUrl().toString().contains("google.com") || request.getUrl().toString().contains("https://sandbox.codapayments.com/airtime/null") || request.getUrl().toString().contains("https://airtime.codapayments.com/airtime/null")) {
                        finish();
                        return true;
                    } else if (request.getUrl().toString().contains("https://shop.example:8843/app/CodaComplete.jsp")) {
                        // The full completion URL, query included, is logged before the screen
                        // closes.
                        FirebaseAnalyticsUtil.logEventFinishCodaCheckout(request.getUrl().toString());
                        finish();
                        return true;
                    } else if(request.getUrl().toString().startsWith("gojek://")) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                        // NEW_TASK plus SINGLE_TOP start the other app in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // When no app handles the scheme, a dialog is shown and the checkout
                            // stays open.
                            Dialog.showMessage(ScreenCodaPayments.this, R.string.cancel_purchase, R.string.gojek_app_missing, getString(R.string.close), dialog -> {
                                dialog.dismiss();
                            });

                        }
                        // True is returned whether or not the launch worked, so the WebView never
                        // tries to load the custom scheme itself.
                        return true;
                    } else if(request.getUrl().toString().contains("mailto")){
                        // Links containing mailto are consumed without starting anything.
                        return true;
                    }
                    // False lets the WebView load the URL itself.
                    return false;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs on every finished page. The first time is for the local wrapper page,
                // so the overlay may disappear before the iframe content arrives.
                mProgressLayout.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("google.com") || url.contains("https://sandbox.codapayments.com/airtime/null") || url.contains("https://airtime.codapayments.com/airtime/null")) {
                    finish();
                    return true;
                } else if (url.contains("https://shop.example:8843/app/CodaComplete.jsp")) {
                    FirebaseAnalyticsUtil.logEventFinishCodaCheckout(url);
                    finish();
                    return true;
                } else if(url.startsWith("gojek://")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Dialog.showMessage(ScreenCodaPayments.this, R.string.cancel_purchase, R.string.gojek_app_missing, getString(R.string.close), dialog -> {
                            dialog.dismiss();
                        });

                    }
                    return true;
                } else if(url.contains("mailto")){
                    return true;
                }
                return false;
            }
        });

        final WebChromeClient webChromeClient = new WebChromeClient();

        mWebView.setWebChromeClient(webChromeClient);

        final WebSettings webSettings = mWebView.getSettings();

        // JavaScript and DOM storage are on for the hosted page. File access and file-URL access
        // are off, and content access stays on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);
        // With LOAD_NO_CACHE, every load goes to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // This call replaces the one above it, so the plugin state that takes effect is ON_DEMAND.
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUserAgentString("0");

        // Lets page scripts open windows through window.open without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void loadIFrame(final long txnId) {
        // The load is posted to the main looper and runs 1000 ms after onCreate.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The page is passed as inline HTML rather than as a URL, and the iframe then fetches
            // the checkout itself.
            mWebView.loadData(generateIFrame(txnId), "text/html", "utf-8");
        }, 1000);
    }

    private String generateIFrame(final long txnId) {
        // The margin reset and the 100vh/100vw iframe size make the checkout fill the whole
        // WebView. txnId is a long, so only digits, and possibly a minus sign, go into the src
        // attribute.
        final String html =
                "<html>\n" +
                        "<head>\n" +
                        "    <style type=\"text/css\">\n" +
                        "        body { \n" +
                        "            margin: 0;        /* Reset default margin */ \n" +
                        "            background: #000; \n" +
                        "        } \n" +
                        "    iframe { \n" +
                        "        display: block;       /* iframes are inline by default */ \n" +
                        "        background: #000; \n" +
                        "        border: none;         /* Reset default border */ \n" +
                        "        height: 100vh;        /* Viewport-relative units */ \n" +
                        "        width: 100vw; \n" +
                        "    } \n" +
                        "    </style>\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "    <iframe src=\"" + getIFrameUrl(txnId) + "\"></iframe> \n" +
                        "</body> \n" +
                        "</html>\n\n";
        return html;
    }
}
