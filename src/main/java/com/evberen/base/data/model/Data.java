/*
 * Gson-mapped page of section content holding movies, shows and episodes, plus a count and the
 * index of the last item. The three lists start out empty, so a JSON object that omits one of
 * those keys still yields an empty list rather than null. This holds as long as Gson builds the
 * object through its implicit no-arg constructor.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class contain attributes of Data from REST API call.
 */
public class Data implements Serializable {

    @SerializedName("sectionName")
    @Expose
    private String sectionName;

    @SerializedName("count")
    @Expose
    private Integer count;

    /**
     * Kept as a boxed Integer so that an absent key stays null until getLastIndex replaces it.
     */
    @SerializedName("lastIndex")
    @Expose
    private Integer lastIndex;

    @SerializedName("movies")
    @Expose
    private List<com.evberen.base.data.model.Movie> movies = new ArrayList<com.evberen.base.data.model.Movie>();

    @SerializedName("shows")
    @Expose
    private List<com.evberen.base.data.model.Show> shows = new ArrayList<com.evberen.base.data.model.Show>();

    /**
     * Episodes deserialize into Show objects, the same element type as the shows list.
     */
    @SerializedName("episodes")
    @Expose
    private List<com.evberen.base.data.model.Show> episodes = new ArrayList<com.evberen.base.data.model.Show>();

    /**
     * @return The count
     */
    public Integer getCount() {
        return count;
    }

    /**
     * @param count The count
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * @return The lastIndex
     */
    public Integer getLastIndex() {
        // A missing index is written back into the field as -1, so later calls and setters see -1
        // rather than null; for example, JSON without "lastIndex" makes the first call store and
        // return -1.
        if (lastIndex == null) {
            lastIndex = -1;
        }
        return lastIndex;
    }

    /**
     * @param lastIndex The lastIndex
     */
    public void setLastIndex(Integer lastIndex) {
        this.lastIndex = lastIndex;
    }

    /**
     * @return The movies
     */
    public List<com.evberen.base.data.model.Movie> getMovies() {
        return movies;
    }

    /**
     * @param movies The movies
     */
    public void setMovies(List<com.evberen.base.data.model.Movie> movies) {
        // Storing null here replaces the empty default, so getMovies can then return null.
        this.movies = movies;
    }

    /**
     * @return The shows
     */
    public List<com.evberen.base.data.model.Show> getShows() {
        return shows;
    }

    /**
     * @param shows The shows
     */
    public void setShows(List<com.evberen.base.data.model.Show> shows) {
        this.shows = shows;
    }

    /**
     * @return The episodes
     */
    public List<com.evberen.base.data.model.Show> getEpisodes() {
        return episodes;
    }

    /**
     * @param episodes The episodes
     */
    public void setEpisodes(List<com.evberen.base.data.model.Show> episodes) {
        this.episodes = episodes;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
