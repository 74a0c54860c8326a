/*
 * Builds a non-cancelable consent dialog whose text, links and button state depend on a params
 * map. newInstance puts the type and params in the arguments Bundle and the params and callback in
 * static fields; onAttach reads type and params back from the arguments, and onCreateDialog builds
 * the dialog only for the terms consent type. buildDialog reads the consent id, policy URLs and
 * message from the params, then picks one of three layouts: no checkbox with one policy link, a
 * required checkbox with inline terms and policy links, or no checkbox with only a cookie link.
 * The button reports through the callback and cancels the dialog, and each dismissal calls
 * onAction when a callback is set.
 */
package com.evberen.yuppflix.ui.consent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evberen.base.common.ExtraKeys;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.WebViewActivity;
import com.evberen.yuppflix.util.ButtonCallback;
import com.evberen.yuppflix.util.DialogType;

import java.util.HashMap;

public class ConsentDialogFragment extends DialogFragment {
    private static String canonicalName = ConsentDialogFragment.class.getCanonicalName();
    private Dialog dialog;
    private FragmentActivity hostActivity;
    private DialogType dialogType;
    /**
     * The callback and params live in static fields. The latest newInstance call therefore sets
     * them for every instance; the params are also kept in the arguments Bundle, from which
     * onAttach restores them when the system recreates the dialog in a new process.
     */
    static ButtonCallback callback;
    private static HashMap dialogParams;
    /**
     * Stays "-1" when the params carry no consent id, which sends buildDialog to its last branch:
     * no checkbox and the button enabled.
     */
    String consentId = "-1";
    boolean consentRequired = false;
    /**
     * message, cookiePolicyUrl and privacyPolicyUrl stay null unless their keys are present;
     * message becomes the prompt text in every branch.
     */
    String message = null;
    String cookiePolicyUrl = null;
    String privacyPolicyUrl = null;
    String termsUrl = null;

