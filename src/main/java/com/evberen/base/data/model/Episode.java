/*
 * Gson-mapped episode record whose telecast time arrives as epoch milliseconds. The getter turns
 * that value into a short day-and-month label instead of returning the raw number. The setter
 * still stores raw milliseconds, so reading and writing this field are not symmetric.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * Class contain attributes of Episode from REST API call.
 */
public class Episode implements Serializable {

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;

    @SerializedName("number")
    @Expose
    private Integer number;

    /**
     * Epoch milliseconds, as fed to Calendar.setTimeInMillis in the getter.
     */
    @SerializedName("telecastDate")
    @Expose
    private Long telecastDate;

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("tvShowId")
    @Expose
    private Integer tvShowId;

    @SerializedName("payType")
    @Expose
    private String payType;

    /**
     * @return The number
     */
    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Builds the label from the day of month and the short month name in the device's default time
     * zone and locale. For example, a timestamp falling on the fifth of March gives "5 Mar" under
     * an English locale. The raw millisecond value is never returned by this getter.
     */
    public String getTelecastDate() {
        Calendar calendar = Calendar.getInstance();
        Locale defaultLocale = Locale.getDefault();
        calendar.setTimeInMillis(telecastDate);
        return (calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, defaultLocale));
    }

    /**
     * Takes raw epoch milliseconds, not the formatted label that the getter returns.
     */
    public void setTelecastDate(Long date) {
        this.telecastDate = date;
    }

    public Integer getTvShowId() {
        return tvShowId;
    }

    public void setTvShowId(Integer tvShowId) {
        this.tvShowId = tvShowId;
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

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
