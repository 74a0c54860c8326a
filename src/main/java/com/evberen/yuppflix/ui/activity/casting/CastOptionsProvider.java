/*
 * Builds the Cast framework's options when it asks for them. Media sessions go to the receiver
 * whose id is the constant below, and the expanded controller the framework opens is
 * ExpandedControlsActivity.
 */
package com.evberen.yuppflix.ui.activity.casting;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

/**
 * Cast options named by the manifest: the default media receiver, with ExpandedControlsActivity
 * as the expanded controller.
 */
public class CastOptionsProvider implements OptionsProvider {

    private static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    @Override
    public CastOptions getCastOptions(Context context) {
        // The activity's name comes from the class literal, so renaming or moving the class
        // updates it automatically.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .setCastMediaOptions(mediaOptions)
                .build();
    }
}
