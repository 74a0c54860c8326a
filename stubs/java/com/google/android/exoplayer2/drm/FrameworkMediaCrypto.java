// Stand-in for the ExoPlayer r2 FrameworkMediaCrypto.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
