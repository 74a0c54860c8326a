/*
 * Maps one show or episode entry from JSON with Gson. It covers identity (id, tvShowId, seasonId
 * and code), episode numbering, language, genre, channel, images, rating, flags and section data.
 * Each field has a plain getter and setter that store and return values unchanged, so, unlike
 * PlayerData, absent keys come back as null rather than "none" or 0. Every field is a String,
 * Integer or Long, which keeps the class Serializable as a whole.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Show implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("langCode")
    @Expose
    private String langCode;

    /**
     * Boxed, so an entry without a rating reads as null, not 0.
     */
    @SerializedName("rating")
    @Expose
    private Integer rating;

    /**
     * The JSON key is all lowercase "sectionposition", while the field and its accessors use
     * sectionPosition.
     */
    @SerializedName("sectionposition")
    @Expose
    private Integer sectionPosition;

    @SerializedName("seasonNumber")
    @Expose
    private Integer seasonNumber;

    /**
     * Reads the key "number", the same key PlayerData maps to episodeNumber.
     */
    @SerializedName("number")
    @Expose
    private Integer number;

    @SerializedName("seasonId")
    @Expose
    private Integer seasonId;

    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;

    /**
     * Held as an Integer, not a boolean, so the payload must send a number or null here.
     */
    @SerializedName("hd")
    @Expose
    private Integer hd;

    /**
     * Numeric like hd; the text field subtitle is separate and is read from a different key.
     */
    @SerializedName("subtitles")
    @Expose
    private Integer subtitles;

    @SerializedName("genre")
    @Expose
    private String genre;

    @SerializedName("backgroundImage")
    @Expose
    private String backgroundImage;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("channelName")
    @Expose
    private String channelName;

    @SerializedName("episodesCount")
    @Expose
    private Integer episodesCount;

    /**
     * Boxed Long that is null when absent; PlayerData.getTelecastDate would turn that null into 0.
     */
    @SerializedName("telecastDate")
    @Expose
    private Long telecastDate;

    /**
     * An Integer here, while PlayerData keeps id and tvShowId as String, so moving values between
     * the two needs a conversion, such as 42 to "42".
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("tvShowId")
    @Expose
    private Integer tvShowId;

    @SerializedName("language")
    @Expose
    private String language;

    /**
     * Lowercase key "datatype", as in PlayerData.
     */
    @SerializedName("datatype")
    @Expose
    private String dataType;

    /**
     * The key "subtitle" holds text, unlike the numeric "subtitles" above.
     */
    @SerializedName("subtitle")
    @Expose
    private String subtitle;

    /**
     * Read from the payload as "sectionName" here, whereas sectionName in PlayerData has no JSON
     * mapping.
     */
    @SerializedName("sectionName")
    @Expose
    private String sectionName;

    @SerializedName("tvShowName")
    @Expose
    private String tvShowName;

    /**
     * An explicit no-argument constructor; Gson can call it to create instances, and it stays in
     * place even if another constructor is added.
     */
    public Show() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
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

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTvShowId(Integer tvShowId) {
        this.tvShowId = tvShowId;
    }

    public Integer getTvShowId() {
        return tvShowId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public Integer getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(Integer subtitles) {
        this.subtitles = subtitles;
    }

    /**
     * Returns whatever number was sent; nothing here limits it to 0 or 1.
     */
    public Integer getHd() {
        return hd;
    }

    public void setHd(Integer hd) {
        this.hd = hd;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Integer getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(Integer seasonId) {
        this.seasonId = seasonId;
    }

    /**
     * Returns the raw Integer, whereas PlayerData.getNumber gives text and returns "none" for
     * null.
     */
    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Integer getSectionPosition() {
        return sectionPosition;
    }

    public void setSectionPosition(Integer sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getTvShowName() {
        return tvShowName;
    }

    public void setTvShowName(String tvShowName) {
        this.tvShowName = tvShowName;
    }

}
