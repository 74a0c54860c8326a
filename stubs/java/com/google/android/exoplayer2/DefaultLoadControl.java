// Stand-in for the ExoPlayer r2 DefaultLoadControl; the stand-in player loads nothing.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
