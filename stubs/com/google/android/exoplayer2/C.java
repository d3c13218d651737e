/*
 * Stand-in for ExoPlayer 2.8's C (constants), written for this app: the served ExoPlayer
 * releases lack the 2.8 API the app calls. Only the constants the app and the stand-in use.
 */
package com.google.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class C {

    /** A time or duration that is not known or not set. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;

    /** Stream types, as given by Util.inferContentType. */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
    }

    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    /** An audio session id that is not yet known. */
    public static final int AUDIO_SESSION_ID_UNSET = 0;

    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;

    /** Priority of loading for playback, for a PriorityTaskManager. */
    public static final int PRIORITY_PLAYBACK = 0;

    private C() {
    }
}
