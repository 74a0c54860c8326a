/*
 * Mutable holder for one row of the watch-list table. It is built whole through the 25-argument
 * constructor and then changed field by field through setters. Every column except
 * playedPercentage uses a boxed type and can be null. No setter checks its value, so out-of-range
 * or negative numbers are stored as given.
 */
package com.evberen.base.dao;

/**
 * Entity mapped to table "USER_WATCH_LIST_ENTITY": one watched title with its playback progress.
 * The key is userId, stored in "_id".
 */
public class UserWatchListEntity {

    /**
     * Setting a different value through setUserId makes the object refer to a different row.
     */
    private Long userId;
    /**
     * Numeric Long show id, separate from the String tvShowId field; the two names differ only in
     * the case of one letter, so check which getter a caller needs.
     */
    private Long tvshowId;
    private String genre;
    private String description;
    private String channelName;
    /**
     * Boxed, so a missing count is null rather than 0.
     */
    private Integer episodesCount;
    private Long telecastDate;
    private String code;
    private String langCode;
    private String id;
    /**
     * String show id, kept alongside the Long tvshowId; nothing in this class keeps the two in
     * step.
     */
    private String tvShowId;
    private String tvShowName;
    private Integer seasonId;
    private String language;
    private Integer seasonNumber;
    private Integer episodeNumber;
    private String dataType;
    private String posterImageUrl;
    private String castingType;
    private String streamUrl;
    private String navigatedFrom;
    private String category;
    /**
     * A primitive int, so unlike the other columns it always holds a value and can never be null.
     */
    private int playedPercentage;
    /**
     * Boxed Long, so a missing position is null rather than 0; unboxing it without a null check
     * throws NullPointerException.
     */
    private Long playPosition;
    private String sectionName;

    /**
     * The parameter order is the table's column order, which readEntity relies on.
     */
    public UserWatchListEntity(Long userId, Long tvshowId, String genre, String description,
            String channelName, Integer episodesCount, Long telecastDate, String code,
            String langCode, String id, String tvShowId, String tvShowName, Integer seasonId,
            String language, Integer seasonNumber, Integer episodeNumber, String dataType,
            String posterImageUrl, String castingType, String streamUrl, String navigatedFrom,
            String category, int playedPercentage, Long playPosition, String sectionName) {
        // Stores each argument as given, with no checks. Many neighbouring parameters share a
        // type, such as genre, description and channelName, which are all Strings. Swapping two of
        // them still compiles and quietly stores values under the wrong columns.
        this.userId = userId;
        this.tvshowId = tvshowId;
        this.genre = genre;
        this.description = description;
        this.channelName = channelName;
        this.episodesCount = episodesCount;
        this.telecastDate = telecastDate;
        this.code = code;
        this.langCode = langCode;
        this.id = id;
        this.tvShowId = tvShowId;
        this.tvShowName = tvShowName;
        this.seasonId = seasonId;
        this.language = language;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.dataType = dataType;
        this.posterImageUrl = posterImageUrl;
        this.castingType = castingType;
        this.streamUrl = streamUrl;
        this.navigatedFrom = navigatedFrom;
        this.category = category;
        // The parameter is an int, so a caller that passes a null Integer here throws
        // NullPointerException while unboxing.
        this.playedPercentage = playedPercentage;
        this.playPosition = playPosition;
        this.sectionName = sectionName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Returns the Long id; getTvShowId returns the String one.
     */
    public Long getTvshowId() {
        return tvshowId;
    }

    public void setTvshowId(Long tvshowId) {
        this.tvshowId = tvshowId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the String id; getTvshowId returns the Long one.
     */
    public String getTvShowId() {
        return tvShowId;
    }

    public void setTvShowId(String tvShowId) {
        this.tvShowId = tvShowId;
    }

    public String getTvShowName() {
        return tvShowName;
    }

    public void setTvShowName(String tvShowName) {
        this.tvShowName = tvShowName;
    }

    public Integer getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(Integer seasonId) {
        this.seasonId = seasonId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(Integer episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getPosterImageUrl() {
        return posterImageUrl;
    }

    public void setPosterImageUrl(String posterImageUrl) {
        this.posterImageUrl = posterImageUrl;
    }

    public String getCastingType() {
        return castingType;
    }

    public void setCastingType(String castingType) {
        this.castingType = castingType;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getNavigatedFrom() {
        return navigatedFrom;
    }

    public void setNavigatedFrom(String navigatedFrom) {
        this.navigatedFrom = navigatedFrom;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getPlayedPercentage() {
        return playedPercentage;
    }

    /**
     * No clamping happens, so a value such as 150 or -5 is stored unchanged.
     */
    public void setPlayedPercentage(int playedPercentage) {
        this.playedPercentage = playedPercentage;
    }

    public Long getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(Long playPosition) {
        this.playPosition = playPosition;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
