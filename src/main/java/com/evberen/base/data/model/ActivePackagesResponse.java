/*
 * Maps a JSON payload shaped like {"response": {"activePackages": [...]}} onto nested objects
 * through Gson, so each package is reached as getResponse().getActivePackages(). ActivePackage and
 * ActivePackagesData are inner, non-static classes, and they offer only getters, so their values
 * come from parsing alone.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivePackagesResponse {

    /**
     * Null when the payload has no "response" key, so callers must check it before asking for the
     * package list.
     */
    @SerializedName("response")
    @Expose
    private ActivePackagesData response;

    public ActivePackagesData getResponse() {
        return response;
    }

    public class ActivePackage {
        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("duration")
        @Expose
        private String duration;

        /**
         * Boxed Long, so an absent "subscriptionDate" stays null rather than reading as 0.
         */
        @SerializedName("subscriptionDate")
        @Expose
        private Long subscriptionDate;

        @SerializedName("partnerId")
        @Expose
        private Integer partnerId;

        @SerializedName("recurringText")
        @Expose
        private String recurringText;

        public String getDuration() {
            return duration;
        }

        public String getName() {
            return name;
        }

        public Integer getPartnerId() {
            return partnerId;
        }

        public Long getSubscriptionDate() {
            return subscriptionDate;
        }

        public String getRecurringText() {
            return recurringText;
        }
    }

    public class ActivePackagesData {
        /**
         * Null, not an empty list, when "activePackages" is missing from the payload.
         */
        @SerializedName("activePackages")
        @Expose
        private List<ActivePackage> activePackages;

        public List<ActivePackage> getActivePackages() {
            return activePackages;
        }
    }
}
