/*
 * Puts a rewarded ad in front of the screen recording screen. onCreate reads the song details from
 * the intent, shows a progress dialog and checks permissions. If they are already granted, the ad
 * flow starts after 2.5 s. Otherwise onRequestPermissionsResult starts it 1.5 s after the user
 * answers. loadRewardedVideoAd either skips the ad when a remote config flag is off, or shows a
 * ready ad. After a completed ad, or on the skip path, it sends a signed request adding recording
 * quota, starts ScreenRecording and finishes. An ad that fails to show gives a retry or cancel
 * dialog, and an ad that is not ready ends the activity with a toast.
 */
package com.evromex.ads;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ads.control.ads.AperoAd;
import com.ads.control.ads.AperoAdCallback;
import com.ads.control.ads.wrapper.ApAdError;
import com.ads.control.ads.wrapper.ApRewardAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.config.Global;
import com.evromex.library.DialogNew;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.model.ModelSubscription;
import com.evromex.mydiosingapp.ApplicationLifecycleHandler;
import com.evromex.mydiosingapp.R;
import com.evromex.mydiosingapp.ScreenRecording;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordingRewardedVideoActivity extends AppCompatActivity {
    private static final String TAG = RecordingRewardedVideoActivity.class.getSimpleName();
    private ProgressDialog mProgressDialog;
    String mUrl;
    String mTitle;
    String mArtist;
    /**
     * Both default to 0 when the intent lacks the extra.
     */
    int mSongId;
    int mVocalPos;

    /**
     * Requested in onCreate so it has the start delay to become ready before loadRewardedVideoAd
     * checks isReady.
     */
    ApRewardAd rewardAd;
    /**
     * getBoolean returns false for a key with no fetched or default value, which sends
     * loadRewardedVideoAd down the no-ad path.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardAd = AperoAd.getInstance().getRewardAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        setContentView(R.layout.activity_rewarded_video);
        mProgressDialog = Helper.progressDialog(this);
        // Stays on screen for the whole life of the activity and is dismissed only in onDestroy.
        mProgressDialog.show();

        mUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
        mArtist = getIntent().getStringExtra("artist");
        mSongId = getIntent().getIntExtra("songId", 0);
        mVocalPos = getIntent().getIntExtra("vocalPos", 0);
        if (validatePermission()) {
            Handler handler = new Handler();
            // The runnable can fire after the activity has started finishing, which is why
            // loadRewardedVideoAd checks isFinishing first.
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadRewardedVideoAd();
                }
            }, 2500);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }


    private void loadRewardedVideoAd() {
        if (isFinishing()) {
            return;
        }
        // Cleared before any ad is shown, and set true only when the ad is closed.
        ApplicationLifecycleHandler.isCloseAd = false;
        // With the flag off there is no ad at all, but the quota request and the recording start
        // still happen, the same as after a watched ad.
        if (!mFirebaseRemoteConfig.getBoolean("apero_reward_recording")) {
            String sessionId = Helper.readString("SESSIONID", "");
            // Locale.US keeps the digits ASCII. The pattern gives 15 characters: eight date
            // digits, a space and six time digits.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.US);
            String timestamp = format.format(new Date());
            String signature = Helper.genSignature(timestamp, Global.salt);
            // The callback is empty, so the reply is ignored and the recording screen opens
            // without waiting for the server.
            ModelSubscription.AddMaxRecordingQuota(sessionId, timestamp, signature, "1", (model, httpresponse) -> {
            });

            ScreenRecording.startActivity(this, mUrl, mTitle, mArtist, mSongId, mVocalPos);
            finish();
        } else if (rewardAd != null && rewardAd.isReady()) {
            // onNextAction runs the same quota and start steps as the no-ad path. onAdClosed only
            // raises the shared close flag.
            AperoAd.getInstance().forceShowRewardAd(this, rewardAd, new AperoAdCallback() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    ApplicationLifecycleHandler.isCloseAd = true;
                }

                @Override
                public void onNextAction() {
                    super.onNextAction();
                    String sessionId = Helper.readString("SESSIONID", "");
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.US);
                    String timestamp = format.format(new Date());
                    String signature = Helper.genSignature(timestamp, Global.salt);
                    ModelSubscription.AddMaxRecordingQuota(sessionId, timestamp, signature, "1", (model, httpresponse) -> {
                    });

                    ScreenRecording.startActivity(RecordingRewardedVideoActivity.this, mUrl, mTitle, mArtist, mSongId, mVocalPos);
                    finish();
                }

                @Override
                public void onAdFailedToShow(ApAdError adError) {
                    super.onAdFailedToShow(adError);
                    // Skips the dialog if the activity is already finishing, because it could not
                    // be shown then.
                    if (!RecordingRewardedVideoActivity.this.isFinishing()) {
                        DialogNew.showMessage(RecordingRewardedVideoActivity.this,
                                getString(R.string.failed_to_load_rewarded_video),
                                getString(R.string.retry),
                                getString(com.ads.control.R.string.cancel),
                                (dialog, btnText) -> {
                                    // The pressed button is identified by its label, so these
                                    // strings must match the ones passed to showMessage.
                                    if (btnText.equals(getString(R.string.retry))) {
                                        dialog.dismiss();
                                        loadRewardedVideoAd();
                                    } else if (btnText.equals(getString(com.ads.control.R.string.cancel))) {
                                        dialog.dismiss();
                                        RecordingRewardedVideoActivity.this.finish();
                                    }
                                });
                    }
                }
            });
        } else {
            // No ad is ready, so the activity ends without granting quota or starting a recording.
            showToast(R.string.failed_to_load_rewarded_video);
            finish();
        }
    }


    /**
     * From API 33 on, the granular media permissions take the place of WRITE_EXTERNAL_STORAGE.
     * Both sets use request code 1000, which matches the switch in onRequestPermissionsResult.
     */
    private boolean validatePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] requestedPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
            return HelperPermission.requests(this, requestedPermissions, 1000);
        } else {
            String[] requestedPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            return HelperPermission.requests(this, requestedPermissions, 1000);
        }
    }


    private void showToast(int resId) {
        showToast(getString(resId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On API 33 and above, a denied first permission with results present shows no toast here.
        if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        } else {
            if (grantResults.length <= 0 || Build.VERSION.SDK_INT < 33) {
                showToast(R.string.storage_permission_denied);
            }
        }

        switch (requestCode) {
            case 1000:
                // Per-permission denial toasts appear only below API 33.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT < 33) {
                            showToast("Permission " + permission + " denied.");
                        }
                    }
                }
                break;
            // Covers request codes other than 1000, judging only the first result.
            default:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                } else {
                    showToast(R.string.storage_permission_denied);
                }
        }

        // Runs after every permission result, granted or denied, so the ad flow goes on either
        // way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewardedVideoAd();
            }
        }, 1500);

    }
}
