// Stand-in for the ExoPlayer r2 Util with its shortened field a = SDK_INT.
package com.google.android.exoplayer2.util;

import android.os.Build;

public final class Util {

    public static final int a = Build.VERSION.SDK_INT;

    private Util() {
    }
}
