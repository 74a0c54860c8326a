/*
 * Callback that receives the tapped list entry and its adapter position.
 */
package com.evberen.yuppflix.ui.adapter;

public interface ItemClickListener {
    void onItemClicked(Object item, int position);
}
