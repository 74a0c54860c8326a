/*
 * Gson pair of a policy title and its URL, one entry of PoliciesInfo's list; either field is null
 * when its key is missing.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A policy link; its title names the policy ("Privacy Policy", "Cookie Policy").
 */
public class PolicyUrl {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("url")
    @Expose
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
