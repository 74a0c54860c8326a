/*
 * Gson model for one section block. lastIndex and items have field defaults, and Gson keeps them
 * when their keys are absent because it builds the object through the implicit no-argument
 * constructor, which runs the initialisers.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the section data reply: its code, title, content type, paging cursor and shows.
 */
public class DataBlock {

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("dataType")
    @Expose
    private String dataType;

    /**
     * -1 when the reply carries no cursor, the same as the first page.
     */
    @SerializedName("lastIndex")
    @Expose
    private int lastIndex = -1;

    @SerializedName("items")
    @Expose
    private List<Show> items = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * The only setter, which lets a caller change a block's content type after parsing.
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public List<Show> getItems() {
        return items;
    }
}
