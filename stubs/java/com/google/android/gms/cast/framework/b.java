// Stand-in for the Cast framework CastContext under its shortened name: a(context) = getSharedInstance, b() = getSessionManager.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class b extends CastContext {

    b(Context context) {
        super(context);
    }

    public static b a(Context context) {
        return (b) getSharedInstance(context);
    }

    public f b() {
        return sessionManager;
    }
}
