/*
 * Serializable entry for a pick list. It holds a code, a title and an image, plus a selection flag
 * that a screen can change on the same object.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A language, genre, category or sort entry. The JSON names follow the language and genre lists,
 * whose entries carry "name" and "backGroundImageUrl".
 */
public class Item implements Serializable {

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("name")
    @Expose
    private String title;

    @SerializedName("backGroundImageUrl")
    @Expose
    private String image;

    @SerializedName("isselected")
    @Expose
    private boolean isselected;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean getIsselected() {
        return isselected;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }
}
