/*
 * Builds the top-level account menu for a RecyclerView from parallel string arrays of labels and
 * type names, chosen once at construction by login state and stored pre-login text. Each row's
 * type name decides its view type. Header rows show the stored user name and mobile number, and
 * other rows show an icon and a label coloured by type. Clicks go to the ItemClickListener with
 * the row's type name and position; the header's edit icon sends nav_edit_profile instead.
 */
package com.evberen.yuppflix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.data.model.Type;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.AppUtils;

public class AccountMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and read by onCreateViewHolder.
     */
    private final int viewTypeHeader = 0;
    private final int viewTypeItem = 1;
    private Context context;
    /**
     * Parallel arrays: labels[i] is the text of row i and labelTypes[i] is its type name.
     */
    private String[] labels, labelTypes;
    private AppPreferences userSession;
    /**
     * Resolved once and used as the text colour of the sign-up row.
     */
    private int headerColor;
    private ItemClickListener listener;

    public AccountMenuAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        userSession = AppPreferences.getInstance(context);
        this.listener = listener;

        headerColor = context.getResources().getColor(R.color.bloodOrange);
        loadMenuItems();
    }

    private void loadMenuItems() {
        // A user id longer than one character counts as logged in; otherwise the pre-login lists
        // apply, with or without promotion text.
        if (userSession.getUserId().length() > 1) {
            labels = context.getResources().getStringArray(R.array.postlogin_account_menu_items);
            labelTypes = context.getResources().getStringArray(R.array.postlogin_account_menu_items_type);
        } else {
            if (!userSession.getPreLoginText().equals("")) {
                labels = context.getResources().getStringArray(R.array.prelogin_account_menu_items);
                labelTypes = context.getResources().getStringArray(R.array.prelogin_account_menu_items_type);
                // Replaces the second label with the stored pre-login text, so the pre-login array
                // needs at least two entries.
                labels[1] = userSession.getPreLoginText();
            } else {
                labels = context.getResources().getStringArray(R.array.prelogin_nopromotion_account_menu_items);
                labelTypes =  context.getResources().getStringArray(R.array.prelogin_nopromotion_account_menu_items_type);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewholder;
        if (viewType == viewTypeHeader) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_header, parent, false);
            viewholder = new AccountMenuAdapter.AccountHeaderViewHolder(row);
        } else {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_list, parent, false);
            viewholder = new AccountMenuAdapter.AccountItemViewHolder(row);
        }
        return viewholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding branches on the holder's class, which onCreateViewHolder chose from the same
        // position's type.
        if (holder instanceof AccountHeaderViewHolder) {
            AccountHeaderViewHolder accountHeaderViewHolder = (AccountHeaderViewHolder) holder;
            accountHeaderViewHolder.userName.setText(userSession.getUserName());
            // Numbers of two or more characters get a leading plus; shorter ones clear the field
            // so that a recycled header shows nothing stale.
            if (userSession.getMobileNumber().length() > 1) {
                accountHeaderViewHolder.userMobileNumber.setText("+" + userSession.getMobileNumber());
            } else {
                accountHeaderViewHolder.userMobileNumber.setText("");
            }
        } else if (holder instanceof AccountItemViewHolder) {
            AccountItemViewHolder accountItemViewHolder = (AccountItemViewHolder) holder;
            accountItemViewHolder.accountMenuIcon.setBackgroundResource(AppUtils.getNavIcon(labelTypes[position]));
            accountItemViewHolder.accountMenuItem.setText(labels[position]);
            // Both branches set a colour, so a recycled row never keeps the sign-up colour.
            if (com.evberen.base.common.AppUtils.parseType(labelTypes[position]) == Type.nav_signup) {
                accountItemViewHolder.accountMenuItem.setTextColor(headerColor);
            } else {
                accountItemViewHolder.accountMenuItem.setTextColor(context.getResources().getColor(R.color.white));
            }
            if (com.evberen.base.common.AppUtils.parseType(labelTypes[position]) == Type.nav_app_version) {
                // The version row gets a fixed suffix after its label, replacing the text set
                // above.
                accountItemViewHolder.accountMenuItem.setText(labels[position] + " 1.0.7");
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only rows whose type parses to item_header use the header layout.
        return (com.evberen.base.common.AppUtils.parseType(labelTypes[position]) == Type.item_header) ? viewTypeHeader : viewTypeItem;
    }

    @Override
    public int getItemCount() {
        // The count comes from labels, so labelTypes must be at least as long.
        return labels.length;
    }

    private class AccountHeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView userImage, editProfileImage;
        private YuppTextView userName, userMobileNumber;

        public AccountHeaderViewHolder(View itemView) {
            super(itemView);
            userImage = (ImageView) itemView.findViewById(R.id.userImage);
            editProfileImage = (ImageView) itemView.findViewById(R.id.editProfileImage);
            userName = (YuppTextView) itemView.findViewById(R.id.userName);
            userMobileNumber = (YuppTextView) itemView.findViewById(R.id.userMobileNumber);

            editProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the edit-profile type rather than the header row's own type name.
                    listener.onItemClicked(Type.nav_edit_profile.toString(), getAdapterPosition());
                }
            });
        }
    }

    private class AccountItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView accountMenuIcon;
        private YuppTextView accountMenuItem;

        public AccountItemViewHolder(View itemView) {
            super(itemView);
            accountMenuIcon = (ImageView) itemView.findViewById(R.id.accountMenuIcon);
            accountMenuItem = (YuppTextView) itemView.findViewById(R.id.accountMenuItem);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the type matches the row's current
                    // place in the list.
                    listener.onItemClicked(labelTypes[getAdapterPosition()], getAdapterPosition());
                }
            });
        }
    }
}
