/*
 * Gson model of a show details reply, with setters so a caller can replace parts, such as the
 * episode list, after parsing. Seasons arrive as SeasonInfo entries, each pairing a Season with an
 * EpisodeStatus for its play button. No list here has a default, so every list getter can return
 * null.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * TV show details reply: the show, its seasons, the selected season's first page of episodes, and
 * related shows.
 */
public class ShowDetailsResponse {

    @SerializedName("info")
    @Expose
    private Show info;

    @SerializedName("selectedSeasonId")
    @Expose
    private int selectedSeasonId;

    @SerializedName("seasonsInfo")
    @Expose
    private List<SeasonInfo> seasonsInfo;

    @SerializedName("selectedSeasonEpisodes")
    @Expose
    private Data selectedSeasonEpisodes;

    @SerializedName("recommendations")
    @Expose
    private List<Show> recommendations;

    @SerializedName("episodes")
    @Expose
    private List<Show> episodes;

    public Show getInfo() {
        return info;
    }

    public void setInfo(Show info) {
        this.info = info;
    }

    public int getSelectedSeasonId() {
        return selectedSeasonId;
    }

    public void setSelectedSeasonId(int selectedSeasonId) {
        this.selectedSeasonId = selectedSeasonId;
    }

    public List<SeasonInfo> getSeasonsInfo() {
        return seasonsInfo;
    }

    public void setSeasonsInfo(List<SeasonInfo> seasonsInfo) {
        this.seasonsInfo = seasonsInfo;
    }

    public Data getSelectedSeasonEpisodes() {
        return selectedSeasonEpisodes;
    }

    public void setSelectedSeasonEpisodes(Data selectedSeasonEpisodes) {
        this.selectedSeasonEpisodes = selectedSeasonEpisodes;
    }

    public List<Show> getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(List<Show> recommendations) {
        this.recommendations = recommendations;
    }

    public List<Show> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<Show> episodes) {
        this.episodes = episodes;
    }

    /**
     * One season: its details and the state of its play button.
     */
    public static class SeasonInfo {

        @SerializedName("seasonDetails")
        @Expose
        private Season seasonDetails;

        @SerializedName("playButtonInfo")
        @Expose
        private EpisodeStatus playButtonInfo;

        public Season getSeasonDetails() {
            return seasonDetails;
        }

        public EpisodeStatus getPlayButtonInfo() {
            return playButtonInfo;
        }
    }
}
