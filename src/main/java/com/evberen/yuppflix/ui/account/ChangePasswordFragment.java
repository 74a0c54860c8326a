/*
 * Changes the account password from three fields: current, new and confirmation. They are checked
 * in a fixed order, and only when all pass are the current and new passwords posted. The three
 * field containers are masked from the UXCam and Appsee session recorders. onResult records
 * success or failure in two int flags and shows a one-button dialog. The dialog's button calls
 * onNeutralClick, which reads those flags to either return to the account screen or prompt for the
 * current password again.
 */
package com.evberen.yuppflix.ui.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appsee.Appsee;
import com.uxcam.UXCam;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.DialogHelper;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Receives the post result in onResult as the RequestManager callback, and the dialog's single
 * button press in onNeutralClick.
 */
public class ChangePasswordFragment extends Fragment implements ResponseCallback, DialogHelper.NeutralListener {

    private static final String TAG = ChangePasswordFragment.class.getSimpleName();
    private Activity activity;
    private AppPreferences session;
    private TextInputEditText newPasswordInput, currentPasswordInput,confirmPasswordInput;
    private RequestManager apiClient;
    private TextInputLayout newPasswordLayout, currentPasswordLayout, confirmPasswordLayout;
    private Button saveButton;
    private YuppTextView showPasswordToggle;
    private ProgressBar progressBar;
    /**
     * Both start at 0 and are only ever set to 1, never reset. If a failure is followed by a
     * success, both are 1 and onNeutralClick takes the success branch.
     */
    private int updateSucceeded, updateFailed;

