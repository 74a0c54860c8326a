// Stand-in for the BottomBar 2.x OnTabSelectListener: told the id of the tab that becomes selected.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
