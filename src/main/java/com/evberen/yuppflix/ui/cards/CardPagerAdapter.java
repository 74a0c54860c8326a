/*
 * Contract for a card pager's source: card count, base elevation and CardView lookup.
 */
package com.evberen.yuppflix.ui.cards;

import android.support.v7.widget.CardView;

public interface CardPagerAdapter {
    int getCount();

    float getBaseElevation();

    CardView getCardViewAt(int position);
}
