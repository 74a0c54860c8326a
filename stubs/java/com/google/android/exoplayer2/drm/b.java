// Stand-in for the ExoPlayer r2 DrmSessionManager under its shortened name.
package com.google.android.exoplayer2.drm;

public interface b<T extends e> {
}
