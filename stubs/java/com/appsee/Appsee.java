// Stand-in for the Appsee SDK: records the key it is started with, the opt-out status and the views it is told to hide; records no screen.
package com.appsee;

import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class Appsee {

    public static String apiKey;
    public static boolean optOut;
    public static final Set<View> sensitiveViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private Appsee() {
    }

    public static void start(String key) {
        apiKey = key;
    }

    public static void setOptOutStatus(boolean status) {
        optOut = status;
    }

    public static void markViewAsSensitive(View view) {
        sensitiveViews.add(view);
    }
}
