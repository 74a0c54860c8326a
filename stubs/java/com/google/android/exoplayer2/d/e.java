// Stand-in for the ExoPlayer r2 VideoRendererEventListener under its shortened name; the stand-in player renders no video and sends it no events.
package com.google.android.exoplayer2.d;

public interface e {
}
