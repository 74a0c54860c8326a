/*
 * Creates a daemon thread for each task it is given, named analytics-1, analytics-2 and so on.
 */
package com.evberen.analytics.plugin.events;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads for the plugin's schedulers, so pending analytics work never keeps the process alive.
 */
public final class AnalyticsThreadFactory implements ThreadFactory
{
    /**
     * Shared by every instance of the factory, so thread names stay unique across all schedulers
     * in the process.
     */
    private static final AtomicInteger COUNT = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable)
    {
        Thread thread = new Thread(runnable, "analytics-" + COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
