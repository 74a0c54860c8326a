// Stand-in for the Cast OptionsProvider, the type of the provider the manifest names.
package com.google.android.gms.cast.framework;

import android.content.Context;

public interface OptionsProvider {
    /**
     * Cast's interface also declares getAdditionalSessionProviders.
     */
    CastOptions getCastOptions(Context context);
}
