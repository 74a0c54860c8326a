// Stand-in for the Cast framework CastContext: one per application, holding the stand-in device's session manager.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CastContext {

    private static CastContext sharedInstance;
    private final Context appContext;
    final SessionManager sessionManager = new SessionManager();
    private CastOptions castOptions;

    CastContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static CastContext getSharedInstance(Context context) {
        // A different application context gets a fresh instance here, whereas Cast keeps the first
        // one it made for the process.
        if (sharedInstance == null || sharedInstance.appContext != context.getApplicationContext()) {
            sharedInstance = new CastContext(context);
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * The options of the OptionsProvider the manifest names in its OPTIONS_PROVIDER_CLASS_NAME
     * meta-data.
     */
    public CastOptions getCastOptions() {
        if (castOptions == null) {
            try {
                String provider = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
                castOptions = ((OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance()).getCastOptions(appContext);
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("The manifest names no Cast OptionsProvider", e);
            }
        }
        return castOptions;
    }

    /**
     * The stand-in follows no activity lifecycle, so there is nothing to register.
     */
    public void registerLifecycleCallbacksBeforeIceCreamSandwich(Activity activity, Bundle savedInstanceState) {
    }
}
