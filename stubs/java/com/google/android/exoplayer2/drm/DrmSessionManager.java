// Stand-in for the ExoPlayer r2 DrmSessionManager.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T extends FrameworkMediaCrypto> {
}
