// Stand-in for the ExoPlayer r2 StreamingDrmSessionManager; the stand-in opens no DRM session.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public final class StreamingDrmSessionManager<T extends FrameworkMediaCrypto> implements DrmSessionManager<T> {

    /**
     * All six arguments are ignored here.
     */
    public StreamingDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters,
             Handler eventHandler, Object eventListener) {
    }
}
