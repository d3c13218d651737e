/*
 * Stand-in for ExoPlayer 2.8's Util, written for this app: only the helpers it calls.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** A user agent naming the app, its version and the Android release. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /** The stream type of a URI, from its path. */
    @C.ContentType
    public static int inferContentType(Uri uri) {
        return inferContentType(uri.getPath());
    }

    /** The stream type of a file name or path, from its extension: .mpd, .m3u8, .ism or other. */
    @C.ContentType
    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.endsWith(".ism") || name.endsWith(".isml")
                || name.endsWith(".ism/manifest") || name.endsWith(".isml/manifest")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    /** The buffer size a renderer of the given track type wants, in bytes. */
    public static int getDefaultBufferSize(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_VIDEO:
                return 200 * C.DEFAULT_BUFFER_SEGMENT_SIZE;
            case C.TRACK_TYPE_AUDIO:
                return 50 * C.DEFAULT_BUFFER_SEGMENT_SIZE;
            case C.TRACK_TYPE_TEXT:
                return 2 * C.DEFAULT_BUFFER_SEGMENT_SIZE;
            default:
                return 0;
        }
    }
}
