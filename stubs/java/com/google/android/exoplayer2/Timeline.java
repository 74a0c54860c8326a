// Stand-in for the ExoPlayer r2 Timeline; b is its Window (d = isSeekable, e = isDynamic).
package com.google.android.exoplayer2;

public class Timeline {

    public static final class b {
        public boolean d;
        public boolean e;
    }
}
