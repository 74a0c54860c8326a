/*
 * Shows a list of Show episodes in a RecyclerView, followed by one trailing row that can show a
 * progress spinner. getItemCount adds the optional leading footer row and the progress row to the
 * episode count, and getItemViewType picks each row's kind from its position. onCreateViewHolder
 * and onBindViewHolder then build and fill the matching holder. setEpisodes, clearEpisodes and
 * setProgressVisible change the shared state, and each calls notifyDataSetChanged so the list
 * redraws. Taps on an episode row go to the ItemClickListener with the episode and its adapter
 * position.
 */
package com.evberen.yuppflix.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.data.model.Show;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.DetailsFragmentHelperActivity;
import com.evberen.yuppflix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EpisodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as the adapter's own list and the constructor copies into it. setEpisodes swaps in
     * the caller's list, and from then on clearEpisodes empties that list.
     */
    private List<Show> episodes = new ArrayList<>();
    private Drawable placeholderImage;
    private AppPreferences settings;
    /**
     * When true, position 0 gets view type 0 and is inflated from footer_view.
     */
    private boolean hasFooter = false;
    /**
     * When true, the last position is the progress row (view type 2), so the count is one more
     * than the episodes.
     */
    private boolean hasProgress = true;
    /**
     * Only decides whether the progress row's ProgressBar is visible; the row itself exists
     * whenever hasProgress is true.
     */
    private boolean showProgress = false;
    private Context context;
    private ItemClickListener itemClickListener;

    /**
     * Copies the given episodes, so later changes to the caller's list don't reach the adapter.
     * The placeholder drawable is loaded once and reused for every poster.
     */
    public EpisodesAdapter(Context context, List<Show> episodes, ItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;

        this.episodes.clear();
        this.episodes.addAll(episodes);

        placeholderImage = context.getResources().getDrawable(R.mipmap.default_episodes_image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 0 and 2 get the footer holders; any other type, including 1, gets an episode row.
        if (viewType == 0)
            viewHolder = createHeaderViewHolder(inflater, parent);
        else if (viewType == 2)
            viewHolder = createFooterProgressViewHolder(inflater, parent);
        else {
            v = inflater.inflate(R.layout.item_episode, parent, false);
            viewHolder = new EpisodeViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only episode rows index the episodes list, so the trailing progress position never reads
        // past its end.
        if(holder instanceof EpisodeViewHolder) {
            EpisodeViewHolder viewHolder = (EpisodeViewHolder) holder;
            Show episode = episodes.get(position);
            // Glide shows the placeholder while loading and again if the load fails, so a recycled
            // row shows it rather than the previous episode's poster.
            Glide.with(context)
                    .load(episode.getIconUrl())
                    .placeholder(placeholderImage)
                    .error(placeholderImage)
                    .into(viewHolder.poster);

            // The telecast date is turned into a string by concatenation, then
            // AppUtils.formatTimestamp formats it with the dd/MM/yy pattern.
            viewHolder.telecastDate.setText(AppUtils.formatTimestamp(episode.getTelecastDate()+"", "dd/MM/yy"));
            // Both branches set visibility because holders are recycled: a row without a subtitle
            // must hide the number and divider that an earlier episode left visible.
            if (episode.getSubtitle() != null && episode.getSubtitle().length()>0) {
                viewHolder.episodeNumber.setText(episode.getSubtitle());
                viewHolder.episodeNumber.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.episodeNumber.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
            }
            viewHolder.name.setText(episode.getName());

            // The rating stays hidden but keeps its space, since INVISIBLE, unlike GONE, keeps the
            // layout.
            viewHolder.ratingIconLayout.setVisibility(View.INVISIBLE);
        } else if(holder instanceof FooterViewHolder) {
            // nothing to bind for the plain footer
        } else if(holder instanceof FooterProgressViewHolder) {
            ((FooterProgressViewHolder) holder).footerSpace.setVisibility(View.GONE);
            ((FooterProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            // Both views are reset to GONE first, so a recycled progress row shows only what the
            // current state asks for.
            if(showProgress)
                ((FooterProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            // The extra footer space shows only when the hosting context is a
            // DetailsFragmentHelperActivity whose castSession exists and is connected.
            if (context instanceof DetailsFragmentHelperActivity && ((DetailsFragmentHelperActivity) context).castSession != null && ((DetailsFragmentHelperActivity) context).castSession.isConnected() ) {
                ((FooterProgressViewHolder) holder).footerSpace.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 episodes with hasFooter false and hasProgress true give 6 rows, with the
        // progress row at position 5.
        int size = episodes.size();
        if(hasFooter) ++size;
        if(hasProgress) ++size;
        return size;
    }

    // 0: footer, 2: progress footer, 1: episode
    @Override
    public int getItemViewType(int position) {
        // With 5 episodes and the default flags, position 5 is the last and gets 2, and positions
        // 0 to 4 get 1. The header check runs first, so with both flags on, position 0 would get
        // 0.
        return (hasFooter && isHeaderPosition(position)) ? 0 :
               (hasProgress && isFooterPosition(position)) ? 2 :
               1;
    }

    /**
     * Keeps the given list itself rather than a copy.
     */
    public void setEpisodes(List<Show> episodes) {
        this.episodes = episodes;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row, not just the last one, so the progress row picks up the new value when it
     * is rebound.
     */
    public void setProgressVisible(boolean visible) {
        showProgress = visible;
        notifyDataSetChanged();
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Depends on getItemCount, so it moves with the episode count and both flags.
     */
    private boolean isFooterPosition(int position) { return position == getItemCount()-1; }

    /**
     * Builds the view-type-0 row from footer_view; FooterViewHolder keeps no child views, so
     * nothing is bound later.
     */
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.footer_view, parent, false);
        return new FooterViewHolder(v);
    }

    protected RecyclerView.ViewHolder createFooterProgressViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.footer_progressbar_view, parent, false);

        return new FooterProgressViewHolder(v);
    }

    private class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private YuppTextView telecastDate;
        private YuppTextView episodeNumber;
        private YuppTextView name;
        private YuppTextView rating;
        private LinearLayout ratingIconLayout;
        private YuppTextView divider;

        public EpisodeViewHolder(View itemView) {
            super(itemView);

            settings = AppPreferences.getInstance(context);
            poster = (ImageView) itemView.findViewById(R.id.episodePosterImage);
            telecastDate = (YuppTextView) itemView.findViewById(R.id.episodeTelecastDate);
            episodeNumber = (YuppTextView) itemView.findViewById(R.id.episodeNumber);
            name = (YuppTextView) itemView.findViewById(R.id.episodename);
            rating = (YuppTextView) itemView.findViewById(R.id.episodeRating);
            ratingIconLayout = (LinearLayout) itemView.findViewById(R.id.episodeRatingIconLayout);
            divider = (YuppTextView) itemView.findViewById(R.id.episodeTelecastDateAndEpisodeNumberDivider);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION while the row is being removed or before
                    // layout, and indexing episodes with it would fail.
                    if(getAdapterPosition() != RecyclerView.NO_POSITION)
                        itemClickListener.onItemClicked(episodes.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FooterProgressViewHolder extends RecyclerView.ViewHolder {
        private View footerSpace;
        private ProgressBar progressBar;

        public FooterProgressViewHolder(View itemView) {
            super(itemView);

            // Looks both children up once, so each bind only toggles their visibility.
            footerSpace = itemView.findViewById(R.id.footerspace);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Clears in place; the progress row stays, so the count drops to 1 while hasProgress is true.
     */
    public void clearEpisodes() {
        episodes.clear();
        notifyDataSetChanged();
    }
}
