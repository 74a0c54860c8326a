/*
 * Holds one cast entry parsed by Gson with a name, a code, a role and an icon URL. Every field is
 * a String that stays null when its key is missing, and the class offers getters only.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CastMember implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("role")
    @Expose
    private String role;

    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getRole() {
        return role;
    }
}
