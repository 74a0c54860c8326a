/*
 * Shows a single sign-up card whose header, description and button label come from a string array
 * given by the caller. The adapter always reports one row; with too few texts, that row stays but
 * its card layout is hidden. Pressing the button records an analytics event named after the
 * button's text. It then opens the sign-up screen through Navigator, with a "from" extra of
 * "Home>".
 */
package com.evberen.yuppflix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evberen.base.data.model.Type;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.util.Navigator;

public class PackageSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ItemClickListener listener;
    /**
     * Held as passed in and read by index on every bind.
     */
    private String[] summaryTexts;

    public PackageSummaryAdapter(Context context, String[] summaryTexts, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.summaryTexts = summaryTexts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_pre_login, parent, false);
        return new PackageSummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PackageSummaryViewHolder) {
            PackageSummaryViewHolder packageSummaryViewHolder = (PackageSummaryViewHolder) holder;
            // The texts are read by index: 0 is the header, 1 the description and 2 the button
            // label. With fewer than three entries the card is hidden.
            if(summaryTexts == null ||summaryTexts.length<3){
                // Visibility is set in both branches because a recycled holder keeps its last
                // state.
                packageSummaryViewHolder.freeTrialLayout.setVisibility(View.GONE);
            } else {
                packageSummaryViewHolder.freeTrialLayout.setVisibility(View.VISIBLE);
                packageSummaryViewHolder.header.setText(summaryTexts[0]);
                packageSummaryViewHolder.description.setText(summaryTexts[1]);
                packageSummaryViewHolder.button.setText(summaryTexts[2]);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A fixed count of one, so onBindViewHolder only ever receives position 0 and never reads
        // it.
        return 1;
    }

    private class PackageSummaryViewHolder extends RecyclerView.ViewHolder {
        private Button button;
        private YuppTextView header;
        private YuppTextView description;
        private LinearLayout freeTrialLayout;

        public PackageSummaryViewHolder(View view) {
            super(view);
            button = (Button) view.findViewById(R.id.packageSummaryButton);
            header = (YuppTextView) view.findViewById(R.id.packageSummaryHeaderTextView);
            description = (YuppTextView) view.findViewById(R.id.packageSummaryDescriptionTextView);
            freeTrialLayout = (LinearLayout) view.findViewById(R.id.freetrial_layout);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event name is the button text read at click time, which was set from
                    // summaryTexts[2] on bind.
                    AnalyticsTracker.getInstance().tagEvent(button.getText()+"");
                    Intent intent = new Intent();
                    // The intent carries no target of its own. Navigator picks the screen from the
                    // sign-up type, and the extra only adds the "from" value.
                    intent.putExtra("from", "Home>");
                    Navigator.getInstance(context).openContent(Type.nav_signup.toString(), intent);
                }
            });
        }

    }

}
