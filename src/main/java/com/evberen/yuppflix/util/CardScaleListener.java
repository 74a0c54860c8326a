/*
 * Scales and raises the cards of a ViewPager as the user swipes, reading card views from a
 * CardPagerAdapter by page index. The constructor registers the object as the pager's page-change
 * listener, so all the visual work happens in onPageScrolled; the other pager callbacks and
 * transformPage are empty. setScaled switches an animated 1.1 zoom on the current card, and while
 * that flag is on, the scroll handler blends scale between 1 and 1.1 for the leaving and arriving
 * cards. Elevation is blended between the base value and eight times the base value whether or not
 * scaling is on.
 */
package com.evberen.yuppflix.util;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

import com.evberen.yuppflix.ui.cards.CardPagerAdapter;

public class CardScaleListener implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private CardPagerAdapter adapter;
    /**
     * positionOffset from the previous scroll callback; comparing against it tells the swipe
     * direction, and it starts at 0, so the first callback is treated as a forward swipe.
     */
    private float lastOffset;
    private ViewPager viewPager;
    private boolean scaled;

    public CardScaleListener(ViewPager viewPager, CardPagerAdapter adapter) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        this.adapter = adapter;
    }

    public void setScaled(boolean scaled) {
        // Only a real change of state animates; passing the current value again just stores it.
        if (this.scaled && !scaled) {
            CardView card = adapter.getCardViewAt(viewPager.getCurrentItem());
            if (card != null) {
                card.animate().scaleY(1f);
                card.animate().scaleX(1f);
            }
        } else if (!this.scaled && scaled) {
            CardView card = adapter.getCardViewAt(viewPager.getCurrentItem());
            if (card != null) {
                card.animate().scaleY(1.1f);
                card.animate().scaleX(1.1f);
            }
        }
        this.scaled = scaled;
    }

    @Override
    public void transformPage(View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int realCurrentPosition;
        int nextPosition;
        float baseElevation = adapter.getBaseElevation();
        float currentElevation;
        float nextElevation;
        float offset;

        // A shrinking offset means the swipe is moving back toward the lower page, so page
        // position+1 is the card being left and offset is flipped to measure progress toward the
        // arriving card; e.g. 0.7 then 0.6 gives realCurrentPosition=position+1 and offset 0.4.
        if (lastOffset > positionOffset) {
            realCurrentPosition = position + 1;
            nextPosition = position;
            offset = 1 - positionOffset;
        } else {
            nextPosition = position + 1;
            realCurrentPosition = position;
            offset = positionOffset;
        }

        // Avoid crash on overscroll
        if (nextPosition > adapter.getCount() - 1
                || realCurrentPosition > adapter.getCount() - 1) {
            return;
        }

        CardView currentCard = adapter.getCardViewAt(realCurrentPosition);

        if (currentCard != null) {
            if (scaled) {
                // The leaving card shrinks from 1.1 at offset 0 to 1.0 at offset 1; offset 0.4
                // gives 1.06.
                float currentScale = (float) (1 + 0.1 * (1 - offset));
                currentCard.setScaleX(currentScale);
                currentCard.setScaleY(currentScale);
            }

            // Elevation falls from 8x base at offset 0 to base at offset 1; base 2 and offset 0.25
            // give 2 + 14*0.75 = 12.5.
            currentElevation = (baseElevation + (baseElevation * 7f) * (1 - offset));
            currentCard.setCardElevation(currentElevation);
        }

        CardView nextCard = adapter.getCardViewAt(nextPosition);

        // We might be scrolling fast enough so that the next (or previous) card
        // was already destroyed or a card from a random page is present
        if (nextCard != null) {
            if (scaled) {
                // Mirror of the current card: the arriving card grows from 1.0 toward 1.1 as
                // offset reaches 1.
                nextCard.setScaleX((float) (1 + 0.1 * (offset)));
                nextCard.setScaleY((float) (1 + 0.1 * (offset)));
            }

            nextElevation = (baseElevation + (baseElevation * 7f) * (offset));
            nextCard.setCardElevation(nextElevation);
        }

        // Stores the raw offset, not the flipped one, so the next call compares like with like.
        lastOffset = positionOffset;
    }


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
