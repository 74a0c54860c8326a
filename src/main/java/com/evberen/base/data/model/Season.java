/*
 * Maps one season from JSON: text fields, image and trailer URLs, an id, an episode count and a
 * telecast date, each of which can be changed through setters. The getters return stored values
 * without defaults, so the boxed and string fields may be null. The class is Serializable, and
 * every field type is serializable too.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Season implements Serializable {
    /**
     * The JSON key is lowercase "subtitle", the same key Show reads.
     */
    @SerializedName("subtitle")
    @Expose
    private String subtitle;

    @SerializedName("backgroundImage")
    @Expose
    private String backgroundImage;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("trailerUrl")
    @Expose
    private String trailerUrl;

    /**
     * Primitive int, so a season without an "id" reads back as 0.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;

    /**
     * Boxed, so it is null when "episodesCount" is absent.
     */
    @SerializedName("episodesCount")
    @Expose
    private Integer episodesCount;

    /**
     * Filled from the JSON key "telecastedDate", while PlayerData and Show read "telecastDate".
     * Changing the key here changes whether parsing fills this field at all.
     */
    @SerializedName("telecastedDate")
    @Expose
    private Long telecastDate;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public void setTrailerUrl(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }


    /**
     * Returns 0 rather than null when the id was neither sent nor set.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Integer getEpisodesCount() {
        return episodesCount;
    }

    public void setEpisodesCount(Integer episodesCount) {
        this.episodesCount = episodesCount;
    }

    public Long getTelecastDate() {
        return telecastDate;
    }

    public void setTelecastDate(Long telecastDate) {
        this.telecastDate = telecastDate;
    }

}
