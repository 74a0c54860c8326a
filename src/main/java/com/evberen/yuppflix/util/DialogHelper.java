/*
 * Static entry points that build a DialogView and show it. A null title is replaced with the
 * app-name string before the view is built. If the context is an Activity that is finishing, the
 * dialog is built but not shown; any other context shows it directly. One overload makes the
 * single-button success/error dialog with a NeutralListener, and the other two make two-button
 * dialogs with a ButtonListener, one of which also sets cancelability.
 */
package com.evberen.yuppflix.util;

import android.app.Activity;
import android.content.Context;

import com.evberen.yuppflix.R;

public class DialogHelper {
    /**
     * Holds the listener from the most recent neutral-dialog call; each call overwrites it.
     */
    static NeutralListener _listener;

    public static void show(Context context, String title, String msg, String left, boolean isSuccess, NeutralListener listener) {

        _listener = listener;
        if (title == null)
            title = context.getString(R.string.flix_app_name);
        DialogView dialogView = new DialogView(context, title, msg, left, isSuccess, _listener);
        // Showing a dialog on a finishing Activity is avoided by this check; non-Activity contexts
        // skip it.
        if (context instanceof Activity) {
            if (!((Activity) context ).isFinishing()) {
                dialogView.show();
            }
        } else {
            dialogView.show();
        }
    }

    public static void show(Context context, String title, String msg, String left, String right, ButtonListener listener) {
        if (title == null)
            title = context.getString(R.string.flix_app_name);
        DialogView dialogView = new DialogView(context, title, msg, left, right, listener);
        if (context instanceof Activity) {
            if (!((Activity) context ).isFinishing()) {
                dialogView.show();
            }
        } else {
            dialogView.show();
        }
    }

    public static void show(Context context, String title, String msg, String left, String right, boolean isCancelable, ButtonListener listener) {
        if (title == null)
            title = context.getString(R.string.flix_app_name);
        DialogView dialogView = new DialogView(context, title, msg, left, right, isCancelable, listener);
        if (context instanceof Activity) {
            if (!((Activity) context ).isFinishing()) {
                dialogView.show();
            }
        } else {
            dialogView.show();
        }
    }


    /**
     * Called by DialogView.onClick, just before the dialog dismisses itself.
     */
    public interface ButtonListener {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * Called when the single button of the success/error dialog is tapped.
     */
    public interface NeutralListener {
        void onNeutralClick();
    }
}
