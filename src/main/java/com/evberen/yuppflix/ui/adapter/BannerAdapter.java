/*
 * Shows home-page banners in a RecyclerView, loading each banner's mobile image with Glide. Clicks
 * are forwarded to the ItemClickListener with the Banner object and its position. The adapter
 * copies the given list, so later changes to the caller's list do not show in this adapter.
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
import com.evberen.base.data.model.Banner;
import com.evberen.yuppflix.R;

import java.util.ArrayList;

public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Banner> banners = new ArrayList<>();
    private Context context;
    private ItemClickListener listener;
    private Drawable placeholder;
    private int bannerWidth , bannerHeight;

    public BannerAdapter(Context context, ArrayList<Banner> banners, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;

        // Copies the elements into the adapter's own list; a null argument makes addAll throw
        // NullPointerException.
        this.banners.clear();
        this.banners.addAll(banners);

        // Loaded once and shared by every row as both the loading image and the error image, so a
        // failed load leaves the default banner showing.
        placeholder = context.getResources().getDrawable(R.mipmap.default_home_page_banner);

        // Sizes are read as pixel dimensions and truncated to int.
        bannerWidth = (int) context.getResources().getDimension(R.dimen.bannerImageWidth);
        bannerHeight = (int)context.getResources().getDimension(R.dimen.bannerImageHeight);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false);
        return new BannerViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            // The position indexes the adapter's copied list.
            Banner banner = banners.get(position);

            // The same placeholder is passed to both placeholder and error.
            Glide.with(context).load(banner.getImageUrlMobile()).placeholder(placeholder).error(placeholder).into(bannerViewHolder.bannerImage);
        }
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {

        private ImageView bannerImage;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = (ImageView) itemView.findViewById(R.id.bannerImage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the Banner itself, looked up by the current adapter position.
                    listener.onItemClicked(banners.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
