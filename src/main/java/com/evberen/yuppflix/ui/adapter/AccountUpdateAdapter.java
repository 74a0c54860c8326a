/*
 * Lists account update options for a RecyclerView, using label and type arrays picked at
 * construction. The choice depends on the menu type and on whether mobile update is enabled in
 * AppPreferences. Rows share the sub-menu row layout. Binding sets the icon and label and shows or
 * hides the content line by type. Clicks report the row's type name and position to the
 * ItemClickListener.
 */
package com.evberen.yuppflix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.AppUtils;

public class AccountUpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Parsed once in loadUpdateItems.
     */
    private String menuType;
    private String[] labels, labelTypes;
    private AppPreferences userSession;
    private ItemClickListener listener;

    public AccountUpdateAdapter(Context context, String menuType, ItemClickListener listener) {
        this.context = context;
        this.userSession = AppPreferences.getInstance(context);
        this.menuType = menuType;
        this.listener = listener;
        loadUpdateItems();
    }

    private void loadUpdateItems() {
        // Only nav_account_update loads arrays; any other menuType leaves labels null, and
        // getItemCount then throws NullPointerException.
        switch (com.evberen.base.common.AppUtils.parseType(menuType)) {
            case nav_account_update:
                // The stored flag chooses between the list that has a mobile-number row and the
                // one without it.
                if (userSession.isShowMobileUpdate()) {
                    labels = context.getResources().getStringArray(R.array.account_update_list_item);
                    labelTypes = context.getResources().getStringArray(R.array.account_update_list_item_type);
                } else {
                    labels = context.getResources().getStringArray(R.array.account_update_list_item_nomobi);
                    labelTypes = context.getResources().getStringArray(R.array.account_update_list_item_nomobi_type);
                }

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the sub-menu row layout, so the holder looks up the same view ids.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_submenu_list, parent, false);
        return new UpdateSubMenuViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UpdateSubMenuViewHolder) {
            UpdateSubMenuViewHolder updateSubMenuViewHolder = (UpdateSubMenuViewHolder) holder;
            // The icon is resolved from the row's type name.
            updateSubMenuViewHolder.subMenuIcon.setBackgroundResource(AppUtils.getNavIcon(labelTypes[position]));
            updateSubMenuViewHolder.subMenuItem.setText(labels[position]);

            // Password and mobile rows hide the content line; other types show it. It is shown
            // again first because holders are recycled.
            updateSubMenuViewHolder.subMenuContent.setVisibility(View.VISIBLE);
            switch (com.evberen.base.common.AppUtils.parseType(labelTypes[position])) {
                case nav_update_password:
                case nav_update_mobile_number:
                    updateSubMenuViewHolder.subMenuContent.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // labels and labelTypes are parallel arrays; the count comes from labels.
        return labels.length;
    }

    private class UpdateSubMenuViewHolder extends RecyclerView.ViewHolder {

        private ImageView subMenuIcon, extendedSubMenuIcon;
        private YuppTextView subMenuItem, subMenuContent;

        public UpdateSubMenuViewHolder(View itemView) {
            super(itemView);
            subMenuIcon = (ImageView) itemView.findViewById(R.id.accountSubMenuIcon);
            extendedSubMenuIcon = (ImageView) itemView.findViewById(R.id.extendedSubMenuIcon);
            subMenuItem = (YuppTextView) itemView.findViewById(R.id.accountSubMenuItem);
            subMenuContent = (YuppTextView) itemView.findViewById(R.id.accountSubMenuContent);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the adapter position at click time and sends the row's type name with
                    // it.
                    listener.onItemClicked(labelTypes[getAdapterPosition()], getAdapterPosition());
                }
            });
        }
    }
}
