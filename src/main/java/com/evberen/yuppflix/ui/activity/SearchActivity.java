/*
 * Runs a search screen in which a typed or spoken query is URL-encoded, lower-cased and sent as a
 * GET request through RequestManager, and two analytics events are tagged for it. The response
 * comes back in onResult. There it is parsed into a Search, split into a movie list and a TV show
 * list, and the label of each non-empty list is recorded in sectionTypes before the grid adapter
 * is installed again. SearchAdapter has no data of its own: it reads movieResults, tvShowResults
 * and sectionTypes from the activity, so onResult must fill all three before the grid binds.
 */
package com.evberen.yuppflix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.ItemSpacingDecoration;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Search;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.adapter.SectionedGridAdapter;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the ResponseCallback of its RequestManager, so every finished search request
 * arrives in onResult on this activity.
 */
public class SearchActivity extends AppCompatActivity implements ResponseCallback {

    private EditText searchEdit;
    private ImageView micIcon, cancelIcon;
    private ListView listSearch;
    private TextView emptyText;
    private RequestManager searchRequest;
    private ProgressBar progressBar;
    private AppPreferences countryProvider;
    /**
     * movieResults and tvShowResults are created on the first successful parse and then reused.
     * Each response clears and refills them, and the adapter and the More buttons read these same
     * objects.
     */
    public Search movieResults;
    private Search tvShowResults;
    /**
     * Last parsed response. The failure branch of onResult checks it to choose between the "No
     * Search Results Found" text and a failure toast.
     */
    private Search response;
    private Drawable defaultMoviePoster, defaultTvShowPoster;
    /**
     * Labels of the non-empty sections, movie first and then TV show, rebuilt for each response.
     * Adapter section indexes are positions in this list.
     */
    private List<String> sectionTypes;

    private RecyclerView resultsRecycler;
    private GridLayoutManager gridLayoutManager;
    private ItemSpacingDecoration itemDecoration;
    private SearchAdapter adapter;

    private String encodedQuery;
    private int movieWidth, movieHeight;
    private int tvShowWidth, tvShowHeight;

