/*
 * Callback with a no-argument action hook and a hook that receives the pressed Button.
 */
package com.evberen.yuppflix.util;

import android.widget.Button;

public interface ButtonCallback {
    public void onAction();
    void onButtonAction(Button button);
}
