/*
 * Holds process-wide services. onCreate stores the application context in a static field for code
 * without a Context, and the watch-list database session is opened on first request and then
 * reused. The two factory methods build ExoPlayer data sources that share the caller's bandwidth
 * meter.
 */
package com.evberen.yuppflix;

import android.app.Application;
import android.content.Context;

import com.evberen.base.dao.DaoMaster;
import com.evberen.base.dao.DaoSession;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

/**
 * The application: its context for code without one, the watch-list database and the player's
 * data source factories.
 */
public class DemoApplication extends Application {

    private static Context appContext;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getAppContext returns null, so callers such as the tracking code depend
        // on the application having been created.
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public DaoSession getDaoSession() {
        // Opened lazily on the first call and kept for the life of the application, so every
        // caller shares one writable session.
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "watchlist-db");
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The app name string becomes the HTTP user agent, and the same bandwidth meter is handed
        // to both the wrapping factory and this one.
        return new DefaultHttpDataSourceFactory(getString(R.string.flix_app_name), bandwidthMeter);
    }
}