    public ChangePasswordFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        session = AppPreferences.getInstance(context);
        // Passes this fragment as the callback, so the update response lands in onResult.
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
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_change_password, container, false);

        currentPasswordLayout = (TextInputLayout) view.findViewById(R.id.currentPasswordLayout);
        newPasswordLayout = (TextInputLayout) view.findViewById(R.id.newPasswordLayout);
        confirmPasswordLayout = (TextInputLayout) view.findViewById(R.id.confirmNewPasswordLayout);

        newPasswordInput = (TextInputEditText) view.findViewById(R.id.newPassword);
        currentPasswordInput = (TextInputEditText) view.findViewById(R.id.currentPassword);
        confirmPasswordInput = (TextInputEditText) view.findViewById(R.id.confirmNewPassword);
        saveButton = (Button)view.findViewById(R.id.saveChangesPassword);
        final Typeface font =  Typeface.createFromAsset(activity.getAssets(), "Lato-Bold.ttf");
        final Typeface font2 = Typeface.createFromAsset(activity.getAssets(), "Lato-Regular.ttf");
        saveButton.setTypeface(font);

        // Masks the password containers so their contents are hidden in UXCam and Appsee
        // recordings.
        UXCam.occludeSensitiveView(currentPasswordLayout);
        UXCam.occludeSensitiveView(newPasswordLayout);
        UXCam.occludeSensitiveView(confirmPasswordLayout);

        Appsee.markViewAsSensitive(currentPasswordLayout);
        Appsee.markViewAsSensitive(newPasswordLayout);
        Appsee.markViewAsSensitive(confirmPasswordLayout);

        currentPasswordLayout.setHint(activity.getResources().getString(R.string.currentPassword));
        newPasswordLayout.setHint(activity.getResources().getString(R.string.newPassword));
        confirmPasswordLayout.setHint(activity.getResources().getString(R.string.confirmPassword));

        showPasswordToggle =  (YuppTextView) view.findViewById(R.id.showPassword_changepassword);

        progressBar =(ProgressBar)view.findViewById(R.id.progressBar);

        bindTextWatchers();
        progressBar.setVisibility(View.INVISIBLE);

        currentPasswordInput.setTypeface(font2);
        newPasswordInput.setTypeface(font2);
        confirmPasswordInput.setTypeface(font2);
        // The toggle's own label holds the state: "Show" means the new password is masked, "Hide"
        // means it is visible.
        showPasswordToggle.setText("Show");

        showPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the new-password field is toggled. The regular font is set again after each
                // input type change, and the cursor is moved to the end so typing continues after
                // the existing text.
                if(showPasswordToggle.getText().toString().equalsIgnoreCase("Hide")) {
                    showPasswordToggle.setText("Show");
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordInput.setTypeface(font2);
                    newPasswordInput.setSelection(newPasswordInput.length());
                }
                else {
                    showPasswordToggle.setText("Hide");
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                    newPasswordInput.setTypeface(font2);
                    newPasswordInput.setSelection(newPasswordInput.length());
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Current and confirmation values are read through their layouts' EditTexts, which
                // are the same fields held in currentPasswordInput and confirmPasswordInput.
                String currentPassword = currentPasswordLayout.getEditText().getText().toString();
                String newPassword =  newPasswordInput.getText().toString();
                String confirmPassword = confirmPasswordLayout.getEditText().getText().toString();

                // Checks stop at the first failure, showing one error and clearing the errors of
                // fields checked earlier. The order is: current shorter than 6, new shorter than
                // 6, new equal to current ignoring case, then confirmation not exactly equal to
                // new. For example, current "secret1" with new "SECRET1" is rejected as the same,
                // and new "secret2" with confirmation "Secret2" is rejected as a mismatch.
                if(currentPassword.length() < 6) {
                    currentPasswordLayout.setError(getActivity().getResources().getString(R.string.errorPasswordField));
                }else if(newPassword.length() < 6){
                    newPasswordLayout.setError(getActivity().getResources().getString(R.string.errorPasswordField));
                    currentPasswordLayout.setErrorEnabled(false);
               }else if(newPassword.equalsIgnoreCase(currentPassword)) {
                    newPasswordLayout.setError(getActivity().getResources().getString(R.string.errorPasswordMatchField));
                    currentPasswordLayout.setErrorEnabled(false);
                }else if(!confirmPassword.equals(newPassword)) {
                    confirmPasswordLayout.setError("passwords don't match");
                    newPasswordLayout.setErrorEnabled(false);
                    currentPasswordLayout.setErrorEnabled(false);
                }else{
                    confirmPasswordLayout.setErrorEnabled(false);
                    newPasswordLayout.setErrorEnabled(false);
                    currentPasswordLayout.setErrorEnabled(false);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("current_password", currentPassword);
                    params.put("new_password", newPassword);
                    // Until onResult runs, the spinner shows and the button stays disabled, so the
                    // request is not sent twice.
                    apiClient.requestPost(params,  "https://api.videoapp.example/auth/api/v1/password/update");
                    progressBar.setVisibility(View.VISIBLE);
                    saveButton.setEnabled(false);
                }
            }
        });
        return view;
    }

    private void bindTextWatchers() {
        currentPasswordInput.addTextChangedListener(currentPasswordWatcher);
        newPasswordInput.addTextChangedListener(newPasswordWatcher);
        confirmPasswordInput.addTextChangedListener(confirmPasswordWatcher);
    }

    /**
     * Each watcher clears the error of its own field only, as soon as that field is edited.
     */
    private TextWatcher currentPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentPasswordLayout.setErrorEnabled(false);
            currentPasswordLayout.setError(null);   // just clear error

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher newPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            newPasswordLayout.setErrorEnabled(false);
            newPasswordLayout.setError(null);   // just clear error
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher confirmPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            confirmPasswordLayout.setErrorEnabled(false);
            confirmPasswordLayout.setError(null);   // just clear error
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Re-enables the save button on every path. A session-expiry code shows the expiry dialog.
     * Otherwise a null body or "-1" gets the no-response toast. A status of "1" sets the success
     * flag and shows "response.message". Any other status sets the failure flag and shows
     * "error.message".
     */
    @Override
    public void onResult(String resultString, int responseCode) {

        saveButton.setEnabled(true);
        if (responseCode == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            progressBar.setVisibility(View.GONE);
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        } else {
            if (resultString != null && !resultString.equalsIgnoreCase("-1")) {
                try {
                    JSONObject jobj = new JSONObject(resultString);
                    if (jobj != null) {
                        if (jobj.getString("status").equalsIgnoreCase("1")) {
                            updateSucceeded = 1;
                            JSONObject jsonResponse = jobj.getJSONObject("response");
                            // The dialog's only button reports back through onNeutralClick, which
                            // reads the flag just set.
                            DialogHelper.show(getContext(), "Success",jsonResponse.getString("message"), "Ok,Thanks", true, ChangePasswordFragment.this);
                        } else {
                            updateFailed = 1;
                            JSONObject responseError = jobj.getJSONObject("error");
                            DialogHelper.show(getContext(), "Oops!",responseError.getString("message"), "Close" , false, ChangePasswordFragment.this);
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are printed and told like a missing response. The progress
                    // bar is still hidden below because that call sits outside the try.
                    e.printStackTrace();
                    Toast.makeText(activity,"we didnt get repsonse from API", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity,"we didnt get repsonse from API", Toast.LENGTH_SHORT).show();
            }
            // Runs for every result except session expiry, which hides it above.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when the result dialog's button is pressed. Success opens the account screen. Failure
     * only shows a toast, leaving the fields as typed.
     */
    @Override
    public void onNeutralClick() {
        if (updateSucceeded == 1) {
            Navigator.getInstance(activity).openContent(Type.nav_account.toString());
        } else if (updateFailed == 1) {
            Toast.makeText(activity,"Re enter Current Password", Toast.LENGTH_SHORT).show();
        }
    }

}
