/*
 * Maps one section from JSON: a code, a title, separate web and mobile image URLs, a sort value
 * and a type. Every field is a String with a plain getter and setter, so missing keys stay null
 * and nothing is converted or checked.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Section implements Serializable {

    /**
     * Web and mobile images are kept in separate fields, and callers choose between the two.
     */
    @SerializedName("imageWeb")
    @Expose
    private String imageWeb;

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("imageMobile")
    @Expose
    private String imageMobile;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Gson reads a JSON number here into text, so 3 becomes "3"; this class does no numeric
     * parsing.
     */
    @SerializedName("sort")
    @Expose
    private String sort;

    @SerializedName("type")
    @Expose
    private String type;

    public String getImageWeb() {
        return imageWeb;
    }

    public void setImageWeb(String imageWeb) {
        this.imageWeb = imageWeb;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImageMobile() {
        return imageMobile;
    }

    public void setImageMobile(String imageMobile) {
        this.imageMobile = imageMobile;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
