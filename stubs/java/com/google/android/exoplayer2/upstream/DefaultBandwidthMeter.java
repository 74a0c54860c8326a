// Stand-in for the ExoPlayer r2 DefaultBandwidthMeter; the stand-in measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
