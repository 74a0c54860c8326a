/*
 * Builds the intro screen from intro JSON stored in AppPreferences. loadIntro runs before
 * setupViews and fills the summary, package, feature and button-label fields, and it starts the
 * background image load. setupViews marks the first launch and wires the sign-in, trial and browse
 * buttons. It also builds a three-page ViewPager with a dot indicator, or opens home instead when
 * no button labels were parsed. IntroPagerAdapter inflates each page and binds its views to shared
 * fields. The page-change listener then fills the feature cards and moves the highlighted dot.
 */
package com.evberen.yuppflix.ui.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Type;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.ui.widget.YuppTextViewBold;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.util.Navigator;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntroFragment extends Fragment{
    private static final String TAG = IntroFragment.class.getSimpleName();
    private Activity activity;
    private Context context;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * These view fields are reassigned on every instantiateItem call. The lookups search the whole
     * pager container, so they can bind to views on any page already attached.
     */
    private YuppTextView movieText, packageText, hdText, ccText;
    private YuppTextViewBold summaryText, summarySubText, packageContentText;

    private ImageView movieImage, packageImage, hdImage, ccImage, packageContentImage;

    private TextView[] dots;

    /**
     * Three page layouts; the length sets both the page count and the number of dots.
     */
    private int[] layoutIds;

    private LinearLayout summaryLayout, packageContentLayout, featuresLayout;
    private IntroPagerAdapter pagerAdapter;
    private AppPreferences preferences;
    private Button signInButton, trialButton, browseButton;
    /**
     * Index 0 is the trial-button label and index 1 is the browse-button label. It stays null when
     * the intro JSON is missing or parsing stopped before the buttons.
     */
    private String[] buttonTexts;
    private String backgroundUrl, packageImageUrl, packageDescription, summaryTitle, summaryDescription;
    /**
     * Set asynchronously by loadBackground once the bitmap arrives.
     */
    private Drawable backgroundDrawable;
    private Resources resources;
    /**
     * Exactly five entries each, filled by loadIntro.
     */
    private String featureImages[], featureTexts[];
    private final  String bullet = "&#8226;";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        this.context = context;
        preferences = AppPreferences.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_app_intro, container, false);
        loadIntro();
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(ViewGroup viewGroup){
        // Recorded every time the view is built, not only the first time.
        preferences.setFirstLaunch(1);
        Typeface boldTypeface = Typeface.createFromAsset(activity.getAssets(),"Lato-Bold.ttf");

        signInButton = (Button) viewGroup.findViewById(R.id.intro_signIn);
        signInButton.setTypeface(boldTypeface);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.introSignin);
                Intent intent = new Intent();
                // The "from" extra tells the opened screen that the user came from the intro.
                intent.putExtra("from", "Intro>");
                Navigator.getInstance(activity).openContent(Type.nav_signin.toString(), intent);
            }
        });

        trialButton = (Button) viewGroup.findViewById(R.id.getTrialButton);
        // Without intro data there is nothing to show, so go straight home
        if (buttonTexts == null) {
            Navigator.getInstance(activity).openContent(Type.nav_home.toString());
        } else {
            // optString never yields null, so index 0 is null only when the buttons array was
            // empty, and then the trial button is hidden.
            if (buttonTexts[0] != null) {
                trialButton.setText(buttonTexts[0]);
                trialButton.setTypeface(boldTypeface);
                trialButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.introJoinFreeTrial);
                        Intent intent = new Intent();
                        intent.putExtra("from", "Intro>");
                        Navigator.getInstance(activity).openContent(Type.nav_signup.toString(), intent);
                    }
                });
            } else {
                trialButton.setVisibility(View.GONE);
            }
        // A stored user id longer than one character counts as signed in. INVISIBLE hides both
        // buttons but keeps their layout space.
        if(preferences.getUserId() != null && preferences.getUserId().length()>1){
            signInButton.setVisibility(View.INVISIBLE);
            trialButton.setVisibility(View.INVISIBLE);
        }
        browseButton = (Button) viewGroup.findViewById(R.id.browseCatalogue);
        browseButton.setText(buttonTexts[1]);
        browseButton.setTypeface(boldTypeface);
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.introBrowseCatalogue);
                Navigator.getInstance(activity).openContent(Type.nav_home.toString());
            }
        });

            viewPager = (ViewPager) viewGroup.findViewById(R.id.intro_viewPager);
            dotsLayout = (LinearLayout) viewGroup.findViewById(R.id.layoutDots);

            // Page order is summary, package content, features; instantiateItem indexes this array
            // by position.
            layoutIds = new int[]{
                    R.layout.fragment_intro_summary,
                    R.layout.fragment_intro_package_content,
                    R.layout.fragment_intro_package_content_features
            };
            // Draws the dots for page 0 before the adapter is attached.
            updateDots(0);

            pagerAdapter = new IntroPagerAdapter();
            // With three pages, a limit of 3 keeps every page alive once created, so the views the
            // listener writes to are not destroyed on a swipe.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(pageChangeListener);

        }
    }

    public void loadBackground(String url){
        // Decodes the image at a 720x1280 target with center cropping, then hands it to
        // onResourceReady.
        Glide.with(activity).load(url).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>(720, 1280) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                // Kept so that page 0 can reapply it whenever it is instantiated. The pager is
                // unset while a cached bitmap arrives during loadIntro, or when setup went home.
                backgroundDrawable = new GlideBitmapDrawable(resources, bitmap);
                if (viewPager != null) viewPager.setBackground(backgroundDrawable);
            }
        });
    }

    public void loadImage(String url, ImageView imageView){
        // Unlike loadBackground, this load is tied to the fragment's lifecycle through
        // Glide.with(this).
        Glide.with(this).load(url).asBitmap().centerCrop().into(imageView);
    }

    private void updateDots(int currentPage){
        // Rebuilds every dot on each call: all start at size 22 in white, then the current page's
        // dot gets size 44 and the highlight colour. For example, updateDots(1) enlarges and
        // highlights the second of three dots.
        dots = new TextView[layoutIds.length];
        dotsLayout.removeAllViews();
        for (int i=0 ; i< dots.length; i++){
           dots[i]= new TextView(getActivity());
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(22);
            dots[i].setTextColor(Color.parseColor("#ffffff"));
            dotsLayout.addView(dots[i]);
        }
            if (dots.length > 0)
                dots[currentPage].setTextColor(Color.parseColor("#ff4e00"));

            dots[currentPage].setTextSize(44);

    }
   private void loadIntro(){
       // A null JSON leaves every field null, which makes setupViews open home.
       String introJson = preferences.getIntroJson();
       Logger.debug("introJson", introJson);
       if (introJson!= null){
          try{
              Logger.debug("introJson", introJson);
              JSONObject introObject = new JSONObject(introJson);
              JSONObject summaryObject = introObject.getJSONObject("summary");
              JSONObject titleObject = summaryObject.getJSONObject("title");
              summaryTitle = titleObject.getString("text");
              // The background load starts here, before any view exists; an empty URL is passed
              // through as is.
              backgroundUrl = summaryObject.optString("backgroundImage");
              loadBackground(backgroundUrl);
              JSONObject descObject = summaryObject.getJSONObject("description");
              summaryDescription = descObject.getString("text");
              JSONObject packageObject = introObject.getJSONObject("packageContent");
              // descObject is reused, now holding the package-content description with its text
              // and image.
              descObject = packageObject.getJSONObject("description");
              packageDescription = descObject.getString("text");
              packageImageUrl = descObject.getString("image");
              JSONArray features = packageObject.getJSONArray("features");
              // Exactly five features are read. A shorter array throws, and the catch skips the
              // buttons, so buttonTexts stays null and setupViews opens home.
              featureTexts = new String[5];
              featureImages = new String[5];
              for (int i =0; i < 5; i++) {
                  JSONObject feature = features.getJSONObject(i);
                  featureImages[i] = feature.getString("image");
                  featureTexts[i] = feature.optString("text");
              }
              JSONArray buttons = summaryObject.getJSONArray("buttons");
              buttonTexts = new String[2];
              // Labels fill in array order, and a missing text becomes an empty string.
              for (int i =0; i< buttons.length(); i++){
                  JSONObject button = buttons.optJSONObject(i);
                  buttonTexts[i] = button.optString("text");
              }

          }catch (Exception e){
              e.printStackTrace();
          }
       }
   }
    public class IntroPagerAdapter extends PagerAdapter{
        private LayoutInflater inflater;
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched from the activity again on every page instantiation.
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(layoutIds[position], container, false);
            container.addView(v);
            summaryLayout = (LinearLayout) container.findViewById(R.id.introSummaryLayout);
            packageContentLayout = (LinearLayout) container.findViewById(R.id.introPackageContentLayout);
            featuresLayout = (LinearLayout) container.findViewById(R.id.introPackageContentFeaturesLayout);
            summaryText = (YuppTextViewBold) container.findViewById(R.id.introSummaryText);
            summarySubText =  (YuppTextViewBold) container.findViewById(R.id.introSummarySubText);
            packageContentText = (YuppTextViewBold) container.findViewById(R.id.introPackageContentText);
            movieText = (YuppTextView) container.findViewById(R.id.introCardMovieText);
            packageText = (YuppTextView) container.findViewById(R.id.introCardPackageText);
            hdText = (YuppTextView) container.findViewById(R.id.introCardHDText);
            ccText = (YuppTextView) container.findViewById(R.id.introCardCCText);
            packageContentImage = (ImageView) container.findViewById(R.id.introPackageContentImage);
            movieImage = (ImageView) container.findViewById(R.id.introCardMovieImage);
            packageImage = (ImageView) container.findViewById(R.id.introCardPackageImage);
            hdImage = (ImageView) container.findViewById(R.id.introCardHDImage);
            ccImage = (ImageView) container.findViewById(R.id.introCardCCImage);

            // Summary texts are set on every instantiation, from whichever summary views the
            // container lookup found.
            summaryText.setText(summaryTitle);
            summarySubText.setText(summaryDescription);
            // Page 0 applies the stored background, which may still be null until loadBackground's
            // callback sets it on the pager. Page 1 loads the package image.
            if(position == 0){
                viewPager.setBackground(backgroundDrawable);
            } else if (position == 1){
                loadImage(packageImageUrl, packageContentImage);
            }
            return v;
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is identified by its root view, which instantiateItem returns as the key.
            return view== object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            container.removeView(v);
        }
    }
    ViewPager.OnPageChangeListener  pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Features 0, 1, 3 and 4 fill the four cards. The cards are filled only when a page is
            // selected, so they keep their layout defaults until the first page change.
            loadImage(featureImages[0], movieImage);
            loadImage(featureImages[1], packageImage);
            loadImage(featureImages[3], hdImage);
            loadImage(featureImages[4], ccImage);
            updateDots(position);
            // Shows at most 25 characters: a 40-character description shows its first 25, and a
            // 10-character one shows whole.
            packageContentText.setText(packageDescription.substring(0, Math.min(25, packageDescription.length())));
            movieText.setText(featureTexts[0]);
            packageText.setText(featureTexts[1]);
            hdText.setText(featureTexts[3]);
            ccText.setText(featureTexts[4]);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
