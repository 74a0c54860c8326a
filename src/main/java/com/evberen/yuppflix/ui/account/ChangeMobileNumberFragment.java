/*
 * Lets the user replace the stored mobile number: it shows the current number and dial code from
 * AppPreferences, offers a country picker, checks the typed number and posts it with the dial
 * code. onAttach parses the saved country list and writes the matching country's dial code, flag
 * and name into preferences, which onCreateView then reads to fill the code field. A pick from the
 * country dialog comes back through onItemSelected and replaces dialCode, which the next save
 * click uses. onResult re-enables saving and, when the server accepts, stores the pending number
 * as unverified and opens the OTP screen.
 */
package com.evberen.yuppflix.ui.account;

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
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.adapter.ItemSelectionListener;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the RequestManager callback, so the update response arrives in onResult. It also listens
 * for picks from the country dialog, which arrive in onItemSelected.
 */
public class ChangeMobileNumberFragment extends Fragment implements ResponseCallback, ItemSelectionListener {

    private static final String TAG = ChangeMobileNumberFragment.class.getSimpleName();
    private Activity activity;
    private YuppTextView currentMobileNumber;
    private ImageView flagImage;
    private AppPreferences session;
    private RequestManager apiClient;
    private TextInputEditText newMobileInput, mobileCodeInput;
    private TextInputLayout newMobileLayout, mobileCodeLayout;
    /**
     * Bare digits of the chosen dial code with no "+". The save click puts them before the number,
     * and the success branch stores them with it.
     */
    private String dialCode;
    private Button saveButton;
    /**
     * Filled by loadCountries. Positions in this list are the positions the country dialog passes
     * to onItemSelected.
     */
    private ArrayList<Country> countries;
    private Resources resources;
    private Pattern mobilePattern;
    private Matcher mobileMatcher;
    private ProgressBar progressBar;
    /**
     * Kept from the save click so onResult can store dial code plus number once the server accepts
     * it.
     */
    private String newMobileNumber;
    private String flagIconUrl;
    private Drawable flagDrawable;

