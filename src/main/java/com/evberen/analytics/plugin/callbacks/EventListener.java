package com.evberen.analytics.plugin.callbacks;

import java.util.Map;

/**
 * Playback callbacks, each given one parameter map of type K to V. flush takes no parameters.
 */
public interface EventListener<K,V>
{
    public void onSessionStart(Map<K,V> params);
    
    public void onPlay(Map<K,V> params);
    
    public void onPause(Map<K,V> params);
    
    public void onSeek(Map<K,V> params);
    
    public void onBuffer(Map<K,V> params);
    
    public void onError(Map<K,V> params);
    
    public void onEnd(Map<K,V> params);
    
    public void onResume(Map<K,V> params);
    
    public void onStop(Map<K,V> params);
    
    public void onQuality(Map<K,V> params);
    
    public void onHeartbeat(Map<K,V> params);
    
    public void flush();
}
