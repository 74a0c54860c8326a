/*
 * Gson model of the consent reply: an int flag plus a nested PoliciesInfo that holds the cookie
 * and privacy texts and the list of policy links. Every field carries @Expose, so parsing still
 * fills them all when Gson is set to skip unexposed fields.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * GDPR consent status: 1 when the user has consented, with the texts and links of the policies.
 */
public class ConsentInfo {

    @SerializedName("consented")
    @Expose
    private int consented;

    @SerializedName("policiesInfo")
    @Expose
    private PoliciesInfo policiesInfo;

    public int getConsented() {
        return consented;
    }

    public PoliciesInfo getPoliciesInfo() {
        return policiesInfo;
    }

    public static class PoliciesInfo {

        @SerializedName("cookieMessage")
        @Expose
        private String cookieMessage;

        @SerializedName("privacyMessage")
        @Expose
        private String privacyMessage;

        @SerializedName("privacyAndCookieMessage")
        @Expose
        private String privacyAndCookieMessage;

        @SerializedName("policyUrls")
        @Expose
        private List<PolicyUrl> policyUrls;

        public String getCookieMessage() {
            return cookieMessage;
        }

        public String getPrivacyMessage() {
            return privacyMessage;
        }

        public String getPrivacyAndCookieMessage() {
            return privacyAndCookieMessage;
        }

        public List<PolicyUrl> getPolicyUrls() {
            return policyUrls;
        }
    }
}
