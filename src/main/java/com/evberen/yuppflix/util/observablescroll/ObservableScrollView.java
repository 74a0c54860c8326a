/*
 * Forwards each scroll change from the framework to one callback after ScrollView has handled it.
 * With no callback set, it behaves as a plain ScrollView.
 */
package com.evberen.yuppflix.util.observablescroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that passes every scroll change to its callback.
 */
public class ObservableScrollView extends ScrollView implements ObservableScrollableView {

    private ObservableScrollCallback callback;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        super.onScrollChanged(l, t, oldL, oldT);
        if (callback != null) {
            // deltaX is the horizontal change: l moving from 100 to 130 gives 30, while scrollY is
            // the absolute t.
            callback.onScrollChanged(l - oldL, t);
            callback.onObservableScrollChanged(this, l, t, oldL, oldT);
        }
    }

    @Override
    public void setOnScrollChangedCallback(ObservableScrollCallback callback) {
        // Only one callback is held, so setting another replaces it, and passing null stops the
        // reports.
        this.callback = callback;
    }

    @Override
    public void scrollToPosition(int x, int y) {
        scrollTo(x, y);
    }
}
