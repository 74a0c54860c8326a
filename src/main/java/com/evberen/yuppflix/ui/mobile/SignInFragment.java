/*
 * Shows a sign-in form that takes an email or a mobile number with a password, or a mobile number
 * for OTP sign-in, and posts it through RequestManager. The three RequestManager instances made in
 * onAttach each send their response to a different handler: contentCallback fills the header from
 * a page-content request, otpCallback opens the OTP screen, and the fragment's own onResult
 * handles login. mobileTextWatcher switches the shared loginType between "1" (email) and "2"
 * (mobile) as the user types, and the Sign In button reads loginType to pick a submit path. A
 * successful login writes user data to AppPreferences and chooses the next screen from the stored
 * mobile status, the card status and the itemType argument.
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
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsee.Appsee;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.uxcam.UXCam;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.ui.widget.YuppTextViewBold;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.ui.adapter.ItemSelectionListener;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/********************************************************************************************
 Sign In Screen
 *********************************************************************************************/

public class SignInFragment extends Fragment implements ResponseCallback,ItemSelectionListener {
    private static final String TAG = SignInFragment.class.getSimpleName();
    private Activity activity;
    private AppPreferences prefs;
    private Resources resources;
    private TextInputEditText mobileCodeField;
    private TextInputLayout mobileLayout, passwordLayout, mobileCodeLayout;
    private LinearLayout signInLayout;
    private ProgressBar progressBar;
    private Button signInButton, footerButton;
    /**
     * loginType is "1" for email and "2" for mobile. bindViews sets it, mobileTextWatcher changes
     * it, and the Sign In click handler reads it.
     */
    private String loginType, userName, password, mobileCode, itemType;
    private String flagIcon;
    private RelativeLayout mobileSignInLayout, passwordSignInLayout;
    private TextInputEditText mobileField, passwordField;
    private String fromSource;
    private ArrayList<Country> countries;
    /**
     * Created in onAttach and cancelled in both onDetach and onDestroy. loginRequest reports to
     * this fragment's onResult, and the other two report to their own callbacks.
     */
    private RequestManager contentRequest, loginRequest, otpRequest;
    private YuppTextView termsText;
    private YuppTextView forgotPasswordText, showPasswordText;
    private CheckBox otpCheckBox;
    private WebView webView;
    private Drawable flagDrawable;
    private YuppTextViewBold headerTitle, headerSubTitle;
    /**
     * Both are overwritten on every isValidEmail and isValidMobile call and carry nothing between
     * calls.
     */
    private Pattern pattern;
    private Matcher matcher;
    private ImageView supportImage;

