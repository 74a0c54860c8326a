// Stand-in for the BottomBar 2.x OnTabReselectListener: told the id of the selected tab when it is clicked again.
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
