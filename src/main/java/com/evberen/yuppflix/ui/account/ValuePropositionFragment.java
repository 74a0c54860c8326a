/*
 * Shows an about page, a how-it-works list and a list of features with images, all fetched from a
 * server for the stored country code. onAttach builds a RequestManager with this fragment as its
 * callback, and onCreateView binds the views and starts the GET, hiding the content behind a
 * progress bar. onResult parses the JSON into title texts and the processFeatures, contentFeatures
 * and contentImages arrays, then populateViews pushes those arrays into fixed views by index.
 * onDestroy cancels the request task if one was made.
 */
package com.evberen.yuppflix.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.GenericMethodUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValuePropositionFragment extends Fragment implements ResponseCallback {
    /**
     * Created in onAttach with this fragment as callback, so every response comes back through
     * onResult.
     */
    private RequestManager dataRequest;

    private YuppTextView aboutTitleText;
    private YuppTextView aboutDescriptionText;
    private YuppTextView whatYouGetText;
    private YuppTextView moviesText;
    private YuppTextView freeTrialText;
    private YuppTextView multipleDevicesText;
    private YuppTextView hdText;
    private YuppTextView ccText;
    private YuppTextView hassleText;
    private YuppTextView howItWorksTitleText;
    private YuppTextView howItWorksFirstText;
    private YuppTextView howItWorksSecondText;
    private YuppTextView howItWorksThirdText;

    private ImageView moviesImage;
    private ImageView freeTrialImage;
    private ImageView multipleDevicesImage;
    private ImageView hdImage;
    private ImageView ccImage;
    private ImageView hassleImage;
    private LinearLayout valuePropositionLayout;

    /**
     * contentImages and contentFeatures are filled together from packageContent.features, so index
     * i of each belongs to the same feature; processFeatures comes from packageProcess.features,
     * and all three stay null until a response parses.
     */
    private String[] contentImages;
    private String[] contentFeatures;
    private String[] processFeatures;

    private Activity activity;
    private Resources resources;
    private ProgressBar progressBar;

    private String TAG = ValuePropositionFragment.class.getSimpleName();
    private Drawable imageDrawable;
    private AppPreferences appSettings;

    @Override
    public void onDestroy() {
        // dataRequest is only set in onAttach, so the null check covers a fragment destroyed
        // without ever being attached.
        if (dataRequest != null)
            dataRequest.cancelTask();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        resources = context.getResources();
        appSettings = AppPreferences.getInstance(context);
        dataRequest = new RequestManager(context, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // attachToRoot is false so the caller attaches the returned view; bindViews must run
        // before loadContent, which touches valuePropositionLayout and progressBar.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_value_proposition, container, false);
        bindViews(view);
        loadContent();
        return view;
    }

    private void loadContent() {
        // The content stays hidden until onResult reveals it; on a session-expired code it is
        // never revealed and the progress bar keeps showing, since that branch skips the
        // visibility reset.
        valuePropositionLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The stored country code is appended to the query string, so the page content differs per
        // country; the reply arrives in onResult.
        dataRequest.requestGet("https://api.moviebox.example/vidapp/moviebox/api/v1/static/content/about/page?country=" + appSettings.getCountryCode());
    }

    private void bindViews(ViewGroup view) {
        valuePropositionLayout = (LinearLayout) view.findViewById(R.id.valuePropositionLayout);

        aboutTitleText = (YuppTextView) view.findViewById(R.id.aboutTextView);
        aboutDescriptionText = (YuppTextView) view.findViewById(R.id.aboutDescriptiontext);
        whatYouGetText = (YuppTextView) view.findViewById(R.id.whatyougetTextView);
        moviesText = (YuppTextView) view.findViewById(R.id.moviesText_valueProposition);
        freeTrialText = (YuppTextView) view.findViewById(R.id.freeTrailText_valueProposition);
        multipleDevicesText = (YuppTextView) view.findViewById(R.id.multipleDevicesText_valueProposition);
        hdText = (YuppTextView) view.findViewById(R.id.HDText_valueProposition);
        ccText = (YuppTextView) view.findViewById(R.id.CCText_valueProposition);
        hassleText = (YuppTextView) view.findViewById(R.id.hassleText_valueProposition);
        howItWorksTitleText = (YuppTextView) view.findViewById(R.id.howItWorksText);
        howItWorksFirstText = (YuppTextView) view.findViewById(R.id.howItWorksFirstText);
        howItWorksSecondText = (YuppTextView) view.findViewById(R.id.howItWorksSecondText);
        howItWorksThirdText = (YuppTextView) view.findViewById(R.id.howItWorksThirdText);

        moviesImage = (ImageView) view.findViewById(R.id.moviesImage_valueProposition);
        freeTrialImage = (ImageView) view.findViewById(R.id.freeTrailImage_valueProposition);
        multipleDevicesImage = (ImageView) view.findViewById(R.id.multipleDevicesImage_valueProposition);
        hdImage = (ImageView) view.findViewById(R.id.HDImage_valueProposition);
        ccImage = (ImageView) view.findViewById(R.id.CCImage_valueProposition);
        hassleImage = (ImageView) view.findViewById(R.id.hassleImage_valueProposition);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    /**
     * Reads fixed indexes, so it needs at least six content features and three process features;
     * with fewer, the array access throws inside onResult's try, the catch absorbs it and the
     * remaining views stay unset, while extra entries are ignored.
     */
    private void populateViews() {
        loadImage(contentImages[0], moviesImage);
        loadImage(contentImages[1], freeTrialImage);
        loadImage(contentImages[2], multipleDevicesImage);
        loadImage(contentImages[3], hdImage);
        loadImage(contentImages[4], ccImage);
        loadImage(contentImages[5], hassleImage);

        // Only a set imageDrawable replaces the loaded movies image.
        if (imageDrawable != null)
            moviesImage.setImageDrawable(imageDrawable);

        moviesText.setText(contentFeatures[0]);
        freeTrialText.setText(contentFeatures[1]);
        multipleDevicesText.setText(contentFeatures[2]);
        hdText.setText(contentFeatures[3]);
        ccText.setText(contentFeatures[4]);
        hassleText.setText(contentFeatures[5]);

        howItWorksFirstText.setText(processFeatures[0]);
        howItWorksSecondText.setText(processFeatures[1]);
        howItWorksThirdText.setText(processFeatures[2]);
    }

    public void loadImage(String URLsPath, ImageView ivContainer) {
        // Glide.with(this) ties the load to this fragment's lifecycle; asBitmap decodes a still
        // image and fitCenter scales it to fit inside the view without cropping.
        Glide.with(this).load(URLsPath).asBitmap().fitCenter().into(ivContainer);
    }

    @Override
    public void onResult(String response, int responseCode) {
        // The session-expired code is read from an integer resource, and getActivity must be
        // non-null when this callback runs.
        if (responseCode == getActivity().getResources().getInteger(
                R.integer.Session_Expired_Response_code)) {
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);

        } else {
            // A null response or the literal "-1" counts as no response and only shows a toast;
            // anything else is parsed.
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    // A missing key or wrong type throws, and the catch below only prints it;
                    // views set before the failure keep their new text and the rest keep their
                    // layout values.
                    JSONObject mainObject = new JSONObject(response);
                    // =========================== about ===========================================
                    JSONObject aboutObject = mainObject.getJSONObject("about");

                    JSONObject titleObject = aboutObject.getJSONObject("title");
                    aboutTitleText.setText(titleObject.getString("text"));

                    JSONObject descObject = aboutObject.getJSONObject("description");
                    aboutDescriptionText.setText(descObject.getString("text"));

                    // ========================== packageProcess ==============================================
                    JSONObject processObject = mainObject.getJSONObject("packageProcess");
                    JSONObject processTitleObject = processObject.getJSONObject("title");
                    howItWorksTitleText.setText(processTitleObject.getString("text"));

                    JSONArray featuresArray = processObject.getJSONArray("features");
                    // Sized from the response, e.g. three process entries give an array of length
                    // 3 holding each entry's text in order.
                    processFeatures = new String[featuresArray.length()];
                    for (int i = 0; i < featuresArray.length(); i++) {
                        JSONObject featureObj = featuresArray.getJSONObject(i);
                        processFeatures[i] = featureObj.getString("text");
                    }
                    // =========================== packageContent ===============================================
                    JSONObject contentObject = mainObject.getJSONObject("packageContent");
                    JSONObject titleContentObject = contentObject.getJSONObject("title");
                    whatYouGetText.setText(titleContentObject.getString("text"));

                    JSONArray contentFeaturesArray = contentObject.getJSONArray("features");
                    contentFeatures = new String[contentFeaturesArray.length()];
                    // Both arrays share the features length; every feature must hold both "text"
                    // and "image", or getString throws and populateViews is skipped.
                    contentImages = new String[contentFeaturesArray.length()];

                    for (int i = 0; i < contentFeaturesArray.length(); i++) {
                        JSONObject featureObj = contentFeaturesArray.getJSONObject(i);
                        contentFeatures[i] = featureObj.getString("text");
                        contentImages[i] = featureObj.getString("image");

                    }
                    // Runs only after all three sections parse, so images and feature texts are
                    // never set from a response that failed partway.
                    populateViews();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, "DIDNT GET REPONSE", Toast.LENGTH_SHORT).show();
            }
            // Reached after both the parsed path and the no-response path, so the layout is
            // revealed even when parsing failed.
            valuePropositionLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
