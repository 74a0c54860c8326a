// Stand-in for the ExoPlayer r2 FrameworkMediaCrypto under its shortened name.
package com.google.android.exoplayer2.drm;

public final class e {
}
