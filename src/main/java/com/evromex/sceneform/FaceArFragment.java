package com.evromex.sceneform;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.ar.sceneform.ux.ArFragment;

/**
 * The AR preview of the face-filter recording screens (R.id.ar_preview), with the permission
 * checks those screens make before they start the VideoRecorder.
 */
public class FaceArFragment extends ArFragment {

    /**
     * The video goes to the app's own files directory. From Android 10 writing there needs no
     * storage permission, so only older versions ask for WRITE_EXTERNAL_STORAGE.
     */
    public boolean hasWritePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean hasRecordAudioPermission() {
        return granted(Manifest.permission.RECORD_AUDIO);
    }

    /** Opens this app's page in the system settings, where the user can grant the permissions. */
    public void launchPermissionSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireActivity().getPackageName(), null));
        startActivity(intent);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(requireActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
