/*
 * Gives each RecyclerView item a 25-pixel bottom offset and a 10-pixel left offset, the same for
 * every span count, and draws nothing on the canvas.
 */
package com.evberen.base.common;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;

    public ItemSpacingDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int possition = parent.getChildAdapterPosition(view);
        // The position is taken modulo spanCount, so a spanCount of zero throws
        // ArithmeticException.
        if ((possition % spanCount) == 0) {
        }
        if (spanCount > 2) {
            outRect.bottom = 25;
            outRect.left = 10;
        } else {
            outRect.bottom = 25;
            outRect.left = 10;
        }
    }
}
