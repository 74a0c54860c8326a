/*
 * Shows related movies or related shows as cards built from a Data object, with a progress row for
 * each null entry. The content type chosen at construction fixes both the source list and the kind
 * of holder. Both holder kinds inflate the same card layout but fill its views differently. Clicks
 * report the entry at the holder's current adapter position to the ItemClickListener.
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
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.AppUtils;

import java.util.List;

public class RelatedVideoAdapter extends RecyclerView.Adapter {

    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;
    private Context context;
    private ItemClickListener listener;
    /**
     * Holds the movies list or the shows list from Data. Elements are cast to Movie or Show when
     * bound.
     */
    private List<?> items;
    /**
     * One placeholder image serves both content types, both while loading and when the request
     * fails.
     */
    private Drawable placeholder;
    private String contentType;

    public RelatedVideoAdapter(Context context, Object objectList, String contentType, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.contentType = contentType;
        // This is a case-insensitive match with the movie type name. Any other string selects the
        // shows list.
        if (this.contentType.equalsIgnoreCase(Type.movie.toString())) {
            this.items = ((Data) objectList).getMovies();
        } else {
            this.items = ((Data) objectList).getShows();
        }

        placeholder = context.getResources().getDrawable(R.mipmap.default_episodes_image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes a progress row. Every non-null entry becomes a card of the
        // adapter's content type.
        return items.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View currentView;
        // Both branches inflate the same layout. Only the holder class differs, and that class
        // decides how onBindViewHolder fills the view.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == viewTypeItem) {
            if (contentType.equalsIgnoreCase(Type.movie.toString())) {
                currentView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_relatedvideo, parent, false);
                viewHolder = new RelatedMovieViewHolder(currentView);
            } else {
                currentView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_relatedvideo, parent, false);
                viewHolder = new RelatedShowViewHolder(currentView);
            }
        } else {
            currentView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_layout, parent, false);
            viewHolder = new ProgressBarViewHolder(currentView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RelatedMovieViewHolder) {
            final RelatedMovieViewHolder movieHolder = (RelatedMovieViewHolder) holder;
            Movie movie = (Movie) items.get(position);
            Glide.with(context).load(movie.getIconUrl())
                    .asBitmap()
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(movieHolder.poster);
            movieHolder.nameText.setText(movie.getName());
            movieHolder.ratingText.setText(String.valueOf(movie.getRating()));
            // Movie cards put the rating in the episodeRating view and the release date in the
            // description view.
            movieHolder.descriptionText.setText(String.valueOf(movie.getReleaseDate()));
        } else if (holder instanceof RelatedShowViewHolder) {
            final RelatedShowViewHolder showHolder = (RelatedShowViewHolder) holder;
            Show show = (Show) items.get(position);
            Glide.with(context).load(show.getIconUrl())
                    .asBitmap()
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(showHolder.poster);
            showHolder.nameText.setText(show.getName());
            showHolder.descriptionText.setText(show.getSubtitle());
            // Show cards put the telecast date in the episodeRating view. The date is made a
            // string by concatenation and formatted by AppUtils.formatTimestamp as dd/MM/yy. The
            // star icon is hidden next to it.
            showHolder.episodeRatingText.setText(AppUtils.formatTimestamp("" + show.getTelecastDate(), "dd/MM/yy"));
            showHolder.ratingStarIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The click handler reads getAdapterPosition when tapped, so the reported entry is the one
     * bound at that moment.
     */
    private class RelatedMovieViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView nameText;
        private TextView ratingText;
        private TextView episodeNumberText;
        private TextView descriptionText;

        public RelatedMovieViewHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.posterImage);
            nameText = (TextView) itemView.findViewById(R.id.content_name);
            ratingText = (TextView) itemView.findViewById(R.id.episodeRating);
            episodeNumberText = (TextView) itemView.findViewById(R.id.episodeNumber);
            descriptionText = (TextView) itemView.findViewById(R.id.content_description);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClicked(items.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

    /**
     * Uses the same layout ids as the movie holder, plus the star icon, so show cards can hide it.
     */
    private class RelatedShowViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private ImageView ratingStarIcon;
        private TextView nameText;
        private TextView episodeNumberText;
        private TextView episodeRatingText;
        private TextView descriptionText;

        public RelatedShowViewHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.posterImage);
            ratingStarIcon = (ImageView) itemView.findViewById(R.id.ratingstaricon);
            nameText = (TextView) itemView.findViewById(R.id.content_name);
            episodeNumberText = (TextView) itemView.findViewById(R.id.episodeNumber);
            episodeRatingText = (TextView) itemView.findViewById(R.id.episodeRating);
            descriptionText = (TextView) itemView.findViewById(R.id.content_description);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClicked(items.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
