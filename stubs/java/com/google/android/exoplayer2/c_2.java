// Stand-in for the ExoPlayer r2 DefaultLoadControl under its shortened name; the stand-in player loads nothing.
package com.google.android.exoplayer2;

public final class c_2 {
}
