/*
 * Abstract base whose subclasses must set up a given RecyclerView.
 */
package com.evberen.yuppflix.ui.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class BaseViewHolder<T> {
    abstract protected void setupRecyclerView(RecyclerView recyclerView);
}
