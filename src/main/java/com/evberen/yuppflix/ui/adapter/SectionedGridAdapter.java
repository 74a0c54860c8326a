/*
 * Flattens numbered sections into one RecyclerView list, in which each shown section has a header
 * row followed by its items. getItemCount rebuilds sectionIndex, a map from each header's flat
 * position to its section number. The other methods read that map to tell headers from items and
 * to turn a flat position into a section and an offset. Subclasses give the counts and bind the
 * rows, while the final overrides keep this position math in one place. attachSpanSizeLookup sizes
 * rows on a grid, and onBindViewHolder marks headers full-span on staggered layouts.
 */
package com.evberen.yuppflix.ui.adapter;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import com.evberen.base.common.ItemSpacingDecoration;

import java.util.List;

public abstract class SectionedGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Filled only by getItemCount, so isSectionHeader and findSection rely on RecyclerView asking
     * for the count first. ArrayMap keeps keys in hash order, which for non-negative Integers is
     * ascending.
     */
    private final ArrayMap<Integer, Integer> sectionIndex = new ArrayMap<>();
    private boolean showEmptySections;
    private GridLayoutManager gridLayoutManager;
    /**
     * An optional type for each section index; a section whose type is "movie", in any case, gets
     * narrower cells.
     */
    private List<String> sectionTypes;

    public final boolean isSectionHeader(int position) {
        return sectionIndex.get(position) != null;
    }

    public final void setSectionTypes(List<String> sectionTypes) {
        this.sectionTypes = sectionTypes;
    }

    public final void attachSpanSizeLookup(@Nullable GridLayoutManager layoutManager, @Nullable final ItemSpacingDecoration spacingDecoration) {
        gridLayoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // section title should use all the span
                    if (isSectionHeader(position)) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        // Items in a "movie" section take 2 spans and all others take 3. On a
                        // six-span grid that is three or two items per row, matching the spanCount
                        // written into the spacing decoration.
                        int[] section = findSection(position);
                        if(sectionTypes != null && sectionTypes.size() > section[0] && sectionTypes.get(section[0]).equalsIgnoreCase("movie")) {
                            if (spacingDecoration != null) spacingDecoration.spanCount = 3;
                            return 2;
                        }
                        else {
                            if (spacingDecoration != null) spacingDecoration.spanCount = 2;
                            return 3;
                        }
                    }

                }
            });
        }
    }

    /**
     * Walks the headers in ascending order and keeps the last one before the position. Example:
     * section sizes [2, 3] put headers at 0 and 3, so position 5 gives section 1, offset 1.
     * Callers pass item positions only, never header positions.
     */
    private int[] findSection(int position) {
        synchronized (this.sectionIndex) {
            Integer headerPosition = -1;
            for (Integer key : this.sectionIndex.keySet()) {
                int index = key;
                if(position > index) {
                    headerPosition = index;
                    continue;
                }

                break;
            }

            return new int[] {this.sectionIndex.get(headerPosition), position - headerPosition - 1};
        }
    }

    @Override
    public final int getItemCount() {
        // Clearing first drops the headers of sections that are now empty or gone.
        this.sectionIndex.clear();
        int position = 0;
        // Example: sizes [2, 0, 3] with showEmptySections false give headers at 0 (section 0) and
        // 3 (section 2), and a count of 7. Each shown section adds its items plus one header.
        for (int i = 0; i < getSectionCount(); i++) {
            int pos = getItemCountInSection(i);
            if (this.showEmptySections || pos > 0) {
                this.sectionIndex.put(position, i);
                position += pos + 1;
            }
        }
        return position;
    }

    public abstract int getSectionCount();

    public abstract int getItemCountInSection(int section);

    @Override
    @Deprecated
    public final int getItemViewType(int position) {
        // Item rows get the same three values that bindItem receives, so a subclass can pick the
        // type and bind the row from the same numbers.
        if (isSectionHeader(position)) {
            return getSectionHeaderViewType(this.sectionIndex.get(position));
        } else {
            int[] section = findSection(position);
            return getItemViewTypeForItem(section[0], section[1], position - (sectionIndex.indexOfKey(position - section[1] - 1) + 1));
        }
    }

    @IntRange(from = 0, to = Integer.MAX_VALUE)
    public int getSectionHeaderViewType(int section) {
        return -2;
    }

    @IntRange(from = 0, to = Integer.MAX_VALUE)
    public int getItemViewTypeForItem(int section, int position, int index) {
        return -1;
    }

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = null;
        // Grid params are swapped for new staggered params with MATCH_PARENT width and
        // WRAP_CONTENT height, and existing staggered params are reused.
        if(holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
             layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else if(holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }

        if (isSectionHeader(position)) {
            if(layoutParams != null) layoutParams.setFullSpan(true);
            bindHeader(holder, sectionIndex.get(position));
        } else {
            if(layoutParams != null) layoutParams.setFullSpan(false);
            int[] section = findSection(position);
            int sectionNumber = section[0];
            int sectionedPosition = section[1];
            // Takes away the headers shown up to this item's own (its header's index among them,
            // plus one); hidden empty sections have none.
            int relativePosition = position - (sectionIndex.indexOfKey(position - sectionedPosition - 1) + 1);
            // Example: with sizes [2, 3], position 5 lies under the header at 3, the second
            // header, so bindItem gets section 1, position 1 and index 3, the fourth item overall.
            bindItem(holder, sectionNumber, sectionedPosition, relativePosition);
        }

        // Only set when one of the two param types was found, so rows under other layout managers
        // keep their own params.
        if(layoutParams != null) holder.itemView.setLayoutParams(layoutParams);
    }

    public abstract void bindHeader(VH holder, int section);

    public abstract void bindItem(VH holder, int section, int position, int index);
    
    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // Payloads are ignored: the base adapter's version calls the two-argument
        // onBindViewHolder, so a partial update rebinds the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }
}