    public ChangeMobileNumberFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // session is still null at this point, so loadCountries fetches preferences itself. It
        // must run before onCreateView, which reads the dial code and flag it writes.
        loadCountries();
        resources = context.getResources();
        session = AppPreferences.getInstance(context);
        apiClient = new RequestManager(context, this);
    }

    @Override
    public void onDestroy() {
        // A cancelled request never reaches onResult, which needs the fragment attached.
        if (apiClient != null)
            apiClient.cancelTask();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_change_mobile_number, container, false);
        flagImage = (ImageView) view.findViewById(R.id.flagImage);
        currentMobileNumber = (YuppTextView) view.findViewById(R.id.currentMobileNumber);
        newMobileLayout = (TextInputLayout) view.findViewById(R.id.newMobileLayout);
        mobileCodeLayout = (TextInputLayout) view.findViewById(R.id.mobileCode);
        newMobileInput = (TextInputEditText) view.findViewById(R.id.userMobile_changePassword);
        mobileCodeInput = (TextInputEditText) view.findViewById(R.id.userMobileCode_changepassword);
        saveButton = (Button) view.findViewById(R.id.saveChangesmobile);
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "Lato-Bold.ttf");
        saveButton.setTypeface(font);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        attachTextWatcher();

        String mobileNumber = session.getMobileNumber();

        // A stored number of zero or one characters shows the placeholder text instead.
        if(mobileNumber.length() > 1) {
            currentMobileNumber.setText(mobileNumber);
        }else{
            currentMobileNumber.setText("No Existing Mobile Number");
        }

        // The flag loads asynchronously and appears on the code field once Glide delivers it.
        loadFlagDrawable(session.getFlagIcon());
        dialCode = String.valueOf(session.getMobileCode());
        // The two spaces and "+" are for display only; for a dial code of 44 the field shows "
        // +44" while dialCode stays "44".
        mobileCodeInput.setText("  +"+dialCode, TextView.BufferType.EDITABLE);
        mobileCodeInput.setTextSize(14);
        mobileCodeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen country's position comes back through onItemSelected.
                com.evberen.yuppflix.util.AppUtils.showCountryDialog(activity, resources.getString(R.string.selectYourCountryCode), countries, 0, Type.sortMenuAlertDialog.toString(), ChangeMobileNumberFragment.this);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNumber = newMobileInput.getText().toString();
                // The string must be at least 8 characters and fully match the pattern: a digit or
                // "+" followed by 7 to 15 digits. "+1234567" passes (8 characters), "1234567"
                // fails the length check, and "12ab5678" fails the pattern.
                if (mobileNumber.length() >= 8 && isValidMobile(mobileNumber)){
                    newMobileLayout.setErrorEnabled(false);
                    mobileCodeLayout.setErrorEnabled(false);
                    newMobileNumber = mobileNumber;
                    // Dial code and number are joined with no separator before AppUtils normalizes
                    // them.
                    String mobileNumberData = AppUtils.normalizeMobileNumber(dialCode+mobileNumber);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("new_mobile", mobileNumberData);
                    // The post is asynchronous. Until onResult runs, the spinner shows and the
                    // save button stays disabled, so a second tap cannot send another request.
                    apiClient.requestPost(params, "https://api.videoapp.example/auth/api/v1/mobile/update");
                    progressBar.setVisibility(View.VISIBLE);
                    saveButton.setEnabled(false);
                }else {
                    newMobileLayout.setError("mobile number should be 8-15 chars");
                    // A single-space message puts the code field into its error state alongside
                    // the number field without repeating the text.
                    mobileCodeLayout.setError(" ");
                }
            }
        });

        return view;
    }

    private void attachTextWatcher() {
        newMobileInput.addTextChangedListener(mobileTextWatcher);
    }

    /**
     * Any edit to the new number clears the error state on both fields, so messages from a
     * rejected save disappear as soon as the user types.
     */
    private TextWatcher mobileTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            newMobileLayout.setErrorEnabled(false);
            mobileCodeLayout.setErrorEnabled(false);
            newMobileLayout.setError(null);   // just clear error
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The pattern is compiled on every call, and matches() requires the whole string to fit, not
     * just a prefix.
     */
    private boolean isValidMobile(String mobileNumber) {
        mobilePattern = Pattern.compile("^[0-9\\+][0-9]{7,15}");
        mobileMatcher = mobilePattern.matcher(mobileNumber);
        return mobileMatcher.matches();
    }

    /**
     * Parses the country JSON from preferences into countries, then finds the first entry whose
     * country code equals the stored one ignoring case. That entry's dial code, flag URL and name
     * are written back to preferences. If nothing matches, preferences stay unchanged. Any
     * exception, such as malformed JSON, is printed and ends the method early.
     */
    private void loadCountries() {
        if (session == null)
            session = AppPreferences.getInstance(getActivity());
        Logger.debug("country details JSON", session.getCountryDetailsJson());
        String jDetails = session.getCountryDetailsJson();
        try {
            JSONArray jsonArray = new JSONArray(jDetails);
            countries = ApiClient.getInstance().parseList(jsonArray, Country.class);
            int size = countries.size();
            String countryCode = session.getCountryCode();
            for(int i=0;i<size;i++){
                Country country = countries.get(i);
                if(country.getCountryCode().equalsIgnoreCase(countryCode)){
                    session.setMobileCode(country.getMobileCode());
                    session.setFlagIcon(country.getFlagIcon());
                    session.setCountryName(country.getCountry());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables the save button first so every outcome allows a retry. A session-expiry code
     * shows the expiry dialog and skips parsing. Otherwise a null body or the string "-1" is
     * reported as no response. A status of "1" is success and reads "response.message". Any other
     * status shows "error.message". A JSON error only hides the spinner.
     */
    @Override
    public void onResult(String resultString, int responseCode) {
        saveButton.setEnabled(true);
        if (responseCode == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            progressBar.setVisibility(View.INVISIBLE);
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        }  else {
            if (resultString != null && !resultString.equalsIgnoreCase("-1")) {
                try {
                    JSONObject jobj = new JSONObject(resultString);
                    if (jobj != null) {
                        if (jobj.getString("status").equalsIgnoreCase("1")) {
                            progressBar.setVisibility(View.INVISIBLE);
                            // Stored as raw dial code plus number, not in the normalized form that
                            // was sent.
                            session.setUpdatingMobileNumber(dialCode + newMobileNumber); // saving mobile number for future use
                            // Status 0 marks the number as not verified; MembershipFragment treats
                            // only 1 as verified.
                            session.setMobileStatus(0);
                            JSONObject jsonResponse = jobj.getJSONObject("response");
                            Toast.makeText(activity,jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("from", "Update Mobile Number>");
                            // The "from" extra carries a breadcrumb label to the OTP screen.
                            Navigator.getInstance(activity).openContent(Type.nav_otp_from_editprofile.toString(), intent);
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                            JSONObject responseError = jobj.getJSONObject("error");
                            Toast.makeText(activity,responseError.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(activity,"we didnt get repsonse from API", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemAction(String action, int position) {

    }

    /**
     * Glide decodes the image as a 32x25 centre-cropped bitmap. When it is ready, the flag is set
     * at the start of the code field and the drop-down arrow at the end. Each call replaces the
     * drawables again once its own image arrives.
     */
    private void loadFlagDrawable(String url) {
        Glide.with(activity).load(url).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>(32,25) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                flagDrawable = new GlideBitmapDrawable(resources, resource);

                mobileCodeInput.setCompoundDrawablesRelativeWithIntrinsicBounds(flagDrawable, null, resources.getDrawable(R.mipmap.drop_down_arrow), null);
            }
        });
    }

    /**
     * Only the flag URL is written to preferences here. The new dial code lives in dialCode and
     * the field until a successful save stores it with the number.
     */
    @Override
    public void onItemSelected(int pos) {
        dialCode = countries.get(pos).getMobileCode().toString();
        flagIconUrl = countries.get(pos).getFlagIcon().toString();
        loadFlagDrawable(flagIconUrl);
        session.setFlagIcon(flagIconUrl);  //saving for future use
        mobileCodeInput.setText("  +"+dialCode, TextView.BufferType.EDITABLE);
        mobileCodeInput.setTextSize(14);
    }
}
