/*
 * Lists movie cards in a RecyclerView backed by a growable list, with an optional header row and a
 * trailing row that can show a loading spinner. getItemCount and getItemViewType add the extra
 * rows around the movies. onCreateViewHolder picks a layout from the view type and the screen
 * type. onBindViewHolder fills movie cards and toggles the trailing row's spinner and spacer.
 * Callers page in data with addMovies and reset it with clearMovies. They drive the trailing row
 * through setHasFooter and setProgressVisible, and each of these calls rebinds the whole list.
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
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.HomeActivity;

import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes are 0 for the header, 1 for a movie, and the literal 2 for the trailing row.
     */
    private final int itemViewType = 1;
    public final int headerViewType = 0;
    private Context context;
    private List<Movie> movies;
    private ItemClickListener listener;
    private Drawable placeholderDrawable;
    private int posterWidth;
    private int posterHeight;
    /**
     * hasHeader starts false and no setter changes it here, so by default the list is the movies
     * followed by one trailing row.
     */
    private boolean hasHeader = false;
    private String screenType;
    private boolean hasFooter = true;
    private boolean showProgress = false;
    public String sectionName;

    public MovieAdapter(Context context, List<Movie> movies, String screenType, String sectionName, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.movies = movies;
        this.screenType = screenType;
        placeholderDrawable = context.getResources().getDrawable(R.mipmap.default_movie_item_image);
        posterWidth = (int) context.getResources().getDimension(R.dimen.moviePosterWidth);
        posterHeight = (int) context.getResources().getDimension(R.dimen.movieCardPosterHeight);
        this.sectionName = sectionName;
    }

    /**
     * Appends to the same list object the adapter was built with, then rebinds everything. The
     * trailing row moves to the new end because its position is derived from getItemCount.
     */
    public void addMovies(List<Movie> moviesList) {
        movies.addAll(moviesList);
        notifyDataSetChanged();
    }

    public void clearMovies() {
        movies.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View currentView;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Header rows reuse the footer_view layout through FooterViewHolder, which
        // onBindViewHolder never fills.
        if (viewType == headerViewType) {
            viewHolder = createFooterViewHolder(inflater, parent);
        } else if (viewType == 2) {
            viewHolder = createProgressViewHolder(inflater, parent);
        } else {
            // Home screen cards use their own layout, and any other screen type uses the standard
            // item layout. The equals check is case-sensitive.
            if (screenType.equals(Type.movie_home.toString()))
                currentView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_movie_home, parent, false);
            else
                currentView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_movie, parent, false);
            viewHolder = new MovieViewHolder(currentView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MovieViewHolder) {
            final MovieViewHolder movieHolder = (MovieViewHolder) holder;
            Movie movie = movies.get(position);
            Glide.with(context).load(movie.getIconUrl())
                    .asBitmap()
                    .placeholder(placeholderDrawable)
                    .error(placeholderDrawable)
                    .into(movieHolder.poster);
            movieHolder.nameText.setText(movie.getName());
            movieHolder.ratingText.setText(String.valueOf(movie.getRating()));
            movieHolder.releaseYearText.setText(String.valueOf(movie.getReleaseDate()));
        } else {
            // Both views are hidden first, so a recycled holder never keeps a spinner or spacer
            // from an earlier bind. Each view is then shown only when its own condition holds.
            if (holder instanceof MovieAdapter.ProgressViewHolder) {
                ((ProgressViewHolder) holder).footerSpace.setVisibility(View.GONE);
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
                if (showProgress) {
                    ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                } else {
                    ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
                }

                // The spacer appears only when the hosting context is a HomeActivity that reports
                // its mini controller as visible.
                if(context instanceof HomeActivity && ((HomeActivity) context).isMiniControllerVisible()) {
                    ((ProgressViewHolder) holder).footerSpace.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 20 movies with the default flags give 21 rows, and adding a header makes
        // 22. An empty list with the footer still gives 1 row.
        int itemsCount = this.movies.size();
        if (this.hasHeader)
            itemsCount += 1;
        if (this.hasFooter)
            itemsCount += 1;
        return itemsCount;
    }

    // 0: header row, 2: trailing progress row, otherwise a movie
    @Override
    public int getItemViewType(int position) {
        // The header check wins at position 0. Otherwise the last position is the trailing row
        // when hasFooter is set. With 3 movies and no header, positions 0 to 2 are movies and
        // position 3 is type 2. With zero movies, position 0 alone is type 2.
        return hasHeader && isHeaderPosition(position)
                ? headerViewType
                : hasFooter && isFooterPosition(position) ? 2 : itemViewType;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
        notifyDataSetChanged();
    }

    /**
     * This changes only what the trailing row shows. The row itself exists as long as hasFooter is
     * true.
     */
    public void setProgressVisible(boolean progressVisible) {
        showProgress = progressVisible;
        notifyDataSetChanged();
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    private boolean isFooterPosition(int position) {
        // Depends on getItemCount, so the result follows both flags and the current list size.
        return position == getItemCount() - 1;
    }

    protected RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.footer_view, parent, false);
        return new MovieAdapter.FooterViewHolder(v);
    }

    protected RecyclerView.ViewHolder createProgressViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.footer_progressbar_view, parent, false);
        return new MovieAdapter.ProgressViewHolder(v);
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        private View footerSpace;
        private ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            footerSpace = itemView.findViewById(R.id.footerspace);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    private class MovieViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView nameText;
        private TextView ratingText;
        private TextView releaseYearText;
        public MovieViewHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.moviePoster);
            nameText = (TextView) itemView.findViewById(R.id.movieName);
            ratingText = (TextView) itemView.findViewById(R.id.movieRating);
            releaseYearText = (TextView) itemView.findViewById(R.id.movieReleasedYear);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks that arrive while the holder has no adapter position, for example
                    // during a removal, are ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The section name stored as the view's tag at creation is copied into the
                    // movie before the listener sees it.
                    movies.get(getAdapterPosition()).setSectionName((String)view.getTag());
                    listener.onItemClicked(movies.get(getAdapterPosition()), getAdapterPosition());
                }
            });
            // The tag takes the adapter's sectionName at the time the holder is created, and the
            // click handler reads it back from the view.
            itemView.setTag(sectionName);
        }
    }
}
