/*
 * Lets the user enter a new mobile number, posts it to the mobile-update endpoint, and on success
 * opens an OTP screen chosen by the "itemType" argument. onAttach reads the arguments and creates
 * the RequestManager with this fragment as its callback. onCreateView parses the cached country
 * list before initViews, so the dialing code and flag are already in preferences when initViews
 * reads them back and the country dialog has its list. Preferences are the shared state:
 * loadCountries writes the dialing code, flag and country name, and onResult stores the submitted
 * number as the pending number that the OTP screen reads.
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
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.adapter.ItemSelectionListener;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileNumberFragment extends Fragment implements ResponseCallback, ItemSelectionListener {

    /**
     * Created in onAttach with this fragment as callback, so every update response arrives in
     * onResult; onDestroy cancels it.
     */
    private RequestManager apiRequest;
    private AppPreferences preferences;
    private TextInputLayout codeLayout;
    private TextInputLayout numberLayout;
    private TextInputEditText codeText;
    private TextInputEditText  numberText;
    private Button submitButton;
    private View rootView;
    private ArrayList<Country> countries;
    private Drawable flagDrawable;
    /**
     * Dialing code shown in the code field, taken from preferences in initViews and replaced by
     * onItemSelected; only the number goes into the update request.
     */
    private String mobileCode;
    private Resources resources;
    /**
     * Normalized number from the last submit that passed the length check; onResult writes it to
     * preferences as the pending number.
     */
    private String newMobile;
    /**
     * Navigation type that opened this screen; initViews uses it to pick where the prefilled
     * number comes from and onResult uses it to pick the OTP destination.
     */
    private String itemType;
    private String from;
    private Activity activity;
    private ProgressBar progressBar;

    private String flagIcon;
    private String TAG = MobileNumberFragment.class.getSimpleName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        resources = context.getResources();
        preferences = AppPreferences.getInstance(context);
        // Arguments must be present and hold "itemType", because initViews calls equals on it
        // without a null check.
        itemType = getArguments().getString("itemType");
        // Defaults to an empty string, so the value forwarded in the result intent is never null.
        from = getArguments().getString("from") != null? getArguments().getString("from") :"";
        apiRequest = new RequestManager(context, this);
    }

    @Override
    public void onDestroy() {
        // A cancelled request never reaches onResult, which needs the fragment attached.
        if (apiRequest != null)
            apiRequest.cancelTask();
        super.onDestroy();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_new_mobile_number, container, false);
        // Must run before initViews, which reads the dialing code and flag that loadCountries
        // writes into preferences.
        loadCountries();
        AppUtils.hideKeyboard(activity);
        initViews();
       return rootView;
    }

    private void initViews() {

        codeLayout = rootView.findViewById(R.id.verifyMobileCodeLayout);
        codeLayout.setVisibility(View.GONE);
        numberLayout =rootView.findViewById(R.id.verifyMobileNumberLayout);
        codeText =rootView.findViewById(R.id.verifyMobileCodeText);
        numberText =rootView.findViewById(R.id.verifyMobileNumberText);
        submitButton = rootView.findViewById(R.id.verifyButton_verifyNumber);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),"Lato-Bold.ttf");
        submitButton.setTypeface(typeface);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        numberLayout.setHint("Mobile Number");

        // Edit-profile and details flows prefill the pending number, falling back to the saved
        // number when it is empty; for example, pending "" and saved "9876543210" shows
        // "9876543210". Other flows show the saved number, normalized.
        if(itemType.equals((Type.nav_change_mobile_from_editProfile).toString())
                || itemType.equalsIgnoreCase((Type.nav_new_mobile_from_Details).toString())) {
            String firstTimeNumber = preferences.getUpdatingMobileNumber();
            String displayNumber = firstTimeNumber.equalsIgnoreCase("") ? preferences.getMobileNumber() : firstTimeNumber;
            numberText.setText(displayNumber, TextView.BufferType.EDITABLE);
        }else {
            String mobileNumber = AppUtils.normalizeMobileNumber(preferences.getMobileNumber());
            numberText.setText(mobileNumber, TextView.BufferType.EDITABLE);
        }


        // The flag loads asynchronously; loadFlag sets it on the code field when the bitmap
        // arrives.
        String flagIconUrl = preferences.getFlagIcon();
        loadFlag(flagIconUrl);

        mobileCode = String.valueOf(preferences.getMobileCode());

        // Two leading spaces and a plus sign, so a code of 91 shows as "  +91".
        codeText.setText("  +" + mobileCode, TextView.BufferType.EDITABLE);
        codeText.setTextSize(14);

        codeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this fragment as the listener, so a pick lands in onItemSelected with a
                // position into the same countries list.
                com.evberen.yuppflix.util.AppUtils.showCountryDialog(activity, resources.getString(R.string.selectYourCountryCode), countries, 0, Type.sortMenuAlertDialog.toString(), MobileNumberFragment.this);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = numberText.getText().toString();

                // Checks the raw text before normalization, 8 to 15 characters inclusive: 7
                // characters shows the error, 10 posts the request.
                if(number!=null && number.length()>=8 && number.length()<=15){

                    newMobile=number;
                    newMobile = AppUtils.normalizeMobileNumber(newMobile);

                    numberLayout.setErrorEnabled(false);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("new_mobile", newMobile);
                    // The progress bar shows and submit is disabled until onResult re-enables it,
                    // so one tap sends one request.
                    apiRequest.requestPost(params, "https://api.streaming-service.example/auth/api/v1/mobile/update");
                    progressBar.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(false);

                }

                else {
                    numberLayout.setError("mobile number should be 8-15 chars");
                }
            }
        });

    }
    private void loadCountries(){

        Logger.debug("country details JSON", preferences.getCountryDetailsJson());
        // The cached country JSON must be an array; a parse failure is only printed, leaving
        // preferences with their previous code, flag and name.
        String responseJson = preferences.getCountryDetailsJson();
        try {
            countries = ApiClient.getInstance().parseList(new JSONArray(responseJson), Country.class);
            int size = countries.size();
            String defCode = preferences.getCountryCode();

            // Copies the dialing code, flag and name of the first country whose code matches the
            // saved one, ignoring case; break stops at that match, and no match changes nothing.
            for (int i = 0; i < size; i++) {
                Country country = countries.get(i);
                if (country.getCountryCode().equalsIgnoreCase(defCode)) {
                    preferences.setMobileCode(country.getMobileCode());
                    preferences.setFlagIcon(country.getFlagIcon());
                    preferences.setCountryName(country.getCountry());
                    break;
                }
            }
        }
           catch(Exception e)

           {
              e.printStackTrace();
            }

    }
    @Override
    public void onResult(String response, int responseCode) {
        // Re-enabled for every outcome, including session expiry and failures.
        submitButton.setEnabled(true);
        // The session-expired code comes from an integer resource; that case shows the dialog and
        // skips parsing.
        if(responseCode == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)){
            progressBar.setVisibility(View.INVISIBLE);
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        } else {
            // A null body or "-1" counts as no response and ends in a toast.
            if (response != null && !response.equalsIgnoreCase("-1")) {
                Logger.debug("response for login", response);
                try {
                    JSONObject jObject = new JSONObject(response);
                
                    if (jObject != null) {

                        // Status "1" means success; any other status shows error.message from the
                        // body and resets the pending number to the saved one.
                        if (jObject.getString("status").equalsIgnoreCase("1")) {
                            progressBar.setVisibility(View.INVISIBLE);
                            JSONObject response1 = jObject.getJSONObject("response");
                            Intent intent = new Intent();
                            // OtpVerificationFragment reads a boolean under this key from its
                            // arguments and then starts its countdown instead of requesting
                            // another OTP.
                            intent.putExtra("fromNewMobileNumber", true);
                            intent.putExtra("from", from);

                            // Maps the opening type to an OTP screen; every branch stores
                            // newMobile as the pending number, which the OTP screen reads to pick
                            // the number to verify.
                            if (itemType.equalsIgnoreCase(Type.nav_otp_from_editprofile.toString())) {
                                Navigator.getInstance(activity).openContent(Type.nav_otp_from_new_mobileNumber.toString(), intent);
                                preferences.setUpdatingMobileNumber(newMobile);

                            } else if (itemType.equalsIgnoreCase(Type.nav_new_mobile_from_otp.toString())) {
                                preferences.setUpdatingMobileNumber(newMobile);
                                Navigator.getInstance(activity).openContent(Type.nav_otp_fromsignup.toString(), intent);
                            } else if (itemType.equalsIgnoreCase(Type.nav_new_mobile.toString())) {
                                preferences.setUpdatingMobileNumber(newMobile);
                                Navigator.getInstance(activity).openContent(Type.nav_otp_fromsignin.toString(), intent);

                            } else if (itemType.equalsIgnoreCase(Type.nav_new_mobile_from_Details.toString())) {
                                // The details flow navigates through ContentProviderActivity, so
                                // the hosting activity must be one.
                                preferences.setUpdatingMobileNumber(newMobile);
                                ((ContentProviderActivity) activity).navigateWithArguments(Type.nav_otp_fromDetails.toString(), intent);
                            } else {
                                preferences.setUpdatingMobileNumber(newMobile);
                                Navigator.getInstance(activity).openContent(Type.nav_otp_from_editprofile.toString(), intent);
                            }

                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                            // Putting the saved number back as pending makes the OTP screen fall
                            // back to the saved number.
                            preferences.setUpdatingMobileNumber(preferences.getMobileNumber());
                            Toast.makeText(activity, jObject.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    // A malformed body only hides the progress bar; submit was already re-enabled
                    // at the top.
                    progressBar.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, "we didnt get repsonse from API", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemAction(String type, int refId) {

    }
    private void loadFlag(String url) {
        // Glide fetches the URL as a bitmap center-cropped to 32 by 25; the target puts it at the
        // start of the code field with the drop-down arrow at the end.
        Glide.with(activity).load(url).asBitmap().centerCrop().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(32,25) {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {

                flagDrawable = new GlideBitmapDrawable(resources, resource);
                codeText.setCompoundDrawablesRelativeWithIntrinsicBounds(flagDrawable, null, resources.getDrawable(R.mipmap.drop_down_arrow), null);           }
        });

    }
    @Override
    public void onItemSelected(int pos) {
        // Position indexes the countries list shown in the dialog; only the flag URL is written
        // back to preferences, while the dialing code stays in the field.
        mobileCode = countries.get(pos).getMobileCode().toString();
        flagIcon   = countries.get(pos).getFlagIcon().toString();
        loadFlag(flagIcon);
        preferences.setFlagIcon(flagIcon);
        codeText.setText("  +" + mobileCode, TextView.BufferType.EDITABLE);
        codeText.setTextSize(14);
    }
}
