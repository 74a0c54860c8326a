/*
 * Lists partly watched items as poster cards showing the show name, an optional episode subtitle,
 * a telecast date and a bar of how much was played. A null entry in the list becomes a
 * progress-type row instead of a card. getItemViewType picks the type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills only card holders. A tap stamps the item with
 * the section name held as the card's view tag, then hands the item and its position to the
 * ItemClickListener.
 */
package com.evberen.yuppflix.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.data.model.PlayerData;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.AppUtils;

import java.util.List;

public class ContinueWatchingAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so the caller's later edits to this list show up here after a
     * notify.
     */
    private List<PlayerData> playerDataList;
    /**
     * Public, but read only when a card holder is created, so changing it later affects only
     * holders made afterwards.
     */
    public String sectionName;
    public final int progressViewType = 0;
    private final int itemViewType=1;
    private Context context;
    private Drawable placeholder;
    private ItemClickListener listener;
    private AppPreferences settings;
    private String contentType;

    private int posterWidth;
    private int posterHeight;

    public ContinueWatchingAdapter(
            Context context,
            List<PlayerData> playerDataList,
            String contentType,
            String sectionName,
            ItemClickListener listener) {

        this.context = context;
        this.listener = listener;
        this.playerDataList = playerDataList;
        this.placeholder =
                context.getResources().getDrawable(R.mipmap.default_tvshow_item_image);
        this.posterWidth =
                (int) context.getResources().getDimension(R.dimen.tvShowCardPosterWidth);
        this.posterHeight =
                (int) context.getResources().getDimension(R.dimen.tvShowCardPosterHeight);
        settings = AppPreferences.getInstance(context);
        this.contentType = contentType;
        this.sectionName = sectionName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Any type other than itemViewType, including progressViewType, gets the progress layout.
        if (viewType == itemViewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tvshows_home, parent, false);
            viewHolder = new ContinueWatchingViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_layout, parent, false);
            viewHolder = new ProgressBarViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ContinueWatchingViewHolder) {
            ContinueWatchingViewHolder continueWatchingViewHolder = (ContinueWatchingViewHolder) holder;
            PlayerData item = playerDataList.get(position);

            Glide.with(context)
                    .load(item.getPosterImageUrl())
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(continueWatchingViewHolder.poster);
            continueWatchingViewHolder.name.setText(item.getTvShowName());
            // Visibility is reset first because a recycled holder may still be hidden from an
            // earlier item that had no subtitle.
            continueWatchingViewHolder.episodeNumber.setVisibility(View.VISIBLE);
            // A null or empty subtitle hides the episode line. For example, "" gives GONE, while
            // "S1 E2" is shown as text.
            if (!(item.getSubTitle() != null && item.getSubTitle().length() > 0)) {
                continueWatchingViewHolder.episodeNumber.setVisibility(View.GONE);
            } else {
                continueWatchingViewHolder.episodeNumber.setText(item.getSubTitle());
            }
            // The telecast date is turned into a string by concatenation, then formatted by
            // AppUtils with a day/month/two-digit-year pattern.
            continueWatchingViewHolder.telecastDate.setText(AppUtils.formatTimestamp(item.getTelecastDate() + "", "dd/MM/yy"));
            continueWatchingViewHolder.ratingIcon.setVisibility(View.GONE);

            /************ Display Stream Progress based on view history *************/
            continueWatchingViewHolder.progress.setProgress(item.getPlayedPercentage().intValue());
            // The bar is shown on every card. Its level, set just above, comes from the played
            // percentage via intValue, so a value such as 42.9 becomes 42.
            continueWatchingViewHolder.progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return playerDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row; every non-null entry is a card.
        return playerDataList.get(position) != null ? itemViewType : progressViewType;
    }

    private class ContinueWatchingViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView name;
        private TextView episodeNumber;
        private TextView rating;
        private ImageView ratingIcon;
        private TextView telecastDate;
        private ProgressBar progress;

        public ContinueWatchingViewHolder(View view) {
            super(view);

            poster = (ImageView) view.findViewById(R.id.tvShowPoster);
            name = (TextView) view.findViewById(R.id.tvShowName);
            episodeNumber = (TextView) view.findViewById(R.id.episodeNumber);
            rating = (TextView) view.findViewById(R.id.tvShowRating);
            ratingIcon = (ImageView) view.findViewById(R.id.tvShowRatingIcon);
            telecastDate = (TextView) view.findViewById(R.id.episodeTelecastDate);
            progress = (ProgressBar) view.findViewById(R.id.streamProgress);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap that arrives while the row has no adapter position, such as during
                    // removal, is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The tag is the sectionName set at the end of this constructor, so the item
                    // records which section it was tapped in before the listener runs.
                    String tag = (String)view.getTag();
                    playerDataList.get(getAdapterPosition()).setSectionName(tag);
                    listener.onItemClicked(
                            playerDataList.get(getAdapterPosition()),
                            getAdapterPosition());
                }
            });
            view.setTag(sectionName);
        }
    }
}
