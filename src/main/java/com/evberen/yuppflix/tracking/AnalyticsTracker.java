/*
 * Gives the app one place to send analytics to Localytics. The string constants are the event,
 * screen and attribute names in use, and the four instance methods pass straight through to the
 * Localytics static calls. Names ending in Suffix start with a space and names ending in Prefix
 * end with one, so they join onto a title or option to make one name. getInstance creates the
 * single tracker lazily, and the tracker itself keeps no state.
 */
package com.evberen.yuppflix.tracking;

import com.localytics.android.Localytics;

import java.util.Map;

/**
 * Tags screens and user events (with their attribute names below) to Localytics.
 */
public class AnalyticsTracker {

    /**
     * MOVIE_ID and MOVIE_NAME hold the same text as movieId and movieName below, so either
     * spelling tags the same attribute.
     */
    public static final String MOVIE_CLICKED = "movie clicked";
    public static final String MOVIE_ID = "movie id";
    public static final String MOVIE_NAME = "movie name";
    /**
     * Joined to an option, this gives an event name such as "sort by rating".
     */
    public static final String SORT_BY_PREFIX = "sort by ";
    public static final String SORT_EVENT = "sort";
    public static final String accountEditProfile = "account edit profile";
    public static final String accountPreferencesGenres = "account preferences genres";
    public static final String accountPreferencesLanguages = "account preferences languages";
    public static final String accountSection = "account section";
    public static final String accountSettings = "account settings";
    public static final String accountSettingsGenrePreferences = "account settings genre preferences";
    public static final String bannerId = "banner id";
    public static final String bannerName = "banner name";
    public static final String country = "country";
    public static final String createAccount = "create account";
    public static final String creditCardVerification = "credit card verification";
    public static final String episodeId = "episode id";
    public static final String episodeName = "episode name";
    /**
     * Appended to a name, so "Comedy" + episodeSuffix gives "Comedy episode".
     */
    public static final String episodeSuffix = " episode";
    /**
     * Joined after an action name, so signIn + failedSuffix gives "sign in failed", and signIn +
     * successSuffix gives "sign in success".
     */
    public static final String failedSuffix = " failed";
    public static final String homeBanner = "home banner";
    public static final String homeBannerPage = "home banner page";
    public static final String homeMore = "home more";
    /**
     * homeSectionPrefix + "trending" gives "home section trending"; the trailing space keeps the
     * words apart.
     */
    public static final String homeSectionPrefix = "home section ";
    public static final String introBrowseCatalogue = "intro browse catalogue";
    public static final String introJoinFreeTrial = "intro join free trial";
    public static final String introSignin = "intro signin";
    public static final String languagePreferences = "language preferences";
    public static final String languages = "languages";
    public static final String moreSection = "more section";
    public static final String moreSuffix = " more";
    public static final String movieDetailsPage = "movie details page";
    public static final String movieGenre = "movie genre";
    public static final String movieId = "movie id";
    public static final String movieLanguage = "movie language";
    public static final String movieName = "movie name";
    public static final String moviePlayer = "movie player";
    public static final String movieSuffix = " movie";
    public static final String moviesCategories = "movies categories";
    public static final String moviesGenres = "movies genres";
    public static final String moviesPageCategories = "movies page categories";
    public static final String moviesPageGenres = "movies page genres";
    public static final String operatorBillingVerification = "operator billing verification";
    /**
     * These are complete event names. Building them from otpVerification with the suffixes would
     * give "otp verification failed" instead.
     */
    public static final String otpFailed = "otp failed";
    public static final String otpSuccess = "otp success";
    public static final String otpVerification = "otp verification";
    public static final String playerMovies = "player movies";
    public static final String playerTvShows = "player tvshows";
    public static final String search = "search";
    public static final String searchKeywords = "search keywords";
    public static final String searchPage = "search page";
    public static final String signIn = "sign in";
    public static final String signupPreferencesGenres = "signup preferences genres";
    public static final String signupPreferencesLanguages = "signup preferences languages";
    public static final String source = "source";
    public static final String successSuffix = " success";
    public static final String tag = "tag";
    public static final String tvShowDetailsPage = "tvshow details page";
    public static final String tvShowEpisodeNumber = "tvshow episode number";
    public static final String tvShowGenre = "tvshow genre";
    public static final String tvShowId = "tvshow id";
    public static final String tvShowLanguage = "tvshow language";
    public static final String tvShowName = "tvshow name";
    public static final String tvShowNameEpisodeNumber = "tvshow name episode number";
    public static final String tvShowSuffix = " tvshow";
    public static final String tvShowsCategories = "tvshows categories";
    public static final String tvShowsDetailsPage = "tvshows details page";
    public static final String tvShowsGenres = "tvshows genres";
    public static final String tvShowsPageCategories = "tvshows page categories";
    public static final String tvShowsPageGenres = "tvshows page genres";
    public static final String tvShowsPageSort = "tvshows page sort";
    public static final String tvShowsPlayer = "tvshows player";
    /**
     * Despite its name, this ends in a space like the prefixes, so "tvshows section " + "drama"
     * reads "tvshows section drama".
     */
    public static final String tvShowsSection = "tvshows section ";
    public static final String tvShowsSortPrefix = "tvshows sort ";

    /**
     * Created by the first getInstance call and kept for the process. No constructor is declared,
     * so the implicit public one still lets other code call new AnalyticsTracker().
     */
    private static AnalyticsTracker instance;

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Sends events without attributes. Use tagEventWithAttributes to attach values keyed by the
     * attribute constants, such as movieId mapped to a title's id.
     */
    public void tagEvent(String eventName) {
        Localytics.tagEvent(eventName);
    }

    public void tagEventWithAttributes(String eventName, Map<String, String> attributes) {
        Localytics.tagEvent(eventName, attributes);
    }

    /**
     * Screens go through Localytics.tagScreen, a separate call from the one used for events.
     */
    public void tagScreen(String screenName) {
        Localytics.tagScreen(screenName);
    }

    /**
     * Passes the id straight to Localytics; nothing is stored in the tracker.
     */
    public void setCustomerId(String customerId) {
        Localytics.setCustomerId(customerId);
    }
}
