/*
 * ObservableScrollView calls this pair of methods in this order on every scroll change: first a
 * compact form, then the raw old and new positions.
 */
package com.evberen.yuppflix.util.observablescroll;

/**
 * Receives the scroll events of an ObservableScrollView.
 */
public interface ObservableScrollCallback {

    /**
     * @param deltaX horizontal change since the last event
     * @param scrollY absolute vertical scroll position
     */
    void onScrollChanged(int deltaX, int scrollY);

    void onObservableScrollChanged(ObservableScrollView scrollView, int l, int t, int oldL, int oldT);
}
