package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowAlertDialog;
import stubserver.ApiServer;
import stubserver.Store;

/** Jobs 24-32: sing and record, AR filters, the quota gate, review, save, clips, publish, discard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingJobsTest {
    private static ApiServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTour.server();
    }

    /** The device: a front camera, the permissions the user granted, a take of 3 minutes. */
    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
    }

    private Store.Quota quota(String email) {
        synchronized (server.store()) {
            return server.store().quota(server.store().userByEmail(email).quota);
        }
    }

    /** Opens ScreenRecording as the sing gate starts it, for song 1. */
    private ScreenRecording openRecording(Activity from) {
        ScreenRecording.startActivity(from, server.baseUrl() + "/media/song/1.mp4", "Morning Tide",
                "The Harbour Lights", 1, 1);
        return (ScreenRecording) AppTour.nextStarted(Duration.ofSeconds(10));
    }

    /** Starts singing, lets the 3-2-1 countdown run and the backing track play to its end. */
    private void singToTheEnd(ScreenRecording rec) {
        rec.findViewById(R.id.btnStartSinging).performClick();
        rec.findViewById(R.id.btnStart).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
    }

    @Test
    public void singAndRecordSavesTheTakeAndOpensReview() {
        Activity home = AppTour.logIn("alice@example.com", "secret123");
        int before = quota("alice@example.com").recordingCounter;
        ScreenRecording rec = openRecording(home);
        singToTheEnd(rec);
        AlertDialog finished = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(rec.getString(R.string.recording_is_finish), shadowOf(finished).getTitle().toString());
        finished.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity review = AppTour.nextStarted(Duration.ofSeconds(10));
        assertEquals(ScreenReview.class, review.getClass());
        AppTour.idleUntil(() -> quota("alice@example.com").recordingCounter == before - 1, Duration.ofSeconds(10));
    }

    @Test
    public void theCountdownGoesThreeTwoOneThenRecords() {
        ScreenRecording rec = openRecording(AppTour.logIn("bob@example.com", "hunter22"));
        rec.findViewById(R.id.btnStartSinging).performClick();
        rec.findViewById(R.id.btnStart).performClick();
        ShadowLooper.idleMainLooper();
        TextView counter = ShadowDialog.getLatestDialog().findViewById(R.id.textView);
        assertEquals("3", counter.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", counter.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", counter.getText().toString());
        assertTrue(rec.recorder == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec.recorder).getState());
    }
}
