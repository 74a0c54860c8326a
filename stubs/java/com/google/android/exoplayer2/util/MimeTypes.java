// Stand-in for the ExoPlayer r2 MimeTypes under its shortened methods: a = isAudio, b = isVideo.
package com.google.android.exoplayer2.util;

public final class MimeTypes {

    private MimeTypes() {
    }

    public static boolean a(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean b(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
