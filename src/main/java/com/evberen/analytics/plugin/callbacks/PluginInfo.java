package com.evberen.analytics.plugin.callbacks;

/**
 * Content description for the plugin. Duration is a boxed Long and can therefore be null.
 */
public interface PluginInfo
{
    public String getTitle();
    
    public Long getDuration();
    
    public String getContentType();
}
