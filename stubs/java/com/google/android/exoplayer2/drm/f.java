// Stand-in for the ExoPlayer r2 FrameworkMediaDrm under its shortened name: a(uuid) = newInstance, for the Widevine and PlayReady schemes.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.b_2;

import java.util.UUID;

public final class f {

    private f() {
    }

    /**
     * Throws UnsupportedDrmException with reason 1 (unsupported scheme) for any other scheme.
     */
    public static f a(UUID uuid) throws UnsupportedDrmException {
        if (!b_2.c.equals(uuid) && !b_2.d.equals(uuid)) {
            throw new UnsupportedDrmException(1);
        }
        return new f();
    }
}
