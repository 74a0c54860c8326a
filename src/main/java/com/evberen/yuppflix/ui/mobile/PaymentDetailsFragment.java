/*
 * Shows a payment form, fetches its field definitions and the package price from the backend,
 * checks the card entries and submits them, then follows the payment through status polling.
 * Creating the view runs initializeScreen, which binds the views and fires two GET requests whose
 * replies land in fieldsCallback and packageDetailsCallback; those build the extra inputs, set
 * length limits and fill the header texts. The continue button either posts a package upgrade
 * (prorated mode) or checks the card fields and posts them as JSON keyed by field codes. The
 * submit or upgrade reply stores a transaction id and starts polling with submitCallback, which
 * shows toasts, rebuilds the screen after a failure or navigates away after a success. Progress
 * display and touch blocking go through the hosting ContentProviderActivity, so the fragment must
 * be hosted by that activity.
 */
package com.evberen.yuppflix.ui.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appsee.Appsee;
import com.uxcam.UXCam;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Field;
import com.evberen.base.data.model.FieldTypeInfo;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.ui.widget.YuppTextViewBold;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>PaymentDetailsFragment</h1>
 * Fragment class to hold payment details to submit.
 */
public class PaymentDetailsFragment extends Fragment implements ResponseCallback {

    private static final String TAG = PaymentDetailsFragment.class.getSimpleName();
    //Layout views
    private Activity activity;
    /**
     * Inflated layout root; bindViews looks up every view inside it.
     */
    private ViewGroup rootView;
    /**
     * paymentLayout, cardDetailsLayout and continueButtonLayout start INVISIBLE and are revealed
     * by the reply callbacks; additionalFieldsLayout starts GONE and becomes visible only in the
     * dropdown branch of fieldsCallback.
     */
    private LinearLayout paymentLayout, additionalFieldsLayout, cardDetailsLayout;
    private RelativeLayout continueButtonLayout;
    /**
     * Local spinner, hidden at bind time and set INVISIBLE again by the callbacks; the
     * activity-level progress is what showProgress and hideProgress toggle.
     */
    private ProgressBar progressBar;
    private Button continueButton;
    /**
     * The continue handler reads these inputs in this order, and that order fixes formValues
     * indices 0 to 3.
     */
    private EditText nameEdit, cardNumberEdit, expiryEdit, cvvEdit;
    private YuppTextViewBold headerTitle, headerSubTitle;      //header title and subtitle
    private YuppTextView termsText, headerNote, nameSupportText, cardNumberSupportText, expirySupportText, cvvSupportText;
    private YuppTextView nameErrorText, cardNumberErrorText, expiryErrorText, cvvErrorText, additionalFieldLabel;

    //local variables
    private AppPreferences session;
    /**
     * Taken from the attaching context; supplies the error strings shown under the card inputs.
     */
    private Resources resources;
    /**
     * Prefix of the analytics event names; an empty string when the "from" argument is missing.
     */
    private String fromSource;
    /**
     * Navigation type name from the arguments; navigateAfterPayment parses it to choose where to
     * go after a successful payment.
     */
    private String itemType;
    /**
     * Raw expiry text in MMYY form, set by the continue handler before isExpiryValid reads it, so
     * that call depends on this order.
     */
    private String expiryDate;
    /**
     * currentYearTwoDigits is the year modulo 100, set in bindViews; expiryMonth and expiryYear
     * are parsed from expiryDate by isExpiryValid.
     */
    private int currentYearTwoDigits, expiryYear, expiryMonth;
    /**
     * Latest spinner built by addDropdownField; a second dropdown field in one reply would replace
     * this reference.
     */
    private Spinner dropdownSpinner;
    /**
     * Minimum lengths stay zero until fieldsCallback finds a field with the matching name and type
     * info; with zero, the length check accepts any text, including empty text.
     */
    private int nameMinLength;
    private int cardNumberMinLength;
    private int cvvMinLength;
    private int zipMinLength;
    /**
     * selectedDropdownValue is written by the spinner listener, zipCodeValue by the continue
     * handler from additionalTextField.
     */
    private String selectedDropdownValue, zipCodeValue;
    /**
     * Number of entries in the last fields reply; it sizes the three arrays below.
     */
    private int fieldCount;
    /**
     * Allocated again for each fields reply with fieldCount entries; entries 0 to 2 supply the
     * default LengthFilters set before the name-based loop.
     */
    private int[] fieldMaxLengths;
    /**
     * Parallel to the reply's fields array; on submit fieldCodes[i] becomes the JSON key for
     * formValues.get(i), so the reply must list name, card number, expiry and CVV first, then the
     * extra fields.
     */
    private String[] fieldCodes, fieldNames;
    /**
     * Set to 1 when fieldsCallback adds a dropdown or any text field; the continue handler reads
     * those inputs only when the flag is above zero.
     */
    private int hasDropdownField, hasZipField;
    /**
     * Parsed Field objects of the last reply, null until one arrives; while it is null or empty, a
     * continue click in card mode does nothing.
     */
    private ArrayList<Field> fields;
    /**
     * Scratch references reused on each iteration of the parsing loop in fieldsCallback.
     */
    private Field currentField;
    private FieldTypeInfo currentFieldTypeInfo;
    /**
     * Holds only the most recent field from addTextField; with several text fields, only the last
     * is read as the zip value and receives the zip length filter.
     */
    private EditText additionalTextField;
    /**
     * Dropdown labels of the fields response, as the dropdown lists them.
     */
    private ArrayList<String> dropdownLabels = new ArrayList<>();
    /**
     * Rebuilt on each continue click: the four card values, then the zip value if present, then
     * the dropdown value.
     */
    private ArrayList<String> formValues = new ArrayList<>();
    /**
     * When true the card form is hidden and continue posts an upgrade; failure branches set it
     * back to false before initializeScreen so the card form is loaded.
     */
    private Boolean isProratedRequest = false;
    /**
     * Set only by the package-details reply when it carries priceInfo; upgradePackage sends it as
     * text, so an unset id is sent as "null".
     */
    private Long packageId;

