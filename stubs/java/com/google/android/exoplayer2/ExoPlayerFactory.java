// Stand-in for the ExoPlayer r2 ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
                                                    DefaultLoadControl loadControl,
                                                    DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                                    boolean preferExtensionDecoders) {
        // Every argument is ignored here, whereas ExoPlayer's builds the player from them.
        return new SimpleExoPlayer();
    }
}
