// Stand-in for the BottomBar 2.x view: a row of tabs read from the XML its bb_tabXmlResource attribute names (<tab id title icon/>); a click selects a tab.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Each tab is a TextView whose view id is the tab's id. Setting the select listener tells it the
 * current tab at once.
 */
public class BottomBar extends LinearLayout {

    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;
    private int currentPosition;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View tab) {
            int position = indexOfChild(tab);
            if (position == currentPosition) {
                if (onTabReselectListener != null) {
                    onTabReselectListener.onTabReSelected(tab.getId());
                }
            } else {
                setDefaultTabPosition(position);
                if (onTabSelectListener != null) {
                    onTabSelectListener.onTabSelected(tab.getId());
                }
            }
        }
    };

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int tabXml = attributes.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        attributes.recycle();
        if (tabXml != 0) {
            addTabs(tabXml);
        }
        setDefaultTabPosition(0);
    }

    private void addTabs(int tabXml) {
        XmlResourceParser parser = getResources().getXml(tabXml);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    TextView tab = new TextView(getContext());
                    tab.setId(parser.getAttributeResourceValue(null, "id", View.NO_ID));
                    int title = parser.getAttributeResourceValue(null, "title", 0);
                    tab.setText(title != 0 ? getResources().getText(title) : parser.getAttributeValue(null, "title"));
                    tab.setCompoundDrawablesWithIntrinsicBounds(0, parser.getAttributeResourceValue(null, "icon", 0), 0, 0);
                    tab.setTextColor(Color.WHITE);
                    tab.setGravity(Gravity.CENTER);
                    tab.setOnClickListener(tabClickListener);
                    addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Unreadable tab XML", e);
        } finally {
            parser.close();
        }
    }

    /**
     * Marks the tab at this position as selected without telling the select listener.
     */
    public void setDefaultTabPosition(int position) {
        // An out-of-range position leaves no tab selected, where BottomBar throws
        // IndexOutOfBoundsException.
        currentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentPosition < getChildCount()) {
            listener.onTabSelected(getChildAt(currentPosition).getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }
}
