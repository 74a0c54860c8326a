/*
 * Collects an email address, checks it against a regular expression and posts it to a
 * password-reset endpoint through a RequestManager that answers in onResult. onAttach must run
 * before the view is built, because the click handler uses the resources and the request manager
 * it sets up. While a request is in flight the progress bar shows and the submit button is
 * disabled. onResult restores both, then shows a session-expired dialog, the server's message or a
 * generic failure toast, and on success goes back through the activity.
 */
package com.evberen.yuppflix.ui.fragment.auth;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.GenericMethodUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements ResponseCallback{

    private static final String TAG = ForgotPasswordFragment.class.getSimpleName();

    private EditText emailField;
    private Matcher emailMatcher;
    private Pattern emailPattern;

    private Activity activity;
    private AppPreferences sessionManager;
    private Resources resources;
    private View rootView;
    private TextInputLayout emailLayout;
    private RequestManager requestHandler;

    private Button submitButton;

    private ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        resources = context.getResources();
        sessionManager = AppPreferences.getInstance(context);
        // The fragment is its own callback, so the reply to the post below comes back to onResult
        // in this class.
        requestHandler = new RequestManager(context, this);
    }

    @Override
    public void onDestroy() {
        // A cancelled request never reaches onResult, which needs the fragment attached.
        if (requestHandler != null)
            requestHandler.cancelTask();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        //Hide Keyboard
        AppUtils.hideKeyboard(activity);

        //Init views
        initViews();

        return rootView;
    }

    private void initViews() {

        //EditTexts
        emailField = (EditText) rootView.findViewById(R.id.forgotPassword_emailText);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Hidden until a request starts; INVISIBLE rather than GONE keeps its layout space, so the
        // form does not shift when it appears.
        progressBar.setVisibility(View.INVISIBLE);
        emailLayout = (TextInputLayout) rootView.findViewById(R.id.forgotPasswordEmailTextLayout);

        //Button
        submitButton = (Button) rootView.findViewById(R.id.forgotPasswordButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Hide keyboard
                AppUtils.hideKeyboard(activity);

                // The text is read through the TextInputLayout's wrapped EditText, the same layout
                // whose error state is set below.
                String email = emailLayout.getEditText().getText().toString();
                if (!email.equals(null) && isValidEmail(email)) {

                    // Clears an error left from an earlier invalid attempt before the request goes
                    // out.
                    emailLayout.setErrorEnabled(false);
                    HashMap<String, String> params = new HashMap<>();

                    Logger.debug(TAG, "signInButton");
                    // The request body carries a single key, "email", with the text exactly as
                    // typed.
                    params.put("email", email);
                    requestHandler.requestPost(params, "https://api.streaming.example/auth/api/v1/forgot/password");
                    progressBar.setVisibility(View.VISIBLE);
                    // With the button disabled a second request cannot start; onResult turns it
                    // back on whatever the outcome.
                    submitButton.setEnabled(false);
                }
                else {
                    // The error stays on the layout until a later valid submit disables it.
                    emailLayout.setError(resources.getString(R.string.errorWrongEmailField));
                }
            }
        });
    }

    private boolean isValidEmail(String email){
        emailPattern = Pattern.compile("^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$");
        emailMatcher = emailPattern.matcher(email);
        return emailMatcher.matches();
    }

    /*
        Response Callback
    */
    @Override
    public void onResult(String response, int status) {
        // Resetting the progress bar and button first leaves the form usable on every path below,
        // including errors.
        progressBar.setVisibility(View.INVISIBLE);
        submitButton.setEnabled(true);
        // The session-expired status is checked against an integer resource before the body is
        // looked at, so such a reply never reaches the JSON parsing.
        if (status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        } else if (response != null && !response.equalsIgnoreCase("-1")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object != null) {

                    // Status "1" is success: the message inside "response" is shown and the
                    // fragment is left through the activity's back handling.
                    if (object.getString("status").equalsIgnoreCase("1")) {
                        JSONObject responseObject = object.getJSONObject("response");
                        Toast.makeText(activity, responseObject.getString("message"), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else {
                        // Any other status reads error.message. A missing key throws into the
                        // catch, which says no usable response came.
                        JSONObject errorObject = object.getJSONObject("error");
                        Toast.makeText(activity, errorObject.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                }
            } catch (Exception e) {
                // Malformed JSON or a missing key ends here, with the same toast as an empty
                // reply.
                e.printStackTrace();
                Toast.makeText(activity, "no response from API", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "no response from API", Toast.LENGTH_SHORT).show();
        }

    }
}
