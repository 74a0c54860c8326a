/*
 * Static helpers shared across the app for parsing a content Type, hiding the keyboard, styling a
 * privacy link, cleaning mobile numbers, and reading network, device-id, stream-type and
 * app-version details. No method keeps state, and several turn a missing context or a failed
 * lookup into a fixed default value.
 */
package com.evberen.base.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evberen.base.R;
import com.evberen.base.data.model.Type;

public class AppUtils {

     public static Type parseType(String name) {
        Type type ;
        try {
            // Matching is exact and case-sensitive, and any unknown name falls back to generic; a
            // null name is not caught here and throws NullPointerException.
            type = Type.valueOf(name);
        } catch (IllegalArgumentException e) {
            type = Type.generic;
        }
        return type;
    }


    /**
     * Hide Keyboard method
     *
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Does nothing when no view in the activity has focus.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static SpannableString makePrivacyLinkText(final Activity activity, String text) {
        SpannableString privacyLinkSpannableText = new SpannableString(text);
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };

        String textToBeMadeBold = "Privacy";
        // The text must contain "Privacy", because a missing word gives index -1 and setSpan then
        // throws.
        int index = text.indexOf(textToBeMadeBold);
        // The click span runs from "Privacy" to the end of the text, while the colour covers only
        // the seven letters. For example, in "Read our Privacy Policy" the click span is 9 to 23
        // and the colour is 9 to 16.
        privacyLinkSpannableText.setSpan(span1, index, text.length(), 0);
        privacyLinkSpannableText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.bloodOrange)), index, index + textToBeMadeBold.length(), 0);

        return privacyLinkSpannableText;
    }

    public static String normalizeMobileNumber(String mobileNumber) {
        
        if(null == mobileNumber)
            mobileNumber = "";
        else{
        	// Only one leading plus is removed, and every hyphen is removed. For example,
        	// "+91-98-765" becomes "9198765".
        	if(mobileNumber.startsWith("+"))
        		mobileNumber = mobileNumber.substring(1, mobileNumber.length());

        	if (mobileNumber.contains("-"))
        		mobileNumber = 	mobileNumber.replace("-", "");

        Logger.debug("3", mobileNumber);
        }
        return mobileNumber;
    }


    public static final boolean isNetworkAvailable(Context context) {

    	// A null context is reported as available.
    	if (null != context) {
    		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // True whenever any active network exists, even one that is still connecting.
            return activeNetwork != null;
        }
        return true;
    }

    public static String getApiVersion() {
        return "11";
    }

	public static String getAndroidId(Context context) {
        String android_id = "testaccount";
        try{
            // Falls back to "testaccount" only when this lookup throws.
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return android_id;
    }

    public static String getStreamType(String url) {
        // Each extension is checked anywhere in the URL, in this order, so a URL containing both
        // ".f4m" and ".m3u8" returns "HDS". A null URL throws NullPointerException.
        if (url.contains(".f4m")) {
            return "HDS";
        } else if (url.contains(".m3u8")) {
            return "HLS";
        } else if (url.contains(".mp4")) {
            return "HTTP";
        } else {
            return "others";
        }
    }
    public static String getAppVersionName(Context context){
        String versionName="android";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns "android" when the package cannot be found.
            versionName = pInfo.versionName;


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getNetworkType(Context context){
        if(context == null){
            return "Other";
        }
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if(activeNetwork!=null) {
            // Mobile data and every other network type are reported as "Other".
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "Wifi";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "Ethernet";
                default:
                    return "Other";
            }
        }else{
            return "Other";
        }
    }

}
