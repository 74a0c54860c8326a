/*
 * Feeds a RecyclerView with either movie cards or TV episode cards taken from a Data object, plus
 * a loading row for each null list entry. The content type string given to the constructor picks
 * the source list once, and onCreateViewHolder checks the same string again to choose the card
 * layout, so the list and the holders stay matched. getItemViewType separates real entries from
 * null ones. onBindViewHolder fills movie or episode cards and leaves loading rows unbound. Each
 * card's click handler reports the entry at its current adapter position to the ItemClickListener.
 */
package com.evberen.yuppflix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.AppUtils;

import java.util.List;

public class AutoPlayAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType: 1 for a real entry, and 0 for a null entry,
     * which is shown as a progress row.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;
    private Context context;
    private ItemClickListener listener;
    /**
     * Holds the movies list or the episodes list from Data. Episode entries are cast to Show when
     * bound, movie entries to Movie.
     */
    private List<?> items;
    private Drawable moviePlaceholder;
    private Drawable showPlaceholder;
    /**
     * Pixel sizes read from dimension resources and truncated to int. Glide decodes movie posters
     * to this size, and episode posters to the tvShow pair below.
     */
    private int posterWidth;
    private int posterHeight;
    private String contentType;
    private int tvShowPosterWidth;
    private int tvShowPosterHeight;

    public AutoPlayAdapter(Context context, Object objectList, String contentType, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.contentType = contentType;
        // This is a case-insensitive match against the movie type name. Any other value, including
        // other Type names, selects the episodes list.
        if (this.contentType.equalsIgnoreCase(Type.movie.toString())) {
            this.items = ((Data) objectList).getMovies();
        } else {
            this.items = ((Data) objectList).getEpisodes();
        }
        // The placeholders are loaded once here and reused on every bind, both while an image
        // loads and when its request fails.
        moviePlaceholder = context.getResources().getDrawable(R.mipmap.default_movie_item_image);
        showPlaceholder = context.getResources().getDrawable(R.mipmap.default_tvshow_item_image);
        posterWidth = (int) context.getResources().getDimension(R.dimen.moviePosterWidth);
        posterHeight = (int) context.getResources().getDimension(R.dimen.movieCardPosterHeight);
        tvShowPosterWidth = (int) context.getResources().getDimension(R.dimen.tvShowCardPosterWidth);
        tvShowPosterHeight = (int) context.getResources().getDimension(R.dimen.tvShowCardPosterHeight);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View currentView;
        RecyclerView.ViewHolder viewHolder;
        // Null entries get viewTypeProgress, so they use the shared progress bar layout whatever
        // the content type.
        if (viewType == viewTypeItem) {
            if (contentType.equalsIgnoreCase(Type.movie.toString())) {
                currentView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_autoplay_movie, parent, false);
                viewHolder = new MovieAutoPlayViewHolder(currentView);
            } else {
                currentView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_autoplay_tvshow, parent, false);
                viewHolder = new TvShowAutoPlayViewHolder(currentView);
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
        if (holder instanceof MovieAutoPlayViewHolder) {
            final MovieAutoPlayViewHolder movieHolder = (MovieAutoPlayViewHolder) holder;
            Movie movie = (Movie) items.get(position);
            // Glide hands the decoded bitmap to onResourceReady. That method sets it as the poster
            // view's background rather than as its image content.
            Glide.with(context).load(movie.getIconUrl())
                    .asBitmap()
                    .placeholder(moviePlaceholder)
                    .error(moviePlaceholder)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(posterWidth, posterHeight) {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                            movieHolder.poster.setBackground(new BitmapDrawable(resource));
                        }
                    });
            movieHolder.nameText.setText(movie.getName());
            movieHolder.ratingText.setText(String.valueOf(movie.getRating()));
            movieHolder.releaseYearText.setText(String.valueOf(movie.getReleaseDate()));
            // Only the card at adapter position 0 gets the fixed highlight color. Every other card
            // is reset to 0, which is transparent, so a recycled holder that once sat at position
            // 0 loses the highlight.
            if(holder.getAdapterPosition() == 0){
                movieHolder.infoLayout.setBackgroundColor(Color.parseColor("#222325"));
            }else {
                movieHolder.infoLayout.setBackgroundColor(0);
            }

        }
        else if (holder instanceof TvShowAutoPlayViewHolder) {
            final TvShowAutoPlayViewHolder tvShowHolder = (TvShowAutoPlayViewHolder) holder;
            Show show = (Show) items.get(position);
            Glide.with(context).load(show.getIconUrl())
                    .asBitmap()
                    .placeholder(showPlaceholder)
                    .error(showPlaceholder)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(tvShowPosterWidth, tvShowPosterHeight) {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                            tvShowHolder.poster.setBackground(new BitmapDrawable(resource));
                        }
                    });
            tvShowHolder.nameText.setText(show.getName());
            tvShowHolder.episodeNumberText.setText(show.getSubtitle());
            // The telecast date is made a string by concatenation and passed to
            // AppUtils.formatTimestamp with the pattern dd/MM/yy. The result goes into the view
            // held as ratingText.
            tvShowHolder.ratingText.setText(AppUtils.formatTimestamp(""+show.getTelecastDate(), "dd/MM/yy"));

            if(holder.getAdapterPosition() == 0){
                tvShowHolder.infoLayout.setBackgroundColor(Color.parseColor("#222325"));
            }else {
                tvShowHolder.infoLayout.setBackgroundColor(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Null entries are counted too, since each of them is shown as a progress row.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    /**
     * The click handler is attached once per holder and reads getAdapterPosition when tapped. It
     * therefore reports the entry bound at that moment, not the one bound when the holder was
     * created.
     */
    private class MovieAutoPlayViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView nameText;
        private TextView ratingText;
        private TextView releaseYearText;
        private RelativeLayout infoLayout;
        public MovieAutoPlayViewHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.moviePoster);
            nameText = (TextView) itemView.findViewById(R.id.movieName);
            ratingText = (TextView) itemView.findViewById(R.id.movieRating);
            releaseYearText = (TextView) itemView.findViewById(R.id.movieReleasedYear);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.movieinfolayout);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClicked(items.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

    /**
     * Wired the same way as the movie holder, but with the episode layout ids and a LinearLayout
     * info area.
     */
    private class TvShowAutoPlayViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView nameText;
        private TextView episodeNumberText;
        private TextView ratingText;
        private LinearLayout infoLayout;

        public TvShowAutoPlayViewHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.tvShowPoster);
            nameText = (TextView) itemView.findViewById(R.id.tvShowName);
            episodeNumberText = (TextView) itemView.findViewById(R.id.episodeNumber);
            ratingText = (TextView) itemView.findViewById(R.id.tvShowRating);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.tvshowinfo);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClicked(items.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
