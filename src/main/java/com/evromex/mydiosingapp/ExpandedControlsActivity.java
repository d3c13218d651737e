/*
 * Customises the Cast expanded controller screen: it restyles stock button slots, adds a
 * queue-list button and a settings dialog, and switches the receiver's active audio track across
 * two track families and seven pitch steps. The current choice lives in the static fields
 * general.VOC and general.PITCH, which together pick one id from ORIGINAL_PITCH or MINUS_ONE_PITCH
 * for setActiveMediaTracks. Those fields change only after the receiver reports success. The
 * settings dialog is built on first use and reused, and request code 1000 ties the recording
 * permission request to onRequestPermissionsResult.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.MediaQueue;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.google.android.material.snackbar.Snackbar;
import com.evromex.cast.CastUtils;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.HelperPermission;
import com.evromex.queue.ui.QueueListViewActivity;
import com.evromex.queue.ui.QueueListViewActivityMaster;

public class ExpandedControlsActivity extends ExpandedControllerActivity{

    /**
     * Track ids sent with setActiveMediaTracks: 1 and 2 are the two base tracks, 3 to 8 carry the
     * ORIGINAL prefix and 9 to 14 the MINUS_ONE prefix, each with a MIN or PLUS step suffix.
     */
    private final static int ORIGINAL_MIN3 = 3;
    private final static int ORIGINAL_MIN2 = 4;
    private final static int ORIGINAL_MIN1 = 5;
    private final static int ORIGINAL_PLUS1 = 6;
    private final static int ORIGINAL_PLUS2 = 7;
    private final static int ORIGINAL_PLUS3 = 8;
    private final static int MINUS_ONE_MIN3 = 9;
    private final static int MINUS_ONE_MIN2 = 10;
    private final static int MINUS_ONE_MIN1 = 11;
    private final static int MINUS_ONE_PLUS1 = 12;
    private final static int MINUS_ONE_PLUS2 = 13;
    private final static int MINUS_ONE_PLUS3 = 14;
    private final static int ORIGINAL_TRACK = 1;
    private final static int MINUS_ONE_TRACK = 2;
    /**
     * Both arrays run from step -3 to +3 with the base track at index 3, so general.PITCH (0 to 6)
     * indexes them directly and PITCH - 3 is the step shown to the user; for example index 5 gives
     * ORIGINAL_PLUS2, id 7, shown as 2.
     */
    private static final int[] ORIGINAL_PITCH = {ORIGINAL_MIN3, ORIGINAL_MIN2, ORIGINAL_MIN1 ,ORIGINAL_TRACK ,ORIGINAL_PLUS1,ORIGINAL_PLUS2,ORIGINAL_PLUS3};
    private static final int[] MINUS_ONE_PITCH = {MINUS_ONE_MIN3, MINUS_ONE_MIN2, MINUS_ONE_MIN1, MINUS_ONE_TRACK, MINUS_ONE_PLUS1, MINUS_ONE_PLUS2, MINUS_ONE_PLUS3};

    /**
     * Built on the first showSettingDialog call and reused afterwards; onDestroy dismisses it and
     * sets it back to null.
     */
    private Dialog settingDialog;
    private AlertDialog warningDialog;

    //ORIGINAL TRACK
    private static final MediaTrack originalTrack = new MediaTrack.Builder(
            ORIGINAL_TRACK,
            MediaTrack.TYPE_AUDIO)
            .setName("Original Track")
            .setSubtype(MediaTrack.SUBTYPE_NONE)
            .setLanguage("en")
            .build();

    //MINUS ONE TRACK
    private static final MediaTrack minusOneTrack = new MediaTrack.Builder(
            MINUS_ONE_TRACK,
            MediaTrack.TYPE_AUDIO)
            .setName("Minus-One Track")
            .setSubtype(MediaTrack.SUBTYPE_NONE)
            .setLanguage("fi")
            .build();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null unless a Cast session exists and is connected, in which case no custom handler is
        // installed.
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            MediaQueue mediaQueue = remoteMediaClient.getMediaQueue();
            // Button slot 2 gets the handler below only when one of these three Global checks is
            // true.
            if (Global.isMydiosingBooth() || Global.isB2B() || Global.isGlamz()){

                ImageView skipPrevious = getButtonImageViewAt(2);

                // Stop playback on the last queue item, otherwise move to the next one
                skipPrevious.setOnClickListener(l ->{
                    MediaQueueItem currentItem = remoteMediaClient.getCurrentItem();
                    // The current item is compared by id with the last item in the queue, and a
                    // null current item falls through to queueNext. The session and client are
                    // looked up again on each click instead of reusing the client captured at
                    // creation, so the command goes to whichever session is current.
                    if (currentItem != null && currentItem.getItemId() == mediaQueue.itemIdAtIndex(mediaQueue.getItemCount() - 1)) {
                        CastSession castSession = CastUtils.getCastSession(getApplicationContext());
                        if(castSession != null){
                            RemoteMediaClient remoteMediaClient1 = castSession.getRemoteMediaClient();
                            if(remoteMediaClient1 != null){
                                remoteMediaClient1.stop();
                            }
                        }
                    }
                    else {
                        CastSession castSession = CastUtils.getCastSession(getApplicationContext());
                        if(castSession != null){
                            RemoteMediaClient remoteMediaClient1 = castSession.getRemoteMediaClient();
                            if(remoteMediaClient1 != null){
                                remoteMediaClient1.queueNext(null);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Slots 0 and 3 of the controller's button row become the queue-list and settings buttons;
        // the isGlamz check picks the icon set for slot 0 and also gives both buttons a background
        // colour.
        ImageView imgQueueList = getButtonImageViewAt(0);
        if (Global.isGlamz()){
            imgQueueList.setImageResource(R.drawable.ic_playlist_play_gold);
            imgQueueList.setPadding(16,16,16,16);
        }else {
            imgQueueList.setImageResource(R.drawable.ic_playlist_play_white_48);
        }

        ImageView imgSetting = getButtonImageViewAt(3);
        imgSetting.setImageResource(R.drawable.ic_eq_on_30);
        imgSetting.setPadding(16,16,16,16);

        if (Global.isGlamz()){
            imgQueueList.setBackgroundResource(R.color.bg_primary);
            imgSetting.setBackgroundResource(R.color.bg_primary);
        }

        DeviceDetect deviceDetect = new DeviceDetect();
        double screensize = deviceDetect.screen_size(this);
        // When DeviceDetect reports a screen size above 7, setlandscape is called on this
        // activity; the same threshold hides the recording card in the settings dialog.
        if (screensize > 7){
            deviceDetect.setlandscape(this);
        }

        imgQueueList.setOnClickListener(l ->{
            // general.TASK picks which queue screen opens: 0 leads to QueueListViewActivityMaster,
            // any other value to QueueListViewActivity. REORDER_TO_FRONT brings an existing
            // instance forward instead of stacking a new one, and finish then closes this
            // controller.
            if (general.TASK == 0){
                Intent intent = new Intent(getApplicationContext(), QueueListViewActivityMaster.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }else {
                Intent intent = new Intent(getApplicationContext(), QueueListViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });

        imgSetting.setOnClickListener(l ->{
            showSettingDialog();
        });

        MyCustomUIController controller = new MyCustomUIController(imgQueueList);
        getUIMediaController().bindViewToUIController(imgQueueList,controller);

        // The menu holds the media route item, which CastButtonFactory turns into the Cast button;
        // returning true lets the menu be shown.
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this,
                menu,
                R.id.media_route_menu_item);
        return true;
    }

    private void showLastSongWarningDialog(){

        if (warningDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.InfoDialog);
            builder.setMessage("There are no more songs");
            builder.setPositiveButton("Ok", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setCancelable(false);
            warningDialog = builder.create();
        }

        warningDialog.show();
    }

    private void showSettingDialog(){

        // The dialog and its listeners are created only once and later calls just show it again.
        // The vocal icon chosen below therefore reflects general.VOC at first build, and
        // toggleVocalButton updates it after that.
        if (settingDialog == null){
            settingDialog = new Dialog(this);
            settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            settingDialog.setContentView(R.layout.dialog_cast_setting);
            // A transparent window background lets lyt_parent fill the screen, and a tap on it
            // outside the cards closes the dialog.
            settingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            RelativeLayout root_view = settingDialog.findViewById(R.id.lyt_parent);
            CardView card_vocal = settingDialog.findViewById(R.id.card_vocal);
            CardView card_pitch = settingDialog.findViewById(R.id.card_pitch);
            CardView card_kara_cast = settingDialog.findViewById(R.id.card_kara_cast);
            Button btn_vocal = settingDialog.findViewById(R.id.btn_vocal);

            if (general.VOC == 1){
                btn_vocal.setBackgroundResource(R.drawable.ic_vocal_on);
            }else {
                btn_vocal.setBackgroundResource(R.drawable.ic_vocal_off);
            }

            card_vocal.setOnClickListener(l ->{
                toggleVocalButton(btn_vocal);
            });

            card_pitch.setOnClickListener(l ->{
                showPitchSnackbar(root_view);
            });

            card_kara_cast.setOnClickListener(l ->{
                // All three permissions must already be granted to open ScreenCastRecording.
                // Otherwise they are requested with code 1000, and onRequestPermissionsResult
                // opens the screen once every one is granted.
                if (HelperPermission.isGranted(ExpandedControlsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        HelperPermission.isGranted(ExpandedControlsActivity.this, Manifest.permission.CAMERA) &&
                        HelperPermission.isGranted(ExpandedControlsActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    Intent intent = new Intent(ExpandedControlsActivity.this,ScreenCastRecording.class);
                    startActivity(intent);
                }else {
                    HelperPermission.requests(ExpandedControlsActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO},1000);
                }
            });

            root_view.setOnClickListener(l -> settingDialog.dismiss());
            DeviceDetect deviceDetect = new DeviceDetect();
            double screensize = deviceDetect.screen_size(this);
            if (screensize > 7){
                card_kara_cast.setVisibility(View.GONE);
            }else {
                card_kara_cast.setVisibility(View.VISIBLE);
            }

            // Copies the current window attributes and overrides only width and height, so the
            // dialog covers the whole screen while its other settings stay as they were.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(settingDialog.getWindow().getAttributes());
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            settingDialog.getWindow().setAttributes(lp);
        }
        settingDialog.show();
    }

    /**
     * Switches to the other track family at the current pitch step: with general.VOC at 1 it
     * requests MINUS_ONE_PITCH[PITCH], otherwise ORIGINAL_PITCH[PITCH]. For example, VOC 1 with
     * PITCH 3 requests id 2. VOC and the button icon flip only in the result callback on SUCCESS,
     * so a failed request or a missing session or client leaves both unchanged.
     */
    private void toggleVocalButton(Button btn_vocal){

        CastSession castSession = CastUtils.getCastSession(this);
        if (castSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) return;

        if (general.VOC == 1){
            remoteMediaClient.setActiveMediaTracks(new long[]{MINUS_ONE_PITCH[general.PITCH]})
                    .setResultCallback(mediaResult -> {
                        if (mediaResult.getStatus().getStatusCode() == CastStatusCodes.SUCCESS){
                            general.VOC = 0;
                            btn_vocal.setBackgroundResource(R.drawable.ic_vocal_off);
                        }
                    });
        }else {
            remoteMediaClient.setActiveMediaTracks(new long[]{ORIGINAL_PITCH[general.PITCH]})
                    .setResultCallback(mediaResult -> {
                        if (mediaResult.getStatus().getStatusCode() == CastStatusCodes.SUCCESS){
                            general.VOC = 1;
                            btn_vocal.setBackgroundResource(R.drawable.ic_vocal_on);
                        }
                    });

        }

    }

    /**
     * Shows an indefinite snackbar holding the pitch controls over the settings dialog's root
     * view, which stays until Done is tapped; each call builds a new snackbar with fresh
     * listeners.
     */
    @SuppressLint("RestrictedApi")
    private void showPitchSnackbar(RelativeLayout root_view){

        Snackbar snackbar = Snackbar.make(root_view, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarlayout = (Snackbar.SnackbarLayout) snackbar.getView();
        View inflate = getLayoutInflater().inflate(R.layout.pitch_snackbar, null);

        SeekBar sb_pitch = inflate.findViewById(R.id.sb_pitch);
        TextView txt_pitch = inflate.findViewById(R.id.txt_pitch);
        TextView txt_done = inflate.findViewById(R.id.txt_done);

        ImageButton btn_plus = inflate.findViewById(R.id.btn_plus);
        ImageButton btn_min = inflate.findViewById(R.id.btn_minus);

        // The seek bar and label start from general.PITCH, and the label shows the step relative
        // to the base track, so PITCH 0 reads -3 and PITCH 6 reads 3.
        int i = general.PITCH;
        sb_pitch.setProgress(i);
        txt_pitch.setText(""+ (general.PITCH-3));
        btn_plus.setOnClickListener(l ->{
            // Plus and minus move the seek bar by one within 0 to 6, and setProgress then fires
            // onProgressChanged, which performs the track switch. Both buttons step from
            // general.PITCH rather than from the bar's position, so they always count from the
            // last value the receiver confirmed.
            if (general.PITCH < 6) sb_pitch.setProgress(general.PITCH + 1);
        });
        btn_min.setOnClickListener(l ->{
            if (general.PITCH > 0) sb_pitch.setProgress(general.PITCH - 1);
        });
        txt_done.setOnClickListener(l ->{
            snackbar.dismiss();
        });
        // The listener is attached after the initial setProgress, so opening the snackbar sends no
        // request; afterwards it runs for user drags and for the plus and minus buttons alike.
        sb_pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CastSession castSession = CastUtils.getCastSession(ExpandedControlsActivity.this);
                if (castSession == null) {
                    return;
                }
                RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                if (remoteMediaClient == null) return;

                // progress indexes the seven-entry arrays directly and general.VOC picks the
                // family; for example progress 1 with VOC 0 sends MINUS_ONE_MIN2, id 10.
                remoteMediaClient.setActiveMediaTracks(new long[]{(general.VOC == 1)?ORIGINAL_PITCH[progress]:MINUS_ONE_PITCH[progress]})
                        .setResultCallback(mediaResult -> {
                            if (mediaResult.getStatus().getStatusCode() == CastStatusCodes.SUCCESS){
                                // PITCH and the label change only when the receiver reports
                                // SUCCESS, so they follow what the receiver actually switched to.
                                general.PITCH = progress;
                                txt_pitch.setText(""+ (progress-3));
                            }
                        });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Removing the snackbar's padding and inserting the custom view at index 0 places it first
        // in the snackbar layout, ahead of the built-in message views.
        snackbarlayout.setPadding(0, 0, 0, 0);

        snackbarlayout.addView(inflate,0);

        snackbar.show();
    }

    /**
     * Returns the session's client only when a session exists and reports itself connected;
     * otherwise it returns null.
     */
    private RemoteMediaClient getRemoteMediaClient(){

        CastSession castSession = CastUtils.getCastSession(getApplicationContext());
        if (castSession != null && castSession.isConnected()){

            return castSession.getRemoteMediaClient();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is destroyed avoids
        // leaking its window, and clearing the field drops the reference to the dialog and its
        // views.
        if (settingDialog != null){
            if (settingDialog.isShowing()){
                settingDialog.dismiss();
            }
            settingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1000, sent from the recording card, is handled here; any other code
        // goes to the superclass.
        if (requestCode != 1000){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else {
            // Proceeds only when the result array is non-empty and every entry is granted; the
            // first denied entry shows a toast naming that permission and stops. An empty array,
            // as when the request is interrupted, gives the generic message instead.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                for (int i=0 ; i<grantResults.length ; i++){
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        Toast.makeText(ExpandedControlsActivity.this, "Permission "+ permissions[i] + " not granted",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Intent intent = new Intent(this,ScreenCastRecording.class);
                startActivity(intent);
            }else {
                Toast.makeText(ExpandedControlsActivity.this, "Permission not granted",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class MyCustomUIController extends UIController {
        MyCustomUIController(View mAddTrackView)
        {
        }

    }

}