    public static ConsentDialogFragment newInstance(
            DialogType type, HashMap dParams, ButtonCallback callBack) {
        ConsentDialogFragment fragment = new ConsentDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtraKeys.DIALOG_TYPE, type);
        // The Bundle saves this map when the state is written, so its keys and values must be
        // serializable as well as the HashMap itself.
        args.putSerializable("dialog_params", dParams);
        dialogParams = dParams;
        callback = callBack;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        Bundle args = getArguments();
        // The callback has no copy in the Bundle, so after recreation it is whatever the static
        // field holds, possibly null.
        dialogType = (DialogType) args.getSerializable(ExtraKeys.DIALOG_TYPE);
        dialogParams = (HashMap) args.getSerializable("dialog_params");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // buildDialog needs getActivity for the Dialog context and for resources, so nothing is
        // built unless the fragment is added.
        if (isAdded()) {
            switch (dialogType) {
                case DIALOG_TERMS_AND_CONDITION_CONSENT:

                    return buildDialog();
                default:
                    break;
            }

        }
        // For other dialog types this returns the field as it stands, which is only non-null if
        // buildDialog ran earlier on this instance.
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including the cancel after the button press, so a button tap
        // reaches the callback twice: onButtonAction first, then onAction.
        if (callback != null) callback.onAction();
    }

    private Dialog buildDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close it, so within the dialog the button is the
        // way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.us_gdprdialog);
        TextView privacy = (TextView) dialog.findViewById(R.id.gdprprivacy_txt);
        TextView cookies = (TextView) dialog.findViewById(R.id.gdprcokkies_txt);
        TextView terms_privacy = (TextView) dialog.findViewById(R.id.gdprprivacycookeis_txt);
        final CheckBox checkbox = (CheckBox) dialog.findViewById(R.id.checkbox_terms);
        final TextView start_watching_txt = (TextView) dialog.findViewById(R.id.terms_conditions_txt);
        final Button start_watching = (Button) dialog.findViewById(R.id.startwatching_button);
        // Default link text for the branches that link the cookie policy; the "1" branch swaps it
        // for "Privacy Policy" when no cookie URL key is present.
        SpannableString content = new SpannableString("Cookie Policy");
        dialog.setCancelable(false);

        // dialogParams must be non-null here, and each value is cast to String, so a non-String
        // value under these keys throws ClassCastException.
        if (dialogParams.containsKey("dialog_key_customer_consent_id")) {
            consentId = (String)
                    dialogParams.get("dialog_key_customer_consent_id");
        }

        if (dialogParams.containsKey("dialog_key_cookie_policy_url")) {
            cookiePolicyUrl = (String)
                    dialogParams.get("dialog_key_cookie_policy_url");
        }

        if (dialogParams.containsKey("dialog_key_privacy_policy_url")) {
            privacyPolicyUrl = (String) dialogParams.get("dialog_key_privacy_policy_url");
        }
        // The terms link opens this fixed address, not one taken from the params.
        termsUrl = "https://www.vidapp.example/termsconditions.aspx";
        if (dialogParams.containsKey("dialog_key_message")) {
            message = (String)
                    dialogParams.get("dialog_key_message");
        }
        // Each span opens WebViewActivity with its URL under "url"; the privacy and cookie spans
        // add a boolean extra naming their page, and all three read the URL fields at click time.
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //this block is for terms
                android.content.Intent intent = new android.content.Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", termsUrl);
                startActivity(intent);

            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //this block is for the privacy policy
                android.content.Intent intent = new android.content.Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("privacy", true);
                intent.putExtra("url", privacyPolicyUrl);
                startActivity(intent);

            }
        };
        ClickableSpan cookieSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //this block is for the cookie policy
                android.content.Intent intent = new android.content.Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("cookies", true);
                intent.putExtra("url", cookiePolicyUrl);
                startActivity(intent);

            }
        };
        // "1": no agreement needed. The checkbox is hidden and the button is enabled at once. A
        // single link appears if either policy URL key is present: "Cookie Policy" when a cookie
        // URL is there, else "Privacy Policy".
        if (consentId.equalsIgnoreCase("1")) {
            checkbox.setVisibility(checkbox.GONE);
            start_watching_txt.setVisibility(start_watching_txt.GONE);
            start_watching.setBackgroundColor(getResources().getColor(R.color.safetyorange));
            start_watching.setClickable(true);
            start_watching.setEnabled(true);
            privacy.setText(message);
            if (dialogParams.containsKey("dialog_key_privacy_policy_url")) {
                start_watching_txt.setVisibility(start_watching_txt.VISIBLE);
                boolean privacyOnly = !dialogParams.containsKey("dialog_key_cookie_policy_url");
                if (privacyOnly) content = new SpannableString("Privacy Policy");
                content.setSpan(privacyOnly ? privacySpan : cookieSpan, 0, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.safetyorange)), 0, content.length(), 0);
                start_watching_txt.setMovementMethod(LinkMovementMethod.getInstance());
                start_watching_txt.setText(content, TextView.BufferType.SPANNABLE);
            } else if (dialogParams.containsKey("dialog_key_cookie_policy_url")) {
                start_watching_txt.setVisibility(start_watching_txt.VISIBLE);
                content.setSpan(cookieSpan, 0, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.safetyorange)), 0, content.length(), 0);
                start_watching_txt.setMovementMethod(LinkMovementMethod.getInstance());
                start_watching_txt.setText(content, TextView.BufferType.SPANNABLE);
            }
        } else if (consentId.equalsIgnoreCase("0")) {
            start_watching.setClickable(false);
            start_watching.setEnabled(false);
            start_watching.setBackgroundColor(getResources().getColor(R.color.yupp_app_title));
            checkbox.setVisibility(checkbox.VISIBLE);
            start_watching_txt.setVisibility(start_watching_txt.VISIBLE);
            privacy.setText(message);

            // Both URL keys give three links and only the privacy key gives two; with only the
            // cookie key this branch sets no link text.
            if (dialogParams.containsKey("dialog_key_cookie_policy_url") &&
                    dialogParams.containsKey("dialog_key_privacy_policy_url")) {
                // Offsets index characters of this exact string: 22 to 40 covers "Terms &
                // Conditions", 42 to 57 ends after "Privacy Policy" and 61 to 75 runs to the end
                // after "Cookie Policy"; any change to the wording means recounting them.
                SpannableString content1 = new SpannableString("I agree to the VidApp Terms & Conditions , Privacy Policy and Cookie Policy");
                content1.setSpan(termsSpan, 22, 40, 0);
                content1.setSpan(privacySpan, 42, 57, 0);
                content1.setSpan(cookieSpan, 61, 75, 0);
                content1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.safetyorange)), 21, 40, 0);
                content1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.safetyorange)), 42, 57, 0);
                content1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.safetyorange)), 61, 75, 0);
                start_watching_txt.setMovementMethod(LinkMovementMethod.getInstance());
                start_watching_txt.setText(content1, TextView.BufferType.SPANNABLE);
            } else if (dialogParams.containsKey("dialog_key_privacy_policy_url")) {
                // Here 22 to 40 is "Terms & Conditions" and 45 to 59 is "Privacy Policy", the last
                // 14 characters of the string.
                SpannableString content1 = new SpannableString("I agree to the VidApp Terms & Conditions and Privacy Policy");
                content1.setSpan(termsSpan, 22, 40, 0);
                content1.setSpan(privacySpan, 45, 59, 0);
                content1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.safetyorange)), 22, 40, 0);
                content1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.safetyorange)), 45, 59, 0);
                start_watching_txt.setMovementMethod(LinkMovementMethod.getInstance());
                start_watching_txt.setText(content1, TextView.BufferType.SPANNABLE);
            }

        } else {
            // Any other id, including the "-1" default, needs no agreement: the button is enabled
            // at once and only a cookie link is shown, when its key is present.
            checkbox.setVisibility(checkbox.GONE);
            start_watching_txt.setVisibility(start_watching_txt.GONE);
            start_watching.setBackgroundColor(getResources().getColor(R.color.safetyorange));
            start_watching.setClickable(true);
            start_watching.setEnabled(true);
            privacy.setText(message);
            if (dialogParams.containsKey("dialog_key_cookie_policy_url")) {
                start_watching_txt.setVisibility(start_watching_txt.VISIBLE);
                content.setSpan(cookieSpan, 0, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.safetyorange)), 0, content.length(), 0);
                start_watching_txt.setMovementMethod(LinkMovementMethod.getInstance());
                start_watching_txt.setText(content, TextView.BufferType.SPANNABLE);
            }
        }

        // Registered in every branch, though the checkbox is only visible for consent id "0";
        // checking colours and enables the button, unchecking disables and greys it.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    start_watching.setBackgroundColor(getResources().getColor(R.color.safetyorange));
                    start_watching.setClickable(true);
                    start_watching.setEnabled(true);
                } else {
                    start_watching.setClickable(false);
                    start_watching.setEnabled(false);
                    start_watching.setBackgroundColor(getResources().getColor(R.color.yupp_app_title));
                }
            }
        });
        start_watching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the button before cancelling; cancel also dismisses the dialog, which
                // triggers onDismiss and its onAction call.
                if (callback != null)
                    callback.onButtonAction(start_watching);
                dialog.cancel();
            }
        });
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);

            // Committing with state loss lets show run after the activity has saved its state
            // without throwing, but the dialog is then left out of that saved state; an
            // IllegalStateException from the manager is swallowed, so a failed show is silent.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {

        }
    }
}
