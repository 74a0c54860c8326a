// Stand-in for the ExoPlayer r2 Timeline: one seekable, static window.
package com.google.android.exoplayer2;

public class Timeline {

    public static final class Window {
        public boolean isSeekable;
        public boolean isDynamic;
    }

    public Window getWindow(int windowIndex, Window window) {
        window.isSeekable = true;
        window.isDynamic = false;
        return window;
    }
}
