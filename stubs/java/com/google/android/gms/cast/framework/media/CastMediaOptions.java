// Stand-in for the Cast CastMediaOptions and its Builder, for the app's options provider; the stand-in device reads none of it.
package com.google.android.gms.cast.framework.media;

public final class CastMediaOptions {

    private CastMediaOptions() {
    }

    public static final class Builder {

        public Builder setExpandedControllerActivityClassName(String className) {
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions();
        }
    }
}
