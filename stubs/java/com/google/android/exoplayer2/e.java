// Stand-in for the ExoPlayer r2 ExoPlayerFactory under its shortened name: a(...) = newSimpleInstance.
package com.google.android.exoplayer2;

import android.content.Context;

public final class e {

    private e() {
    }

    public static m a(Context context, com.google.android.exoplayer2.b.e trackSelector, c_2 loadControl,
                      com.google.android.exoplayer2.drm.b<com.google.android.exoplayer2.drm.e> drmSessionManager,
                      boolean preferExtensionDecoders) {
        return new m();
    }
}
