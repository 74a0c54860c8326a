/*
 * Shows a pageable list of shows as poster cards, with a loading row while more are fetched. A
 * null entry in the list marks that loading row. addLoadingItem appends one, removeLoadingItem
 * takes it out, and getItemViewType maps null to the progress type and every show to the card
 * type. contentType decides which card layout is inflated. A tap stamps the show with the section
 * name held as the card's tag, then passes it with its position to the ItemClickListener.
 */
package com.evberen.yuppflix.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.AppUtils;

import java.util.List;

public class ShowAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the list given to the constructor, not a copy, so addShows, the loading-row methods
     * and clear all change the caller's list too.
     */
    private List<Show> shows;
    /**
     * Public, but read only when a card holder is created, so a later change reaches only holders
     * created after it.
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

    public ShowAdapter(Context context, List<Show> shows, String contentType, String sectionName, ItemClickListener listener) {

        this.context = context;
        this.listener = listener;
        this.shows = shows;
        this.placeholder = context.getResources().getDrawable(R.mipmap.default_tvshow_item_image);
        this.posterWidth = (int) context.getResources().getDimension(R.dimen.tvShowCardPosterWidth);
        this.posterHeight = (int) context.getResources().getDimension(R.dimen.tvShowCardPosterHeight);
        settings = AppPreferences.getInstance(context);
        this.contentType = contentType;
        this.sectionName = sectionName;
    }

    public void addShows(List<Show> shows) {
        this.shows.addAll(shows);
        notifyDataSetChanged();
    }

    public void addLoadingItem() {
        shows.add(null);
        // The null was added at the end, so its index is the new count minus one. For example, 10
        // shows plus the loader gives index 10.
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeLoadingItem() {
        // List.remove(Object) removes only the first null. No change notification is sent from
        // here, so the view learns of it at the next notify, such as from addShows or clear.
        shows.remove(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == itemViewType) {
            View view;
            // Episodes use the item_tvshows layout and all other content types use the home card
            // layout. contentType must not be null, because equals is called on it.
            if(contentType.equals(Type.episode.toString())) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_tvshows, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_tvshows_home, parent, false);
            }
            viewHolder = new ShowViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_layout, parent, false);
            viewHolder = new ProgressBarViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ShowViewHolder) {
            ShowViewHolder showHolder = (ShowViewHolder) holder;
            Show item = shows.get(position);

            Glide.with(context)
                    .load(item.getIconUrl())
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(showHolder.poster);
            showHolder.name.setText(item.getName());
            showHolder.subtitle.setText(item.getSubtitle());
            showHolder.telecastDate
                    .setText(AppUtils.formatTimestamp(item.getTelecastDate() + "", "dd/MM/yy"));
            // The subtitle is made visible on every bind, even when its text is empty.
            showHolder.subtitle.setVisibility(View.VISIBLE);
            showHolder.ratingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return shows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null means the loading row; any non-null show is a card.
        return shows.get(position) != null ? itemViewType : progressViewType;
    }

    public void clear(){
        this.shows.clear();
        notifyDataSetChanged();
    }

    private class ShowViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView name;
        private TextView subtitle;
        private TextView rating;
        private ImageView ratingIcon;
        private TextView telecastDate;

        public ShowViewHolder(View view) {
            super(view);

            poster = (ImageView) view.findViewById(R.id.tvShowPoster);
            name = (TextView) view.findViewById(R.id.tvShowName);
            subtitle = (TextView) view.findViewById(R.id.episodeNumber);
            rating = (TextView) view.findViewById(R.id.tvShowRating);
            ratingIcon = (ImageView) view.findViewById(R.id.tvShowRatingIcon);
            telecastDate = (TextView) view.findViewById(R.id.episodeTelecastDate);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while the row has no adapter position, such as during
                    // removal.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The tag is the sectionName stored at the end of this constructor, and the
                    // show records it before the listener runs.
                    String tag = (String)view.getTag();
                    shows.get(getAdapterPosition()).setSectionName(tag);
                    listener.onItemClicked(
                            shows.get(getAdapterPosition()),
                            getAdapterPosition());
                }
            });
            view.setTag(sectionName);
        }
    }

}
