/*
 * Forwards tagged messages to the Android log at the debug, verbose and info levels; the method
 * named log writes at the verbose level.
 */
package com.evberen.base.common;

import android.util.Log;

/**
 * Static wrapper over android.util.Log. A null message is logged as the text null, since callers
 * log responses before checking them.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
