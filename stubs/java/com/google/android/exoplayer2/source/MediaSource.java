// Stand-in for the ExoPlayer r2 MediaSource; the stand-in player reads no media from it.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
