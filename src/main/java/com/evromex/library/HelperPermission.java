/*
 * Wraps runtime permission checks and requests from ContextCompat and ActivityCompat. The requests
 * overloads check each permission and ask only for those not granted; they return true only when
 * all are already granted. The answer to any request arrives in the Activity's or Fragment's
 * onRequestPermissionsResult with the given code.
 */
package com.evromex.library;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class HelperPermission {

  static final String TAG = HelperPermission.class.getSimpleName();
  public interface IPermission {
    void onPermissionShouldShowDialog(String permission);
  }

  public static boolean isGranted(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * True when the system recommends showing a rationale, typically after the user has denied the
   * permission before.
   */
  public static boolean shouldShowPermission(Activity activity, String permission) {
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
  }

  public static void request(Activity activity, String[] permissions, int requestCode) {
    ActivityCompat.requestPermissions(activity, permissions, requestCode);
  }

  /**
   * For example, with CAMERA granted and RECORD_AUDIO not, only RECORD_AUDIO is requested and
   * false is returned; an empty array returns true without a request.
   */
  public static boolean requests(Activity activity, String[] permissions, int requestCode) {
    List<String> unresolved = new ArrayList<>();
    for (String permission : permissions) {
      boolean isGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
      if (!isGranted) {
        unresolved.add(permission);
      }
    }
    if (unresolved.size() > 0) {
      request(activity, unresolved.toArray(new String[unresolved.size()]), requestCode);
      return false;
    }
    return true;
  }

  /**
   * Returns false without requesting when the fragment is null, detached or its activity is
   * finishing, so false does not always mean a request was sent. fragment.requestPermissions
   * routes the result to the fragment's own callback.
   */
  public static boolean requests(Fragment fragment, String[] permissions, int requestCode) {
    if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
      return false;
    }
    List<String> unresolved = new ArrayList<>();
    for (String permission : permissions) {
      boolean isGranted = ContextCompat.checkSelfPermission(fragment.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
      if (!isGranted) {
        unresolved.add(permission);
      }
    }
    if (unresolved.size() > 0) {
      fragment.requestPermissions(unresolved.toArray(new String[unresolved.size()]), requestCode);
      return false;
    }
    return true;
  }
}
