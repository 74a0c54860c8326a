/*
 * Works in two steps. setTintEnabled(true) makes the window draw system bar backgrounds, and only
 * after that does setTintColor change the status bar color. Below Lollipop neither call changes
 * the window.
 */
package com.evberen.yuppflix.util.observablescroll;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Tints the status bar of an activity; has an effect from Lollipop on.
 */
public class StatusBarColorController {

    private final Activity activity;
    private boolean tintEnabled;

    public StatusBarColorController(Activity activity) {
        this.activity = activity;
    }

    public void setTintEnabled(boolean enabled) {
        tintEnabled = enabled;
        // Turning tint off clears only the field, not the window flag, so later setTintColor calls
        // are ignored and the last color stays.
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public void setTintColor(int color) {
        if (tintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
