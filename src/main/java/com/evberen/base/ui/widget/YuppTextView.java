/*
 * Applies one shared regular typeface to every instance. Both constructors pass through the
 * two-argument one, which creates the typeface from the context's assets only while the static
 * field is still null.
 */
package com.evberen.base.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's regular font, loaded once from assets/Lato-Regular.ttf.
 */
public class YuppTextView extends TextView {
    private static Typeface regular;

    public YuppTextView(Context context) {
        this(context, null);
    }

    public YuppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (regular == null) {
            regular = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        }
        setTypeface(regular);
    }
}
