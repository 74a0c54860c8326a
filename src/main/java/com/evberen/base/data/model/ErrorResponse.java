/*
 * Maps an error body with a code, a message and a CookieInfo under "data"; only code and data have
 * getters.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("code")
    @Expose
    private Integer code;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private CookieInfo data;

    /**
     * Prints code and message only; the CookieInfo held in data is left out of the text.
     */
    @Override
    public String toString() {
        return "Error{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

    public Integer getCode() {
        return code;
    }

    public CookieInfo getData() {
        return data;
    }

}
