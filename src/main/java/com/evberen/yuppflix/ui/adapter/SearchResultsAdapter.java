/*
 * Shows search results as movie or TV-show cards in a RecyclerView, with a progress row for any
 * null entry. getItemViewType reads each Search.Result to choose the row kind, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder loads the poster with Glide
 * and sets the title. The result list is held by reference, so entries the caller adds or replaces
 * appear once the adapter is notified. Taps on a card go to the ItemClickListener with the result
 * and its position.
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
import com.evberen.base.data.model.Search;
import com.evberen.yuppflix.R;

import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the view types returned by getItemViewType. Type 0 is the null-entry progress row,
     * which is also what the default branch of onCreateViewHolder builds.
     */
    private final int MOVIE_VIEW_TYPE = 1;
    private final int TVSHOW_VIEW_TYPE = 2;
    private final int FOOTER_VIEW_TYPE = 0;

    private Context context;
    private List<Search.Result> results;
    private Drawable defaultMovieImage, defaultTvShowImage;
    private int moviePosterWidth, moviePosterHeight;
    private int tvShowPosterWidth, tvShowPosterHeight;
    private ItemClickListener listener;

    public SearchResultsAdapter(Context context, List<Search.Result> results, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        // The list is kept, not copied, and getItemCount reads its size directly, so it must not
        // be null.
        this.results = results;

        // Fallback drawables are loaded once; each card kind uses its own as the Glide placeholder
        // and error image.
        defaultMovieImage = context.getResources().getDrawable(R.mipmap.default_movie_item_image);
        defaultTvShowImage = context.getResources().getDrawable(R.mipmap.default_tvshow_item_image);
        moviePosterWidth = (int) context.getResources().getDimension(R.dimen.moviePosterWidth);
        moviePosterHeight = (int) context.getResources().getDimension(R.dimen.movieCardPosterHeight);
        tvShowPosterWidth = (int) context.getResources().getDimension(R.dimen.tvShowCardPosterWidth);
        tvShowPosterHeight = (int) context.getResources().getDimension(R.dimen.tvShowCardPosterHeight);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        switch (viewType) {
            case MOVIE_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
                viewHolder = new MovieViewHolder(v);
                break;
            case TVSHOW_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tvshows, parent, false);
                viewHolder = new TvShowViewHolder(v);
                break;
            // Any type other than 1 or 2, which here means FOOTER_VIEW_TYPE, gets the progress bar
            // row.
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_layout, parent, false);
                viewHolder = new ProgressBarViewHolder(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Progress rows match neither branch, so a null entry is never dereferenced during
        // binding.
        if(holder instanceof MovieViewHolder) {
            MovieViewHolder movieViewHolder = (MovieViewHolder)holder;

            Search.Result result = results.get(position);
            // The rating views are hidden on every bind. The rating text is INVISIBLE, so the card
            // keeps its layout, while the icon is GONE and collapses.
            movieViewHolder.ratingIcon.setVisibility(View.GONE);
            // The placeholder shows while loading and replaces a recycled card's old poster; it
            // stays if the load fails.
            Glide.with(context)
                    .load(result.getDisplay().getImageUrl())
                    .placeholder(defaultMovieImage)
                    .error(defaultMovieImage)
                    .into(movieViewHolder.poster);
            movieViewHolder.title.setText(result.getDisplay().getTitle());
            movieViewHolder.rating.setVisibility(View.INVISIBLE);
        } else if(holder instanceof TvShowViewHolder) {
            TvShowViewHolder tvShowViewHolder = (TvShowViewHolder)holder;

            Search.Result result = results.get(position);
            tvShowViewHolder.rating.setVisibility(View.INVISIBLE);
            tvShowViewHolder.ratingIcon.setVisibility(View.GONE);
            Glide.with(context)
                    .load(result.getDisplay().getImageUrl())
                    .placeholder(defaultTvShowImage)
                    .error(defaultTvShowImage)
                    .into(tvShowViewHolder.poster);
            tvShowViewHolder.title.setText(result.getDisplay().getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are checked first, so getParams is never called on them. Example: results
        // [movie entry, null, entry with entity type "TVSHOW"] map to 1, 0, 2, because the
        // comparison ignores case and anything other than tvshow counts as a movie.
        return (results.get(position) == null) ?
               FOOTER_VIEW_TYPE :
               (results.get(position).getParams().getEntityType().equalsIgnoreCase("tvshow")) ?
                TVSHOW_VIEW_TYPE :
                MOVIE_VIEW_TYPE;
    }

    private class MovieViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView title;
        private TextView rating;
        private TextView releasedYear;
        private ImageView ratingIcon;

        public MovieViewHolder(View itemView) {
            super(itemView);

            poster = (ImageView) itemView.findViewById(R.id.moviePoster);
            title = (TextView) itemView.findViewById(R.id.movieName);
            rating = (TextView) itemView.findViewById(R.id.movieRating);
            releasedYear = (TextView) itemView.findViewById(R.id.movieReleasedYear);
            ratingIcon = (ImageView) itemView.findViewById(R.id.movieRatingIcon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps while the card has no adapter position, such as during removal,
                    // since results.get would fail with it.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onItemClicked(results.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

    private class TvShowViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView title;
        private TextView episodeNumber;
        private TextView rating;
        private ImageView ratingIcon;

        public TvShowViewHolder(View itemView) {
            super(itemView);

            poster = (ImageView) itemView.findViewById(R.id.tvShowPoster);
            title = (TextView) itemView.findViewById(R.id.tvShowName);
            episodeNumber = (TextView) itemView.findViewById(R.id.episodeNumber);
            rating = (TextView) itemView.findViewById(R.id.tvShowRating);
            ratingIcon = (ImageView) itemView.findViewById(R.id.tvShowRatingIcon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the same guard as on the movie card; the listener receives the
                    // Search.Result at the tapped position.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onItemClicked(results.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
