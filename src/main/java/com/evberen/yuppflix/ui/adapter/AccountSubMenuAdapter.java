/*
 * Builds an account sub-menu list whose rows come from a pair of string arrays chosen by the menu
 * type given at construction. Binding sets each row's icon and label. The row's type name then
 * decides what the secondary content line shows and whether the trailing icon stays visible, with
 * preferred language and genre pulled from AppPreferences. Clicks report the row's type name and
 * position to the ItemClickListener.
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

public class AccountSubMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Type name of the parent menu item, parsed once to pick the arrays.
     */
    private String menuType;
    private String[] labels, labelTypes;
    private AppPreferences userSession;
    private ItemClickListener listener;

    public AccountSubMenuAdapter(Context context, String menuType, ItemClickListener listener) {
        this.context = context;
        userSession = AppPreferences.getInstance(context);
        this.menuType = menuType;
        this.listener = listener;
        loadSubMenu();
    }

    private void loadSubMenu() {
        // Only account settings and preferences load arrays. For any other type, labels stays null
        // and getItemCount throws NullPointerException, so callers must pass one of these two.
        switch (com.evberen.base.common.AppUtils.parseType(menuType)) {
            case nav_account_settings:
                labels = context.getResources().getStringArray(R.array.account_settings_list_item);
                labelTypes = context.getResources().getStringArray(R.array.account_settings_list_item_type);
                break;
            case nav_preferences:
                labels = context.getResources().getStringArray(R.array.preference_list_item);
                labelTypes = context.getResources().getStringArray(R.array.preference_list_item_type);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_submenu_list, parent, false);
        return new AccountSubMenuAdapter.SubMenuViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SubMenuViewHolder) {
            SubMenuViewHolder subMenuViewHolder = (SubMenuViewHolder) holder;
            subMenuViewHolder.subMenuIcon.setBackgroundResource(AppUtils.getNavIcon(labelTypes[position]));
            subMenuViewHolder.subMenuItem.setText(labels[position]);
            // Shown again first because holders are recycled; the cases below hide what their row
            // lacks.
            subMenuViewHolder.subMenuContent.setVisibility(View.VISIBLE);
            subMenuViewHolder.extendedSubMenuIcon.setVisibility(View.VISIBLE);
            switch (com.evberen.base.common.AppUtils.parseType(labelTypes[position])) {
                case nav_preferences:
                    // Builds language and genre joined by a comma, then drops a trailing comma.
                    // English and Comedy give English,Comedy. English with no genre gives English,
                    // which is trimmed to English. No language gives just Comedy.
                    String description = "";
                    if (userSession.getPreferredLanguage().length() > 0) {
                        description = userSession.getPreferredLanguage() + ",";
                    }
                    if (userSession.getPreferredGenre().length() > 0) {
                        description += userSession.getPreferredGenre();
                    }
                    if (description.endsWith(","))
                        description = description.substring(0, description.length() - 1);
                    // A description made only of spaces also hides the line.
                    if (description.trim().length() > 0) {
                        subMenuViewHolder.subMenuContent.setText(description);
                    } else {
                        subMenuViewHolder.subMenuContent.setVisibility(View.GONE);
                    }
                    break;
                case nav_app_version:
                    // Shows fixed version text and hides the trailing icon.
                    subMenuViewHolder.subMenuContent.setText("1.0.7");
                    subMenuViewHolder.extendedSubMenuIcon.setVisibility(View.GONE);
                    break;
                case nav_signout:
                    // Sign-out shows only its icon and label.
                    subMenuViewHolder.extendedSubMenuIcon.setVisibility(View.GONE);
                    subMenuViewHolder.subMenuContent.setVisibility(View.GONE);
                    break;
                case nav_language_fromAccountPreferences:
                    // These rows show the stored value as it is; an empty value leaves the line
                    // visible but blank.
                    subMenuViewHolder.subMenuContent.setText(userSession.getPreferredLanguage());
                    break;
                case nav_genres_fromAccountPreferences:
                    subMenuViewHolder.subMenuContent.setText(userSession.getPreferredGenre());
                    break;
                default:
                    // Other types show no content line but keep the trailing icon.
                    subMenuViewHolder.subMenuContent.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Requires loadSubMenu to have set labels; labelTypes must be at least as long.
        return labels.length;
    }

    private class SubMenuViewHolder extends RecyclerView.ViewHolder {

        private ImageView subMenuIcon, extendedSubMenuIcon;
        private YuppTextView subMenuItem, subMenuContent;

        public SubMenuViewHolder(View itemView) {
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
