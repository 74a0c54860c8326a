package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A payment form field's input rules: the regex, the maximum length and the minimum length.
 */
public class PageInfo {

    @SerializedName("regex")
    @Expose
    private String label;

    @SerializedName("maxLength")
    @Expose
    private int count;

    @SerializedName("minLength")
    @Expose
    private int index;

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
