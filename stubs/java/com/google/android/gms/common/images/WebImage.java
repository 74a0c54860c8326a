// Stand-in for the Cast WebImage: an image URL; its string form is "WebImage: " followed by the URL.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "WebImage: " + url;
    }
}