    //web service clients
    private RequestManager packageDetailsClient, paymentDetailsClient, submitClient, upgradeClient;


    /**
     * Each RequestManager gets its own callback, so replies are routed by request: fields, package
     * details, submit (this fragment's onResult) and upgrade. They must exist before onCreateView,
     * because initializeScreen sends requests at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for later use by the terms click, the font loading and navigateAfterPayment.
        activity = getActivity();
        resources = context.getResources();
        // Session preferences supply the country code for analytics and store the transaction id
        // before polling.
        session = AppPreferences.getInstance(context);

        paymentDetailsClient = new RequestManager(context, fieldsCallback);
        packageDetailsClient = new RequestManager(context, packageDetailsCallback);
        submitClient = new RequestManager(context, this);
        upgradeClient = new RequestManager(context, upgradeCallback);
    }

    /**
     * Arguments are required here: getArguments() is dereferenced without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_payment_details, rootView, false);
        itemType = getArguments().getString("itemType");
        // Defaults to false, so the card form is fetched unless the caller asks for a prorated
        // upgrade.
        isProratedRequest = getArguments().getBoolean("isproratedrequest", false);
        // Falls back to an empty string so the analytics event names are never prefixed with the
        // text null.
        fromSource = getArguments().getString("from") != null ? getArguments().getString("from") : "";

        AppUtils.hideKeyboard(activity);
        // Runs after the arguments are read, because loadPaymentDetails branches on
        // isProratedRequest.
        initializeScreen();
        return rootView;
    }

    /**
     * method to initialize all the screen components
     */
    private void initializeScreen() {
        // Views must be bound first, since loadPaymentDetails and both reply callbacks touch them.
        // The failure branches of submitCallback and upgradeCallback call this method again, which
        // rebinds the listeners, adds the text watchers once more, tags the analytics event again
        // and resends both requests.
        bindViews(rootView);
        loadPaymentDetails();
        fetchPackageDetails();
    }

