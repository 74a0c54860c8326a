/*
 * Shows a list of cast members as cards with an avatar image, a name and a role line, and passes a
 * tapped member with its position to an ItemClickListener. The constructor copies the given
 * members into its own list, so later changes to the caller's list are not seen here. Each bind
 * fills a recycled holder from that list and starts a Glide load into its image. The avatar
 * drawable is shown while the image loads and when it fails.
 */
package com.evberen.yuppflix.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evberen.base.data.model.CastMember;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;

import java.util.ArrayList;
import java.util.List;

class CastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<CastMember> items = new ArrayList<>();
    private Context context;
    private ItemClickListener listener;
    private Drawable placeholder;

    public CastAdapter(Context context, List<CastMember> items , ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items.clear();
        this.items.addAll(items);
        // The placeholder is read once here and shared by every row's Glide request.
        placeholder = context.getResources().getDrawable(R.mipmap.avatar);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cast, parent, false);
        viewHolder = new CastViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CastViewHolder) {
            CastViewHolder castViewHolder = (CastViewHolder) holder;
            CastMember item = items.get(position);
            castViewHolder.name.setText(item.getName());
            // Only a role equal to "director", in any letter case, is shown. Every other role
            // writes an empty string so that a recycled holder does not keep an earlier row's
            // text.
            if(item.getRole().equalsIgnoreCase("director")) {
                castViewHolder.description.setText(item.getRole());
            } else {
                castViewHolder.description.setText("");
            }
            //  Glide
            Glide.with(context)
                    .load(item.getIconUrl())
                    .placeholder(placeholder)
                    .error(placeholder)
                    .dontAnimate()
                    .into(castViewHolder.image);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class CastViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private YuppTextView name;
        private YuppTextView description;

        public CastViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.castImage);
            name = (YuppTextView) view.findViewById(R.id.castName);
            description = (YuppTextView) view.findViewById(R.id.castDescription);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter position is read at tap time, so it follows rows that were moved
                    // or inserted after binding.
                    listener.onItemClicked(items.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

}
