// Stand-in for the Cast framework CastButtonFactory under its shortened name: a(...) = setUpMediaRouteButton.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class a_2 {

    private a_2() {
    }

    public static MenuItem a(Context context, Menu menu, int menuResourceId) {
        return CastButtonFactory.setUpMediaRouteButton(context, menu, menuResourceId);
    }
}
