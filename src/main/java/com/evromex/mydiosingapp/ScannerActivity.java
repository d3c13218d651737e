/*
 * Scans a QR code with a ZXing camera view and sends its text to ModelPackage.unlockSong to unlock
 * songs. A success dialog greets the user by the stored "NAME". If Helper.canUnlockWithQr allows
 * it, the dialog clears cached playlists, saves the code under "QR_CODE" and finishes the
 * activity. Camera permission is requested on start, and a permission result rebuilds and restarts
 * the scanner view. After each scan a reset button appears that resumes the preview for another
 * scan.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.evromex.POS.Helper;
import com.evromex.model.ModelPackage;
import com.evromex.model.ModelSong;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    private static final String TAG = "ScannerActivity";

    private ZXingScannerView mScannerView;
    private FrameLayout mFrameCamera;
    private Button mResetButton;

    /**
     * Request code that onRequestPermissionsResult checks to recognise the camera request.
     */
    private final int CAMERA_PERMISSION_CODE  = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // initView must run first because initScannerView adds the scanner to mFrameCamera, which
        // initView looks up.
        initView();
        initScannerView();
    }

    @Override
    protected void onStart() {
        // The camera starts before permission is checked. If the permission is missing, the result
        // callback starts a fresh scanner once the user answers.
        mScannerView.startCamera();
        doRequestPermission();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Releases the camera when the activity is no longer visible; onStart starts it again.
        mScannerView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void doRequestPermission(){
        // Runtime permission checks apply only from API 23. Earlier versions grant the camera at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runs for this request code whether the user granted or denied. Each initScannerView call
        // adds a new ZXingScannerView to the frame and replaces mScannerView.
        if (requestCode == CAMERA_PERMISSION_CODE){
            initScannerView();
            mScannerView.startCamera();
        }
    }
    private void initView(){
        mFrameCamera = findViewById(R.id.frame_layout_camera);
        mResetButton = findViewById(R.id.btn_reset);
        // Stays hidden until handleResult makes it visible after a scan.
        mResetButton.setVisibility(View.GONE);
        // Resuming the preview lets the next code reach handleResult. Calling initView again hides
        // the button and rebinds the listeners.
        mResetButton.setOnClickListener(v -> {
            mScannerView.resumeCameraPreview(this);
            initView();
        });

        ImageView infoButton = findViewById(R.id.img_info);
        infoButton.setOnClickListener(v -> showInfoDialog());
    }

    private void showInfoDialog(){

        Dialog mDialog = Helper.createDialog(this, R.layout.simple_dialog);

        TextView mTextView = mDialog.findViewById(R.id.txt_text);
        Button mButton = mDialog.findViewById(R.id.btn_yes);

        com.evromex.library.Helper.readString("NAME", "");

        mTextView.setText("Please scan the QR Code provided by our customer service to unlock all songs.");

        mButton.setOnClickListener(v -> {
            mDialog.dismiss();
        });


        mDialog.show();


    }

    private void initScannerView(){
        mScannerView = new ZXingScannerView(this);
        mScannerView.setAutoFocus(true);
        mScannerView.setResultHandler(this);
        mFrameCamera.addView(mScannerView);
    }

    /**
     * Once a result is delivered, the scanner stops decoding until resumeCameraPreview is called
     * from the reset button.
     */
    @Override
    public void handleResult(Result rawResult) {
        mResetButton.setVisibility(View.VISIBLE);
        ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading_data));
        mProgressDialog.show();
        ModelPackage.unlockSong(rawResult.getText(), new ModelPackage.IUnlockSong() {
            @Override
            public void onUnlockSong(boolean isSuccessUnlockPackage, Exception e) {
                // The progress dialog is closed before branching. An exception wins over the
                // success flag; success shows the dialog; anything else is reported as an invalid
                // scan.
                mProgressDialog.dismiss();
                if (e != null){
                    Toast.makeText(ScannerActivity.this, "Something went wrong.", Toast.LENGTH_LONG).show();
                    return;
                }

                if (isSuccessUnlockPackage){
                    showDialogSuccess(rawResult.getText());
                    return;
                }

                Toast.makeText(ScannerActivity.this, "Scan invalid.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void removeCacheQuerySong(){
        ModelSong.clearAllPlaylistsCache();
    }

    private void showDialogSuccess(String qrCode){
        Dialog mDialog = Helper.createDialog(this, R.layout.simple_dialog);
        // Not cancelable, so only the button closes it and runs the unlock step.
        mDialog.setCancelable(false);

        TextView mTextView = mDialog.findViewById(R.id.txt_text);
        Button mButton = mDialog.findViewById(R.id.btn_yes);

        String name = com.evromex.library.Helper.readString("NAME", "");

        // With no stored name the default is empty, so the greeting reads "Hello !".
        mTextView.setText("Hello "+name+"!" + "\n"  + getString(R.string.scan_success_text) + "\n" + getString(R.string.scan_sucess_subtext));

        mButton.setOnClickListener(v -> {
            mDialog.dismiss();
            // If this check fails, the dialog still closes but nothing is saved, and the activity
            // stays open with the reset button shown.
            if (com.evromex.library.Helper.canUnlockWithQr(this)) {
                removeCacheQuerySong();
                com.evromex.library.Helper.writeString("QR_CODE", qrCode);
                // The isFinishing check keeps finish() from running again while the activity is
                // already closing.
                if(!isFinishing()) finish();
            }
        });


        mDialog.show();


    }
}
