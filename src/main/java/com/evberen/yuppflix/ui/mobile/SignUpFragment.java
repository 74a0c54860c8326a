/*
 * Runs the account-creation screen: it shows a form for email, mobile number with a selectable
 * dialing code, and password, checks the input locally, and posts it as a signup request. onAttach
 * builds three request managers before onCreateView uses them. onCreateView first reads the
 * country list from preferences, then binds the views, then fires the consent-status and
 * page-content requests. The results come back to separate callbacks: consent sets the promotions
 * checkbox, content fills the header texts and reveals the form, and signup (this class's own
 * onResult) stores the credentials and opens the OTP screen. Analytics events are sent on page
 * open, on success and on every failure.
 */
package com.evberen.yuppflix.ui.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appsee.Appsee;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.uxcam.UXCam;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.model.ErrorResponse;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.ui.widget.YuppTextViewBold;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.adapter.ItemSelectionListener;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.activity.WebViewActivity;
import com.evberen.yuppflix.util.AppUtils;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the callback for the signup request and as the selection listener for the country-code
 * dialog.
 */
public class SignUpFragment extends Fragment implements ResponseCallback, ItemSelectionListener {
    private static final String TAG = SignUpFragment.class.getSimpleName();
    private ProgressBar progressBar;
    private Activity activity;
    private Resources resources;
    private LinearLayout signUpLayout;
    private TextInputEditText mobileCodeText;
    private TextInputEditText emailText;
    private TextInputEditText mobileText;
    private TextInputEditText passwordText;
    private String email;
    private String mobileNumber;
    private String password;
    private Button signInButton;
    private Button signUpButton;
    private ArrayList<Country> countries;
    private String mobileCode;
    private String flagIcon;
    private TextInputLayout emailLayout;
    private TextInputLayout mobileLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout mobileCodeLayout;
    /**
     * Shared by both validators: each call compiles its own pattern and overwrites these fields,
     * so they hold only the most recent check.
     */
    private Pattern pattern;
    private Matcher matcher;
    private String itemType;
    private YuppTextView termsText;
    private AppPreferences preferences;
    private YuppTextViewBold titleText;
    private YuppTextViewBold subTitleText;
    private YuppTextViewBold noteText;
    private int requestCount = 0;
    /**
     * Three separate request managers, so each server reply reaches its own callback: page
     * content, signup, and consent status.
     */
    private RequestManager contentRequest;
    private RequestManager signupRequest;
    private RequestManager consentRequest;
    private YuppTextView showPasswordText;
    private Drawable flagDrawable;
    private YuppTextView actionSupportText;
    /**
     * Analytics and navigation prefix taken from the fragment arguments; it is never null after
     * bindViews, so it can be concatenated into event names.
     */
    private String from;
    private TextView promotionalText;
    private CheckBox promotionalCheckBox;

    private String initialEmail;

    /**
     * Sets up the activity, resources, preferences and request managers; onCreateView relies on
     * all of them, so they must exist before the view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        resources = context.getResources();
        preferences = AppPreferences.getInstance(context);
        contentRequest = new RequestManager(context, contentCallback);
        signupRequest = new RequestManager(context, this);
        consentRequest = new RequestManager(context, consentCallback);
    }

    /**
     * Cancels the outstanding content and signup requests, so their callbacks don't touch views
     * after the fragment is gone.
     */
    @Override
    public void onDetach() {
        if (contentRequest != null)
            contentRequest.cancelTask();
        if (signupRequest != null)
            signupRequest.cancelTask();
        super.onDetach();
    }

    /**
     * Cancels the same two requests again; cancelling twice is harmless because each one is
     * null-checked first.
     */
    @Override
    public void onDestroy() {
        if (contentRequest != null)
            contentRequest.cancelTask();
        if (signupRequest != null)
            signupRequest.cancelTask();
        super.onDestroy();
    }

