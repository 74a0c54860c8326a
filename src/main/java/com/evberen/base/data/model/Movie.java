/*
 * Gson-mapped movie record holding identity, text, media and statistics fields from the API.
 * Nearly every accessor returns its field unchanged; the release date is the exception, since its
 * getter reduces stored epoch milliseconds to a calendar year. Cast data arrives in two forms, the
 * castCrew object and the newCastCrew list, and each is exposed separately. Fields missing from
 * the JSON stay null, including newCastCrew, because no empty default is built here.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * Class contain attributes of Movie from REST API call.
 */
public class Movie implements Serializable {

    @SerializedName("duration")
    @Expose
    private Integer duration;

    /**
     * Stored as epoch milliseconds; only getReleaseDate converts it, and only to a year.
     */
    @SerializedName("releaseDate")
    @Expose
    private Long releaseDate;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("genre")
    @Expose
    private String genre;

    /**
     * Cast information in object form, filled independently of newCastCrew below.
     */
    @SerializedName("castCrew")
    @Expose
    private CastCrew castCrew;

    /**
     * Explicitly starts as null, unlike the list fields in Data, so callers must handle a movie
     * without this key.
     */
    @SerializedName("newCastCrew")
    @Expose
    private List<CastMember> newCastCrew = null;

    @SerializedName("backgroundImage")
    @Expose
    private String backgroundImage;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("langCode")
    @Expose
    private String langCode;

    @SerializedName("subtitles")
    @Expose
    private Integer subtitles;

    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * Kept as a raw Long and returned unchanged, unlike releaseDate.
     */
    @SerializedName("uploadDate")
    @Expose
    private Long uploadDate;

    @SerializedName("language")
    @Expose
    private String language;

    @SerializedName("rating")
    @Expose
    private Integer rating;

    @SerializedName("views")
    @Expose
    private Integer views;

    @SerializedName("hd")
    @Expose
    private Integer hd;

    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;

    /**
     * Per-movie copy of a section name, read from the movie's own JSON object and separate from
     * Data's sectionName.
     */
    @SerializedName("sectionName")
    @Expose
    private String sectionName;

    /**
     * Returns null when the JSON carried no "newCastCrew" entry.
     */
    public List<CastMember> getNewCastCrew() {
        return newCastCrew;
    }

    public void setNewCastCrew(List<CastMember> newCastCrew) {
        this.newCastCrew = newCastCrew;
    }

    /**
     * @return The duration
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     * @return The release year
     */
    public Integer getReleaseDate() {
        // Converts the stored epoch milliseconds with a Calendar in the device's default time zone
        // and keeps only YEAR, so a timestamp in mid-2019 yields 2019. Near midnight on New Year's
        // Eve, the year can differ between time zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(releaseDate);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * @param releaseDate The releaseDate
     */
    public void setReleaseDate(Long releaseDate) {
        // Expects epoch milliseconds, so passing back the year from getReleaseDate would not
        // restore the original date.
        this.releaseDate = releaseDate;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The genre
     */
    public String getGenre() {
        return genre;
    }

    /**
     * @param genre The genre
     */
    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * @return The castCrew
     */
    public CastCrew getCastCrew() {
        return castCrew;
    }

    /**
     * @param castCrew The castCrew
     */
    public void setCastCrew(CastCrew castCrew) {
        this.castCrew = castCrew;
    }

    /**
     * @return The backgroundImage
     */
    public String getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * @param backgroundImage The backgroundImage
     */
    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /**
     * @return The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return The code
     */
    public String getCode() {
        return code;
    }

    /**
     * @param code The code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @return The langCode
     */
    public String getLangCode() {
        return langCode;
    }

    /**
     * @param langCode The langCode
     */
    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return The uploadDate
     */
    public Long getUploadDate() {
        // Returned as raw milliseconds with no calendar conversion.
        return uploadDate;
    }

    /**
     * @param uploadDate The uploadDate
     */
    public void setUploadDate(Long uploadDate) {
        this.uploadDate = uploadDate;
    }

    /**
     * @return The language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language The language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return The rating
     */
    public Integer getRating() {
        return rating;
    }

    /**
     * @param rating The rating
     */
    public void setRating(Integer rating) {
        this.rating = rating;
    }

    /**
     * @return The views
     */
    public Integer getViews() {
        return views;
    }

    /**
     * @param views The views
     */
    public void setViews(Integer views) {
        this.views = views;
    }

    public Integer getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(Integer subtitles) {
        this.subtitles = subtitles;
    }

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

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
