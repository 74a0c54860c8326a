/*
 * Gson model that nests the billing reply under "response": the operators, the packages and a
 * promotional text. A caller pairs one Operator with one Package and fills the operator's redirect
 * template from that package's id and duration. Both lists start empty, so a reply that lacks
 * either key still gives a list that can be looped over.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Operator billing reply: the operators a user can pay through and the packages on offer.
 */
public class PlanResponse {

    @SerializedName("response")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("operators")
        @Expose
        private List<Operator> operators = new ArrayList<>();

        @SerializedName("packages")
        @Expose
        private List<Package> packages = new ArrayList<>();

        @SerializedName("promotionalText")
        @Expose
        private String promotionalText;

        public List<Operator> getOperators() {
            return operators;
        }

        public List<Package> getPackages() {
            return packages;
        }

        public String getPromotionalText() {
            return promotionalText;
        }
    }

    public static class Operator {

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("imageURL")
        @Expose
        private String imageURL;

        /**
         * Template with @pkgid and @dur, filled from the chosen package.
         */
        @SerializedName("redirectURL")
        @Expose
        private String redirectURL;

        public String getName() {
            return name;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getRedirectURL() {
            return redirectURL;
        }
    }

    public static class Package {

        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("price")
        @Expose
        private String price;

        @SerializedName("currency")
        @Expose
        private String currency;

        /**
         * "M" for a month, "W" for a week.
         */
        @SerializedName("duration")
        @Expose
        private String duration;

        @SerializedName("durationDescription")
        @Expose
        private String durationDescription;

        public Integer getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDuration() {
            return duration;
        }

        public String getDurationDescription() {
            return durationDescription;
        }
    }
}
