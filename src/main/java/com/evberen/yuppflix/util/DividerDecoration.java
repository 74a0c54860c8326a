/*
 * Draws a divider drawable below each visible RecyclerView child, across the parent's width inside
 * its left and right padding. The drawable comes from a resource id given once at construction,
 * and onDraw repositions and paints that same drawable for every child on each pass.
 */
package com.evberen.yuppflix.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] dividerAttrs = {android.R.attr.listDivider};

    private Drawable divider;

    /**
     * Custom divider will be used
     */
    public DividerDecoration(Context context, int resId) {
        // Loaded once and reused for every child on each draw pass.
        divider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts right under the child's bottom margin and is as tall as the
            // drawable's intrinsic height; a child bottom of 200, a margin of 8 and a height of 2
            // give bounds 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
