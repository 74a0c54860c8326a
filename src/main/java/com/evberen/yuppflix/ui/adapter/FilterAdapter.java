/*
 * Shows the genre or category filter options for TV shows or movies as coloured cards with a check
 * mark, and tracks which option codes are selected. The constructor reads the option list and the
 * saved comma-separated selection from AppPreferences, chosen by the type parsed from filterKey.
 * Binding colours each card and checks it when its code is in selectedCodeList. Taps toggle a code
 * in that list and then call the ItemClickListener. Callers read the result through
 * getSelectedCodes or reset it with clearSelection.
 */
package com.evberen.yuppflix.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.model.Item;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Item> items = new ArrayList<>();
    private ItemClickListener listener;
    private AppPreferences settings;
    private String filterKey;
    private List<String> selectedCodeList = new ArrayList<>();
    private String selectedCodesString;
    private String[] selectedCodeArray;
    private final TypedArray genreColors;
    private final TypedArray categoryColors;
    /**
     * 0 for genre filters and 1 for category filters. It is fixed during construction, so every
     * holder takes the same branch when bound.
     */
    private int filterType = 0;
    /**
     * Counts binds across the whole adapter, not positions. A value of -1 means the next bind uses
     * the first colour.
     */
    private int colorIndex = -1;

    public FilterAdapter(Context context, String filterKey, ItemClickListener listener) {
        this.context = context;
        this.settings = AppPreferences.getInstance(context);
        this.filterKey = filterKey;
        this.listener = listener;
        genreColors = context.getResources().obtainTypedArray(R.array.genre_filter_colors);
        categoryColors = context.getResources().obtainTypedArray(R.array.category_filter_colors);
        loadFilters();
    }

    private void loadFilters() {
        try {
            JSONArray filterArray = null;
            // A filterKey matching none of the four cases leaves filterArray and
            // selectedCodesString null, so the adapter shows no options and no selection.
            switch (AppUtils.parseType(filterKey)) {
                case tvshows_filter_genres:
                    filterArray = new JSONArray(settings.getTvShowsGenreFilterArray());
                    this.selectedCodesString = settings.getTvShowsGenreFilter();
                    break;
                case movie_filter_genres:
                    filterArray = new JSONArray(settings.getMoviesGenreFilterArray());
                    this.selectedCodesString = settings.getMoviesGenreFilter();
                    break;
                case tvshows_filter_category:
                    filterType = 1;
                    filterArray = new JSONArray(settings.getTvShowsCategoryFilterArray());
                    this.selectedCodesString = settings.getTvShowsCategoryFilter();
                    break;
                case movie_filter_category:
                    filterType = 1;
                    filterArray = new JSONArray(settings.getMoviesCategoryFilterArray());
                    this.selectedCodesString = settings.getMoviesCategoryFilter();
                    break;
            }
            // The saved selection is split on commas with duplicates dropped, so "a,b,a" yields
            // the list [a, b].
            if (selectedCodesString != null && !selectedCodesString.equalsIgnoreCase("")) {
                selectedCodeArray = selectedCodesString.split(",");
                if (selectedCodeArray != null) {
                    for (int index = 0; index < selectedCodeArray.length; index++) {
                        if(!selectedCodeList.contains(selectedCodeArray[index])) {
                            selectedCodeList.add(selectedCodeArray[index]);
                        }
                    }
                }
            }
            if (filterArray != null) {
                // ApiClient parses the options into Item objects. Invalid JSON throws before this
                // point and is caught below, leaving the list empty. Because filterArray is built
                // before selectedCodesString is read, no saved selection is loaded either.
                items.addAll(ApiClient.getInstance().parseList(filterArray, Item.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter, parent, false);
        RecyclerView.ViewHolder viewHolder = new FilterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FilterViewHolder) {
            FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
            Item item = items.get(position);

            // With three genre colours, the first four binds get colours 0, 1, 2 and 0. A card
            // bound again, for example after scrolling back, takes whatever colour is next.
            // clearSelection's reset to -1 restarts the cycle at 0.
            colorIndex++;
            if (filterType == 0) {
                if (colorIndex >= genreColors.length() || colorIndex < 0) {
                    colorIndex = 0;
                }
                Glide.with(context)
                        .load(item.getImage())
                        .into(filterViewHolder.icon);
                filterViewHolder.card.setCardBackgroundColor(genreColors.getColor(colorIndex,0));
            } else {
                if (colorIndex >= categoryColors.length() || colorIndex < 0) {
                    colorIndex = 0;
                }
                // Category cards hide the icon and load no image.
                filterViewHolder.icon.setVisibility(View.GONE);
                filterViewHolder.card.setCardBackgroundColor(categoryColors.getColor(colorIndex,0));
            }
            filterViewHolder.title.setText(item.getTitle());

            /******************* Default Check Icon**************************/
            filterViewHolder.checkIcon.setVisibility(View.INVISIBLE);
            // On bind, the check mark comes from selectedCodeList: the stored selection as the
            // taps have changed it.
            if(selectedCodeList.contains(item.getCode())) {
                filterViewHolder.checkIcon.setVisibility(View.VISIBLE);
            }

        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller sees later taps and
     * clearSelection's clear.
     */
    public List<String> getSelectedCodes() {
        return selectedCodeList;
    }


    /**
     * Empties the selection and rebinds every row, which hides every check mark and restarts the
     * colour cycle.
     */
    public void clearSelection() {
        if (selectedCodeList != null)
            selectedCodeList.clear();
        if (selectedCodeArray != null)
            selectedCodeArray = null;
        colorIndex = -1;
        notifyDataSetChanged();
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {
        private CardView card;
        private ImageView icon;
        private ImageView checkIcon;
        private YuppTextView title;

        public FilterViewHolder(View view) {
            super(view);

            card = (CardView) view.findViewById(R.id.filterCard);
            icon = (ImageView) view.findViewById(R.id.filterIcon);
            checkIcon = (ImageView) view.findViewById(R.id.filterCheckIcon);
            title = (YuppTextView) view.findViewById(R.id.filterTitle);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The visible check mark decides the toggle: an unchecked card adds its code,
                    // and a checked one removes it.
                    if (checkIcon.getVisibility() != View.VISIBLE) {
                        selectedCodeList.add(items.get(getAdapterPosition()).getCode());
                    } else {
                        if (selectedCodeList.contains(items.get(getAdapterPosition()).getCode())) {
                            selectedCodeList.remove(items.get(getAdapterPosition()).getCode());
                        }
                    }
                    // The icon flips right away rather than waiting for a rebind. The listener is
                    // called only after both the list and the icon reflect the tap.
                    checkIcon.setVisibility(checkIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    listener.onItemClicked(items.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

}