    /**
     * The order matters: loadCountries writes the dialing code and flag to preferences, and
     * bindViews reads them back. The requests run after bindViews so that the checkbox and the
     * header views their callbacks update are already bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_signup_page, container, false);
        loadCountries();
        com.evberen.base.common.AppUtils.hideKeyboard(activity);
        bindViews(rootView);
        consentRequest.requestGet("https://api.streamapp.example/tvportal/api/v2/user/consent/status?name=GDPR");
        loadPageContent();
        return rootView;
    }

    /**
     * Looks up every view and wires the listeners. The form stays hidden behind the progress bar
     * until contentCallback reveals it.
     */
    private void bindViews(ViewGroup rootView) {
        signUpLayout = (LinearLayout) rootView.findViewById(R.id.signUpLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        signUpLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        emailLayout = (TextInputLayout) rootView.findViewById(R.id.emailSupportLayout);
        mobileLayout = (TextInputLayout) rootView.findViewById(R.id.mobileTextInputLayout);
        passwordLayout = (TextInputLayout) rootView.findViewById(R.id.passwordSupportLayout);
        mobileCodeLayout=(TextInputLayout)rootView.findViewById(R.id.mobileCodeLayout);
        mobileCodeText = (TextInputEditText) rootView.findViewById(R.id.userMobileCode_singup);
        emailText = (TextInputEditText) rootView.findViewById(R.id.emailText);
        mobileText = (TextInputEditText) rootView.findViewById(R.id.userMobile);
        passwordText = (TextInputEditText) rootView.findViewById(R.id.password);
        actionSupportText = (YuppTextView)rootView.findViewById(R.id.actionSupportText);
        // The password layout is flagged as sensitive for the screen-capture libraries.
        UXCam.occludeSensitiveView(passwordLayout);
        Appsee.markViewAsSensitive(passwordLayout);

        actionSupportText.setText(resources.getString(R.string.actionSupportText));

        final Typeface latoRegular = Typeface.createFromAsset(activity.getAssets(), "Lato-Regular.ttf");
        passwordText.setTypeface(latoRegular);

        // The arguments must contain "itemType", because both button handlers call
        // equalsIgnoreCase on it. If it is missing, the first click throws.
        itemType =getArguments().getString("itemType");
        from = getArguments().getString("from") !=null?getArguments().getString("from"):"";


        emailText.setText(initialEmail, TextView.BufferType.NORMAL);
        emailLayout.setHint(resources.getString(R.string.emailFieldHint));
        mobileLayout.setHint(resources.getString(R.string.phoneFieldHint));
        passwordLayout.setHint(resources.getString(R.string.passwordFieldHint));
        mobileLayout.setHintAnimationEnabled(true);
        titleText = (YuppTextViewBold) rootView.findViewById(R.id.headerTitle);
        subTitleText = (YuppTextViewBold) rootView.findViewById(R.id.headerSubTitle);
        noteText = (YuppTextViewBold) rootView.findViewById(R.id.headerNote);
        addTextWatchers();

        termsText = (YuppTextView)rootView.findViewById(R.id.termAndConditionText);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        // loadCountries has just refreshed these preferences to match the stored country, so the
        // flag and the dialing code start out on that country.
        String flagUrl = preferences.getFlagIcon();
        mobileCode=String.valueOf(preferences.getMobileCode());
        loadFlagIcon(flagUrl);
        mobileText.setInputType(InputType.TYPE_CLASS_PHONE);

        mobileCodeText.setText("  +"+mobileCode, TextView.BufferType.EDITABLE);
        mobileCodeText.setTextSize(14);
        // Tapping the code field opens the country dialog with the list from loadCountries. The
        // choice comes back through onItemSelected.
        mobileCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showCountryDialog(activity, resources.getString(R.string.selectYourCountryCode), countries, 0, Type.sortMenuAlertDialog.toString(), SignUpFragment.this);
            }
        });
        signInButton = (Button) rootView.findViewById(R.id.footerActionButton);
        signInButton.setText(resources.getString(R.string.signIn));
        signInButton.setTextColor(resources.getColor(R.color.white));
        // Sign-in goes to the variant that matches the signup entry point, so a user who came from
        // the details screen returns through that flow.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemType.equalsIgnoreCase(Type.nav_signup_fromDetails.toString())) {
                    Navigator.getInstance(activity).openContent(Type.nav_signin_fromDetails.toString());

                } else {
                    Navigator.getInstance(activity).openContent(Type.nav_signin.toString());

                }
            }
        });
        signUpButton = (Button) rootView.findViewById(R.id.sign_up_button);
        Typeface latoBold = Typeface.createFromAsset(activity.getAssets(), "Lato-Bold.ttf");
        signUpButton.setTypeface(latoBold);
        // Validates in a fixed order (email, then mobile, then password) and shows an error only
        // on the first field that fails. The request is sent only when all three pass.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.evberen.base.common.AppUtils.hideKeyboard(activity);
                email = emailText.getText().toString();
                mobileNumber = mobileText.getText().toString();
                password = passwordText.getText().toString();
                if (!email.equals("") && isValidEmail(email)) {
                    // The mobile number needs at least 8 characters and must match isValidMobile.
                    // For example, "987654321" passes and "1234567" fails on length.
                    if(!mobileNumber.equals("") && (mobileNumber.length()>=8) && isValidMobile(mobileNumber))
                    {
                        if(!password.equals("") && (password.length()>=6))
                        {
                            // The dialing code is placed before the local number before
                            // normalizing. For example, code "44" and number "7123456789" become
                            // "447123456789" before normalization.
                            String mobileNumberWithCode = com.evberen.base.common.AppUtils.normalizeMobileNumber(mobileCode + mobileNumber);
                            emailLayout.setErrorEnabled(false);
                            mobileCodeLayout.setErrorEnabled(false);
                            mobileLayout.setErrorEnabled(false);
                            passwordLayout.setErrorEnabled(false);
                            HashMap<String, String> postData = new HashMap<String, String>();
                            postData.put("source", "streamapp");
                            postData.put("type", "1");
                            postData.put("email", email);
                            // Promotions are "true" only when the checkbox is bound and ticked. A
                            // missing or unticked box sends "false".
                            postData.put("send_promotions", (promotionalCheckBox == null || !promotionalCheckBox.isChecked())? "false" :"true");
                            postData.put("password", password);
                            postData.put("mobile", mobileNumberWithCode);
                            signupRequest.requestPost(postData, "https://api.streamapp.example/auth/api/v1/signup");
                            // The button stays disabled until onResult turns it back on, which
                            // blocks duplicate submissions.
                            progressBar.setVisibility(View.VISIBLE);
                            signUpButton.setEnabled(false);
                        }
                        else
                        {
                            passwordLayout.setError(resources.getString(R.string.errorPasswordField));
                            emailLayout.setErrorEnabled(false);
                            mobileCodeLayout.setErrorEnabled(false);
                            mobileLayout.setErrorEnabled(false);
                        }
                    }
                    else
                    {
                        mobileLayout.setError(resources.getString(R.string.errorWrongMobileField));
                        // A blank error puts the code field into its error state next to the
                        // number field, with no message of its own.
                        mobileCodeLayout.setError("  ");
                        emailLayout.setErrorEnabled(false);
                    }
                }
                else
                {
                    Logger.debug("u entered on click", "near email");
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(resources.getString(R.string.errorWrongEmailField));
                }
            }
        });
        showPasswordText = (YuppTextView)rootView.findViewById(R.id.showPasswordSignUp);
        showPasswordText.setText("Show");
        // Switches between masked and plain text, using the label to hold the current state:
        // "Hide" means the password is currently visible.
        showPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(showPasswordText.getText().toString().equalsIgnoreCase("Hide"))
               {
                   showPasswordText.setText("Show");
                   passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                   // The typeface is set again after each input-type change so the field keeps the
                   // same font in both modes. The selection call puts the cursor back at the end.
                   passwordText.setTypeface(latoRegular);
                   passwordText.setSelection(passwordText.length());
               }
               else
               {
                   showPasswordText.setText("Hide");
                   passwordText.setInputType(InputType.TYPE_CLASS_TEXT);
                   passwordText.setTypeface(latoRegular);
                   passwordText.setSelection(passwordText.length());
               }
            }
        });

        promotionalText = (TextView)rootView.findViewById(R.id.prmotionalTextView);
        String promotionalMessage  = resources.getString(R.string.promotional_terms_text);
        ClickableSpan clickablePromotionalLink = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url","http://www.tvportal.example/PromotionalTerms.aspx");
                startActivity(intent);
            }
        };
        String promotional_terms = resources.getString(R.string.promotional_terms);
        SpannableString ss = new SpannableString(promotionalMessage);
        // The clickable, colored part runs from the length of the promotional_terms string to the
        // end of the message. For example, with a 20-character prefix in a 50-character message,
        // characters 20 to 49 open the promotional terms page.
        ss.setSpan(clickablePromotionalLink, promotional_terms.length(), promotionalMessage.length(), 0);
        // Logs the page-open event with no status suffix. It needs "from", which was read earlier
        // in this method.
        logSignupEvent(-1);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.safetyorange)), promotional_terms.length(),promotionalMessage.length(), 0);
        promotionalText.setMovementMethod(LinkMovementMethod.getInstance());
        promotionalText.setText(promotionalMessage, TextView.BufferType.SPANNABLE);
        promotionalText.setText(ss);


        // terms, privacy and cookie policy links
        setupTermsText();

        // Bound last, so consentCallback and the signup click handler null-check it.
        promotionalCheckBox = (CheckBox)rootView.findViewById(R.id.promotionalCheckBox);
    }

    /**
     * Builds the terms line as one string with three clickable, colored ranges, each opening a web
     * page in WebViewActivity. The offsets depend on how the resource strings are composed.
     */
    private void setupTermsText() {
        final String fullText = resources.getString(R.string.full_text);
        Logger.debug("full text length", "+++++++++"+fullText.length());
        final String commonText = resources.getString(R.string.common_text);
        Logger.debug("commontext length", "+++++++++"+commonText.length());
        ClickableSpan clickableTermsLink = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://www.tvportal.example//termsconditions.aspx");
                startActivity(intent);
            }
        };

        ClickableSpan clickablePrivacyLink = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://www.tvportal.example//help//privacy-terms");
                startActivity(intent);
            }
        };
        ClickableSpan clickableCookieLink = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://www.tvportal.example/help/cookie-policy");
                startActivity(intent);
            }
        };

        final String termsConditionsText = resources.getString(R.string.terms_conditions_text);
        final String privacyPolicy = resources.getString(R.string.privacy_policy);
        SpannableString ss = new SpannableString(fullText);
        // The terms range starts right after commonText and stops one character short of its full
        // length. For example, with commonText of 10 and terms of 20 characters, it covers indices
        // 10 to 28.
        ss.setSpan(clickableTermsLink, commonText.length(), commonText.length() + termsConditionsText.length() - 1, 0);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.safetyorange)), commonText.length(),commonText.length() + termsConditionsText.length() - 1, 0);

        // The privacy range starts right after the terms text and extends one character past the
        // privacy string's length. In the same example, with a 14-character privacy string it
        // covers 30 to 44.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.safetyorange)), commonText.length() + termsConditionsText.length(),commonText.length() + termsConditionsText.length() + privacyPolicy.length() +1, 0);
        ss.setSpan(clickablePrivacyLink, commonText.length() + termsConditionsText.length(), commonText.length() + termsConditionsText.length() + privacyPolicy.length() +1 , 0);

        // The cookie range is measured back from the end of fullText. It spans the last
        // cookie_policy_text.length() characters, so the cookie text must end the full string.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.safetyorange)), fullText.length()-getString(R.string.cookie_policy_text).length() , fullText.length(), 0);
        ss.setSpan(clickableCookieLink, fullText.length()-getString(R.string.cookie_policy_text).length(), fullText.length(), 0);


        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(fullText, TextView.BufferType.SPANNABLE);
        termsText.setText(ss);
    }

    /**
     * Each watcher clears the error of its own field as soon as the user edits it.
     */
    private void addTextWatchers() {
        emailText.addTextChangedListener(emailWatcher);
        mobileText.addTextChangedListener(mobileWatcher);
        passwordText.addTextChangedListener(passwordWatcher);

    }

    /**
     * Handles the consent-status reply and changes the checkbox only when status is "0". Error
     * code 106 leaves it unticked, any other error code ticks it, and any other status leaves it
     * as it is. Parse failures are ignored.
     */
    private ResponseCallback consentCallback = new ResponseCallback() {
        @Override
        public void onResult(String response, int responseCode) {
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equalsIgnoreCase("0")) {
                        ErrorResponse error = (ErrorResponse) ApiClient.getInstance().parseObject(jsonObject.getJSONObject("error"), ErrorResponse.class);
                        if(error.getCode() == 106){
                            if(promotionalCheckBox != null)promotionalCheckBox.setChecked(false);
                        }else {
                            if(promotionalCheckBox != null)promotionalCheckBox.setChecked(true);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * An expired session only shows the dialog and leaves the form hidden. Otherwise, the title
     * comes from title.text and the subtitle and note from the first element of "features". The
     * form is revealed even when the reply is missing or fails to parse.
     */
    private ResponseCallback contentCallback = new ResponseCallback() {
        @Override
        public void onResult(String response, int responseCode) {
            if (responseCode == resources.getInteger(R.integer.Session_Expired_Response_code)) {
                GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
            } else {
                if (response != null && !response.equalsIgnoreCase("-1")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject titleJson = jsonObject.getJSONObject("title");
                        titleText.setText(titleJson.getString("text"));
                        JSONArray featureArray = jsonObject.getJSONArray("features");
                        JSONObject firstFeature = featureArray.getJSONObject(0);
                        subTitleText.setText(firstFeature.getString("text"));
                        noteText.setText(firstFeature.getString("note"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                signUpLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Requests the signup page texts for the stored country code. The reply goes to
     * contentCallback.
     */
    private void loadPageContent() {
        String countryCode = preferences.getCountryCode();
        String url = "https://api.streamapp.example/tvportal/streamapp/api/v1/static/content/package/content?country=" + countryCode + "&page_name=signup";
        contentRequest.requestGet(url);
    }

    /**
     * Parses the country list stored as JSON in preferences. For the first entry whose code
     * matches the stored country code, it saves that entry's dialing code, flag and name. If
     * nothing matches, the preferences stay unchanged. If parsing fails, countries stays null and
     * the code dialog gets no list.
     */
    private void loadCountries() {
        Logger.debug("country details JSON", preferences.getCountryDetailsJson());
        String countryDetails = preferences.getCountryDetailsJson();
        try {
            countries = ApiClient.getInstance().parseList(new JSONArray(countryDetails), Country.class);
            int size = countries.size();
            String countryCode = preferences.getCountryCode();
            for (int i = 0; i < size; i++) {
                Country country = countries.get(i);
                if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                    preferences.setMobileCode(country.getMobileCode());
                    preferences.setFlagIcon(country.getFlagIcon());
                    preferences.setCountryName(country.getCountry());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the signup reply and always re-enables the button first. Status "1" counts as
     * success; any other status shows the server's error message. A null or "-1" response, or a
     * parse error, logs a failure and hides the progress bar.
     */
    @Override
    public void onResult(String response, int responseCode) {
        signUpButton.setEnabled(true);
        if (responseCode == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            logSignupEvent(0);
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        } else {
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                            logSignupEvent(1);
                            AppPreferences.getInstance(activity).setBoolean("pref_key_is_user_consented", false);
                            AppPreferences.getInstance(activity).setBoolean("pref_key_is_user_consented_for_cookie", true);
                            progressBar.setVisibility(View.INVISIBLE);
                            // Stores the full number, email and password that were sent,
                            // presumably for the next step after the OTP screen.
                            preferences.setMobileNumber(mobileCode + mobileNumber);
                            preferences.setUserName(email);
                            preferences.setUserPassword(password);
                            JSONObject responseJson = jsonObject.getJSONObject("response");
                            if (responseJson.has("userId"))
                                preferences.setUserId(responseJson.getString("userId"));
                            Intent i=new Intent();
                            // Adds a breadcrumb to the entry path and passes it to the OTP screen
                            // as "from".
                            i.putExtra("from",from + "Create TvPortal Account>");

                            // When signup started from the details flow, the host activity is
                            // finished after the OTP screen opens. The plain signup flow leaves it
                            // in place.
                            if (itemType.equalsIgnoreCase(Type.nav_signup_fromDetails.toString())) {
                                Navigator.getInstance(activity).openContent(Type.nav_otp_fromDetails.toString(), i);
                                getActivity().finish();
                            } else {
                                Navigator.getInstance(activity).openContent(Type.nav_otp_fromsignup.toString(), i);
                            }
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(activity, jsonObject.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            logSignupEvent(0);
                        }
                    }
                } catch (Exception e) {
                    logSignupEvent(0);
                    progressBar.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            } else {
                logSignupEvent(0);
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, "something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the event name as from + createAccount + suffix: 0 adds the failure suffix, 1 adds
     * the success suffix, and -1 or any other value adds none. For example, with from "" and flag
     * -1, the name is just createAccount. The country code is always attached as an attribute.
     */
    public void logSignupEvent(int successFlag)
    {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(AnalyticsTracker.country, preferences.getCountryCode());

        String status = "";
        if (successFlag >= 0) {
            switch (successFlag) {
                case 0:
                    status = AnalyticsTracker.failedSuffix;
                    break;
                case 1:
                    status = AnalyticsTracker.successSuffix;
                    break;
                default:
                    break;
            }
        }
        AnalyticsTracker.getInstance().tagEventWithAttributes(from + AnalyticsTracker.createAccount+ status, properties);
    }

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            emailLayout.setErrorEnabled(false);
            emailLayout.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mobileLayout.setErrorEnabled(false);
            mobileCodeLayout.setErrorEnabled(false);
            mobileLayout.setError(null);
            mobileCodeLayout.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Clears the password error on any edit.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            passwordLayout.setErrorEnabled(false);
            passwordLayout.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN =
                        "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";


        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }


    private boolean isValidMobile(String mobile) {
        // Allows a digit or "+" followed by 7 to 15 digits, so 8 to 16 characters in total. For
        // example, "+4471234567" matches and "12-345678" does not.
        String MOBILE_PATTERN = "^[0-9\\+][0-9]{7,15}";

        pattern = Pattern.compile(MOBILE_PATTERN);
        matcher = pattern.matcher(mobile);
        return matcher.matches();
    }
    /**
     * Loads the flag into a fixed 32 by 25 bitmap target. When it arrives, the flag is set at the
     * start of the code field and the drop-down arrow at the end. Until then, the field shows no
     * flag.
     */
    public void loadFlagIcon(String url) {
        Glide.with(activity).load(url).asBitmap().centerCrop().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(32, 25) {
            @Override
            public void onResourceReady(final Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                flagDrawable = new GlideBitmapDrawable(resources, bitmap);
                mobileCodeText.setCompoundDrawablesRelativeWithIntrinsicBounds(flagDrawable, null, resources.getDrawable(R.mipmap.drop_down_arrow), null);
            }
        });
    }
    /**
     * Item actions from the dialog need no handling on this screen.
     */
    @Override
    public void onItemAction(String action, int categoryPosition) {

    }

    /**
     * Applies the country picked in the dialog: it updates the dialing code used by the next
     * signup, reloads the flag, saves the flag to preferences, and redraws the code text in the
     * same format bindViews uses.
     */
    @Override
    public void onItemSelected(int position) {
        mobileCode = countries.get(position).getMobileCode().toString();
        flagIcon = countries.get(position).getFlagIcon().toString();
        loadFlagIcon(flagIcon);
        preferences.setFlagIcon(flagIcon);
        mobileCodeText.setText("  +"+mobileCode, TextView.BufferType.EDITABLE);
        mobileCodeText.setTextSize(14);
    }

}
