/*
 * Stand-in for ExoPlayer 2.8's MediaCodecRenderer, written for this app. The stand-in player
 * decodes nothing; only the decoder error the app's onPlayerError handlers look for is kept.
 */
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecRenderer {

    private MediaCodecRenderer() {
    }

    /** A decoder could not be found or started. */
    public static class DecoderInitializationException extends Exception {

        public final String mimeType;
        public final boolean secureDecoderRequired;
        /** The name of the decoder that failed, or null if none could be found. */
        public final String decoderName;

        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired,
                                              String decoderName, Throwable cause) {
            super(cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
