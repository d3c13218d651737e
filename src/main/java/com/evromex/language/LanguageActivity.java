package com.evromex.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ads.control.ads.AperoAd;
import com.ads.control.ads.AperoAdCallback;
import com.ads.control.ads.wrapper.ApAdError;
import com.ads.control.ads.wrapper.ApNativeAd;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.mydiosingapp.BuildConfig;
import com.evromex.mydiosingapp.R;
import com.evromex.mydiosingapp.ScreenLoginOption;

/**
 * First-run language choice, opened by ScreenStartup while pref "open_language" is true. The
 * chosen code is stored as "select_language" (which MyContextWrapper applies), "open_language" is
 * cleared, and the app goes on to ScreenLoginOption.
 */
public class LanguageActivity extends AppCompatActivity {

    /**
     * langCode and langName are parallel; the codes are Android locale languages ("in" is
     * Indonesian).
     */
    private static final String[] langCode = {general.ENGLISH, general.INDONESIA};
    private static final String[] langName = {"English", "Bahasa Indonesia"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        ListView list = findViewById(R.id.list_language);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, langName));
        list.setItemChecked(0, true);

        findViewById(R.id.btn_done).setOnClickListener(v -> {
            Helper.writeSelectLanguage(langCode[list.getCheckedItemPosition()]);
            Helper.writeOpenLanguage();
            startActivity(new Intent(this, ScreenLoginOption.class));
            finish();
        });

        FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
        ShimmerFrameLayout shimmerFrameLayout = findViewById(R.id.layoutShimmer);
        AperoAd.getInstance().loadNativeAdResultCallback(this, BuildConfig.NATIVE_LANGUAGE, R.layout.ad_native,
                new AperoAdCallback() {
                    @Override
                    public void onNativeAdLoaded(ApNativeAd nativeAd) {
                        super.onNativeAdLoaded(nativeAd);
                        AperoAd.getInstance().populateNativeAdView(LanguageActivity.this, nativeAd, frameLayout, shimmerFrameLayout);
                    }

                    @Override
                    public void onAdFailedToLoad(ApAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // Without an ad the slot is not shown at all.
                        findViewById(R.id.ad_container).setVisibility(View.GONE);
                    }
                });
    }
}
