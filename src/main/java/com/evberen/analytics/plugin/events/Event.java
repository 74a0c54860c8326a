/*
 * Pairs an id with an insertion-ordered parameter map; create stamps the occurrence time first and
 * then copies the caller's entries.
 */
package com.evberen.analytics.plugin.events;

import com.evberen.plugin.vplayer.events.EventContextKeys;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Event
{
    private final Map<String, String> params;
    private final String id;

    private Event(Map<String, String> params, String id)
    {
        this.params = params;
        this.id = id;
    }

    public Map<String, String> getParams()
    {
        return this.params;
    }

    public String getId()
    {
        return this.id;
    }

    public static Event create(Map<String, String> params, String id)
    {
        Event event = new Event(new LinkedHashMap<String, String>(), id);
        // Copying after the timestamp means a caller entry with the same key replaces the time
        // value while the key keeps first position; a null params map makes putAll throw.
        event.params.put(EventContextKeys.EVENT_OCCURENCE_TIME.getParamKey(), String.valueOf(System.currentTimeMillis()));
        event.params.putAll(params);

        return event;
    }
}
