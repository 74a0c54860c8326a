/*
 * Wraps an Android Dialog built from one of two layouts: a two-button alert reporting to a
 * ButtonListener, or a single-button alert with a success or error icon reporting to a
 * NeutralListener. The constructors request no title, set the layout, look up its views and
 * register this object as the click listener. show() displays the dialog only if it is not already
 * visible, and onClick forwards the tap to the matching listener and then dismisses. A null string
 * leaves the layout's own text in place, except that a null left label hides the left button of
 * the two-button layout.
 */
package com.evberen.yuppflix.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberen.yuppflix.R;

public class DialogView implements View.OnClickListener {
    private Dialog dialog;
    /**
     * Set only by the two-button constructors; stays null for the neutral dialog.
     */
    private DialogHelper.ButtonListener buttonListener;
    /**
     * Set only by the neutral constructor; stays null for two-button dialogs.
     */
    private DialogHelper.NeutralListener neutralListener;
    private TextView titleView;
    private TextView messageView;
    /**
     * Neutral layout only; the left and right buttons below exist only in the two-button layout.
     */
    TextView neutralButton;
    Button leftButton;
    Button rightButton;
    private Context context;
    ImageView successIcon;

    public DialogView(Context context, String title, String message, String left, String right, DialogHelper.ButtonListener buttonListener) {
        this.context = context;
        this.buttonListener = buttonListener;
        dialog = new Dialog(context, R.style.Theme_Dialog);
        // Window features must be requested before content is set, so this has to come before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        // Touches outside do not close the dialog; the back key still does, because cancelability
        // is left at the Dialog default here.
        dialog.setCanceledOnTouchOutside(false);

        titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        messageView = (TextView) dialog.findViewById(R.id.dialog_msg);
        leftButton = (Button) dialog.findViewById(R.id.dialog_left_btn);
        rightButton = (Button) dialog.findViewById(R.id.dialog_right_btn);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        if (title != null)
            titleView.setText(title);
        if (message != null)
            messageView.setText(message);
        if (left != null)
            leftButton.setText(left);
        else {
            // With no left label the dialog shows only the right button.
            leftButton.setVisibility(View.GONE);
        }
        // The right button is never hidden; a null label keeps the layout's default text.
        if (right != null)
            rightButton.setText(right);

    }

    /**
     * Same as the constructor above, except that isCancelable also decides whether the back key
     * can close the dialog.
     */
    public DialogView(Context context, String title, String message, String left, String right, boolean isCancelable, DialogHelper.ButtonListener buttonListener) {
        this.context = context;
        this.buttonListener = buttonListener;
        dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(isCancelable);

        titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        messageView = (TextView) dialog.findViewById(R.id.dialog_msg);
        leftButton = (Button) dialog.findViewById(R.id.dialog_left_btn);
        rightButton = (Button) dialog.findViewById(R.id.dialog_right_btn);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        if (title != null)
            titleView.setText(title);
        if (message != null)
            messageView.setText(message);
        if (left != null)
            leftButton.setText(left);
        else {
            leftButton.setVisibility(View.GONE);
        }
        if (right != null)
            rightButton.setText(right);

    }

    /**
     * Builds the single-button dialog from alert_neutral_dialog; isSuccess picks the icon and
     * title colour.
     */
    public DialogView(Context context, String title, String message, String left, boolean isSuccess, DialogHelper.NeutralListener neutralListener) {
        this.context = context;
        this.neutralListener = neutralListener;
        dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.alert_neutral_dialog);
        neutralButton = (TextView) dialog.findViewById(R.id.dialog_right_btn_neutral);
        if (left != null)
            neutralButton.setText(left);
        neutralButton.setOnClickListener(this);

        titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        messageView = (TextView) dialog.findViewById(R.id.dialog_msg);
        successIcon = (ImageView) dialog.findViewById(R.id.dialogsuccess);

        // Icon and colour are applied only when a title is given; with a null title the layout's
        // own icon and colour remain. Green goes with success, red with error.
        if (title != null) {
            titleView.setText(title);
            if (isSuccess) {
                successIcon.setBackgroundResource(R.mipmap.popup_success_image);
                titleView.setTextColor(Color.parseColor("#00ff00"));
            } else {
                successIcon.setBackgroundResource(R.mipmap.popup_error_icon);
                titleView.setTextColor(Color.parseColor("#ff0000"));
            }
        }
        if (message != null)
            messageView.setText(message);
        // The back key cannot close this dialog, so the button is the only way out.
        dialog.setCancelable(false);
    }

    public void show() {
        // Repeated calls while the dialog is visible do nothing.
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Every caller puts the right (positive) button's action in onLeftClick and the left
        // button's in onRightClick.
        if (view.getId() == R.id.dialog_left_btn) {
            buttonListener.onRightClick();
        } else if (view.getId() == R.id.dialog_right_btn) {
            buttonListener.onLeftClick();
        } else if (view.getId() == R.id.dialog_right_btn_neutral) {
            neutralListener.onNeutralClick();
        }
        // Dismissal comes after the listener runs, so the listener sees the dialog still open.
        dialog.dismiss();
    }
}
