/*
 * Holds the spinner of a loading row. AutoPlayAdapter and RelatedVideoAdapter create it for null
 * list entries and bind nothing to it.
 */
package com.evberen.yuppflix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.evberen.yuppflix.R;

public class ProgressBarViewHolder extends RecyclerView.ViewHolder{
    public ProgressBar progressBar;

    public ProgressBarViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
    }
}
