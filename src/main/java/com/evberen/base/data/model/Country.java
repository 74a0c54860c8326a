package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Class contain attributes of Country from REST API call.
 */
public class Country implements Serializable {

    @SerializedName("country")
    @Expose
    private String country;

    @SerializedName("countryCode")
    @Expose
    private String countryCode;

    /**
     * Parsed as a number. A missing or null key leaves it null, so callers must check before
     * unboxing.
     */
    @SerializedName("mobileCode")
    @Expose
    private Integer mobileCode;

    @SerializedName("flagIcon")
    @Expose
    private String flagIcon;

    /**
     * @return The country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country The country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return The countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @param countryCode The countryCode
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * @return The mobileCode
     */
    public Integer getMobileCode() {
        return mobileCode;
    }

    /**
     * @param mobileCode The mobileCode
     */
    public void setMobileCode(Integer mobileCode) {
        this.mobileCode = mobileCode;
    }

    public String getFlagIcon() {
        return flagIcon;
    }

    public void setFlagIcon(String flagIcon) {
        this.flagIcon = flagIcon;
    }
}
