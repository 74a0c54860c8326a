/*
 * Feeds a RecyclerView row of shows and treats null entries in the list as loading markers that
 * render a progress bar. Callers append pages with addShows, surround a fetch with showLoading and
 * hideLoading, and receive clicks through ItemClickListener with the show and its position. Before
 * each callback the clicked show is stamped with the section name passed to the constructor. The
 * type string chooses between the tvshow card layout and the home card layout.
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
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;

import java.util.List;

public class TvShowRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private Context context;
    /**
     * The caller's list is held directly, not copied, so every change made here also appears in
     * the caller's list.
     */
    private List<Show> shows;
    private ItemClickListener listener;
    private String type;
    private Drawable placeholder;
    private int posterWidth;
    private int posterHeight;
    /**
     * A non-null entry maps to TYPE_ITEM and a null entry to TYPE_LOADING.
     */
    private final int TYPE_ITEM=1;
    public final int TYPE_LOADING=0;
    public String sectionName;

    public TvShowRowAdapter(Context context, List<Show> shows, String type, String sectionName, ItemClickListener listener) {
        this.context=context;
        this.listener=listener;
        this.shows=shows;
        this.type = type;

        placeholder=context.getResources().getDrawable(R.mipmap.default_tvshow_item_image);
        posterWidth=(int)context.getResources().getDimension(R.dimen.tvShowCardPosterWidth);
        posterHeight=(int)context.getResources().getDimension(R.dimen.tvShowCardPosterHeight);
        this.sectionName=sectionName;
    }

    /**
     * Appends after any loading null that is already present, so hideLoading should run first when
     * showLoading was called.
     */
    public void addShows(List<Show> shows) {
        this.shows.addAll(shows);
        notifyDataSetChanged();
    }

    public void clearShows() {
        shows.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds a null marker at the end, e.g. with 10 shows it lands at position 10 and the count
     * becomes 11.
     */
    public void showLoading() {
        shows.add(null);
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideLoading() {
        // Removes the first null only, e.g. 11 entries become 10 and position 10 is reported
        // removed.
        shows.remove(null);
        // After the removal the count is the position the loading row had.
        notifyItemRemoved(getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder=null;
        if(viewType==TYPE_ITEM)
        {
            View v;
            // Only the type "tvshow" uses item_tvshows; any other value uses the home layout.
            if(type.equals(Type.tvshow.toString()))
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tvshows, parent, false);
            else
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tvshows_home, parent, false);

            viewHolder = new ShowViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_layout, parent, false);
            viewHolder = new ProgressBarViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShowViewHolder) {
            ShowViewHolder viewHolder=(ShowViewHolder)holder;
            Show show = shows.get(position);
            // The placeholder shows while the image loads and stays if loading fails.
            Glide.with(context).load(show.getIconUrl()).asBitmap().placeholder(placeholder).error(placeholder).into(viewHolder.poster);
            viewHolder.title.setText(show.getName());
            // Rating and episode number are always hidden in this row.
            viewHolder.rating.setVisibility(View.GONE);
            viewHolder.episodeNumber.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return shows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return shows.get(position) != null ?TYPE_ITEM:TYPE_LOADING;
    }

    private class ShowViewHolder extends RecyclerView.ViewHolder {

        private ImageView poster;
        private TextView title;
        private TextView episodeNumber;
        private TextView rating;

        public ShowViewHolder(View itemView) {
            super(itemView);
            poster=(ImageView)itemView.findViewById(R.id.tvShowPoster);
            title=(TextView)itemView.findViewById(R.id.tvShowName);
            episodeNumber=(TextView)itemView.findViewById(R.id.episodeNumber);
            rating=(TextView)itemView.findViewById(R.id.tvShowRating);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION occurs while the item is being removed or just after the data
                    // changed, so the click is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The tag holds sectionName as it was when this holder was created.
                    shows.get(getAdapterPosition()).setSectionName((String)view.getTag());
                    listener.onItemClicked(shows.get(getAdapterPosition()),getAdapterPosition());
                }
            });
            // Set once per holder, so a later change to sectionName reaches only newly created
            // holders.
            itemView.setTag(sectionName);
        }
    }
}
