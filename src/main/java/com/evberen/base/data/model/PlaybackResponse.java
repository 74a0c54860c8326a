/*
 * Gson model of the stream reply, nested under "response". It holds a list of Stream entries, each
 * with a URL, a type string and, for DRM types, a LicenseKeys object that gives one licence URL
 * per DRM system. A caller picks a stream by its sType and then reads the matching licence URL
 * from its keys.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stream reply: the stream URLs with their DRM licence URLs, and whether the user is subscribed.
 */
public class PlaybackResponse {

    @SerializedName("response")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("streams")
        @Expose
        private List<Stream> streams = new ArrayList<>();

        @SerializedName("hasSubscription")
        @Expose
        private Boolean hasSubscription;

        public List<Stream> getStreams() {
            return streams;
        }

        public Boolean getHasSubscription() {
            return hasSubscription;
        }
    }

    public static class Stream {

        @SerializedName("url")
        @Expose
        private String url;

        /**
         * "mpd" (Widevine) and "playready" streams carry licenseKeys.
         */
        @SerializedName("sType")
        @Expose
        private String sType;

        @SerializedName("licenseKeys")
        @Expose
        private LicenseKeys licenseKeys;

        public String getUrl() {
            return url;
        }

        public String getSType() {
            return sType;
        }

        public LicenseKeys getLicenseKeys() {
            return licenseKeys;
        }
    }

    public static class LicenseKeys {

        @SerializedName("mpdLicenseUrl")
        @Expose
        private String mpdLicenseUrl;

        @SerializedName("playreadyLicenseUrl")
        @Expose
        private String playreadyLicenseUrl;

        public String getMpdLicenseUrl() {
            return mpdLicenseUrl;
        }

        public String getPlayreadyLicenseUrl() {
            return playreadyLicenseUrl;
        }
    }
}
