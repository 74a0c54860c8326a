/*
 * Maps each analytics context field to the short parameter name stored in its constant, which
 * getParamKey returns when an event's key-value pairs are built. Unlike the event enum, it has no
 * reverse lookup from a wire name back to a constant.
 */
package com.evberen.plugin.vplayer.events;

/**
 * Names of the fields an analytics event carries; getParamKey() is the name sent on the wire.
 */
public enum ContextKeys {
    AD_TYPE("adt"),
    ANALYTICS_VERSION("av"),
    APP_VERSION("apv"),
    ATTRIBUTE1("a1"),
    ATTRIBUTE2("a2"),
    ATTRIBUTE3("a3"),
    AUTO_PLAY("ap"),
    BIT_RATE("br"),
    BOX_ID("bid"),
    CARRIER("car"),
    CHANNEL_ID("chid"),
    CHANNEL_NAME("chn"),
    CITY("city"),
    CLIENT_IP("ip"),
    CONNECTION_TYPE("ct"),
    CONTENT_DELIVERY_NETWORK("cdn"),
    CONTENT_TYPE("cnt"),
    COUNTRY("ctry"),
    DEVICE_CLIENT("dc"),
    DEVICE_ID("did"),
    DEVICE_OS("os"),
    DEVICE_TYPE("dt"),
    END_TIME_POSITION("etp"),
    EPISODE_NUMBER("epn"),
    EVENT_COUNTER("ec"),
    EVENT_MESSAGE("em"),
    GENRE("gen"),
    INTERNET_PROVIDER("isp"),
    IS_SUBSCRIBED("sub"),
    LANGUAGE("lang"),
    NAVIGATION_FROM("nav"),
    PARTNER_ID("ptid"),
    PARTNER_NAME("ptn"),
    PLAYER_NAME("pln"),
    PLAYER_POSITION("pos"),
    PLAYER_STATE("ps"),
    PLAYER_VERSION("plv"),
    PLAY_SESSION_KEY("psk"),
    PRODUCT_NAME("prod"),
    PROGRAM_ID("pgid"),
    PROGRAM_NAME("pgn"),
    SEASON_NUMBER("sn"),
    SESSION_KEY("sk"),
    START_TIME_POSITION("stp"),
    STATE("st"),
    STREAM_URL("url"),
    SUB_CATEGORY("sc"),
    TIME_STAMP("ts"),
    USER_ID("uid"),
    VENDOR_ID("vid"),
    VIDEO_LENGTH("vl"),
    VIDEO_LIST("vls");

    private final String paramKey;

    /**
     * Each key is fixed by its constant's string. Renaming a constant leaves the wire name
     * unchanged, while editing the string changes what receivers get.
     */
    ContextKeys(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamKey() {
        return paramKey;
    }
}
