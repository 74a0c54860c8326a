/*
 * Gathers what the player needs about one item: show, season and episode metadata mapped by Gson,
 * plus playback fields that have no JSON mapping. Most getters replace a null or empty string with
 * DEFAULT_STRING and a null number with DEFAULT_INT or DEFAULT_LONG, so callers get "none" or 0
 * instead of null. The fields are public, so reading them directly bypasses those defaults.
 * getSectionName, getSubTitle, getPlayedPercentage and getHasSubscription return the stored value
 * unchanged.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayerData implements Serializable {

    /**
     * Returned by the string getters when a field is null or has length zero; for example, name =
     * "" makes getName() return "none".
     */
    public static final String DEFAULT_STRING = "none";
    /**
     * Returned by getEpisodesCount, getSeasonId and getSeasonNumber when their field is null.
     */
    public static final int DEFAULT_INT = 0;
    /**
     * Returned by getTelecastDate when telecastDate is null.
     */
    public static final Long DEFAULT_LONG = 0L;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("code")
    @Expose
    public String code;

    @SerializedName("langCode")
    @Expose
    public String langCode;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("language")
    @Expose
    public String language;

    @SerializedName("channelName")
    @Expose
    public String channelName;

    @SerializedName("episodesCount")
    @Expose
    public Integer episodesCount;

    @SerializedName("telecastDate")
    @Expose
    public Long telecastDate;

    @SerializedName("tvShowId")
    @Expose
    public String tvShowId;

    @SerializedName("tvShowName")
    @Expose
    public String tvShowName;

    @SerializedName("seasonId")
    @Expose
    public Integer seasonId;

    @SerializedName("genre")
    @Expose
    public String genre;

    @SerializedName("seasonNumber")
    @Expose
    public Integer seasonNumber;

    /**
     * The JSON key "number" fills episodeNumber, so the JSON name and the Java name differ here.
     */
    @SerializedName("number")
    @Expose
    public Integer episodeNumber;

    /**
     * The JSON key is all lowercase "datatype".
     */
    @SerializedName("datatype")
    @Expose
    public String dataType;

    public String posterImageUrl;

    public String streamUrl;

    public String navigatedFrom;

    public String category;

    public String castingType;

    /**
     * Primitive, so it is 0 until set, and getPlayedPercentage never returns null.
     */
    public int playedPercentage;
    /**
     * Boxed; getPlayPosition turns a null here into 0.
     */
    public Long playPosition;

    public String sectionName;

    public String subTitle;

    /**
     * Primitive boolean, false unless set.
     */
    public boolean hasSubscription;


    public String getName() {
        // A length below 1 means empty, so a string made only of spaces is returned as it is.
        return ((name == null) || (name.length() < 1)) ? DEFAULT_STRING : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGenre() {
        return ((genre == null) || (genre.length() < 1)) ? DEFAULT_STRING : genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getDescription() {
        return ((description == null) || (description.length() < 1)) ? DEFAULT_STRING : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTvShowName() {
        return ((tvShowName == null) || (tvShowName.length() < 1)) ? DEFAULT_STRING : tvShowName;
    }

    public void setTvShowName(String tvShowName) {
        this.tvShowName = tvShowName;
    }

    public String getChannelName() {
        return ((channelName == null) || (channelName.length() < 1)) ? DEFAULT_STRING : channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Never returns null; a stored 0 and a missing value both read as 0.
     */
    public Integer getEpisodesCount() {
        return (episodesCount == null) ? DEFAULT_INT : episodesCount;
    }

    public void setEpisodesCount(Integer episodesCount) {
        this.episodesCount = episodesCount;
    }

    public Long getTelecastDate() {
        return (telecastDate == null) ? DEFAULT_LONG : telecastDate;
    }

    public void setTelecastDate(Long telecastDate) {
        this.telecastDate = telecastDate;
    }

    public String getCode() {
        return ((code == null) || (code.length() < 1)) ? DEFAULT_STRING : code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLangCode() {
        return ((langCode == null) || (langCode.length() < 1)) ? DEFAULT_STRING : langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getId() {
        return ((id == null) || (id.length() < 1)) ? DEFAULT_STRING : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTvShowId(String tvShowId) {
        this.tvShowId = tvShowId;
    }

    public String getTvShowId() {
        return ((tvShowId == null) || (tvShowId.length() < 1)) ? DEFAULT_STRING : tvShowId;
    }

    public String getLanguage() {
        return ((language == null) || (language.length() < 1)) ? DEFAULT_STRING : language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getSeasonId() {
        return (seasonId == null) ? DEFAULT_INT : seasonId;
    }

    public void setSeasonId(Integer seasonId) {
        this.seasonId = seasonId;
    }

    /**
     * Converts the number to text, so episodeNumber 5 gives "5". A null gives "none", not the 0
     * that the other numeric getters return.
     */
    public String getNumber() {
        return (episodeNumber == null) ? DEFAULT_STRING : episodeNumber +"";
    }

    public void setNumber(Integer episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public Integer getSeasonNumber() {
        return (seasonNumber == null) ? DEFAULT_INT : seasonNumber;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public String getDataType() {
        return ((dataType == null) || (dataType.length() < 1)) ? DEFAULT_STRING : dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getPosterImageUrl() {
        return ((posterImageUrl == null) || (posterImageUrl.length() < 1)) ? DEFAULT_STRING : posterImageUrl;
    }

    public void setPosterImageUrl(String posterImageUrl) {
        this.posterImageUrl = posterImageUrl;
    }

    public String getStreamUrl() {
        return ((streamUrl == null) || (streamUrl.length() < 1)) ? DEFAULT_STRING : streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getNavigatedFrom() {
        return ((navigatedFrom == null) || (navigatedFrom.length() < 1)) ? DEFAULT_STRING : navigatedFrom;
    }

    public void setNavigatedFrom(String navigatedFrom) {
        this.navigatedFrom = navigatedFrom;
    }

    public String getCastingType() {
        return ((castingType == null) || (castingType.length() < 1)) ? DEFAULT_STRING : castingType;
    }

    public void setCastingType(String castingType) {
        this.castingType = castingType;
    }

    public String getCategory() {
        return ((category == null) || (category.length() < 1)) ? DEFAULT_STRING : category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getPlayedPercentage() {
        return playedPercentage;
    }

    /**
     * Unboxes into the int field, so passing null throws NullPointerException.
     */
    public void setPlayedPercentage(Integer playedPercentage) {
        this.playedPercentage = playedPercentage;
    }

    public Long getPlayPosition() {
        // The int 0 and the Long are both promoted to long and the result is boxed again, so a
        // null position becomes 0L.
        return (playPosition == null) ? 0 : playPosition;
    }

    public void setPlayPosition(Long playPosition) {
        this.playPosition = playPosition;
    }

    /**
     * No default is applied here: a null is returned as stored, unlike most getters in this class.
     */
    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getHasSubscription() {
        return hasSubscription;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    public void setHasSubscription(Boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
    }
}
