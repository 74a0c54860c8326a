/*
 * Maps a status code, a text and an episode id from JSON. status and episodeId are primitive ints,
 * so a missing key reads back as 0, the same as a 0 that was sent.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EpisodeStatus {

    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("episodeId")
    @Expose
    private int episodeId;

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public int getEpisodeId() {
        return episodeId;
    }
}
