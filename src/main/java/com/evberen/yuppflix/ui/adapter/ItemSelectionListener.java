/*
 * Callback for a selected position and for a named action at a position.
 */
package com.evberen.yuppflix.ui.adapter;

public interface ItemSelectionListener {
    void onItemSelected(int position);
    void onItemAction(String action, int position);
}