    /**
     * Handles the page-content response, which should be JSON with title.text and a features array
     * whose first entry has text. The form is shown and the spinner hidden whatever the outcome,
     * so the form still appears when the request or the parsing fails.
     */
    private ResponseCallback contentCallback = new ResponseCallback() {
        @Override
        public void onResult(String response, int responseCode) {
            // On the session-expired code the header gets fixed text, and the body below is still
            // parsed if it is present.
            if (getActivity()!=null && responseCode == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)
                    && headerTitle!=null) {

                headerTitle.setText("Signin using your existing Account");

            }
            // A response of "-1" is handled like a missing response, and the header keeps its
            // layout text.
            if(response!=null && !response.equalsIgnoreCase("-1")) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject titleObj = jsonObject.getJSONObject("title");
                    headerTitle.setText(titleObj.getString("text"));
                    // getJSONObject(0) throws on an empty features array, so control reaches the
                    // catch after the title has already been set.
                    JSONObject firstFeature = jsonObject.getJSONArray("features").getJSONObject(0);
                    headerSubTitle.setText(firstFeature.getString("text"));
                    Logger.debug("headerTitle", titleObj.getString("text"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            signInLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Opens the OTP screen for any response and code. submitMobileLogin stored the number in prefs
     * before it sent the request.
     */
    private ResponseCallback otpCallback = new ResponseCallback() {
        @Override
        public void onResult(String response, int responseCode) {
            Navigator.getInstance(getActivity()).openContent(Type.nav_otp_fromsignin.toString());
        }

    };


    @Override
    public void onDetach() {
        if (contentRequest != null) contentRequest.cancelTask();
        if (loginRequest != null) loginRequest.cancelTask();
        if (otpRequest != null) otpRequest.cancelTask();
        super.onDetach();
    }

    @Override
    public void onDestroy() {

        if (contentRequest != null) contentRequest.cancelTask();
        if (loginRequest != null) loginRequest.cancelTask();
        if (otpRequest != null) otpRequest.cancelTask();
        super.onDestroy();

    }

    /**
     * Sets activity, resources, prefs and the three RequestManagers before onCreateView runs,
     * because bindViews and loadContentPackage use all of them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        resources = context.getResources();
        prefs = AppPreferences.getInstance(context);
        contentRequest = new RequestManager(context, contentCallback);
        otpRequest = new RequestManager(context, otpCallback);
        loginRequest = new RequestManager(context, this);

    }

    /**
     * The order matters. loadCountries writes the current country's mobile code to prefs, and
     * bindViews then reads it into mobileCode. loadContentPackage runs last because
     * contentCallback writes to views that bindViews binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_signin, container, false);
        loadCountries();
        AppUtils.hideKeyboard(activity);
        bindViews(viewGroup);
        loadContentPackage();
        return viewGroup;

    }

    private void bindViews(ViewGroup vg) {

        // Declaring UI components
        signInLayout = (LinearLayout) vg.findViewById(R.id.signInLayout);
        progressBar = (ProgressBar) vg.findViewById(R.id.progressBar);

        mobileSignInLayout = (RelativeLayout) vg.findViewById(R.id.mobileSignIN);
        passwordSignInLayout = (RelativeLayout) vg.findViewById(R.id.passwordSignIn);
        showPasswordText = (YuppTextView) vg.findViewById(R.id.showPasswordSignIn);

        mobileField = (TextInputEditText) vg.findViewById(R.id.userMobile);
        termsText = (YuppTextView) vg.findViewById(R.id.termAndConditionText);
        forgotPasswordText = (YuppTextView) vg.findViewById(R.id.signinForgotpassword);

        mobileCodeLayout = (TextInputLayout) vg.findViewById(R.id.mobileCodeLayout);
        passwordLayout = (TextInputLayout) vg.findViewById(R.id.passwordTextInputLayout);
        mobileLayout = (TextInputLayout) vg.findViewById(R.id.mobileTextInputLayout_signin);

        mobileCodeField = (TextInputEditText) vg.findViewById(R.id.userMobileCode);
        passwordField = (TextInputEditText) vg.findViewById(R.id.userPassword);

        otpCheckBox = (CheckBox) vg.findViewById(R.id.otplogin_checkbox);
        webView = (WebView) vg.findViewById(R.id.webView);

        webView.setWebViewClient(new LinkWebViewClient());
        // getArguments() must be non-null and hold "itemType". itemType is later compared with
        // equalsIgnoreCase without a null check. "from" falls back to an empty string so it can
        // prefix event names and the "from" extra.
        itemType = getArguments().getString("itemType");
        fromSource = (getArguments().getString("from") != null) ? getArguments().getString("from") : "";

        // Kept in a local so the show/hide toggle can apply it again after it changes the input
        // type.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "Lato-Regular.ttf");
        passwordField.setTypeface(font);
        supportImage=vg.findViewById(R.id.mobileSupportImage);
        supportImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.email));
        UXCam.occludeSensitiveView(passwordLayout);
        Appsee.markViewAsSensitive(passwordLayout);

        // Sets the consent flag to false every time the views are bound.
        AppPreferences.getInstance(getActivity()).setBoolean("pref_key_is_user_consented",false);

        // Setting existing views to visible and make it default login using email
        progressBar.setVisibility(View.VISIBLE);
        mobileSignInLayout.setVisibility(View.VISIBLE);
        mobileCodeLayout.setVisibility(View.GONE);
        mobileCodeField.setVisibility(View.GONE);

        passwordLayout.setHint(resources.getString(R.string.passwordFieldHint));
        mobileLayout.setHint("Email/Mobile Number");
        mobileLayout.setHintAnimationEnabled(true);

        // The form starts in email mode. It moves to mobile mode once the field holds only digits,
        // '/' or '+'.
        loginType = "1";
        // Attaches the watcher that switches modes. Another watcher added further down clears
        // errors on the same field, and both run on every edit.
        attachMobileWatcher();


        headerTitle = vg.findViewById(R.id.headerTitle);
        headerSubTitle = vg.findViewById(R.id.headerSubTitle);

        mobileCodeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens a country picker over countries. The choice comes back through
                // onItemSelected, which sets mobileCode and the flag.
                com.evberen.yuppflix.util.AppUtils.showCountryDialog(activity, resources.getString(R.string.selectYourCountryCode), countries, 0, Type.sortMenuAlertDialog.toString(),SignInFragment.this);

            }
        });

        // Comes from the prefs value that loadCountries just updated. onItemSelected replaces it
        // when the user picks a country.
        mobileCode = String.valueOf(prefs.getMobileCode());
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(AppUtils.makePrivacyLinkText(activity, activity.getResources().getString(R.string.signintermAndCondition)), TextView.BufferType.SPANNABLE);
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Navigator.getInstance(activity).openWebView(Type.nav_privacy_and_terms.toString(), null);
            }
        });

        signInButton = (Button) vg.findViewById(R.id.signInButton);
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "Lato-Bold.ttf");
        signInButton.setTypeface(tf);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(activity);
                // Read at click time. Both submit methods validate this value.
                password = passwordLayout.getEditText().getText().toString();

             if(password.length()>6) {
             }
                // Only "1" and "2" are ever assigned to loginType, so one of the two submit paths
                // always runs.
                if (loginType.equals("1")) {
                    submitEmailLogin();
                } else if (loginType.equals("2")) {
                    submitMobileLogin();
                }

            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Navigator.getInstance(activity).openContent(Type.nav_forgotPassword.toString());
            }
        });

        //common button
        footerButton = (Button) vg.findViewById(R.id.footerActionButton);
        footerButton.setText(resources.getString(R.string.signUp));
        footerButton.setTextColor(resources.getColor(R.color.white));
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                // Adds this screen to the source chain. For example, a fromSource of "Home>"
                // becomes "Home>SignIn>".
                intent.putExtra("from", fromSource + "SignIn>");
                // When the screen was opened from details, the host activity is finished after
                // sign-up opens. From anywhere else it stays open.
                if (itemType.equalsIgnoreCase(Type.nav_signin_fromDetails.toString())) {

                    Navigator.getInstance(activity).openContent(Type.nav_signup_fromDetails.toString(), intent);
                    getActivity().finish();

                } else {

                    Navigator.getInstance(activity).openContent(Type.nav_signup.toString(), intent);

                }


            }
        });

        // The label also holds the toggle state. "Show" means the password is masked and "Hide"
        // means it is visible.
        showPasswordText.setText("Show");
        showPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (showPasswordText.getText().toString().equalsIgnoreCase("Hide")) {
                    showPasswordText.setText("Show");
                    // The password variation masks the text. Changing the input type resets the
                    // typeface and cursor, so the font and end-of-text selection are applied again
                    // after it.
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordField.setTypeface(font);
                    passwordField.setSelection(passwordField.length());

                } else {
                    showPasswordText.setText("Hide");
                    // Plain text, so the password is shown unmasked.
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordField.setTypeface(font);
                    passwordField.setSelection(passwordField.length());

                }

            }
        });

        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit methods put an error on both the mobile and the code layout when the
                // identifier is invalid, so any edit clears both.
                mobileLayout.setErrorEnabled(false);
                mobileCodeLayout.setErrorEnabled(false);

                mobileCodeLayout.setError("");
                mobileLayout.setError(null);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the password error that a submit method set.
                passwordLayout.setErrorEnabled(false);
                passwordLayout.setError(null);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Passing -1 logs the sign-in event with no suffix when the screen is built, unlike the
        // success and failure events.
        trackSignInStep(-1);

    }

    /**
     * Loads every link clicked inside the WebView in that same WebView instead of handing it to
     * another app.
     */
    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            // Return true means this method will handle the url request.
            return true;
        }
    }

    private void submitEmailLogin() {
        userName = mobileField.getText().toString();
        if (!userName.equals("") && isValidEmail(userName)) {
            if (!password.equals("") && password.length() >= 6) {
                mobileLayout.setErrorEnabled(false);
                mobileCodeLayout.setErrorEnabled(false);
                passwordLayout.setErrorEnabled(false);

                HashMap<String, String> paramsMap = new HashMap<>();
                Logger.debug(TAG, "signInButton");
                paramsMap.put("source", "vidapp");
                paramsMap.put("type", "1");
                paramsMap.put("user", userName);
                paramsMap.put("password", password);
                loginRequest.requestPost(paramsMap, "https://api.vidapp.example/auth/api/v1/login");

                // The spinner stays on and the button stays disabled until onResult enables it
                // again.
                progressBar.setVisibility(View.VISIBLE);
                signInButton.setEnabled(false);
            } else {

                passwordLayout.setErrorEnabled(true);
                passwordLayout.setError(resources.getString(R.string.errorPasswordField));
                mobileLayout.setErrorEnabled(false);
                mobileCodeLayout.setErrorEnabled(false);
            }
        } else {
            mobileLayout.setErrorEnabled(true);
            // A single-space error puts the code layout in its error state with no readable
            // message, and the message appears on the mobile layout.
            mobileCodeLayout.setError(" ");
            mobileLayout.setError(resources.getString(R.string.errorEmailField));
        }
    }

    private void submitMobileLogin() {

        // Joins the selected dialing code to the typed number before normalizing. For example,
        // code "91" and field "9876543210" give "919876543210" before normalizeMobileNumber.
        userName = mobileCode + mobileField.getText().toString();
        userName = AppUtils.normalizeMobileNumber(userName);

        String mobile = mobileField.getText().toString();

        // Validation runs on the raw field text, not on the joined userName. It needs at least 8
        // characters and must pass isValidMobile.
        if (!mobile.equals("") && mobile.length() >= 8 && isValidMobile(mobile)) {

            // A checked OTP box takes priority over the password. The password is not checked and
            // only the raw number is sent.
            if (otpCheckBox != null && otpCheckBox.isChecked()) {

                HashMap<String, String> paramsMap = new HashMap<>();
                Logger.debug(TAG, "usermobilenumber : " + mobile);
                paramsMap.put("mobile", mobile);
                // The OTP screen sends and verifies its OTP for the stored number.
                prefs.setMobileNumber(userName);
                prefs.setUpdatingMobileNumber(userName);
                // This path does not show the spinner or disable the button. otpCallback navigates
                // whatever the result.
                otpRequest.requestPost(paramsMap, "https://api.vidapp.example/auth/api/v1/get/otp");

            } else if (password != null && password.length() >= 6) {
                mobileLayout.setErrorEnabled(false);
                passwordLayout.setErrorEnabled(false);

                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("source", "vidapp");
                paramsMap.put("type", "2");
                paramsMap.put("user", userName);
                paramsMap.put("password", password);
                loginRequest.requestPost(paramsMap, "https://api.vidapp.example/auth/api/v1/login");

                progressBar.setVisibility(View.VISIBLE);
                signInButton.setEnabled(false);
            } else {
                passwordLayout.setErrorEnabled(true);
                passwordLayout.setError(resources.getString(R.string.errorPasswordField));
                mobileCodeLayout.setErrorEnabled(false);
                mobileLayout.setErrorEnabled(false);
            }
        } else {
            mobileLayout.setErrorEnabled(true);
            mobileCodeLayout.setError(" ");
            mobileLayout.setError(resources.getString(R.string.errorWrongMobileField));
        }
    }

    // check for valid email
    private boolean isValidEmail(CharSequence target) {

        // The local part accepts a wide set of punctuation. The domain is one or more runs of
        // letters, digits or hyphens joined by dots, so "user@host" matches even though it has no
        // dot.
        String EMAIL_PATTERN = "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";

        pattern = Pattern.compile(EMAIL_PATTERN);

        matcher = pattern.matcher(target);

        return matcher.matches();

    }

    //check if it is valid mobile number
    private boolean isValidMobile(String mobile) {
        // matches() tests the whole string: a digit or '+' followed by 7 to 15 digits. "+12345678"
        // passes with 9 characters, and "1234567" fails with 7.
        String MOBILE_PATTERN = "^[0-9\\+][0-9]{7,15}";

        pattern = Pattern.compile(MOBILE_PATTERN);

        //Matcher
        matcher = pattern.matcher(mobile);

        return matcher.matches();


    }


    private void loadContentPackage() {

        // Builds the request from the stored country code and the fixed page name. contentCallback
        // handles the response.
        String url = "https://api.vidapp.example/vidco/vidapp/api/v1/static/content/package/content?country=" + prefs.getCountryCode() + "&page_name=signin";
        contentRequest.requestGet(url);

    }

    /**
     * Handles the login response. The button is enabled again first, for every outcome including
     * session expiry.
     */
    @Override
    public void onResult(String response, int responseCode) {

        signInButton.setEnabled(true);
        // On session expiry the spinner is hidden and the dialog shown; the body is not parsed.
        if (responseCode ==getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code) ) {
            progressBar.setVisibility(View.INVISIBLE);
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        }else {
            if (response != null && !response.equalsIgnoreCase("-1")) {
                Logger.debug("response for login", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = null;
                    if (jsonObject != null) {
                        // A status of "1" means success. Any other status shows error.message as a
                        // toast. A missing key throws into the catch, which hides the spinner and
                        // logs a failure.
                        status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("1")) {

                            progressBar.setVisibility(View.INVISIBLE);
                            // Storing Data from SignIn response
                            JSONObject response_data = jsonObject.getJSONObject("response");
                            // Each of these keys is required. If one is missing, the call throws
                            // partway, the values before it stay saved, and no navigation happens.
                            prefs.setCardStatus(response_data.getInt("cardStatus"));
                            prefs.setMobileNumber(response_data.getString("mobile"));
                            prefs.setUpdatingMobileNumber(response_data.getString("mobile"));
                            prefs.setMobileStatus(response_data.getInt("mobileStatus"));

                            prefs.setUserName(response_data.getString("email"));
                            JSONObject preferencesObject = response_data.getJSONObject("preferences");
                            prefs.setPreferredLanguage(preferencesObject.getString("lang"));
                            prefs.setPreferredGenre(preferencesObject.getString("genres"));

                            // userId is optional, and the stored value is left as it was when the
                            // key is absent.
                            if (response_data.has("userId")) {
                                prefs.setUserId(response_data.getString("userId"));
                            }

                            // Tracking SignIn Success Event
                            trackSignInStep(1);

                            // Navigating based on mobile and card status
                            if (prefs.getMobileStatus() == 1) {
                                if (prefs.getCardStatus() == 1) {
                                    if (itemType.equalsIgnoreCase(Type.nav_signin_fromDetails.toString())) {

                                        getActivity().setResult(-1);
                                        getActivity().finish();

                                    } else if (itemType.equalsIgnoreCase(Type.nav_account_sign_in.toString())){
                                        getActivity().setResult(-1);
                                        getActivity().finish();
                                    }else {
                                        Navigator.getInstance(activity).openContent(Type.nav_home.toString());
                                    }
                                } else {
                                    if (itemType.equalsIgnoreCase(Type.nav_signin_fromDetails.toString())) {

                                        Navigator.getInstance(activity).openContent(Type.nav_pricing_page.toString());
                                        getActivity().finish();

                                    } else {

                                        Navigator.getInstance(activity).openContent(Type.nav_card_fromsigin.toString());
                                    }

                                }
                            } else {
                                //Navigate to NewMobile activity to update mobile number
                                if (itemType.equalsIgnoreCase(Type.nav_signin_fromDetails.toString())) {

                                    ((ContentProviderActivity) activity).navigateTo(Type.nav_new_mobile_from_Details.toString());

                                } else {
                                    Navigator.getInstance(activity).openContent(Type.nav_new_mobile.toString());
                                }

                            }
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                            JSONObject response_data = jsonObject.getJSONObject("error");
                            Toast.makeText(activity, response_data.getString("message"), Toast.LENGTH_SHORT).show();
                            trackSignInStep(0);
                        }
                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.INVISIBLE);
                    trackSignInStep(0);

                    e.printStackTrace();
                }

            } else {
                // A null or "-1" response shows a toast and logs a failure event.
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, "we didnt get repsonse from API", Toast.LENGTH_SHORT).show();
                trackSignInStep(0);
            }
        }
    }

    /**
     * The event name is fromSource, then the sign-in constant, then a suffix. For example,
     * successFlag 1 with fromSource "Home>" gives "Home>" + signIn + successSuffix. The country
     * code is sent as an attribute.
     */
    public void trackSignInStep(int successFlag) {
        HashMap<String, String> screenMap = new HashMap<String, String>();

        screenMap.put(AnalyticsTracker.country, prefs.getCountryCode());
        String suffix = "";
        // 0 = failed, 1 = success; anything else gets no suffix
        if (successFlag >= 0) {
            switch (successFlag) {
                case 0:
                    suffix = AnalyticsTracker.failedSuffix;
                    break;
                case 1:
                    suffix = AnalyticsTracker.successSuffix;
                    break;
                default:
                    break;
            }
        }
        AnalyticsTracker.getInstance().tagEventWithAttributes(fromSource+AnalyticsTracker.signIn+suffix, screenMap);
    }

    /**
     * Empty because nothing in this class needs it. ItemSelectionListener requires it to be
     * present.
     */
    @Override
    public void onItemAction(String action, int pos) {

    }

    /**
     * Glide loads the image at url as a bitmap center-cropped to 32 by 25 and later sets it as the
     * start drawable of the code field, with the drop-down arrow at the end. The field changes
     * only when the load finishes.
     */
    public void loadFlagIcon(String url){

        Glide.with(activity)
                .load(url)
                .asBitmap()
                .centerCrop()
                .into(new SimpleTarget<Bitmap>(32, 25) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        flagDrawable = new GlideBitmapDrawable(resources, resource);
                        mobileCodeField.setCompoundDrawablesRelativeWithIntrinsicBounds(flagDrawable, null, resources.getDrawable(R.mipmap.drop_down_arrow), null);
                    }
                });
    }

    @Override
    public void onItemSelected(int pos) {
        // pos indexes countries, the same list given to the country dialog.
        mobileCode = countries.get(pos).getMobileCode().toString();
        flagIcon = countries.get(pos).getFlagIcon().toString();
        loadFlagIcon(flagIcon);
        // Saved so that mobileTextWatcher loads this flag again on later edits.
        prefs.setFlagIcon(flagIcon);
        // Two leading spaces and a '+' are added, so the code "44" shows as "  +44".
        mobileCodeField.setText("  +" + mobileCode, TextView.BufferType.EDITABLE);
        mobileCodeField.setTextSize(14.f);
    }

    private void loadCountries() {

        // Parses the stored country JSON. The first country whose code matches the stored country
        // code, ignoring case, writes its mobile code, flag and name to prefs and stops the loop.
        // With no match prefs stay as they were. A parse failure is printed and countries is left
        // unassigned.
        String jsonCountryArray = prefs.getCountryDetailsJson();
        try {
            JSONArray jsonArray = new JSONArray(jsonCountryArray);
            countries = ApiClient.getInstance().parseList(jsonArray, Country.class);
            int count = countries.size();
            String countryCode = prefs.getCountryCode();
            for (int i = 0; i < count; i++) {
                Country country = countries.get(i);
                if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                    prefs.setMobileCode(country.getMobileCode());
                    prefs.setFlagIcon(country.getFlagIcon());
                    prefs.setCountryName(country.getCountry());
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void attachMobileWatcher() {

        mobileField.addTextChangedListener(mobileTextWatcher);
    }
    private TextWatcher mobileTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // On each edit, text made only of digits, '/' or '+' switches to mobile mode and reloads
        // the flag. Lowercase letters and digits, or empty text, switch back to email mode.
        // Anything else keeps the current mode. For example, "98" gives mode 2, "98a" gives mode
        // 1, and "a@b" leaves the mode unchanged.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String editTextValue = s.toString();
            if (editTextValue.matches("[0-9/+]+")) {
                mobileCodeLayout.setVisibility(View.VISIBLE);
                mobileCodeField.setVisibility(View.VISIBLE);
                supportImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.phone));
                loginType = "2";

                mobileLayout.setHint("Mobile Number");
                String flag = prefs.getFlagIcon();
                flagIcon = flag;

                // Runs on every keystroke in mobile mode, so the code text and flag are set again
                // each time.
                mobileCodeField.setText("  +" + mobileCode, TextView.BufferType.EDITABLE);
                mobileCodeField.setTextSize(14.f);

                loadFlagIcon(flag);

            } else if (editTextValue.matches("[a-z0-9]+") || editTextValue.length() == 0) {
                // While the OTP box is checked the form stays in mobile mode, even after the field
                // is cleared.
                if (otpCheckBox == null || !otpCheckBox.isChecked()) {

                    mobileCodeLayout.setVisibility(View.GONE);
                    mobileCodeField.setVisibility(View.GONE);
                    mobileLayout.setHint("Email or Mobile Number");
                    supportImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.email));
                    loginType = "1";

                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
