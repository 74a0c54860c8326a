/*
 * Verifies the one-time code sent to a mobile number and routes the user onward by the "itemType"
 * argument. onCreateView either starts a 30-second countdown at once, when the previous screen
 * already caused an OTP to be sent, or asks for one through requestOtp. Two request managers split
 * the traffic: resendRequest reports to responseHandler, which starts the countdown, and
 * apiRequest reports to onResult, which handles verification. When the countdown ends, the resend
 * button and edit-number link appear. A successful verification stores the number in preferences,
 * and in edit-profile flows it shows a dialog whose neutral button leads to the account screen.
 */
package com.evberen.yuppflix.ui.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.ui.widget.YuppTextViewBold;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.util.DialogHelper;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.HashMap;

import org.json.JSONObject;

public class OtpVerificationFragment extends Fragment implements ResponseCallback, DialogHelper.NeutralListener {

    private static final String TAG = OtpVerificationFragment.class.getSimpleName();
    private View rootView;
    private Activity activity;
    private YuppTextView timerText;
    private YuppTextViewBold headerTitle;
    private YuppTextViewBold header;
    private YuppTextViewBold headerNote;
    private EditText otpInput;
    private Resources resources;
    private Button verifyButton;
    private Button resendButton;
    private RequestManager apiRequest;
    /**
     * Used only for OTP requests; its results go to responseHandler, not onResult.
     */
    private RequestManager resendRequest;
    private AppPreferences preferences;
    private LinearLayout otpContainer;
    private TextInputLayout otpLayout;
    private ProgressBar progressBar;
    private YuppTextView editMobileLink;
    private String itemType;
    /**
     * Last four characters of the number being verified, or empty when it is shorter than four;
     * shown masked in the header note.
     */
    private String lastFourDigits;
    private String from;
    /**
     * Number being verified, resolved in initViews, normalized in place on each verify tap, and
     * saved as the verified number on success.
     */
    private String mobile;
    /**
     * True when the previous screen already triggered the OTP, so this screen only starts the
     * countdown.
     */
    private boolean fromNewMobile = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        resources = context.getResources();
        preferences = AppPreferences.getInstance(context);
        // responseHandler is a field initializer, so it already exists when onAttach runs.
        resendRequest = new RequestManager(context,responseHandler);
        apiRequest = new RequestManager(context,this);
    }

    @Override
    public void onDestroy() {
        // Cancelled requests never reach the callbacks, which need the fragment attached.
        if (resendRequest != null)
            resendRequest.cancelTask();
        if (apiRequest != null)
            apiRequest.cancelTask();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug(TAG,"onCreateView");
        rootView = inflater.inflate(R.layout.fragment_otp_verification, container, false);
        // initViews reads itemType from the arguments, so it must run before the itemType check
        // below.
        initViews();

        AppUtils.hideKeyboard(activity);
        // Reset first so an absent or false argument never leaves an earlier true value in place.
        fromNewMobile = false;
        if(getArguments() != null){
            fromNewMobile = getArguments().getBoolean("fromNewMobileNumber",false);
        }
        // These cases only run the countdown; every other type requests an OTP, and
        // responseHandler starts the countdown when that response arrives.
        if(itemType.equalsIgnoreCase((Type.nav_otp_from_editprofile).toString()) ||
                itemType.equalsIgnoreCase((Type.nav_new_mobile_from_otp).toString()) || fromNewMobile){
            startCountdown();
        }else {
            requestOtp();
        }
        return rootView;
    }
    private void initViews() {
        otpContainer = rootView.findViewById(R.id.otp_layout);
        otpLayout = rootView.findViewById(R.id.otpTextInputLayout);
        headerTitle = rootView.findViewById(R.id.headerTitle);
        header = rootView.findViewById(R.id.header);
        headerNote = rootView.findViewById(R.id.headerNote);
        progressBar = rootView.findViewById(R.id.progressBar);
        editMobileLink = rootView.findViewById(R.id.editMobileNumber);
        otpContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        // Arguments must hold "itemType"; later checks call methods on it without a null check.
        itemType = getArguments().getString("itemType");
        from = getArguments().getString("from") != null? getArguments().getString("from") :"";
        if(itemType.equalsIgnoreCase(Type.nav_otp_fromsignup.toString())){
            header.setVisibility(View.VISIBLE);
        }
        editMobileLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch opens the number-entry screen that matches the current flow, then
                // removes this fragment so tapping back does not return to a stale OTP screen.
                if(itemType.equals((Type.nav_otp_from_editprofile).toString()) || itemType.equals((Type.nav_otp_from_verifymobile).toString())) {
                    Navigator.getInstance(activity).openContent(Type.nav_change_mobile_from_editProfile.toString());
                    OtpVerificationFragment.this.getActivity().getSupportFragmentManager().beginTransaction().remove(OtpVerificationFragment.this).commit();
                }else if(itemType.equalsIgnoreCase((Type.nav_otp_fromDetails).toString()) || itemType.equalsIgnoreCase((Type.nav_otp).toString())){
                    ((ContentProviderActivity)activity).navigateTo(Type.nav_new_mobile_from_Details.toString());
                    OtpVerificationFragment.this.getActivity().getSupportFragmentManager().beginTransaction().remove(OtpVerificationFragment.this).commit();
                }else if(itemType.equalsIgnoreCase((Type.nav_otp_fromsignin).toString())){
                    Navigator.getInstance(activity).openContent(Type.nav_new_mobile.toString());
                    OtpVerificationFragment.this.getActivity().getSupportFragmentManager().beginTransaction().remove(OtpVerificationFragment.this).commit();
                } else {
                    Navigator.getInstance(activity).openContent(Type.nav_new_mobile_from_otp.toString());
                    OtpVerificationFragment.this.getActivity().getSupportFragmentManager().beginTransaction().remove(OtpVerificationFragment.this).commit();
                }
            }
        });
        String countryCode = String.valueOf(preferences.getMobileCode());
        // The pending number wins unless it is empty or equals the saved one; with pending "" and
        // saved "9876543210", mobile is "9876543210", lastFourDigits "3210", and the note shows
        // "******3210".
        mobile = preferences.getUpdatingMobileNumber();
        mobile = mobile.equals("")||preferences.getMobileNumber().equalsIgnoreCase(mobile)?preferences.getMobileNumber():mobile;
        this.lastFourDigits = mobile.length()>=4?mobile.substring(mobile.length()-4,mobile.length()) : "";

        headerNote.setText(resources.getString(R.string.otpHeaderDynamicSubText) + "******"+ lastFourDigits + resources.getString(R.string.otpHeaderNoteText));

        timerText = rootView.findViewById(R.id.timer_otp);

        timerText.setText(resources.getString(R.string.otp_timer));
        otpInput = rootView.findViewById(R.id.otp_enterLayout);
        otpLayout.setHint(resources.getString(R.string.otpFieldhint));
        resendButton = rootView.findViewById(R.id.resend_otp);
        verifyButton = rootView.findViewById(R.id.verifyButton);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),"Lato-Bold.ttf");
        verifyButton.setTypeface(typeface);
        resendButton.setTypeface(typeface);
        // Resend and edit stay hidden until the countdown finishes; verify stays visible from the
        // start.
        resendButton.setVisibility(View.GONE);
        verifyButton.setVisibility(View.VISIBLE);
        editMobileLink.setVisibility(View.INVISIBLE);
        setupVerify();
        setupResend();
        // The event name is the "from" prefix joined to the verification constant, tagged with the
        // saved country code.
        HashMap map = new HashMap<>();
        map.put(AnalyticsTracker.country,preferences.getCountryCode());
        AnalyticsTracker.getInstance().tagEventWithAttributes(from + AnalyticsTracker.otpVerification,map);

    }

    public void setupVerify() {
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.hideKeyboard(activity);

                String otp = otpInput.getText().toString();

                // Accepts four or more characters; "123" shows the field error and sends nothing.
                if (!otp.equals("") && otp.length() >= 4) {

                    otpLayout.setErrorEnabled(false);
                    HashMap<String, String> params = new HashMap<>();
                    mobile = AppUtils.normalizeMobileNumber(mobile);
                    params.put("otp", otp);
                    params.put("mobile", mobile);
                    apiRequest.requestPost(params, "https://api.streaming-service.example/auth/api/v1/verify/otp");
                    progressBar.setVisibility(View.VISIBLE);
                    // Disabled until onResult or responseHandler re-enables it, so one tap sends
                    // one request.
                    verifyButton.setEnabled(false);

                } else {
                    otpLayout.setError(resources.getString(R.string.errorOtpField));
                }
            }
        });
    }

    public void setupResend() {
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides resend and the edit link again until the countdown that responseHandler
                // starts has finished.
                requestOtp();
                resendButton.setVisibility(View.GONE);
                editMobileLink.setVisibility(View.INVISIBLE);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                setupVerify();
                setupResend();
            }
        });
    }
    public void requestOtp() {
        Logger.debug(TAG,"get OTP From API called ");
        HashMap<String, String> reqParams = new HashMap<>();
        // Local variable shadowing the field, resolved the same way as in initViews but read fresh
        // from preferences on each call.
        String mobile = preferences.getUpdatingMobileNumber();
        reqParams.put("mobile", AppUtils.normalizeMobileNumber(mobile.equals("")||preferences.getMobileNumber().equalsIgnoreCase(mobile)?preferences.getMobileNumber():mobile));
        resendRequest.requestPost(reqParams, "https://api.streaming-service.example/auth/api/v1/get/otp");
        // responseHandler hides the progress bar again when any response arrives.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void startCountdown() {
        // Thirty seconds with one-second ticks; whole seconds are zero-padded below ten, so 25400
        // ms left shows "00:25" and 7800 ms shows "00:07". Each call creates a new timer, and none
        // is cancelled.
        new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished / 1000 > 9)
                    timerText.setText("00:" + millisUntilFinished / 1000);
                else
                    timerText.setText("00:0" + millisUntilFinished / 1000);
            }
            @Override
            public void onFinish() {
                timerText.setText("00:00");
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Expiry reveals resend and the edit-number link, which are the ways to retry or
                // change the number.
                resendButton.setVisibility(View.VISIBLE);
                verifyButton.setVisibility(View.VISIBLE);
                editMobileLink.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void onResult(String response, int responseCode) {
        // Re-enabled for every outcome, including session expiry.
        verifyButton.setEnabled(true);
        if(responseCode == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)){
            progressBar.setVisibility(View.INVISIBLE);
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        } else {
            // Forwarded to the pricing page with "Otp>" appended, so an empty "from" becomes
            // "Otp>".
            Intent intent = new Intent();
            intent.putExtra("from",from+"Otp>");
            HashMap map = new HashMap<>();
            map.put(AnalyticsTracker.country,preferences.getCountryCode());
            // A null body or "-1" counts as no response and is logged as an OTP failure with no
            // toast.
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    if (jObject != null) {
                        if (jObject.getString("status").equalsIgnoreCase("1")) {
                            AnalyticsTracker.getInstance().tagEventWithAttributes(from+AnalyticsTracker.otpSuccess,map);
                            // Marks the mobile as verified, saves the verified number and clears
                            // the pending one, so later screens use the saved number.
                            preferences.setMobileStatus(1);
                            preferences.setMobileNumber(mobile);
                            preferences.setUpdatingMobileNumber("");
                            JSONObject response1 = jObject.getJSONObject("response");
                            // The verified number's user is signed in (an OTP sign-in has no other).
                            if (response1.has("userId"))
                                preferences.setUserId(response1.getString("userId"));
                            // cardStatus is updated only when the response carries it; otherwise
                            // the stored value decides the routing below.
                            if (response1.has("cardStatus"))
                                preferences.setCardStatus(response1.getInt("cardStatus"));

                            // A card status of 1 routes through the switch; any other status goes
                            // through the if-else chain below, which sends unmatched types to
                            // language selection.
                            if (preferences.getCardStatus() == 1) {
                                progressBar.setVisibility(View.INVISIBLE);

                                // The string type is converted to a Type constant; types not
                                // listed fall through to default and stay on this screen.
                                switch (AppUtils.parseType(itemType)){
                                    case nav_otp_fromsignup:
                                        Navigator.getInstance(activity).openContent(Type.nav_language_fromsignup.toString());
                                        break;
                                    case nav_otp_fromsignin:
                                        Navigator.getInstance(activity).openContent(Type.nav_home.toString());
                                        break;
                                    case nav_otp:
                                    case nav_otp_fromDetails:
                                        Navigator.getInstance(activity).openContent(Type.nav_pricing_page.toString(),intent);
                                        // The hosting activity is finished after the pricing page
                                        // opens, so back navigation does not return here.
                                        activity.finish();
                                        break;
                                    case nav_otp_from_verifymobile:
                                    case nav_otp_from_editprofile:
                                        // The dialog reports to this fragment, whose
                                        // onNeutralClick opens the account screen.
                                        DialogHelper.show(getContext(), "Successful", "Your Mobile Number is updated", "OK,THANKS",true, this);
                                        break;
                                    default:
                                        break;
                                }

                            } else if ((itemType.equals((Type.nav_otp_from_editprofile).toString())) || itemType.equals((Type.nav_otp_from_verifymobile).toString())) {
                                DialogHelper.show(getContext(), "Successful", "Your Mobile Number is updated", "OK,THANKS",true, this);

                            } else if (itemType.equalsIgnoreCase((Type.nav_otp_fromDetails).toString())) {
                                progressBar.setVisibility(View.INVISIBLE);
                                Navigator.getInstance(activity).openContent(Type.nav_pricing_page.toString(),intent);
                                activity.finish();
                            } else if (itemType.equalsIgnoreCase(Type.nav_otp.toString())) {
                                progressBar.setVisibility(View.INVISIBLE);
                                Navigator.getInstance(activity).openContent(Type.nav_pricing_page.toString(),intent);
                                activity.finish();
                            } else {
                                progressBar.setVisibility(View.INVISIBLE);
                                Navigator.getInstance(activity).openContent(Type.nav_language_fromsignup.toString());
                            }

                        } else {
                            // A non-"1" status shows error.message from the body; preferences are
                            // left unchanged.
                            AnalyticsTracker.getInstance().tagEventWithAttributes(from+AnalyticsTracker.otpFailed,map);

                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(activity, jObject.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure in the body is logged as an OTP failure and only
                    // hides the progress bar.
                    AnalyticsTracker.getInstance().tagEventWithAttributes(from+AnalyticsTracker.otpFailed,map);

                    progressBar.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            } else {
                AnalyticsTracker.getInstance().tagEventWithAttributes(from+AnalyticsTracker.otpFailed,map);

                progressBar.setVisibility(View.INVISIBLE);
            } 
        }
    }

    // Handles the response of the OTP request and starts the resend countdown
    private ResponseCallback responseHandler = new ResponseCallback() {

        @Override
        public void onResult(String response, int responseCode) {
            // Runs for every OTP request response; it clears the progress bar from requestOtp and
            // re-enables verify.
            progressBar.setVisibility(View.INVISIBLE);
            verifyButton.setEnabled(true);

            // Unlike onResult, checks that the activity is still attached before reading its
            // resources.
            if(getActivity()!=null && responseCode == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)){
                GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
            } else {
                if (response != null && !response.equalsIgnoreCase("-1")) {
                    try {
                        // Started before parsing, so a body without response.message still starts
                        // the timer and later shows resend.
                        startCountdown();

                        JSONObject jObject = new JSONObject(response);

                        JSONObject responseObject = jObject.getJSONObject("response");
                        String message = responseObject.get("message").toString();

                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // The timer starts here too, so resend shows and the request can be retried.
                    Logger.debug(TAG,"OTP IS NOT RECEIVED");
                    startCountdown();
                }
            }
        }
    };

    @Override
    public void onNeutralClick() {
        // Neutral button of the success dialog in the edit-profile flows leads to the account
        // screen.
        Navigator.getInstance(activity).openContent(Type.nav_account.toString());
    }
}
