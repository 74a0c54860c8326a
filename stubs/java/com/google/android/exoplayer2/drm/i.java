// Stand-in for the ExoPlayer r2 StreamingDrmSessionManager under its shortened name; the stand-in opens no DRM session.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public final class i<T extends e> implements b<T> {

    public i(UUID uuid, f mediaDrm, g callback, HashMap<String, String> optionalKeyRequestParameters,
             Handler eventHandler, Object eventListener) {
    }
}