    /**
     * Binds the views of the given root layout and sets up their listeners.
     *
     * @param rootView inflated layout of this fragment
     */
    private void bindViews(ViewGroup rootView) {
        paymentLayout = (LinearLayout) rootView.findViewById(R.id.paymentLayout);
        cardDetailsLayout = (LinearLayout) rootView.findViewById(R.id.carddetails_layout);
        continueButtonLayout = (RelativeLayout) rootView.findViewById(R.id.continueButton_layout);
        additionalFieldsLayout = (LinearLayout) rootView.findViewById(R.id.additionalPaymentFieldsLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Content stays hidden until the replies arrive; INVISIBLE keeps the layout space reserved
        // while GONE removes it.
        paymentLayout.setVisibility(View.INVISIBLE);
        continueButtonLayout.setVisibility(View.INVISIBLE);
        cardDetailsLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        additionalFieldsLayout.setVisibility(View.GONE);

        //fields to represent the upper part of the screen with primary title and subtitle as the core message
        headerTitle = (YuppTextViewBold) rootView.findViewById(R.id.headerDynamicTitle);
        headerSubTitle = (YuppTextViewBold) rootView.findViewById(R.id.headerDynamicSubTitle);
        headerNote = (YuppTextView) rootView.findViewById(R.id.headerNote);

        //TextView to represent the terms and conditions message
        termsText = (YuppTextView) rootView.findViewById(R.id.termsAndConditionsText);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());      // This is required to use links in TextView
        termsText.setText(AppUtils.makePrivacyLinkText(
                activity, activity.getResources().getString(R.string.termAndCondition)), TextView.BufferType.SPANNABLE);
        // A click anywhere on the terms text also opens the privacy-and-terms page through the
        // navigator.
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.getInstance(activity).openWebView(Type.nav_privacy_and_terms.toString(), null);
            }
        });

        //Edit text views for credit card details
        nameEdit = (EditText) rootView.findViewById(R.id.nameOnYourCard);
        cardNumberEdit = (EditText) rootView.findViewById(R.id.cardNumber);
        expiryEdit = (EditText) rootView.findViewById(R.id.cardExpiryDate);
        cvvEdit = (EditText) rootView.findViewById(R.id.cvv);

        //hide the sensitive card fields from UXCam and Appsee recordings
        UXCam.occludeSensitiveView(cardNumberEdit);
        UXCam.occludeSensitiveView(cvvEdit);
        UXCam.occludeSensitiveView(expiryEdit);

        Appsee.markViewAsSensitive(cardNumberEdit);
        Appsee.markViewAsSensitive(cvvEdit);
        Appsee.markViewAsSensitive(expiryEdit);

        //Error texts
        nameErrorText = (YuppTextView) rootView.findViewById(R.id.cardnameErrorText);
        cardNumberErrorText = (YuppTextView) rootView.findViewById(R.id.cardNumberErrorText);
        expiryErrorText = (YuppTextView) rootView.findViewById(R.id.cardExpiryDateErrorText);
        cvvErrorText = (YuppTextView) rootView.findViewById(R.id.cardCVVErrorText);

        // Error texts start GONE; after this the handlers switch them between VISIBLE and
        // INVISIBLE, so a hidden error keeps its space.
        nameErrorText.setVisibility(View.GONE);
        cardNumberErrorText.setVisibility(View.GONE);
        expiryErrorText.setVisibility(View.GONE);
        cvvErrorText.setVisibility(View.GONE);

        //Support texts
        nameSupportText = (YuppTextView) rootView.findViewById(R.id.nameOnCardSupportText);
        cardNumberSupportText = (YuppTextView) rootView.findViewById(R.id.cardNumberSupportText);
        expirySupportText = (YuppTextView) rootView.findViewById(R.id.cardExpirySupportText);
        cvvSupportText = (YuppTextView) rootView.findViewById(R.id.cvvSupportText);

        // The watchers hide each error text as soon as its input changes.
        addTextWatchers();
        Calendar instance = Calendar.getInstance();
        // Keeps the last two digits of the year so it can be compared with the YY part of the
        // expiry entry.
        currentYearTwoDigits = instance.get(Calendar.YEAR) % 100;

        continueButton = (Button) rootView.findViewById(R.id.continueButton);
        // Loads the bold font from assets on every bind; createFromAsset throws if the asset is
        // missing.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "Lato-Bold.ttf");
        continueButton.setTypeface(typeface);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(activity);
                // Prorated mode skips all card checks and posts an upgrade for packageId.
                if (isProratedRequest) {
                    upgradePackage();
                } else {
                    // Without a parsed fields reply the click does nothing, since the JSON keys
                    // come from fieldCodes.
                    if (fields != null && fields.size() != 0) {
                        // Values are collected before the checks, so indices 0 to 3 line up with
                        // the first four field codes.
                        formValues.clear();
                        String name = nameEdit.getText().toString();
                        formValues.add(name);
                        String cardNumber = cardNumberEdit.getText().toString();
                        formValues.add(cardNumber);
                        expiryDate = expiryEdit.getText().toString();
                        formValues.add(expiryDate);
                        String cvv = cvvEdit.getText().toString();
                        formValues.add(cvv);
                        // Checks run in a fixed order and stop at the first failure; each branch
                        // shows its own error and hides the errors of the fields checked before
                        // it. Example: a valid name with a card number shorter than
                        // cardNumberMinLength shows only the card error.
                        if (name == null || name.length() < nameMinLength) {
                            nameErrorText.setVisibility(View.VISIBLE);
                            nameErrorText.setText(resources.getString(R.string.errorNameOnCardField));
                        } else if (cardNumber == null || cardNumber.length() < cardNumberMinLength) {
                            cardNumberErrorText.setVisibility(View.VISIBLE);
                            nameErrorText.setVisibility(View.INVISIBLE);
                            cardNumberErrorText.setText(resources.getString(R.string.errorCardNumberField));
                        } else if (expiryDate == null || expiryDate.length() != 4 || !isExpiryValid()) {
                            expiryErrorText.setVisibility(View.VISIBLE);
                            cardNumberErrorText.setVisibility(View.INVISIBLE);
                            nameErrorText.setVisibility(View.INVISIBLE);
                            expiryErrorText.setText(resources.getString(R.string.errorExpiryDateField));
                        } else if (cvv == null || cvv.length() < cvvMinLength) {
                            cvvErrorText.setVisibility(View.VISIBLE);
                            expiryErrorText.setVisibility(View.INVISIBLE);
                            cardNumberErrorText.setVisibility(View.INVISIBLE);
                            nameErrorText.setVisibility(View.INVISIBLE);
                            cvvErrorText.setText(resources.getString(R.string.errorCVVField));
                        } else {
                            // Extra values are read only while additionalFieldsLayout is visible,
                            // which only a dropdown field makes it; a reply with a text field but
                            // no dropdown leaves that text unread and unsent.
                            if (additionalFieldsLayout.getVisibility() == View.VISIBLE) {
                                // setError marks the field itself, and the return stops the click
                                // before anything is sent.
                                if (hasZipField > 0) {
                                    zipCodeValue = additionalTextField.getText().toString();
                                    if (zipCodeValue == null || zipCodeValue.length() < zipMinLength) {
                                        additionalTextField.setError("Please check the details");
                                        return;
                                    } else {
                                        formValues.add(zipCodeValue);
                                    }
                                }
                                // The dropdown value is appended after the zip value, so the reply
                                // must list the text field before the dropdown for the keys to
                                // line up.
                                if (hasDropdownField > 0) {
                                    String dropdownValue = selectedDropdownValue;
                                    formValues.add(dropdownValue);
                                }
                            }

                            //clear all the error texts
                            cvvErrorText.setVisibility(View.INVISIBLE);
                            expiryErrorText.setVisibility(View.INVISIBLE);
                            cardNumberErrorText.setVisibility(View.INVISIBLE);
                            nameErrorText.setVisibility(View.INVISIBLE);

                            //send the details to the server for payment processing
                            if (formValues.size() >= 1) {
                                // Pairs fieldCodes[i] with formValues.get(i). With more codes than
                                // values, get throws, the catch logs it, and the object sent holds
                                // only the pairs put so far.
                                JSONObject fieldsObject = new JSONObject();
                                try {
                                    for (int i = 0; i < fieldCodes.length; i++) {
                                        fieldsObject.put(fieldCodes[i], formValues.get(i));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // The reply reaches this fragment's own onResult through
                                // submitClient.
                                submitClient.requestJson(fieldsObject, "https://api.streaming.example/app/api/v1/payment/submit");
                                ((ContentProviderActivity) getActivity()).showProgress();
                                continueButton.setEnabled(false);
                            }
                        }
                    }
                }
            }
        });
        // Tags a card-verification event on every bind, named with the fromSource prefix and
        // carrying the country code.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put(AnalyticsTracker.country, session.getCountryCode());
        AnalyticsTracker.getInstance().tagEventWithAttributes(fromSource + AnalyticsTracker.creditCardVerification, requestParams);
    }

    /**
     * Reads expiryDate as MMYY: the first two digits are the month and the last two the year.
     * Example: "0827" gives month 8 and year 27, valid when 27 is not below currentYearTwoDigits.
     * Only the year is compared with the current year; the month is only checked to be at most 12.
     * Non-digit text makes parseInt throw NumberFormatException, which the click handler does not
     * catch. On failure the calling branch then sets errorExpiryDateField, so that text is what
     * stays shown.
     */
    private boolean isExpiryValid() {
        boolean isExpiryValid = false;

        expiryMonth = Integer.parseInt(expiryDate.substring(0, 2));
        expiryYear = Integer.parseInt(expiryDate.substring(2, 4));

        if (expiryMonth <= 12 && expiryYear >= currentYearTwoDigits) {
            isExpiryValid = true;
        } else {
            expiryErrorText.setVisibility(View.VISIBLE);
            cardNumberErrorText.setVisibility(View.INVISIBLE);
            nameErrorText.setVisibility(View.INVISIBLE);
            expiryErrorText.setText(resources.getString(R.string.errorExpiryDateFormat));
        }
        return isExpiryValid;
    }

    /**
     * method to clear the error texts in case of multiple edit text fields by adding text watchers
     * to the respective fields.
     */
    private void addTextWatchers() {
        // Each call adds another listener; repeated initializeScreen calls stack watchers that all
        // hide the same error text.
        nameEdit.addTextChangedListener(nameTextWatcher);
        cardNumberEdit.addTextChangedListener(cardNumberTextWatcher);
        cvvEdit.addTextChangedListener(cvvTextWatcher);
        expiryEdit.addTextChangedListener(expiryTextWatcher);
    }

    /**
     * This request fetches the details of the package from the backend server
     * and will be processed in packageDetailsCallback.
     * parameters for this request are fixed for now
     */
    private void fetchPackageDetails() {
        ((ContentProviderActivity) getActivity()).showProgress();
        // Shows the activity spinner without blocking touch; packageDetailsCallback hides it. The
        // request parameters are fixed.
        packageDetailsClient.requestGet("https://api.streaming.example/app/api/v1/payment/package/details?entity_id=-1");
    }

    /**
     * this method will trigger a request to backend server to load all the fields required to be filled
     * by the user to submit the payment for this package
     */
    private void loadPaymentDetails() {
        // Prorated mode hides the card form and sends no fields request, so only the
        // package-details reply fills the screen.
        if (isProratedRequest) {
            cardDetailsLayout.setVisibility(View.GONE);
        } else {
            // Blocks touch until fieldsCallback calls hideProgress.
            showProgress();
            paymentDetailsClient.requestGet("https://api.streaming.example/app/api/v1/payment/get");
        }
    }

    /**
     * <p>
     * Requests an upgrade of the current package from the backend server.
     * </p>
     */
    private void upgradePackage() {
        HashMap<String, String> params = new HashMap<>();
        try {
            // Concatenation with an empty string turns packageId into text; a null packageId
            // becomes "null".
            params.put("package_id", "" + packageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Touch stays blocked: upgradeCallback calls no hideProgress itself, so the error branch
        // reaches it through initializeScreen and fieldsCallback, and the success branch through
        // submitCallback.
        showProgress();
        upgradeClient.requestPost(params, "https://api.streaming.example/app/api/v1/payment/package/upgrade");
    }

    /**
     * <p>
     * This method will add any mandatory drop down fields to the additional layout
     * </p>
     */
    private void addDropdownField() {
        // The adapter wraps dropdownLabels itself, so spinner position n maps to
        // dropdownLabels.get(n) in the listener. It must run after the labels are collected and
        // after addFieldLabel, so the label comes before the spinner in the layout.
        dropdownSpinner = new Spinner(getActivity());
        ArrayList<String> tempList = new ArrayList<>();
        tempList.add("Select");
        ArrayList<String> spinnerValues = dropdownLabels;
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerValues);
        dropdownSpinner.setAdapter(dataAdapter);
        dropdownSpinner.setBackground(resources.getDrawable(R.drawable.rectangular_stroke));
        additionalFieldsLayout.addView(dropdownSpinner);
        dropdownSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDropdownValue = dropdownLabels.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dropdownSpinner.setPadding(0, 0, 0, 0);

    }

    /**
     * <p>
     * add label to the generated dropdown field and add it to additional fields layout
     * </p>
     *
     * @param labelText string passed in to add the name of the field to
     */
    private void addFieldLabel(String labelText) {
        // Padding values are pixels: 40 above and 10 below separate the label from the previous
        // input. Each call adds a new view; removeAllViews in fieldsCallback clears them for each
        // reply.
        additionalFieldLabel = new YuppTextView(getActivity());
        additionalFieldLabel.setPadding(0, 40, 0, 10);
        additionalFieldsLayout.addView(additionalFieldLabel);
        additionalFieldLabel.setText(labelText);
    }

    /**
     * <p>
     * add text field if any optional fields required
     */
    private void addTextField() {
        // Replaces the additionalTextField reference, so callers configure the new field right
        // after this call.
        additionalTextField = new EditText(getActivity());
        additionalFieldsLayout.addView(additionalTextField);
        additionalTextField.setBackground(resources.getDrawable(R.drawable.rectangular_stroke));
    }

    /**
     * <p>
     * This filter accepts all input unchanged.
     * </p>
     */
    private InputFilter noOpFilter = new InputFilter() {
        // Returning null tells the framework to keep the typed text as it is; the filter sits
        // first in each array, ahead of the LengthFilter that does the limiting.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return null;
        }
    };

    /**
     * Callback that fills in the header title, description and note of the payment screen.
     */
    private ResponseCallback paymentDetailsCallback = new ResponseCallback() {
        @Override
        public void onResult(String payload, int status) {
            // Called only as a helper from fieldsCallback with the same payload; it is registered
            // with no RequestManager, so it relies on the activity checks that fieldsCallback
            // makes first.
            if (status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
                GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
            } else {
                // A null payload or the text "-1" counts as no data; the layout is still revealed
                // below.
                if (payload != null && !payload.equalsIgnoreCase("-1")) {
                    try {
                        JSONObject responseObject = new JSONObject(payload);
                        // Expects title.text, description.text and description.note; a missing key
                        // throws, and any texts already set stay in place.
                        JSONObject headerTitleObject = responseObject.getJSONObject("title");
                        headerTitle.setText(headerTitleObject.getString("text"));
                        JSONObject descriptionObject = responseObject.getJSONObject("description");
                        headerSubTitle.setText(descriptionObject.getString("text"));
                        headerNote.setText(descriptionObject.getString("note"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Revealed whether or not parsing worked, so the form appears whatever the reply
                // held.
                paymentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                hideProgress();
            }
        }
    };

    /**
     * This is registered to {@link #paymentDetailsClient} to
     * fetch the fields which the user has to fill in before submitting to the server
     */
    private ResponseCallback fieldsCallback = new ResponseCallback() {
        @Override
        public void onResult(String payload, int status) {
            // Replies that arrive after the activity has finished are dropped, since the rest
            // touches views and resources.
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                // Progress is hidden before any branch, so the session-expired path also unblocks
                // touch.
                hideProgress();
                if (status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
                    GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
                } else {
                    // The same reply carries the header texts.
                    paymentDetailsCallback.onResult(payload, status);
                    if (payload != null && !payload.equalsIgnoreCase("-1")) {
                        try {
                            JSONObject rootObject = new JSONObject(payload);
                            // Expects a "fields" array; without it the JSONException skips to
                            // revealing the card form with the previous field state.
                            JSONArray fieldsArray = rootObject.getJSONArray("fields");
                            // The arrays and the extra fields are rebuilt for each response and
                            // sized to the number of fields received.
                            fieldCount = fieldsArray.length();
                            // Clearing the views and labels keeps a second reply from duplicating
                            // the extra inputs.
                            additionalFieldsLayout.removeAllViews();
                            dropdownLabels.clear();

                            fieldNames = new String[fieldCount];
                            fieldMaxLengths = new int[fieldCount];
                            fieldCodes = new String[fieldCount];
                            fields = new ArrayList<>();
                            for (int i = 0; i < fieldCount; i++) {
                                currentField = new Field();
                                fields.add(currentField);
                                // The filter loop below reads the maximum and minimum lengths back.
                                currentFieldTypeInfo = new FieldTypeInfo();
                                // Each field is parsed in its own try, so one bad entry ends only
                                // that entry while the loop goes on; fieldNames[i] and
                                // fieldCodes[i] then stay null, because they are set after
                                // parsing.
                                try {
                                    currentField.setName(fieldsArray.getJSONObject(i).getString("name"));
                                    currentField.setIsMandatory(Boolean.valueOf(fieldsArray.getJSONObject(i).getString("isMandatory")));
                                    currentField.setCode(fieldsArray.getJSONObject(i).getString("code"));
                                    currentField.setValues(fieldsArray.getJSONObject(i).getString("values"));
                                    currentField.setFieldType(fieldsArray.getJSONObject(i).getString("fieldType"));
                                    // Type info is kept only when the object has a regex,
                                    // maxLength or minLength key. If fieldTypeInfo is absent,
                                    // optJSONObject returns null and the call throws, which the
                                    // per-field catch absorbs.
                                    if (fieldsArray.optJSONObject(i).optJSONObject("fieldTypeInfo").has("regex")
                                            || fieldsArray.optJSONObject(i).optJSONObject("fieldTypeInfo").has("maxLength")
                                            || fieldsArray.optJSONObject(i).optJSONObject("fieldTypeInfo").has("minLength")) {
                                        if (fieldsArray.optJSONObject(i).optJSONObject("fieldTypeInfo").optString("regex").equals(null)) {
                                            //leave regex label null  if regex value is null
                                            currentFieldTypeInfo.setRegex(null);
                                        } else {
                                            //load regex if exists
                                            currentFieldTypeInfo.setRegex(fieldsArray.optJSONObject(i).optJSONObject("fieldTypeInfo").optString("regex"));
                                        }

                                        // optString returns an empty string for a missing key and
                                        // parseInt of it throws, so an object with only a regex
                                        // also ends in the per-field catch. Example: maxLength
                                        // "16" and minLength "12" are stored as 16 and 12.
                                        if (Integer.parseInt(fieldsArray.optJSONObject(i).optJSONObject("fieldTypeInfo").optString("maxLength")) == 0) {
                                            //set maxLength as 0 if maxLength is 0
                                            currentFieldTypeInfo.setMaxLength(0);
                                        } else {
                                            currentFieldTypeInfo.setMaxLength(Integer.parseInt(fieldsArray.optJSONObject(i).optJSONObject("fieldTypeInfo").optString("maxLength")));
                                        }

                                        if (Integer.parseInt(fieldsArray.optJSONObject(i).optJSONObject("fieldTypeInfo").optString("minLength")) == 0) {
                                            //set minLength as 0 if minLength is 0
                                            currentFieldTypeInfo.setMinLength(0);
                                        } else {
                                            currentFieldTypeInfo.setMinLength(Integer.parseInt(fieldsArray.optJSONObject(i).optJSONObject("fieldTypeInfo").optString("minLength")));
                                        }
                                        currentField.setFieldTypeInfo(currentFieldTypeInfo);
                                    } else {
                                        currentField.setFieldTypeInfo(null);
                                    }
                                    fieldNames[i] = currentField.getName();
                                    fieldCodes[i] = currentField.getCode();

                                    String fieldType = currentField.getFieldType();
                                    // The values string must itself be a JSON object; its keys
                                    // become the dropdown labels and its values are not kept.
                                    if (fieldType.equals("dropdown")) {
                                        additionalFieldsLayout.setVisibility(View.VISIBLE);
                                        String data = currentField.getValues();
                                        JSONObject obj = new JSONObject(data);
                                        Iterator<String> keys = obj.keys();

                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            dropdownLabels.add(key);
                                            try {
                                                Object value = obj.get(key);
                                            } catch (Exception ex) {

                                            }
                                        }
                                        // The label is added before the spinner so it precedes it
                                        // in the layout; the flag lets the continue handler append
                                        // the selection.
                                        addFieldLabel(fieldNames[i]);
                                        addDropdownField();
                                        hasDropdownField = 1;
                                        dropdownSpinner.setVisibility(View.VISIBLE);

                                    }
                                    // Numeric fields and string fields after index 1 get an extra
                                    // text input; string fields at index 0 and 1 get none, since
                                    // the fixed name and card-number inputs cover those positions.
                                    if (fieldType.equals("numeric") || (fieldType.equals("string") && i > 1)) {
                                        addFieldLabel(fieldNames[i]);
                                        addTextField();
                                        additionalTextField.setHint(fieldNames[i]);
                                        // Set for any extra text field, not only one named zip,
                                        // and read by the continue handler as the signal to check
                                        // the zip value.
                                        hasZipField = 1;

                                        // Numeric fields get a number keyboard, string fields a
                                        // text keyboard.
                                        if (fieldType.equals("numeric")) {
                                            additionalTextField.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        } else if (fieldType.equals("string") || fieldType.equalsIgnoreCase("alphanumeric")) {
                                            additionalTextField.setInputType(InputType.TYPE_CLASS_TEXT);
                                        }
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Default limits come from fieldMaxLengths entries 0 to 2; with fewer
                            // than three fields the index throws and the outer catch skips the
                            // name-based loop as well.
                            nameEdit.setFilters(new InputFilter[]{noOpFilter, new InputFilter.LengthFilter(fieldMaxLengths[0])});
                            cardNumberEdit.setFilters(new InputFilter[]{noOpFilter, new InputFilter.LengthFilter(fieldMaxLengths[1])});
                            cvvEdit.setFilters(new InputFilter[]{noOpFilter, new InputFilter.LengthFilter(fieldMaxLengths[2])});
                            // Matching is case-insensitive on the display name; each match
                            // replaces the default limit and sets the minimum used by the continue
                            // handler. A matched field without type info throws and the outer
                            // catch ends the loop. The zip match needs additionalTextField, which
                            // only a numeric or later string field creates.
                            for (int i = 0; i < fieldCount; i++) {
                                if (fields.get(i).getName().equalsIgnoreCase("name")) {
                                    nameEdit.setFilters(new InputFilter[]{noOpFilter, new InputFilter.LengthFilter(fields.get(i).getFieldTypeInfo().getMaxLength())});
                                    nameMinLength = fields.get(i).getFieldTypeInfo().getMinLength();
                                }
                                if (fields.get(i).getName().equalsIgnoreCase("card number")) {
                                    cardNumberEdit.setFilters(new InputFilter[]{noOpFilter, new InputFilter.LengthFilter(fields.get(i).getFieldTypeInfo().getMaxLength())});
                                    cardNumberMinLength = fields.get(i).getFieldTypeInfo().getMinLength();
                                }
                                if (fields.get(i).getName().equalsIgnoreCase("CVV")) {
                                    cvvEdit.setFilters(new InputFilter[]{noOpFilter, new InputFilter.LengthFilter(fields.get(i).getFieldTypeInfo().getMaxLength())});
                                    cvvMinLength = fields.get(i).getFieldTypeInfo().getMinLength();
                                }
                                if (fields.get(i).getName().equalsIgnoreCase("zip Code")) {
                                    additionalTextField.setFilters(new InputFilter[]{noOpFilter, new InputFilter.LengthFilter(fields.get(i).getFieldTypeInfo().getMaxLength())});
                                    zipMinLength = fields.get(i).getFieldTypeInfo().getMinLength();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The card form is revealed after any reply that is not a session expiry, even
                    // when parsing failed.
                    cardDetailsLayout.setVisibility(View.VISIBLE);
                    paymentLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * TextWatcher for {@link #nameEdit} field
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Hides on every change, including text set by code; only the continue handler shows
            // it again, and the other three watchers follow the same pattern.
            nameErrorText.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * TextWatcher for {@link #cardNumberEdit} field
     */
    private TextWatcher cardNumberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cardNumberErrorText.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * TextWatcher for {@link #cvvEdit} field
     */
    private TextWatcher cvvTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cvvErrorText.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * TextWatcher for {@link #expiryEdit} field
     */
    private TextWatcher expiryTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            expiryErrorText.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * this will process the results of the payment status polling
     */
    public ResponseCallback submitCallback = new ResponseCallback() {
        // Receives the polled payment state from startPaymentStatusPolling, which both the submit
        // path and the upgrade path start with this callback.
        @Override
        public void onResult(String payload, int status) {
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }
            if (getActivity() != null) {
                if (status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
                    GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
                    return;
                }
            }
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put(AnalyticsTracker.country, session.getCountryCode());
            if (payload != null && !payload.equalsIgnoreCase("-1")) {
                try {
                    JSONObject response = new JSONObject(payload);

                    // Outer status 1 means the poll itself succeeded; the inner response status
                    // picks the branch: 0 failure, 1 success, 2 still in process.
                    if (response.has("status")) {
                        if (response.getInt("status") == 1) {
                            JSONObject jsonObject = response.getJSONObject("response");
                            switch (jsonObject.getInt("status")) {
                                // Failure resets to card mode and rebuilds the screen so the user
                                // can retry; paymentDone is set here as well as on success.
                                case 0:

                                    hideProgress();
                                    GenericMethodUtils.getInstance(getActivity()).paymentDone = true;
                                    if (jsonObject.has("message") && (jsonObject.getString("message").trim().length() > 0))
                                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    else
                                        Toast.makeText(getActivity(), "Card Details Submission Failed", Toast.LENGTH_LONG).show();
                                    continueButton.setEnabled(true);
                                    isProratedRequest = false;
                                    initializeScreen();
                                    AnalyticsTracker.getInstance().tagEventWithAttributes(fromSource + AnalyticsTracker.failedSuffix, requestParams);
                                    break;

                                // navigateAfterPayment may finish the activity; the button is
                                // enabled again after that call.
                                case 1:
                                    hideProgress();
                                    GenericMethodUtils.getInstance(getActivity()).paymentDone = true;
                                    if (jsonObject.has("message") && (jsonObject.getString("message").trim().length() > 0))
                                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    else
                                        Toast.makeText(getActivity(), "Card Details Submitted successfully", Toast.LENGTH_LONG).show();
                                    navigateAfterPayment();
                                    continueButton.setEnabled(true);
                                    AnalyticsTracker.getInstance().tagEventWithAttributes(fromSource + AnalyticsTracker.successSuffix, requestParams);
                                    break;

                                // Only shows a toast; the progress and the disabled button stay as
                                // they are.
                                case 2:
                                    if (jsonObject.has("message") && (jsonObject.getString("message").trim().length() > 0))
                                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    else
                                        Toast.makeText(getActivity(), "Card Details Submission is in process", Toast.LENGTH_LONG).show();
                                    break;

                            }
                        }
                        // A top-level message enables the button whatever the status was, and the
                        // message itself is only logged.
                        if (response.has("message")) {
                            Logger.debug("transaction status message", response.getString("message"));
                            continueButton.setEnabled(true);
                        }
                    }
                    if (response.has("startTime")) {
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    hideProgress();
                    continueButton.setEnabled(true);
                    AnalyticsTracker.getInstance().tagEventWithAttributes(fromSource + AnalyticsTracker.failedSuffix, requestParams);
                    Toast.makeText(getActivity(), "Card Details Submission is not successful. Please try again ", Toast.LENGTH_LONG).show();
                }
            } else {
                // A null or "-1" payload is handled the same way as a parse error.
                hideProgress();
                continueButton.setEnabled(true);
                AnalyticsTracker.getInstance().tagEventWithAttributes(fromSource + AnalyticsTracker.failedSuffix, requestParams);
                Toast.makeText(getActivity(), "Card Details Submission is not successful. Please try again ", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Puts the price into the header and records packageId for the upgrade request. It runs
     * alongside fieldsCallback, and paymentDetailsCallback also writes headerSubTitle and
     * headerNote, so whichever reply arrives last decides those texts.
     */
    private ResponseCallback packageDetailsCallback = new ResponseCallback() {
        @Override
        public void onResult(String payload, int status) {
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                if (status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
                    GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
                } else {
                    if (payload != null && !payload.equalsIgnoreCase("-1")) {
                        try {
                            JSONObject jsonObject = new JSONObject(payload);
                            if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                                JSONObject response = jsonObject.getJSONObject("response");
                                if (response.has("id")) {
                                }
                                if (response.has("freeTrial")) {
                                }
                                // packageId is assigned only here, so an upgrade needs a reply
                                // with priceInfo; getLong throws if id is missing, leaving the
                                // subtitle already changed.
                                if (response.has("priceInfo")) {
                                    String priceText = response.getString("priceInfo");
                                    headerSubTitle.setText(priceText);
                                    headerNote.setText("");
                                    packageId = response.getLong("id");
                                }
                            } else if (jsonObject.has("error")) {
                                JSONObject error = jsonObject.getJSONObject("error");
                                // The error object must carry a message; otherwise the
                                // JSONException is logged and the form is still revealed below.
                                Toast.makeText(getActivity(), error.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reveals the form and the continue button after any reply that is not a
                    // session expiry; this is the only place continueButtonLayout becomes visible.
                    paymentLayout.setVisibility(View.VISIBLE);
                    continueButtonLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    hideProgress();
                }
            }
        }
    };
    /**
     * This will process the response of the package upgrade request
     */
    private ResponseCallback upgradeCallback = new ResponseCallback() {
        @Override
        public void onResult(String payload, int status) {
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }
            if (status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
                GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
            } else {
                if (payload != null && !payload.equalsIgnoreCase("-1")) {
                    try {
                        JSONObject jsonObject = new JSONObject(payload);
                        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                            JSONObject response = jsonObject.getJSONObject("response");
                            if (response.has("status")) {
                            }
                            if (response.has("transcationId")) {
                                // The transaction id is saved to the session before polling
                                // starts, and the progress stays shown until submitCallback hides
                                // it.
                                session.setTransactionId(response.getString("transcationId"));
                                showProgress();
                                GenericMethodUtils.getInstance(getActivity()).startPaymentStatusPolling(getActivity(), submitCallback);
                            }
                            if (response.has("starttime")) {
                            }

                        } else if (jsonObject.has("error")) {
                            // An upgrade error falls back to card mode: the message is shown and
                            // initializeScreen fetches the card fields.
                            JSONObject error = jsonObject.getJSONObject("error");
                            Toast.makeText(getActivity(), error.getString("message"), Toast.LENGTH_LONG).show();
                            isProratedRequest = false;
                            initializeScreen();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply still starts polling, but with no callback, so the
                        // results of that poll are not delivered to this fragment.
                        GenericMethodUtils.getInstance(getActivity()).startPaymentStatusPolling(getActivity(), null);
                    }
                }
            }
        }
    };

    private void navigateAfterPayment() {
        // Details and pricing entries return RESULT_OK and finish the activity, signup entries
        // stay on this screen, and every other type opens the home content.
        switch (AppUtils.parseType(itemType)) {
            case nav_card_fromDetails:
            case nav_pricing_page:
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;

            case nav_card_fromsignup:

                break;

            default:
                Navigator.getInstance(getActivity()).openContent(Type.nav_home.toString());
                break;
        }

    }

    /**
     * Handles the reply to the card submission; a transaction id in it starts polling with
     * submitCallback.
     */
    @Override
    public void onResult(String payload, int status) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        // Progress is hidden only for a usable payload; unlike the other callbacks, the
        // session-expired check comes after the payload check here.
        if (payload != null && !payload.equalsIgnoreCase("-1")) {
            hideProgress();
            if (status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
                GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(payload);
                    if (jsonObject != null) {
                        // status is read as text, so both a numeric 1 and the string "1" in the
                        // JSON match.
                        if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                            JSONObject responseObject = jsonObject.getJSONObject("response");
                            if (responseObject != null && responseObject.has("transcationId")) {
                                String txId = responseObject.getString("transcationId");
                                session.setTransactionId(txId);
                                showProgress();
                                GenericMethodUtils.getInstance(getActivity()).startPaymentStatusPolling(getActivity(), submitCallback);
                            }
                        } else {
                            // A status other than 1 expects error.message; if it is absent,
                            // getJSONObject throws and the catch starts a poll with no callback.
                            Toast.makeText(activity, jsonObject.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            continueButton.setEnabled(true);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    GenericMethodUtils.getInstance(getActivity()).startPaymentStatusPolling(getActivity(), null);
                }
            }
        } else {
            // No usable reply: the button is enabled for another attempt and touch is unblocked.
            continueButton.setEnabled(true);
            hideProgress();
        }
    }

    /**
     * Paired with showProgress: both cast the host to ContentProviderActivity and switch touch
     * blocking together with the activity spinner.
     */
    private void hideProgress() {
        ((ContentProviderActivity) getActivity()).hideProgress();
        ((ContentProviderActivity) getActivity()).setTouchBlocked(false);
    }

    private void showProgress() {
        ((ContentProviderActivity) getActivity()).showProgress();
        ((ContentProviderActivity) getActivity()).setTouchBlocked(true);
    }
}