    /**
     * Caps on how many items each section shows in the grid. A section's More button is visible
     * only when its full list is longer than its cap.
     */
    private final int maxMovieItems = 6, maxTvShowItems = 4;
    /**
     * 3 on phones and 4 on large screens. The grid itself is built with twice this many spans.
     */
    private int spanCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toolbar_search);

        ImageView backbtn = (ImageView) findViewById(R.id.img_tool_back);
        searchEdit = (EditText) findViewById(R.id.edt_tool_search);
        micIcon = (ImageView) findViewById(R.id.img_tool_mic);
        cancelIcon = (ImageView) findViewById(R.id.img_cancel);
        listSearch = (ListView) findViewById(R.id.list_search);
        emptyText = (TextView) findViewById(R.id.txt_empty);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Stays hidden until loadSearchResults starts a request; onResult hides it again.
        progressBar.setVisibility(View.GONE);

        searchRequest = new RequestManager(this, this);
        countryProvider = AppPreferences.getInstance(this);
        defaultMoviePoster = getResources().getDrawable(R.mipmap.default_movie_item_image);
        defaultTvShowPoster = getResources().getDrawable(R.mipmap.default_tvshow_item_image);
        movieWidth = (int) getResources().getDimension(R.dimen.movieCardPosterWidth);
        movieHeight = (int) getResources().getDimension(R.dimen.movieCardPosterHeight);
        tvShowWidth = (int) getResources().getDimension(R.dimen.tvShowCardPosterWidth);
        tvShowHeight = (int) getResources().getDimension(R.dimen.tvShowCardPosterHeight);

        resultsRecycler = (RecyclerView) findViewById(R.id.recyclerview);

        // With a phone's 3 the layout manager gets 6 spans, and on a tablet 8. How many spans each
        // header or item takes is left to the lookup attached in onResult.
        spanCount = isTablet() ? 4 : 3;
        gridLayoutManager = new GridLayoutManager(this, spanCount * 2, GridLayoutManager.VERTICAL, false);
        adapter = new SearchAdapter();
        sectionTypes = new ArrayList<>();

        // The watcher only swaps the mic and cancel icons. Searching starts from the keyboard's
        // search action or from voice input.
        searchEdit.addTextChangedListener(textWatcher);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The blank check uses the trimmed text, but query keeps the raw text for the
                    // results header. Encoding runs before trimming, so spaces are already
                    // escaped: " Hi" becomes "%20Hi" and is then sent as "%20hi".
                    if(searchEdit.getEditableText().toString().trim().length()!=0)
                    {
                        query = searchEdit.getEditableText().toString();
                        encodedQuery = Uri.encode(query);
                        loadSearchResults(encodedQuery.toLowerCase().trim());
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "please enter search keyword", Toast.LENGTH_LONG).show();
                    }
                    // Returns true for every search action, including the empty-input case, so the
                    // keyboard's default action does not also run.
                    handled = true;
                }
                return handled;
            }
        });

        // Starts hidden because the field starts empty; after this the text watcher decides which
        // icon shows.
        cancelIcon.setVisibility(View.GONE);

        cancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher's empty branch, which does the same
                // icon swap and keyboard request as the lines below.
                searchEdit.setText("");
                searchEdit.setEnabled(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                cancelIcon.setVisibility(View.GONE);
                micIcon.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        micIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
            }
        });

        backbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Raw, unencoded text of the latest search, shown in the results header. It is set just before
     * loadSearchResults on both the typed path and the voice path.
     */
    private String query = "";

    /**
     * Assigned by a field initializer, which runs when the activity is constructed, so it already
     * exists when onCreate attaches it.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Any non-empty text, even spaces only, shows the cancel icon. An empty field brings
            // back the mic and asks for the keyboard.
            if (s.length() > 0) {
                micIcon.setVisibility(View.GONE);
                cancelIcon.setVisibility(View.VISIBLE);
            } else {
                micIcon.setVisibility(View.VISIBLE);
                cancelIcon.setVisibility(View.GONE);
                searchEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }

        }
    };


    /**
     * The query is appended to the URL unchanged, so callers must pass text that is already
     * encoded. The country code is read from AppPreferences on every call. The progress bar shown
     * here is hidden in onResult.
     */
    private void loadSearchResults(String searchQuery) {
        progressBar.setVisibility(View.VISIBLE);
        searchRequest.requestGet("https://search.media.example/search/app/api/v1/get/results?query=" + searchQuery + "&lang=all&country=" + countryProvider.getCountryCode());
        trackSearch(searchQuery);
    }

    /**
     * Sends two events with one reused map. It is cleared in between, so the second event carries
     * only its keywords, source and country attributes.
     */
    private void trackSearch(String query)
    {
        HashMap<String, String> attributes = new HashMap<String, String>();

        attributes.put(AnalyticsTracker.tag, query);
        attributes.put(AnalyticsTracker.source, getResources().getString(R.string.search_source));

        AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.search, attributes);

        attributes.clear();
        attributes.put(AnalyticsTracker.searchKeywords, query);
        attributes.put(AnalyticsTracker.source, getResources().getString(R.string.search_source));
        attributes.put(AnalyticsTracker.country, countryProvider.getCountryCode());

        AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.searchPage, attributes);
    }

    /**
     * Treats both the large and the xlarge screen-size buckets as a tablet, which gives 4 instead
     * of 3 columns per row.
     */
    public boolean isTablet() {
        boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Request code 11 is matched in onActivityResult. When no speech recognizer is installed,
     * startActivityForResult throws ActivityNotFoundException, and the catch turns that into a
     * toast.
     */
    private void startVoiceSearch() {
        try {
            Intent voiceIntent = new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            startActivityForResult(voiceIntent, 11);

        } catch (Exception e) {
            Toast.makeText(this,
                    "Voice Search is not supported by your device",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a finished recognition with request code 11 runs a search; a cancelled one leaves
        // the field unchanged. The first entry of EXTRA_RESULTS, the recognizer's top hypothesis,
        // becomes the query.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            String spoken = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS).get(0);

            // setText fires the text watcher, which already swaps the icons. The lines after
            // loadSearchResults repeat that swap and then move focus onto the cancel icon.
            searchEdit.setText(spoken);
            query = spoken;
            encodedQuery = Uri.encode(query);

            loadSearchResults(encodedQuery.toLowerCase().trim());

            cancelIcon.setVisibility(View.VISIBLE);
            cancelIcon.setFocusable(true);
            cancelIcon.setFocusableInTouchMode(true);
            cancelIcon.requestFocus();
            micIcon.setVisibility(View.GONE);
        }

        // The superclass is called for every request code, whether handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(String response, int actionCode) {

        progressBar.setVisibility(View.GONE);
        // A session-expired code only shows the dialog: the keyboard stays open and the results
        // are left as they were.
        if (actionCode == getResources().getInteger(R.integer.Session_Expired_Response_code))
            GenericMethodUtils.getInstance(this).showSessionExpiredDialog(this, null);
        else {
            Logger.debug("SearchActivity", "search results :" + response);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden for every other response, successful or not, so the grid is
            // not covered.
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

            // A null body or the literal "-1" counts as a failed request and goes to the else
            // branch below.
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    this.response = (Search) ApiClient.getInstance().parseObject(jsonObject, Search.class);

                    if (this.response!= null) {

                        // The holders are cleared and refilled, never replaced, so the lists seen
                        // by the adapter hold only this response's items.
                        if(movieResults==null)
                            movieResults = new Search();
                        if(tvShowResults==null)
                            tvShowResults = new Search();

                        movieResults.getResults().clear();
                        tvShowResults.getResults().clear();
                        sectionTypes.clear();

                        // Reads the first getCount() entries. An entity type equal to "movie",
                        // ignoring case, goes to the movie list and anything else goes to the TV
                        // show list.
                        for(int i = 0; i<this.response.getCount(); i++)
                        {
                            if(this.response.getResults().get(i).getParams().getEntityType().equalsIgnoreCase("movie"))
                            {
                                movieResults.getResults().add(this.response.getResults().get(i));
                            }
                            else
                            {
                                tvShowResults.getResults().add(this.response.getResults().get(i));
                            }
                        }

                        // Movies always come first. Each label is copied from the first item's
                        // entity type as written, for example "Movie", and the adapter compares
                        // labels ignoring case.
                        if(movieResults.getResults().size()>0)
                        {
                            sectionTypes.add(movieResults.getResults().get(0).getParams().getEntityType());
                        }

                        if(tvShowResults.getResults().size()>0)
                        {
                            sectionTypes.add(tvShowResults.getResults().get(0).getParams().getEntityType());
                        }
                        // The number is the size of the whole results list, not what the grid
                        // shows. For 9 movies and 2 shows the text says "11 results", while the
                        // grid shows 6 movies and 2 shows.
                        emptyText.setText("Search Results of \"" + query + "\" - " + this.response.getResults().size() + " results");
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    // This setup runs after any parse that throws no exception, even when the
                    // parsed response is null; sectionTypes is only rebuilt in the branch above.
                    resultsRecycler.setLayoutManager(gridLayoutManager);

                    // RecyclerView adds up the offsets of every attached decoration. The old one
                    // is removed first, so repeated searches do not keep widening the gaps.
                    if (itemDecoration != null)
                        resultsRecycler.removeItemDecoration(itemDecoration);
                    itemDecoration = new ItemSpacingDecoration(spanCount);
                    resultsRecycler.addItemDecoration(itemDecoration);
                    // Receives the layout manager and the new decoration so that the adapter can
                    // set up span sizes for headers and items.
                    adapter.attachSpanSizeLookup(gridLayoutManager, itemDecoration);

                    resultsRecycler.setAdapter(adapter);

                    adapter.setSectionTypes(sectionTypes);

                } catch (JSONException e) {
                    // A malformed body fails as a failed request does: a failure toast, and the
                    // previous results stay on screen.
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
                }
            } else {
                // When no earlier search parsed or it had no results, the screen says nothing was
                // found. Otherwise the previous results stay and only a failure toast appears.
                if(this.response==null || this.response.getResults().size() == 0)
                {
                    emptyText.setText("No Search Results Found");
                    emptyText.setVisibility(View.VISIBLE);
                }
                else
                {
                    Toast.makeText(this, getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Each section has one header followed by its capped items. Section index i refers to
     * sectionTypes.get(i), and the item lists are read from the activity's fields.
     */
    public class SearchAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> {

        public SearchAdapter() {
        }

        @Override
        public int getSectionCount() {
            return sectionTypes.size();
        }

        @Override
        public int getItemCountInSection(int sectionIndex) {
            // Caps the count. With 9 movies this section reports 6; with 2 TV shows it reports 2.
            if (sectionTypes.get(sectionIndex).equalsIgnoreCase("movie") && movieResults != null)
                return movieResults.getResults().size() > maxMovieItems ? maxMovieItems : movieResults.getResults().size();
            if (sectionTypes.get(sectionIndex).equalsIgnoreCase("tvshow") && tvShowResults != null)
                return tvShowResults.getResults().size() > maxTvShowItems ? maxTvShowItems : tvShowResults.getResults().size();
            // A label that is neither "movie" nor "tvshow" gives an empty section, which still has
            // a header.
            return 0;
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder holder, int sectionIndex) {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.headerContainer.setVisibility(View.VISIBLE);
                headerHolder.headerText.setVisibility(View.VISIBLE);
                headerHolder.actionButton.setText(getResources().getString(R.string.more));
                // The listener captures sectionIndex. More passes the full, uncapped list to
                // Navigator.openSearch.
                headerHolder.actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sectionTypes.get(sectionIndex).equalsIgnoreCase("tvshow")) {
                            Navigator.getInstance(SearchActivity.this).openSearch(Type.nav_tvshows_search.toString(), tvShowResults);
                        } else {
                            Navigator.getInstance(SearchActivity.this).openSearch(Type.nav_movies_search.toString(), movieResults);
                        }
                    }
                });

                if (sectionTypes.get(sectionIndex).equalsIgnoreCase("tvshow")) {
                    // INVISIBLE keeps the button's space in the header row. For example, 5 TV
                    // shows is more than the cap of 4, so More is shown.
                    headerHolder.actionButton.setVisibility(tvShowResults.getResults().size() > maxTvShowItems ? View.VISIBLE : View.INVISIBLE);
                    headerHolder.headerText.setText("TV Shows");
                } else if (sectionTypes.get(sectionIndex).equalsIgnoreCase("movie")) {
                    headerHolder.headerText.setText("Movies");
                    headerHolder.actionButton.setVisibility(movieResults.getResults().size() > maxMovieItems ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex, int index) {
            // The holder's type decides which list is read, and itemIndex, the position inside the
            // section, indexes into it. The rating icon is always hidden here.
            if (holder instanceof MovieViewHolder) {
                MovieViewHolder movieHolder = (MovieViewHolder) holder;
                movieHolder.nameText.setText(movieResults.getResults().get(itemIndex).getDisplay().getTitle());
                movieHolder.ratingIcon.setVisibility(View.INVISIBLE);
                Glide.with(SearchActivity.this).load(movieResults.getResults().get(itemIndex).getDisplay().getImageUrl()).asBitmap().placeholder(defaultMoviePoster).error(defaultMoviePoster).into(movieHolder.poster);
                movieHolder.poster.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the movie's details by its code, passing "yuppflix_search" as the
                        // third argument.
                        Navigator.getInstance(SearchActivity.this).openDetails(Type.movie.toString(), movieResults.getResults().get(itemIndex).getParams().getCode(), "yuppflix_search");
                    }
                });
            } else if (holder instanceof TvShowViewHolder) {
                TvShowViewHolder tvShowHolder = (TvShowViewHolder) holder;
                tvShowHolder.nameText.setText(tvShowResults.getResults().get(itemIndex).getDisplay().getTitle());
                tvShowHolder.ratingIcon.setVisibility(View.INVISIBLE);
                Glide.with(SearchActivity.this).load(tvShowResults.getResults().get(itemIndex).getDisplay().getImageUrl()).asBitmap().placeholder(defaultTvShowPoster).error(defaultTvShowPoster).into(tvShowHolder.poster);
                tvShowHolder.poster.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.getInstance(SearchActivity.this).openDetails(Type.tvshow.toString(), tvShowResults.getResults().get(itemIndex).getParams().getCode(), "yuppflix_search");
                    }
                });
            }
        }

        // TV show items use view type 0; everything else keeps the default item type
        @Override
        public int getItemViewTypeForItem(int sectionIndex, int itemIndex, int index) {
            // View type 0 falls to the default case of onCreateViewHolder, which builds a
            // TvShowViewHolder. Other sections keep the base class's item type.
            if (sectionTypes.get(sectionIndex).equalsIgnoreCase("tvshow"))
                return 0;
            else
                return super.getItemViewTypeForItem(sectionIndex, itemIndex, index);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            LayoutInflater inflater;

            // -2: section header, -1: movie item, anything else: TV show item
            switch (viewType) {
                case -2:
                    inflater = LayoutInflater.from(parent.getContext());
                    view = inflater.inflate(R.layout.item_search_header, parent, false);
                    holder = new HeaderViewHolder(view);
                    break;
                case -1:
                    inflater = LayoutInflater.from(parent.getContext());
                    view = inflater.inflate(R.layout.item_movie, parent, false);
                    holder = new MovieViewHolder(view);
                    break;
                // Reached by the TV show view type 0, and by any other type besides -2 and -1.
                default:
                    inflater = LayoutInflater.from(parent.getContext());
                    view = inflater.inflate(R.layout.item_tvshows, parent, false);
                    holder = new TvShowViewHolder(view);
                    break;
            }

            return holder;
        }

        /**
         * Holds the views of item_movie; bindItem sets only the poster, the title and the rating
         * icon's visibility.
         */
        public class MovieViewHolder extends RecyclerView.ViewHolder {
            private ImageView poster, ratingIcon;
            private TextView nameText, ratingText, releasedYearText;

            public MovieViewHolder(View view) {
                super(view);
                poster = view.findViewById(R.id.moviePoster);
                nameText = view.findViewById(R.id.movieName);
                ratingText = view.findViewById(R.id.movieRating);
                releasedYearText = view.findViewById(R.id.movieReleasedYear);
                ratingIcon = view.findViewById(R.id.movieRatingIcon);
            }
        }

        /**
         * Holds the views of item_tvshows; bindItem sets only the poster, the title and the rating
         * icon's visibility.
         */
        public class TvShowViewHolder extends RecyclerView.ViewHolder {
            private ImageView poster, ratingIcon;
            private TextView nameText, ratingText, episodeNumberText;

            public TvShowViewHolder(View view) {
                super(view);
                poster = view.findViewById(R.id.tvShowPoster);
                nameText = view.findViewById(R.id.tvShowName);
                episodeNumberText = view.findViewById(R.id.episodeNumber);
                ratingText = view.findViewById(R.id.tvShowRating);
                ratingIcon = view.findViewById(R.id.tvShowRatingIcon);
            }
        }

        /**
         * Holds the views of one section header. bindHeader shows the container and sets the title
         * and the More button's text, listener and visibility.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout headerContainer;
            private TextView headerText;
            private Button actionButton;

            public HeaderViewHolder(View view) {
                super(view);
                headerContainer = view.findViewById(R.id.headerContainer);
                headerText = view.findViewById(R.id.headerText);
                actionButton = view.findViewById(R.id.headerActionButton);
            }
        }
    }
}
