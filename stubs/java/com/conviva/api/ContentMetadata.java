// Stand-in for the Conviva ContentMetadata: what a monitoring session describes (ended is the stand-in's own record of its close).
package com.conviva.api;

import java.util.Map;

public class ContentMetadata {

    public enum StreamType {
        UNKNOWN, LIVE, VOD
    }

    public String assetName;
    public Map<String, String> custom;
    public String streamUrl;
    public String viewerId;
    public StreamType streamType = StreamType.UNKNOWN;
    public volatile boolean ended;
}
