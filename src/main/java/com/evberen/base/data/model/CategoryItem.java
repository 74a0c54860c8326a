/*
 * Gson-mapped holder that pairs a category's banner list and section with its paged content in
 * Data; the @Expose marks take effect only with a Gson built with
 * excludeFieldsWithoutExposeAnnotation, since a plain new Gson() ignores them.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class contain attributes of CategoryItem from REST API call.
 */
public class CategoryItem implements Serializable {

    /**
     * Stays null when the JSON has no "banners" key, because no default list is assigned here.
     */
    @SerializedName("banners")
    @Expose
    private ArrayList<Banner> banners;

    @SerializedName("section")
    @Expose
    private com.evberen.base.data.model.Section section;

    @SerializedName("data")
    @Expose
    private Data data;

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public void setBanners(final ArrayList<Banner> item) {
        this.banners = item;
    }

    public com.evberen.base.data.model.Section getSection() {
        return section;
    }

    public void setSection(com.evberen.base.data.model.Section section) {
        this.section = section;
    }

    public com.evberen.base.data.model.Data getData() {
        return data;
    }

    public void setData(com.evberen.base.data.model.Data data) {
        this.data = data;
    }
}
