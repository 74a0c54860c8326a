/*
 * Hosts either a movie or a TV show details fragment, chosen from the launching intent's
 * "load_fragment" extra, and frames it with a toolbar, a cover image, a loading overlay and a cast
 * controller. The fragment drives that frame through the public methods showLoading, hideLoading,
 * loadBackgroundImage, setToolbarTitle and scrollToTop. Scroll offsets flow into onScrollChanged,
 * which turns them into a 0–1 progress that fades in the toolbar background and title and blends
 * the status bar colour. Cast state is read in onCreate, re-read in onResume, and a listener
 * registered from onResume to onPause refreshes the options menu. Back and Up both finish the
 * activity, first relaunching home in a fresh task when navFrom marks a notification launch.
 */
package com.evberen.yuppflix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.evberen.base.common.AppUtils;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.moviedetails.MovieDetailsFragment;
import com.evberen.yuppflix.ui.tvshowdetails.TvShowDetailsFragment;
import com.evberen.yuppflix.util.observablescroll.ObservableScrollCallback;
import com.evberen.yuppflix.util.observablescroll.ObservableScrollView;
import com.evberen.yuppflix.util.observablescroll.ObservableScrollableView;
import com.evberen.yuppflix.util.observablescroll.StatusBarColorController;

/**
 * @class This activity holds two fragments i.e. {MovieDetailsFragment} or {TvShowDetailsFragment} for movie and tv show details.
 */

public class DetailsFragmentHelperActivity extends ActionBarActivity implements ObservableScrollCallback {

    private static final String TAG = DetailsFragmentHelperActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this activity; each onCreate rewrites it before
     * createDetailsFragment parses it with AppUtils.parseType.
     */
    private static String loadFragment;
    private Activity activity;
    private ProgressBar progressBar;
    private ImageView backgroundCoverImage;
    private Fragment fragment;
    private FragmentManager fragmentManager;
    private Toolbar toolbar;
    private Resources resources;
    private StatusBarColorController statusBarTinter;
    /**
     * Endpoints of the status bar blend: progress 0 gives startColor (black) and progress 1 gives
     * endColor.
     */
    private int startColor, endColor;
    private ObservableScrollableView observableScrollView;
    private Drawable toolbarBackground;
    /**
     * RGB part of the title colour; drawableAlphaHelper prepends a two-digit alpha to it, so the
     * title fades in with the toolbar.
     */
    private String titleColorHex = "ffffff";
    /**
     * Last offset passed to onScrollChanged, replayed in onPostResume so the toolbar and status
     * bar are restored.
     */
    private int scrollY = 0;
    /**
     * Set from the "nav_from" extra; the value "yuppflix_notification", compared ignoring case,
     * makes Back and Up relaunch the home screen.
     */
    public String navFrom = "";
    private MenuItem mediaRouteMenuItem;
    /**
     * Registered in onResume and removed in onPause, so session events arrive only while the
     * activity is in the foreground.
     */
    private final SessionManagerListener sessionListener = new CastSessionListener();
    private LinearLayout castController;
    /**
     * Null when no cast session exists.
     */
    public CastSession castSession;
    private CastContext castContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_fragment_helper);

        // The cast session must be read before initViews, which uses castSession to decide whether
        // the cast controller is shown.
        castContext = CastContext.getSharedInstance(this);
        castContext.registerLifecycleCallbacksBeforeIceCreamSandwich(this, savedInstanceState);
        this.castSession = castContext.getSessionManager().getCurrentCastSession();

        initViews();

        // Must be set before createDetailsFragment; the same intent extras are also handed to the
        // fragment as its arguments.
        loadFragment = (String) getIntent().getSerializableExtra("load_fragment");
        navFrom = getIntent().getStringExtra("nav_from");

        createDetailsFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        // Re-read because a session may have started or ended while this activity was paused.
        this.castSession = castContext.getSessionManager().getCurrentCastSession();
        if (this.castSession != null && this.castSession.isConnected()) {
            castController.setVisibility(View.VISIBLE);
        } else {
            castController.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * This function initialize all the views
     */
    private void initViews() {
        resources = getResources();
        activity = this;
        fragmentManager = getSupportFragmentManager(); // To access fragments from activity

        castController = (LinearLayout) findViewById(R.id.castController);

        // The controller is visible only when a current cast session exists and is connected;
        // otherwise it is removed from layout.
        if (this.castSession != null && this.castSession.isConnected()) {
            castController.setVisibility(View.VISIBLE);
        } else {
            castController.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backgroundCoverImage = (ImageView) findViewById(R.id.backgroundCoverImage);
        toolbar = (Toolbar) findViewById(R.id.detailsFragmentHelperActivityToolBar);
        toolbar.setTitle("");


        // Kept so its alpha can be changed on each scroll; the same drawable is set back on the
        // toolbar each time.
        toolbarBackground = toolbar.getBackground();
        setSupportActionBar(toolbar);

        // Sets Status Bar Color
        statusBarTinter = new StatusBarColorController(this);
        statusBarTinter.setTintEnabled(true);
        startColor = Color.BLACK;
        endColor = getResources().getColor(R.color.statusBarColor);

        // Handles all the observable scrolling
        observableScrollView = (ObservableScrollableView) findViewById(R.id.observableScrollView);
        // From here on, scrolling in this view reaches onScrollChanged and
        // onObservableScrollChanged.
        observableScrollView.setOnScrollChangedCallback(this);

        // Call onScrollChanged callback when created
        onScrollChanged(-1, 0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * This function hides loading progress
     */
    public void hideLoading() {
        // Clears the touch block set by showLoading; the cover image is revealed only once loading
        // ends.
        progressBar.setVisibility(View.GONE);
        backgroundCoverImage.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * This function shows loading progress
     */
    public void showLoading() {
        // Does nothing when progressBar is null; otherwise the whole window ignores touches until
        // hideLoading runs.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }


    /**
     * This method loads the movie cover image in background.
     */
    public void loadBackgroundImage(String imageURL) {
        // Loading is skipped once the activity is finishing or destroyed; on failure Glide shows
        // the default cover drawable.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            int width = (int) resources.getDimension(R.dimen.detailsPageBackgroundCoverImageWidth);
            int height = (int) resources.getDimension(R.dimen.detailsPageBackgroundCoverImageHeight);
            Glide.with(activity)
                    .load(imageURL)
                    .error(resources.getDrawable(R.mipmap.default_movie_cover_image))
                    .into(backgroundCoverImage);
        }
    }

    /**
     * This function sets toolbar title
     */
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * This function inflates the menu on actionBar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // invalidateOptionsMenu, called by the cast listener, reruns this method and so rebuilds
        // the cast button.
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        return true;
    }

    /**
     * This function is responsible for scrolling back to the top of page
     */
    public void scrollToTop() {
        observableScrollView.scrollToPosition(0, 0);
    }


    /**
     * This function handles actionBar all the items selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                if (backgroundCoverImage != null)
                    backgroundCoverImage.setVisibility(View.GONE);

                // Removes the details fragment before the activity finishes;
                // commitAllowingStateLoss lets the commit proceed even after state has been saved.
                if (fragment != null)
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();

                // NEW_TASK with CLEAR_TASK makes the home activity the root of a new task, so a
                // notification launch leads Up to home rather than out of the app.
                if (navFrom!=null && navFrom.equalsIgnoreCase("yuppflix_notification")){
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("load_fragment", Type.nav_home.toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                // Finishes in every case; the home case then breaks and also falls through to the
                // superclass call.
                this.finish();
                break;
            }

            // Returns true to consume the event; the fade animations replace the default
            // transition.
            case R.id.search: {
                Intent intent = new Intent(DetailsFragmentHelperActivity.this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This function implements Observable scrolling.
     */
    @Override
    public void onScrollChanged(int deltaX, int deltaY) {
        // Distance over which the toolbar fades in. Example: cover 600 px, toolbar 150 px gives
        // 450; deltaY 225 gives progress 0.5, and deltaY 900 is clamped to 1.
        int maxHeight = backgroundCoverImage.getHeight() - toolbar.getHeight();
        // deltaY is treated as the absolute vertical offset, not a change, and stored for
        // onPostResume.
        scrollY = deltaY;

        float progress = 0;
        // Progress stays 0 when the offset is not positive or the views have no laid-out height
        // yet, leaving the toolbar transparent and the status bar black.
        if (scrollY > 0 && maxHeight > 0) { // Progress of Toolbar
            progress = (float) Math.min(Math.max(scrollY, 0), maxHeight) / maxHeight;
        }
        updateToolbarAlpha(progress);
        updateStatusBarColor(progress);
    }

    @Override
    public void onObservableScrollChanged(ObservableScrollView scrollableView, int l, int scrollY, int oldL, int oldScrollY) {
        // On every scroll event, when the container currently holds a TV show fragment, it is
        // asked for more episodes; any paging limit is left to the fragment.
        if (scrollableView != null && getSupportFragmentManager().findFragmentById(R.id.detailsLayoutContainer) instanceof TvShowDetailsFragment) {
            TvShowDetailsFragment detailsFragment = (TvShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.detailsLayoutContainer);
            if (detailsFragment != null) {
                detailsFragment.loadMoreEpisodes();
            }
        }
    }

    /**
     * This method implements toolbar background alpha change
     */
    private void updateToolbarAlpha(float progress) {
        int mBaseToolbarAlpha = 255;
        // Maps progress to 0–255, e.g. 0.5 becomes 127.
        int alpha = (int) (progress * mBaseToolbarAlpha);
        drawableAlphaHelper(alpha);
    }

    private void drawableAlphaHelper(int alpha) {
        toolbarBackground.setAlpha(alpha);
        toolbar.setBackground(toolbarBackground);
        // Hex form of the alpha, padded to two digits: alpha 10 gives "a", then "0a", so the title
        // colour is "#0affffff".
        String alphaHex = Long.toHexString(alpha);

        if (alphaHex.length() == 1) {
            alphaHex = "0" + alphaHex;
        }

        // An unparsable colour string is only printed, and the title keeps its previous colour.
        try {
            toolbar.setTitleTextColor(Color.parseColor("#" + alphaHex + titleColorHex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function updates status bar color
     */
    private void updateStatusBarColor(float progress) {
        // Passing 1 - progress weights startColor by 1 - progress: a red of 0 at start and 200 at
        // end with progress 0.5 gives 100.
        int red = interpolateColor(Color.red(startColor), Color.red(endColor), 1 - progress);
        int green = interpolateColor(Color.green(startColor), Color.green(endColor), 1 - progress);
        int blue = interpolateColor(Color.blue(startColor), Color.blue(endColor), 1 - progress);

        statusBarTinter.setTintColor(Color.rgb(red, green, blue));
    }

    /**
     * This function handles the onBackPress events
     */
    @Override
    public void onBackPressed() {
        // Back is ignored while loading, matching the touch block from showLoading.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
            return;
        else {
            // Same home relaunch as the Up button, so both exits from a notification launch behave
            // alike.
            if (navFrom!=null && navFrom.equalsIgnoreCase("yuppflix_notification")){
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("load_fragment", Type.nav_home.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            this.finish();
        }
    }

    /**
     * Linear blend of one channel: amount 1 returns color1, amount 0 returns color2; the cast
     * truncates toward zero.
     */
    private int interpolateColor(final int color1, final int color2, final float amount) {
        return ((int) (color1 * amount + color2 * (1 - amount)));
    }

    /**
     * This method creates the fragments based on the fragment type.
     */
    private final void createDetailsFragment() {
        // Types other than movie or TV show details leave fragment null, so nothing is placed in
        // the container.
        switch (AppUtils.parseType(loadFragment)) {
            case movie_details: {
                fragment = new MovieDetailsFragment();
                // All intent extras are forwarded, so the fragment reads the same keys the
                // activity was launched with.
                fragment.setArguments(getIntent().getExtras());
                break;
            }
            case tvshow_details: {
                fragment = new TvShowDetailsFragment();
                fragment.setArguments(getIntent().getExtras());
                break;
            }
            default:
                break;
        }
        // Replace fragment on activity view
        if (fragment != null)
            fragmentManager.beginTransaction()
                    .replace(R.id.detailsLayoutContainer, fragment)
                    .commit();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reapplies the stored offset, because the view heights used by onScrollChanged may be
        // known only after layout.
        onScrollChanged(-1, scrollY);
    }

    /**
     * Only session start, resume, ending and end rebuild the options menu; all other callbacks do
     * nothing.
     */
    private class CastSessionListener implements SessionManagerListener {

        @Override
        public void onSessionStarting(Session e) {

        }

        @Override
        public void onSessionStarted(Session e, String s) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStartFailed(Session e, int i) {

        }

        @Override
        public void onSessionEnding(Session e) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumed(Session e, boolean b) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumeFailed(Session e, int i) {

        }

        @Override
        public void onSessionSuspended(Session e, int i) {

        }

        @Override
        public void onSessionEnded(Session e, int i) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResuming(Session e, String s) {

        }

    }
}
