package com.evromex.sceneform;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import com.google.ar.sceneform.ArSceneView;

import java.io.File;
import java.io.IOException;

/**
 * Records what the AR scene view shows, with the microphone, to an MP4 file in the app's files
 * directory. The scene view copies its frames into the recorder's input surface while recording.
 */
public class VideoRecorder {

    private static final String TAG = VideoRecorder.class.getSimpleName();

    private final Activity activity;
    private ArSceneView sceneView;
    private MediaRecorder mediaRecorder;
    private Surface encoderSurface;
    private boolean recording;
    private File videoPath;

    // CIF until setVideoQuality finds a profile for the asked quality on this device.
    private int frameWidth = 352, frameHeight = 288, frameRate = 30, bitRate = 1_000_000;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public VideoRecorder(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param quality     a CamcorderProfile quality, e.g. CamcorderProfile.QUALITY_CIF
     * @param orientation portrait (1) records the frame upright, taller than wide
     */
    public void setVideoQuality(int quality, int orientation) {
        if (CamcorderProfile.hasProfile(quality)) {
            CamcorderProfile profile = CamcorderProfile.get(quality);
            frameWidth = profile.videoFrameWidth;
            frameHeight = profile.videoFrameHeight;
            frameRate = profile.videoFrameRate;
            bitRate = profile.videoBitRate;
        }
        this.orientation = orientation;
    }

    public void setSceneView(ArSceneView sceneView) {
        this.sceneView = sceneView;
    }

    /** Starts recording when stopped and stops it when recording; returns whether it records now. */
    public boolean onToggleRecord() {
        if (recording) {
            stopRecordingVideo();
        } else {
            startRecordingVideo();
        }
        return recording;
    }

    public boolean isRecording() {
        return recording;
    }

    /** The file of the last recording started, or null before the first one. */
    public File getVideoPath() {
        return videoPath;
    }

    private void startRecordingVideo() {
        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        int width = portrait ? frameHeight : frameWidth;
        int height = portrait ? frameWidth : frameHeight;
        videoPath = new File(activity.getFilesDir(), System.currentTimeMillis() + ".mp4");
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(videoPath.getAbsolutePath());
            mediaRecorder.setVideoEncodingBitRate(bitRate);
            mediaRecorder.setVideoFrameRate(frameRate);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "Unable to start recording", e);
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        encoderSurface = mediaRecorder.getSurface();
        sceneView.startMirroringToSurface(encoderSurface, 0, 0, width, height);
        recording = true;
    }

    public void stopRecordingVideo() {
        if (!recording) {
            return;
        }
        recording = false;
        sceneView.stopMirroringToSurface(encoderSurface);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no frame was recorded; the file is then unusable.
            Log.e(TAG, "Recording stopped without data", e);
        }
        mediaRecorder.release();
        mediaRecorder = null;
    }
}
