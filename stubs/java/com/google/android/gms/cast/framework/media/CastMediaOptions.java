// Stand-in for the Cast CastMediaOptions and its Builder, for the app's options provider: the expanded controller activity the mini controller opens.
package com.google.android.gms.cast.framework.media;

public final class CastMediaOptions {

    private String expandedControllerActivityClassName;

    private CastMediaOptions() {
    }

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    public static final class Builder {

        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setExpandedControllerActivityClassName(String className) {
            options.expandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return options;
        }
    }
}
