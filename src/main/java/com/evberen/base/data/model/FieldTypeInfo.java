/*
 * Gson holder for one form field's validation limits, filled either from JSON or through its
 * setters.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A payment form field's input rules: the regex, the maximum length and the minimum length.
 */
public class FieldTypeInfo {

    @SerializedName("regex")
    @Expose
    private String regex;

    @SerializedName("maxLength")
    @Expose
    private int maxLength;

    @SerializedName("minLength")
    @Expose
    private int minLength;

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }
}
