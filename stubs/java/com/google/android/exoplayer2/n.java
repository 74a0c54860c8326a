// Stand-in for the ExoPlayer r2 Timeline under its shortened name: one seekable, static window; a(i, w) = getWindow.
package com.google.android.exoplayer2;

public class n extends Timeline {

    public b a(int windowIndex, b window) {
        window.d = true;
        window.e = false;
        return window;
    }
}
