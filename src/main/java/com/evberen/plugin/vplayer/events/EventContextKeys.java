/*
 * Holds both event field names and numeric event type codes in one enum. getParamKey gives the
 * text that goes out, and parse maps received text back to a constant by scanning values() in
 * order.
 */
package com.evberen.plugin.vplayer.events;

/**
 * EVENT_TYPE and EVENT_OCCURENCE_TIME name event fields; the others are the event type codes
 * sent as the EVENT_TYPE value. SESSION_INIT ("1") opens a session and restarts the event counter.
 */
public enum EventContextKeys {
    EVENT_TYPE("evt"),
    EVENT_OCCURENCE_TIME("eot"),
    SESSION_INIT("1"),
    PLAYERLOAD("2"),
    PLAYBACK_STARTED("3"),
    PLAYBACK_PAUSE("4"),
    PLAYBACK_RESUME("5"),
    SEEK("6"),
    BUFFER_START("7"),
    BUFFER_END("8"),
    PLAYBACK_END("9"),
    PLAYBACK_ENDUSER("10"),
    ADENDEDUSER("11"),
    HEART_BEAT("12");

    private final String paramKey;

    EventContextKeys(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamKey() {
        return paramKey;
    }

    /** The constant whose param key is paramKey, or null when there is none. */
    public static EventContextKeys parse(String paramKey) {
        // Field names are searched too, so parse("evt") returns EVENT_TYPE and parse("12") returns
        // HEART_BEAT. An unknown code such as "13", or a null argument, matches nothing and yields
        // null.
        for (EventContextKeys key : values()) {
            if (key.paramKey.equals(paramKey)) {
                return key;
            }
        }
        return null;
    }
}
