/*
 * Declares one callback per named event, each taking a Map from K to V, plus a no-argument flush;
 * implementations decide what the maps hold and what flushing does.
 */
package com.evberen.analytics.plugin.callbacks;

import java.util.Map;

public interface EventListener<K,V>
{
    public void onSeek(Map<K,V> params);
    
    public void onPlay(Map<K,V> params);
    
    public void onLoad(Map<K,V> params);
    
    public void onAdEnd(Map<K,V> params);
    
    public void onPlaybackStart(Map<K,V> params);
    
    public void onEndByUser(Map<K,V> params);
    
    public void onEnd(Map<K,V> params);
    
    public void onBufferStart(Map<K,V> params);
    
    public void onBufferEnd(Map<K,V> params);
    
    public void onResume(Map<K,V> params);
    
    public void onPause(Map<K,V> params);
    
    public void flush();
}
