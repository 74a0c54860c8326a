/*
 * Lets scroll observers work with any view that can register one callback and scroll to a given
 * position.
 */
package com.evberen.yuppflix.util.observablescroll;

/**
 * A scrolling view that reports its scroll position to an ObservableScrollCallback.
 */
public interface ObservableScrollableView {

    void setOnScrollChangedCallback(ObservableScrollCallback callback);

    void scrollToPosition(int x, int y);
}
