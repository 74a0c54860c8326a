// Stand-in for the Cast framework CastButtonFactory: the cast button is the menu item as it is (the stand-in has no route chooser).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        // Unlike Cast, no route chooser gets attached.
        return menu.findItem(menuResourceId);
    }
}
