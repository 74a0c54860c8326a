/*
 * Lists every genre as a row with an image, a title and a check box, and keeps each row's
 * selection on its Item through setIsselected; callers read the result by walking getGenres. When
 * source equals the account-preferences genre type, binding also checks the genres whose codes
 * appear in the saved preferred-genre string, using each code once. A tap on the check box or on
 * the row updates the Item. clearSelection unchecks all genres and drops the saved codes.
 */
package com.evberen.yuppflix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.data.model.Item;
import com.evberen.base.data.model.Type;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;

import java.util.Arrays;
import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Item> genres;
    private Context context;
    private ItemClickListener listener;
    private AppPreferences settings;
    /**
     * Every row uses this one view type.
     */
    private final int viewType = 1;
    private String[] selectedCodes;
    private String source;


    public GenreAdapter(Context context, String source, ItemClickListener listener) {
        this.context = context;
        this.settings = AppPreferences.getInstance(context);
        this.listener = listener;
        this.source = source;
        this.genres = AppPreferences.getInstance(context).getCompleteGenresList();
        // The saved preferred genres form a comma-separated string. When the source is account
        // preferences, each resulting code is consumed the first time a matching row is bound.
        this.selectedCodes = AppPreferences.getInstance(context).getPreferredGenre().split(",");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_genre, parent, false);
        RecyclerView.ViewHolder viewHolder = new GenreViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        GenreViewHolder itemHolder = (GenreViewHolder) holder;
        itemHolder.title.setText(genres.get(position).getTitle());
        Glide.with(context)
                .load(genres.get(position).getImage())
                .into(itemHolder.image);
        // The check box starts from the Item's stored state. The box's tag holds that Item so that
        // its click handler can update it.
        itemHolder.checkBox.setChecked(genres.get(position).getIsselected());
        itemHolder.checkBox.setTag(genres.get(position));

        if(source != null && source.equalsIgnoreCase(Type.nav_genres_fromAccountPreferences.toString())) {
            if(this.selectedCodes != null && Arrays.asList(selectedCodes).contains(genres.get(position).getCode())) {
                // A saved code is applied once, so a later bind keeps the user's choice.
                selectedCodes[Arrays.asList(selectedCodes).indexOf(genres.get(position).getCode())] = null;
                genres.get(position).setIsselected(true);
                itemHolder.checkBox.setChecked(genres.get(position).getIsselected());
            }
        }

        // Handles a click on the check box itself. Android has already toggled the box by then, so
        // the Item takes the new checked state.
        itemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                Item item = (Item) cb.getTag();
                item.setIsselected(cb.isChecked());
                genres.get(position).setIsselected(cb.isChecked());
            }
        });

        // A click elsewhere on the row toggles by hand. The Item takes the opposite of the current
        // checked state, so an unchecked box becomes selected, and the box is then set to match.
        itemHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check box is looked up inside the clicked row layout.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.genreCheckBox);
                Item item = (Item) checkBox.getTag();
                item.setIsselected(!checkBox.isChecked());
                genres.get(position).setIsselected(!checkBox.isChecked());
                checkBox.setChecked(genres.get(position).getIsselected());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getItemCount() {
        // A null genre list shows no rows instead of failing.
        return (genres != null) ? genres.size() : 0;
    }

    public List<Item> getGenres() {
        return genres;
    }

    public void clearSelection() {
        if (genres != null) {
            for (int i = 0; i < genres.size(); i++) {
                genres.get(i).setIsselected(false);
            }
            if (selectedCodes != null) {
                // Dropping the saved codes stops the rebind below from checking the preferred
                // genres again.
                selectedCodes = null;
            }
            notifyDataSetChanged();
        }
    }

    private class GenreViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private YuppTextView title;
        private CheckBox checkBox;
        private RelativeLayout layout;

        public GenreViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.genreImage);
            title = (YuppTextView) view.findViewById(R.id.genreText);
            checkBox = (CheckBox) view.findViewById(R.id.genreCheckBox);
            layout = (RelativeLayout) view.findViewById(R.id.item_layout);
        }
    }
}
