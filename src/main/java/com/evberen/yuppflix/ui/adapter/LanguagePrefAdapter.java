/*
 * Shows every known language as a checkbox row and keeps each row's Item selection flag in step
 * with its checkbox. The constructor reads the full language list and two comma-separated code
 * lists from AppPreferences. The source string decides which of the two lists preselects rows when
 * they are bound. Both the checkbox and the whole row toggle the same Item. Callers read the
 * result through getItems or reset it with clearSelection.
 */
package com.evberen.yuppflix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.data.model.Item;
import com.evberen.base.data.model.Type;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;

import java.util.Arrays;
import java.util.List;

public class LanguagePrefAdapter extends RecyclerView.Adapter< RecyclerView.ViewHolder> {

    private final int viewType = 1;
    private Context context;
    private List<Item> items;
    private ItemClickListener listener;
    private String source;
    private View currentView;
    private AppPreferences appPrefs;
    /**
     * Both arrays hold codes split on commas. An entry is set to null once its language has been
     * preselected, and clearSelection drops both arrays.
     */
    private String[] langCodes;
    private String[] accountLangCodes;

    public LanguagePrefAdapter(final Context context, String source, ItemClickListener itemClickListener) {
        this.context = context;
        this.appPrefs = AppPreferences.getInstance(context);
        listener = itemClickListener;
        this.source = source;
        items = AppPreferences.getInstance(context).getCompleteLanguagesList();
        langCodes = AppPreferences.getInstance(context).getSessionLanguageFilter().split(",");
        accountLangCodes = AppPreferences.getInstance(context).getPreferredLanguage().split(",");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        currentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_language_pref, parent, false);
        return new LanguageViewHolder(currentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            LanguageViewHolder languageHolder = (LanguageViewHolder) holder;

            languageHolder.languageName.setText(items.get(position).getTitle());
            // The checkbox starts from the stored flag and carries its Item as a tag, so the click
            // handlers can reach the model directly.
            languageHolder.checkBox.setChecked(items.get(position).getIsselected());
            languageHolder.checkBox.setTag(items.get(position));

            // Preselect languages whose codes are already saved for the current source
            if(source != null && source.equalsIgnoreCase(Type.nav_language_fromAccountPreferences.toString())){
                // For a saved value en,hi the array is [en, hi]. Binding the row whose code is hi
                // selects it and leaves [en, null].
                if( accountLangCodes != null && Arrays.asList(accountLangCodes).contains(items.get(position).getCode())){
                    // A saved code is applied once, so a later bind keeps the user's choice.
                    accountLangCodes[Arrays.asList(accountLangCodes).indexOf(items.get(position).getCode())] = null;
                    items.get(position).setIsselected(true);
                    languageHolder.checkBox.setChecked(items.get(position).getIsselected());
                }
            } else if(source != null && source.equalsIgnoreCase(Type.nav_language.toString())){
                if( langCodes != null && Arrays.asList(langCodes).contains(items.get(position).getCode())){
                    langCodes[Arrays.asList(langCodes).indexOf(items.get(position).getCode())] = null;
                    items.get(position).setIsselected(true);
                    languageHolder.checkBox.setChecked(items.get(position).getIsselected());
                }
            }


        // By the time onClick runs, the checkbox has already toggled itself, so isChecked gives
        // the new state. That state is written to both the tagged Item and the list entry at the
        // bound position.
        languageHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox selectedlanguage = (CheckBox) view;
                ((Item)selectedlanguage.getTag()).setIsselected(selectedlanguage.isChecked());
                items.get(position).setIsselected(selectedlanguage.isChecked());
            }
        });

        // A tap elsewhere on the row does not toggle the checkbox. The handler therefore writes
        // the inverse of its current state into the model first, then sets the checkbox from the
        // model.
        languageHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox selectedItem = (CheckBox)v.findViewById(R.id.language_checkbox);
                ((Item)selectedItem.getTag()).setIsselected( !selectedItem.isChecked() );
                items.get(position).setIsselected(!selectedItem.isChecked());
                selectedItem.setChecked( items.get(position).getIsselected() );
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public List<Item> getItems(){
        // Returns the adapter's own list, so the selection flags set by the click handlers are
        // visible to the caller.
        return items;
    }

    /**
     * Unchecks every Item and discards both code arrays, so the rebind after notifyDataSetChanged
     * cannot preselect anything again. With a null list nothing happens.
     */
    public void clearSelection(){
        if(items!=null){
            for(int i=0;i<items.size();i++){
                items.get(i).setIsselected(false);
            }

            if(langCodes != null){
                langCodes=null;
            }

            if(accountLangCodes != null){
                accountLangCodes=null;
            }

            notifyDataSetChanged();
        }
    }

    private class LanguageViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private YuppTextView languageName;
        private CheckBox checkBox;
        public LanguageViewHolder(View itemView) {
            super(itemView);
            languageName = (YuppTextView) itemView.findViewById(R.id.languageName);
            checkBox = (CheckBox) itemView.findViewById(R.id.language_checkbox);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
        }
    }
}
