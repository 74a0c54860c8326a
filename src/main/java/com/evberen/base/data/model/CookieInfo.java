/*
 * Carries a cookie message and a URL read from JSON; ErrorResponse keeps it under the "data" key.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CookieInfo {

    @SerializedName("cookieMessage")
    @Expose
    private String cookieMessage;

    @SerializedName("cookieUrl")
    @Expose
    private String cookieUrl;

    public String getCookieMessage() {
        return cookieMessage;
    }

    public String getCookieUrl() {
        return cookieUrl;
    }
}
