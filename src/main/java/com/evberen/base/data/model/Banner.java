/*
 * Holds one banner entry parsed by Gson: an id, a title, a source type, a mobile image URL, and a
 * target type whose parameters sit in TargetParams. Banner and TargetParams both implement
 * Serializable and hold only strings, boxed integers and TargetParams, so a whole Banner can go
 * through Java serialization.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Banner implements Serializable {

    @SerializedName("sourceType")
    @Expose
    private String sourceType;

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("imageUrlMobile")
    @Expose
    private String imageUrlMobile;

    @SerializedName("targetType")
    @Expose
    private String targetType;

    /**
     * Parsed from a nested "targetParams" object, and null when that key is absent.
     */
    @SerializedName("targetParams")
    @Expose
    private TargetParams targetParams;

    public String getSourceType() {
        return sourceType;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrlMobile() {
        return imageUrlMobile;
    }

    public String getTargetType() {
        return targetType;
    }

    public TargetParams getTargetParams() {
        return targetParams;
    }

    /**
     * Static nested, so it can be created and serialized without an enclosing Banner instance.
     */
    public static class TargetParams implements Serializable {

        @SerializedName("code")
        @Expose
        private String code;

        @SerializedName("url")
        @Expose
        private String url;

        public String getCode() {
            return code;
        }

        public String getUrl() {
            return url;
        }
    }

}
