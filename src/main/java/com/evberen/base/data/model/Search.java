/*
 * Gson model of a search reply: a total count and a list of results. Each result holds Params,
 * which identify the entity by type and code, and Display data for its tile. Every nested class is
 * also Serializable, because Java serialization of a Search walks into every field and fails on
 * any field that is not serializable.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Search reply. Serializable because it is handed to the results screen as an extra.
 */
public class Search implements Serializable {

    @SerializedName("count")
    @Expose
    private int count;

    /**
     * Starts empty, so a new Search can be filled through getResults().
     */
    @SerializedName("results")
    @Expose
    private List<Result> results = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public List<Result> getResults() {
        return results;
    }

    public static class Result implements Serializable {

        @SerializedName("params")
        @Expose
        private Params params;

        @SerializedName("display")
        @Expose
        private Display display;

        public Params getParams() {
            return params;
        }

        public Display getDisplay() {
            return display;
        }
    }

    public static class Params implements Serializable {

        /**
         * "movie" or "tvshow".
         */
        @SerializedName("entityType")
        @Expose
        private String entityType;

        @SerializedName("code")
        @Expose
        private String code;

        public String getEntityType() {
            return entityType;
        }

        public String getCode() {
            return code;
        }
    }

    public static class Display implements Serializable {

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("imageUrl")
        @Expose
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
