// Stand-in for the ExoPlayer r2 FrameworkMediaDrm: newInstance for the Widevine and PlayReady schemes.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;

import java.util.UUID;

public final class FrameworkMediaDrm {

    private FrameworkMediaDrm() {
    }

    /**
     * Throws UnsupportedDrmException with reason 1 (unsupported scheme) for any other scheme.
     */
    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        // The device's own scheme support is never asked here, unlike ExoPlayer, which asks the
        // platform MediaDrm.
        if (!C.WIDEVINE_UUID.equals(uuid) && !C.PLAYREADY_UUID.equals(uuid)) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        return new FrameworkMediaDrm();
    }
}
