/*
 * Follows the same pattern as the regular text view but keeps its own static field. The first
 * instance built creates the bold typeface from assets, and every later instance reuses it.
 */
package com.evberen.base.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's bold font, loaded once from assets/Lato-Bold.ttf.
 */
public class YuppTextViewBold extends TextView {
    private static Typeface bold;

    public YuppTextViewBold(Context context) {
        this(context, null);
    }

    public YuppTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (bold == null) {
            bold = Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");
        }
        setTypeface(bold);
    }
}
