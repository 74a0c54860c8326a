/*
 * Keeps app settings, user details, filters and cached lists in one private SharedPreferences
 * file, reached through a single shared instance. Every setter writes through the same Editor and
 * calls commit(), so each value reaches storage on the calling thread before the setter returns.
 * Getters return a fixed default when a key was never written: mostly an empty string, but -1, 0
 * or false for some values. Lists and the continue-watching map are stored as Gson JSON strings
 * and decoded with TypeTokens. The keys are string literals repeated in each setter and getter, so
 * a pair must agree on both the key and the value type.
 */
package com.evberen.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evberen.base.data.model.Item;
import com.evberen.base.data.model.PlayerData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPreferences {

    /**
     * Comes from the first getInstance call and is used only by getAndroidId.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * Created once and shared by every setter; since each setter commits at once, no edit is left
     * pending between calls.
     */
    private SharedPreferences.Editor editor;
    private static AppPreferences instance;

    private AppPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("YuppFlix_Preference", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Built lazily on the first call; the context passed to any later call is ignored.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * Read from the system settings, not from this preferences file.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
    }
    /*******************************************************************************************************************************
     /* SET methods
     *******************************************************************************************************************************///

    public void setSessionId(String value) {
        editor.putString("sessionId", value).commit();
    }

    /**
     * Takes any key; reading back a key that was stored with another type makes SharedPreferences
     * throw ClassCastException.
     */
    public void setBoolean(String key, Boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public Boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * getFirstLaunch returns -1 until this is called, so -1 means the value was never set.
     */
    public void setFirstLaunch(int value) {
        editor.putInt("firstLaunch", value).commit();
    }


    public void setCountry(String value) {
        editor.putString("country", value).commit();
    }

    public void setCountryCode(String value) {
        editor.putString("countryCode", value).commit();
    }

    /**
     * Stored as the raw string it is given; it is not parsed or checked here.
     */
    public void setCountryDetailsJson(String value) {
        editor.putString("countryDetailsJson", value).commit();
    }

    public void setIntroJson(String value) {
        editor.putString("introJson", value).commit();
    }

    /**
     * Read back by getMobileCode, which returns -1 when unset.
     */
    public void setMobileCode(int value) {
        editor.putInt("mobileCode", value).commit();
    }

    public void setMobileNumber(String value) {
        editor.putString("mobileNumber", value).commit();
    }

    public void setUpdatingMobileNumber(String value) {
        editor.putString("updatingMobileNumber", value).commit();
    }

    public void setCountryName(String value) {
        editor.putString("countryName", value).commit();
    }

    public void setFlagIcon(String value) {
        editor.putString("flagIcon", value).commit();
    }

    public void setCardStatus(int value) {
        editor.putInt("cardStatus", value).commit();
    }

    public void setMobileStatus(int value) {
        editor.putInt("mobileStatus", value).commit();
    }

    /**
     * Read back by getHashkey, which returns an empty string when unset.
     */
    public void setHashkey(String value) {
        editor.putString("hashkey", value).commit();
    }

    public void setPromotions(String value) {
        editor.putString("promotions", value).commit();
    }

    /**
     * Stored under an all-lowercase key, which getOperatorBillingSupportedCountries must match
     * exactly.
     */
    public void setOperatorBillingSupportedCountries(String value) {
        editor.putString("operatorbillingsupportedcountries", value).commit();
    }

    public void setPreLoginText(String value) {
        editor.putString("preLoginText", value).commit();
    }

    public void setTransactionId(String value) {
        editor.putString("transactionId", value).commit();
    }

    public void setUserName(String value) {
        editor.putString("userName", value).commit();
    }

    public void setName(String value) {
        editor.putString("name", value).commit();
    }

    public void setUserPassword(String value) {
        // Nothing reads the password back, so it is not kept; this clears one stored before.
        editor.remove("userPassword").commit();
    }

    public void setUserId(String value) {
        // The user id is logged before it is stored.
        Logger.debug("userid", "user id " + value);
        editor.putString("userId", value).commit();
    }

    public void setPreferredLanguage(String value) {
        editor.putString("preferredLanguage", value).commit();
    }

    public void setPreferredGenre(String value) {
        editor.putString("preferredGenre", value).commit();
    }

    public void setUserDevices(String value) {
        editor.putString("userDevices", value).commit();
    }

    public void setEpisodeRating(String value) {
        editor.putString("episodeRating", value).commit();
    }

    /**
     * The filter arrays and selected filters are kept as plain strings, and their getters return
     * an empty string when unset.
     */
    public void setMoviesSortFilterArray(String moviesSortFilterArray) {
        editor.putString("moviesSortFilterArray", moviesSortFilterArray).commit();
    }

    public void setMoviesCategoryFilterArray(String moviesCategoryFilterArray) {
        editor.putString("moviesCategoryFilterArray", moviesCategoryFilterArray).commit();
    }

    public void setMoviesGenreFilterArray(String moviesGenreFilterArray) {
        editor.putString("moviesGenreFilterArray", moviesGenreFilterArray).commit();
    }

    public void setMoviesCategoryFilter(String moviesCategoryFilter) {
        editor.putString("moviesCategoryFilter", moviesCategoryFilter).commit();
    }

    public void setMoviesGenreFilter(String moviesGenreFilter) {
        editor.putString("moviesGenreFilter", moviesGenreFilter).commit();
    }

    public void setTvShowsCategoryFilter(String tvShowsCategoryFilter) {
        editor.putString("tvShowsCategoryFilter", tvShowsCategoryFilter).commit();
    }

    public void setTvShowsGenreFilter(String tvShowsGenreFilter) {
        editor.putString("tvShowsGenreFilter", tvShowsGenreFilter).commit();
    }

    /**
     * Serialized to JSON with Gson; getCompleteLanguagesList decodes the same key back into a list
     * of Item.
     */
    public void setCompleteLanguagesList(List<Item> completeLanguagesList) {
        String json = new Gson().toJson(completeLanguagesList);
        editor.putString("completeLanguagesList", json).commit();
    }

    /**
     * Its getter returns "all" when this key is empty or unset.
     */
    public void setSessionLanguageFilter(String sessoinLanguageFilter) {
        editor.putString("sessoinLanguageFilter", sessoinLanguageFilter).commit();
    }

    public void setCompleteGenresList(List<Item> completeGenresList) {
        String json = new Gson().toJson(completeGenresList);
        editor.putString("completeGenresList", json).commit();
    }

    /**
     * Merges the argument into the stored map instead of replacing it, and never removes an entry.
     * For example, stored {a: x, b: y} plus argument {b: z, c: w} is written as {a: x, b: z, c:
     * w}.
     */
    public void setContinueWatchList(HashMap<String, PlayerData> continueWatchList) {
        // When nothing can be decoded yet, the argument is written exactly as given.
        if (getContinueWatchList() != null) {
            HashMap<String, PlayerData> continueWatchListSession = getContinueWatchList();
            for (Map.Entry<String, PlayerData> entry : continueWatchList.entrySet()) {
                // Removing and then putting leaves the new value under the key, so the argument's
                // value always wins over the stored one.
                if (continueWatchListSession.containsKey(entry.getKey())) {
                    continueWatchListSession.remove(entry.getKey());
                }
                continueWatchListSession.put(entry.getKey(), entry.getValue());
            }
            // The merged map is what gets written; the caller's map itself is not changed.
            continueWatchList = continueWatchListSession;
        }
        String json = new Gson().toJson(continueWatchList);
        editor.putString("continueWatchList", json).commit();
    }

    public void setTvShowsSortFilterArray(String tvShowsSortFilterArray) {
        editor.putString("tvShowsSortFilterArray", tvShowsSortFilterArray).commit();
    }

    public void setTvShowsCategoryFilterArray(String tvShowsCategoryFilterArray) {
        editor.putString("tvShowsCategoryFilterArray", tvShowsCategoryFilterArray).commit();
    }

    public void setTvShowsGenreFilterArray(String tvShowsGenreFilterArray) {
        editor.putString("tvShowsGenreFilterArray", tvShowsGenreFilterArray).commit();
    }

    /**
     * Returns false until setMiddleEast has been called.
     */
    public boolean isMiddleEast(){
    	return prefs.getBoolean("isMiddleEast", false);
    }

    public void setMiddleEast(boolean isMiddleEast){
        editor.putBoolean("isMiddleEast", isMiddleEast).commit();
    }

    public void setShowMobileUpdate(boolean isShowMobileUpdate) {
        editor.putBoolean("showMobileUpdate", isShowMobileUpdate).commit();
    }

    /**
     * Returns false until setShowMobileUpdate has been called.
     */
    public boolean isShowMobileUpdate() {
        return prefs.getBoolean("showMobileUpdate", false);
    }

    /*******************************************************************************************************************************
     /* GET methods
     *******************************************************************************************************************************///

    public String getSessionId() {
        // Returns an empty string until setSessionId has been called.
        return prefs.getString("sessionId", "");
    }

    public int getFirstLaunch() {
        return prefs.getInt("firstLaunch", -1);
    }

    public String getCountry() {
        return prefs.getString("country", "");
    }

    public String getCountryCode() {
        return prefs.getString("countryCode", "");
    }

    public String getCountryDetailsJson() {
        return prefs.getString("countryDetailsJson", "");
    }

    public String getMobileOperatorName(){
        return prefs.getString("mobileOperatorName", "");
    }

    public void setMobileOperatorName(String mobileOperatorName){
        editor.putString("mobileOperatorName", mobileOperatorName).commit();
    }

    /**
     * Uses the key "transactionID" with a long value. This is a different key from
     * "transactionId", which holds a string, so the two never share a value. Returns 0 when unset.
     */
    public Long getLongTransactionId(){
        return prefs.getLong("transactionID",0);
    }

    /**
     * The Long is unboxed for putLong, so a null argument throws NullPointerException.
     */
    public void setLongTransactionId(Long transactionId){
        editor.putLong("transactionID",transactionId).commit();
    }

    public String getUserId() {
        // The stored id is read twice, once for the log and once for the return value.
        Logger.debug("getuserid", "user id " + prefs.getString("userId", ""));
        return prefs.getString("userId", "");
    }

    public String getHashkey() {
        return prefs.getString("hashkey", "");
    }

    public String getIntroJson() {
        return prefs.getString("introJson", "");
    }

    public int getMobileCode() {
        return prefs.getInt("mobileCode", -1);
    }

    public String getCountryName() {
        return prefs.getString("countryName", "");
    }

    public String getFlagIcon() {
        return prefs.getString("flagIcon", "");
    }

    public String getMobileNumber() {
        return prefs.getString("mobileNumber", "");
    }

    /**
     * Returns -1 when unset, while getMobileStatus below returns 0, so the two cannot be tested
     * for "unset" in the same way.
     */
    public int getCardStatus() {
        return prefs.getInt("cardStatus", -1);
    }

    public int getMobileStatus() {
        return prefs.getInt("mobileStatus", 0);
    }

    public String getTransactionId() {
        return prefs.getString("transactionId", "");
    }

    public String getUserName() {
        return prefs.getString("userName", "");
    }

    public String getName() {
        return prefs.getString("name", "");
    }

    public String getPreferredLanguage() {
        return prefs.getString("preferredLanguage", "");
    }

    public String getPreferredGenre() {
        return prefs.getString("preferredGenre", "");
    }

    public String getPreLoginText() {
        return prefs.getString("preLoginText", "");
    }

    public String getUpdatingMobileNumber() {
        return prefs.getString("updatingMobileNumber", "");
    }

    /**
     * Uses the stored vendor code when it is non-empty, else picks a default by country. For
     * example, an empty code with country code "in" gives "3", because the match ignores case, and
     * an empty code with country "US" or no country gives "2".
     */
    public String getVendorIdOrDefault() {
        String id;
        if (getVendorIdCode() != null && getVendorIdCode().length() > 0) {
            id = getVendorIdCode();
        } else if (getCountryCode().equalsIgnoreCase("IN")) {
            id = "3";
        } else {
            id = "2";
        }

        return id;
    }

    public String getMoviesSortFilterArray() {
        return prefs.getString("moviesSortFilterArray", "");
    }

    public String getMoviesCategoryFilterArray() {
        return prefs.getString("moviesCategoryFilterArray", "");
    }

    public String getMoviesGenreFilterArray() {
        return prefs.getString("moviesGenreFilterArray", "");
    }

    public String getMoviesCategoryFilter() {
        return prefs.getString("moviesCategoryFilter", "");
    }

    public String getMoviesGenreFilter() {
        return prefs.getString("moviesGenreFilter", "");
    }

    public String getTvShowsCategoryFilter() {
        return prefs.getString("tvShowsCategoryFilter", "");
    }

    public String getTvShowsGenreFilter() {
        return prefs.getString("tvShowsGenreFilter", "");
    }

    public String getTvShowsSortFilterArray() {
        return prefs.getString("tvShowsSortFilterArray", "");
    }

    public String getTvShowsCategoryFilterArray() {
        return prefs.getString("tvShowsCategoryFilterArray", "");
    }

    public String getTvShowsGenreFilterArray() {
        return prefs.getString("tvShowsGenreFilterArray", "");
    }

    public String getSessionLanguageFilter() {
        // An empty or unset filter is reported as "all"; any other stored value is returned as it
        // is.
        return (prefs.getString("sessoinLanguageFilter", "").equalsIgnoreCase("")) ? "all" : prefs.getString("sessoinLanguageFilter", "");
    }

    public List<Item> getCompleteLanguagesList() {
        Gson gson = new Gson();
        List<Item> completeLanguagesList;
        String json = prefs.getString("completeLanguagesList", "");
        // The TypeToken keeps the generic element type, so Gson builds Item objects rather than
        // plain maps.
        Type type = new TypeToken<List<Item>>() {
        }.getType();
        completeLanguagesList = gson.fromJson(json, type);
        return completeLanguagesList;
    }

    public List<Item> getCompleteGenresList() {
        Gson gson = new Gson();
        List<Item> completeGenresList;
        String json = prefs.getString("completeGenresList", "");
        Type type = new TypeToken<List<Item>>() {
        }.getType();
        completeGenresList = gson.fromJson(json, type);
        return completeGenresList;
    }

    /**
     * Returns null when nothing decodes, which is why setContinueWatchList checks for null before
     * merging.
     */
    public HashMap<String, PlayerData> getContinueWatchList() {
        Gson gson = new Gson();
        HashMap<String, PlayerData> continueWatchList;
        String json = prefs.getString("continueWatchList", "");
        // The HashMap type is kept so the result can be merged and written back by
        // setContinueWatchList.
        Type type = new TypeToken<HashMap<String, PlayerData>>() {
        }.getType();
        continueWatchList = gson.fromJson(json, type);
        return continueWatchList;
    }

    public String getCity() {
        return prefs.getString("city", "");
    }

    public void setCity(String city) {
        editor.putString("city", city).commit();
    }

    /**
     * Latitude and longitude are kept as strings and are not parsed or range-checked here.
     */
    public void setLatitude(String latitude) {
        editor.putString("latitude", latitude).commit();
    }

    public void setLongitude(String longitude) {
        editor.putString("longitude", longitude).commit();
    }

    public void setLanguages(String languages) {
        editor.putString("languages", languages).commit();
    }

    //authKey
    public String getAuthKey() {
        return prefs.getString("authKey", "");
    }

    public String getOperatorBillingSupportedCountries(){
        return prefs.getString("operatorbillingsupportedcountries","");
    }

    public void setAuthKey(String authKey) {
        editor.putString("authKey", authKey).commit();
    }

    /**
     * Kept as a string; the caller must parse it into a number.
     */
    public void setHeartBeatRate(String rate) {
        editor.putString("heartBeatRate", rate).commit();
    }

    public String getHeartBeatRate() {
        return prefs.getString("heartBeatRate", "");
    }

    /**
     * Stored under "trueIP", which setTrueIp writes with the same spelling.
     */
    public String getTrueIp() {
        return prefs.getString("trueIP", "");
    }

    public void setTrueIp(String trueIP) {
        editor.putString("trueIP", trueIP).commit();
    }

    /**
     * The IP keys use snake_case names, unlike most keys in this class.
     */
    public void setSocialIp(String socialIP) {
        editor.putString("social_ip", socialIP).commit();
    }

    public void setLiveIp(String liveIP) {
        editor.putString("live_ip", liveIP).commit();
    }

    /**
     * Writes "vendor_id", which is a different key from the "vendor_id_code" read by
     * getVendorIdOrDefault.
     */
    public void setVendorId(String vendorId) {
        editor.putString("vendor_id", vendorId).commit();
    }

    public void setCollectorApi(String collectorApi) {
        editor.putString("collector_api", collectorApi).commit();
    }

    public String getCollectorApi() {
        return prefs.getString("collector_api", "");
    }

    /**
     * The key is written only by setVendorIdCode; it returns an empty string when unset.
     */
    public String getVendorIdCode() {
        return prefs.getString("vendor_id_code", "");
    }

    public void setVendorIdCode(String vendorCode) {
        editor.putString("vendor_id_code", vendorCode).commit();
    }

    public String getRegion() {
        return prefs.getString("region", "");
    }

    public void setRegion(String region) {
        editor.putString("region", region).commit();
    }

    /**
     * The partner keys are all lowercase, and the getters below read them with the same spelling.
     */
    public void setPartnerName(String partnerName) {
        editor.putString("partnername", partnerName).commit();
    }

    public void setPartnerId(String partnerId) {
        editor.putString("partnerid", partnerId).commit();
    }

    public String getPartnerName() {
        return prefs.getString("partnername", "");
    }

    public String getPartnerId() {
        return prefs.getString("partnerid", "");
    }

}
