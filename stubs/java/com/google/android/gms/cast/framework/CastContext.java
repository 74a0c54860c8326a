// Stand-in for the Cast framework CastContext: one per application, holding the stand-in device's session manager.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class CastContext {

    private static CastContext sharedInstance;
    private final Context appContext;
    final f sessionManager = new f();

    CastContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static CastContext getSharedInstance(Context context) {
        if (sharedInstance == null || sharedInstance.appContext != context.getApplicationContext()) {
            sharedInstance = new b(context);
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * The stand-in follows no activity lifecycle, so there is nothing to register.
     */
    public void registerLifecycleCallbacksBeforeIceCreamSandwich(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * registerLifecycleCallbacksBeforeIceCreamSandwich under its shortened name.
     */
    public void a(Activity activity, Bundle savedInstanceState) {
        registerLifecycleCallbacksBeforeIceCreamSandwich(activity, savedInstanceState);
    }
}
