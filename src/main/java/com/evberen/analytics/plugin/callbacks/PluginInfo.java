package com.evberen.analytics.plugin.callbacks;

/**
 * Where and how the plugin reports: the collector URL, its auth token and the heartbeat period in
 * seconds. The period is a boxed Long and can therefore be null.
 */
public interface PluginInfo
{
    public String getAggregationPoint();
    
    public Long getHeartbeatInterval();
    
    public String getAuthToken();
}
