// Stand-in for the ExoPlayer r2 AudioRendererEventListener; the stand-in player renders no audio and sends it no events.
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
