/*
 * Horizontal scroller holding one LinearLayout strip of tab views, which setViewPager builds from
 * the pager's adapter. Call setTabViewIds, and setDistributeEvenly if wanted, before setViewPager,
 * because their values are read only while the tabs are inflated. A listener added to the pager
 * records the selected position, scrolls that tab into view and redraws, then passes each event on
 * to the listener from setOnPageChangeListener. dispatchDraw paints the indicator bar after the
 * tabs are drawn.
 */
package com.evberen.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. Tapping a tab
 * shows its page, and the selected tab is underlined in the selected indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    /**
     * Defaults to a single white colour, which every tab uses until setSelectedIndicatorColors is
     * called.
     */
    private int[] indicatorColors = {0xFFFFFFFF};
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Index of the underlined tab; it starts at the pager's current item and follows
     * onPageSelected.
     */
    private int selectedPosition;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the scroller's full width, which the equal-weight layout needs to
        // spread the tabs across the row.
        setFillViewport(true);
        // Three density-independent pixels, so on a screen with density 2.0 the bar is 6 pixels
        // tall.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from layoutResId, and its title goes into the TextView textViewId.
     */
    public void setTabViewIds(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * The indicator under tab i takes colors[i % colors.length].
     */
    public void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Hears the pager's page changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // Removes the old tabs so that a second call rebuilds the strip rather than adding to it.
        tabStrip.removeAllViews();
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            ((TextView) tab.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // The cast holds because the tab was inflated with tabStrip as its parent, which
                // gives it LinearLayout params.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                // Zero width with weight 1 splits the strip's width equally: four tabs on a
                // 1080-pixel strip get 270 pixels each.
                params.width = 0;
                params.weight = 1;
            }
            // Copied into a final local so that each click listener keeps its own tab index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        selectedPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the selected tab's left edge sits at the start of the visible
                    // row, as far as the scroll range allows.
                    smoothScrollTo(tab.getLeft(), 0);
                }
                // Triggers a redraw so that dispatchDraw moves the indicator to the new tab.
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing the children first keeps the bar on top of the tabs.
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab != null) {
            indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            // The bar spans the tab's left and right edges and fills the bottom indicatorHeight
            // pixels of this view.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
