// Stand-in for the ExoPlayer r2 VideoRendererEventListener; the stand-in player renders no video and sends it no events.
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
