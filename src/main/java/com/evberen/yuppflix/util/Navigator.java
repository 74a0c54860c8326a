/*
 * Opens the app's screens by building Intents. Most of them go to a host activity that reads the
 * fragment to load from the "load_fragment" extra; the rest go to the web view, details and player
 * activities or to a consent dialog fragment. getInstance stores the context in a static field
 * that every instance method then uses, and each call replaces it, so the singleton acts on
 * whichever context was passed last. Most methods cast that context to Activity to apply a
 * transition, so they need an Activity context. The ForResult variants launch through the given
 * Fragment with request code 999.
 */
package com.evberen.yuppflix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.evberen.base.common.AppUtils;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.PlayerData;
import com.evberen.base.data.model.Search;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.ui.activity.DetailsFragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.WebViewActivity;
import com.evberen.yuppflix.ui.consent.ConsentDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class Navigator {
    /**
     * Shared by all calls and replaced on every getInstance, even once the instance exists.
     */
    private static Context context;
    private static Navigator instance = null;

    public static Navigator getInstance(Context context1) {
        context = context1;
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    public void openContent(String frag) {
        // With a null context nothing happens; the methods further down have no such guard.
        if (context != null) {
            Intent intent = new Intent(context, ContentProviderActivity.class);
            intent.putExtra("load_fragment", frag);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    public void openContent(String frag, Intent mIntent) {
        if (context != null) {
            Intent intent = new Intent(context, ContentProviderActivity.class);

            intent.putExtra("load_fragment", frag);
            if(mIntent!=null){
                // Extras from mIntent are copied over the new intent, so a "load_fragment" key
                // inside mIntent would replace the one set above.
                intent.putExtras(mIntent);
            }
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    public void openSearch(String frag, Search data) {
        Intent intent = new Intent(context, ContentProviderActivity.class);
        intent.putExtra("Data", data);
        intent.putExtra("load_fragment", frag);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }


    public void openContentForResult(String frag, int animIn, int animOut, Fragment fragment) {
        Intent intent = new Intent(context, ContentProviderActivity.class);
        intent.putExtra("load_fragment", frag);
        // The result comes back to the fragment's onActivityResult under request code 999.
        fragment.startActivityForResult(intent, 999);
        ((Activity) context).overridePendingTransition(animIn, animOut);
    }

    public void openContentForResult(String frag, Intent mIntent, Fragment fragment) {
        Intent intent = new Intent(context, ContentProviderActivity.class);

        intent.putExtra("load_fragment", frag);
        if(mIntent!=null){
            intent.putExtras(mIntent);
        }
        fragment.startActivityForResult(intent, 999);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public void openWebView(String frag,String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("load_fragment", frag);
        if(url!=null){
            // The URL extra is left out entirely when url is null.
            intent.putExtra("URL", url);
        }
        // No transition override here, so the default animation is used.
        context.startActivity(intent);
    }


    public void openWebViewForResult(String frag,String url, Fragment fragment) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("load_fragment", frag);
        if(url!=null){
            intent.putExtra("URL", url);
        }
        fragment.startActivityForResult(intent, 999);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public void openViewAll(String itemType, String code, String sort,String title,String from) {
        startViewAll(itemType, code, sort, title,from);
    }

    public void openDetails(String type, String code,String nav_from) {
        // Only movie and tvshow open a screen; any other parsed type does nothing.
        switch (AppUtils.parseType(type)) {
            case movie:
                this.startDetailsActivity(code, Type.movie_details.toString(),nav_from);
                break;
            case tvshow:
                this.startDetailsActivity(code, Type.tvshow_details.toString(),nav_from);
                break;
        }
    }

    public void openPlayer(String from, Object tvshowdata, PlayerData playerData, HashMap<String, String> extras, Class<?> cls) {
        startPlayer(from, tvshowdata, playerData, extras, cls);
    }

    private void startDetailsActivity(String code, String mode,String nav_from) {
        Intent intent = new Intent(context, DetailsFragmentHelperActivity.class);
        intent.putExtra("load_fragment", mode);
        intent.putExtra("nav_from", nav_from);
        intent.putExtra("code", code);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    private void startPlayer(String from, Object tvshowdata, PlayerData mPlayerData, HashMap<String, String> extras, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // The caller's extras go in first, so the "type", "Data" and "PlayerData" values written
        // after them win on any name clash.
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.putExtra("type", from);
        // tvshowdata must be a Data or null; any other object fails this cast.
        intent.putExtra("Data", (Data) tvshowdata);
        intent.putExtra("PlayerData", mPlayerData);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    private void startViewAll(String itemType, String code, String sort,String title,String from) {
        Intent intent = new Intent(context, ContentProviderActivity.class);
        // View-all always loads the nav_viewAll fragment, and the other arguments go along as
        // extras.
        intent.putExtra("load_fragment", Type.nav_viewAll.toString());
        intent.putExtra("itemType", itemType);
        intent.putExtra("title", title);
        intent.putExtra("code", code);
        intent.putExtra("sort", sort);
        intent.putExtra("from", from);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

    }

    /**
     * Static, so it does not depend on getInstance or the stored context; a null activity shows
     * nothing. The consent dialog cannot be cancelled and is added under the enum's string as its
     * tag.
     */
    public static void showDialog(final FragmentActivity activity, final DialogType dialogType, HashMap coordinateMap, final ButtonCallback buttonCallback) {
        ConsentDialogFragment consentDialogFragment=null;
        if (activity != null) {
            FragmentManager mFragmentManager = activity.getSupportFragmentManager();
            switch (dialogType) {
                case DIALOG_TERMS_AND_CONDITION_CONSENT:
                    consentDialogFragment=ConsentDialogFragment.newInstance(dialogType, coordinateMap,buttonCallback);
                    consentDialogFragment.setCancelable(false);
                    consentDialogFragment.show(mFragmentManager, DialogType.DIALOG_TERMS_AND_CONDITION_CONSENT.getValue());


                    break;
            }
        }
    }



}
