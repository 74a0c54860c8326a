// Stand-in for the Cast CastOptions and its Builder, for the app's options provider; of it the stand-in keeps the media options.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public final class CastOptions {

    private CastMediaOptions castMediaOptions;

    private CastOptions() {
    }

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }

    public static final class Builder {

        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            // The id is ignored; Cast keeps it as the receiver app to launch.
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            options.castMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
