// Stand-in for the UXCam SDK: records the key it is started with and the views it is told to hide; records no screen.
package com.uxcam;

import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class UXCam {

    public static String appKey;
    public static final Set<View> sensitiveViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private UXCam() {
    }

    public static void startWithKey(String key) {
        appKey = key;
    }

    public static void occludeSensitiveView(View view) {
        sensitiveViews.add(view);
    }
}
