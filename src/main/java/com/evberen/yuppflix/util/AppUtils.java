/*
 * Gathers static helpers that the app's screens call directly: picking navigation icons,
 * converting date strings, building the sort and country picker dialogs, wrapping and unwrapping
 * payloads with CryptLib, and storing or clearing watch-list rows through the DemoApplication DAO
 * session. Each dialog helper hands its AlertDialog and an ItemSelectionListener to a private
 * adapter, so a row tap reports the choice and then dismisses the dialog. decryptPayload and
 * cryptPayload share the static cachedKey and cachedIv. The key comes from AppPreferences, and the
 * IV comes from decrypting a string resource with the app's signing hash from getAppSignature;
 * each is fetched once and then reused. Most helpers swallow failures and return the input or a
 * fallback value instead of throwing.
 */
package com.evberen.yuppflix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.dao.UserWatchListEntity2Dao;
import com.evberen.base.dao.UserWatchListEntity2;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.model.Item;
import com.evberen.base.data.model.PlayerData;
import com.evberen.yuppflix.DemoApplication;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.adapter.ItemSelectionListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    public static String defaultCode = "000";
    public static String platformCode = "M";

    /**
     * Starts from the FAQ icon, which is what comes back if parseType throws
     * IllegalArgumentException for an unrecognised title. A recognised type with no case of its
     * own falls to default and gets the privacy-and-terms icon instead.
     */
    public static int getNavIcon(String title) {
        int resId = R.mipmap.nav_faq;
        try {
            switch (com.evberen.base.common.AppUtils.parseType(title)) {
                case nav_signin: {
                    resId = R.mipmap.nav_signin;
                    break;
                }
                case nav_signup: {
                    resId = R.mipmap.nav_signup;
                    break;
                }
                case nav_name: {
                    resId = R.mipmap.name;
                    break;
                }
                case nav_update_mobile_number: {
                    resId = R.mipmap.phone;
                    break;
                }
                case nav_update_password: {
                    resId = R.mipmap.password;
                    break;
                }
                // Both language entries share one icon, as do the two genre entries further down.
                case nav_language:
                case nav_language_fromAccountPreferences: {
                    resId = R.mipmap.nav_language;
                    break;
                }
                case nav_account_settings: {
                    resId = R.mipmap.nav_account_settings;
                    break;
                }
                case nav_ways_to_watch: {
                    resId = R.mipmap.nav_ways_to_watch;
                    break;
                }
                case nav_value_proposition: {
                    resId = R.mipmap.nav_value_proposition;
                    break;
                }
                case nav_faq: {
                    resId = R.mipmap.nav_faq;
                    break;
                }
                case nav_privacy_and_terms: {
                    resId = R.mipmap.nav_privacy_and_terms;
                    break;
                }
                case nav_preferences: {
                    resId = R.mipmap.nav_preferences;
                    break;
                }
                case nav_updated_card_info: {
                    resId = R.mipmap.nav_updated_card_info;
                    break;
                }
                case nav_app_version: {
                    resId = R.mipmap.nav_app_version;
                    break;
                }
                case nav_signout: {
                    resId = R.mipmap.nav_signout;
                    break;
                }
                case nav_genres_fromAccountPreferences:
                case nav_genres: {
                    resId = R.mipmap.icon_genre;
                    break;
                }case nav_activepackages: {
                    resId = R.mipmap.activepack;
                    break;
                }
                default:
                    resId = R.mipmap.nav_privacy_and_terms;
            }
        } catch (IllegalArgumentException ex) {
        }
        // The empty catch leaves resId at its initial FAQ value, so the method never throws for a
        // bad title.
        return resId;
    }

    /**
     * Reads oldstringDate as epoch milliseconds and renders it with timestampPattern. It then
     * tries to read that text back as dd/MM/yy and rewrite it as the day plus a short month name.
     * When the rendered text cannot be parsed that way, the pattern-formatted text itself is
     * returned. A non-numeric oldstringDate throws NumberFormatException, which is not caught
     * here, and the month name follows the default locale.
     */
    public static String formatTimestamp(String oldstringDate, String timestampPattern){

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
        String strTime = "";
        SimpleDateFormat curFormater = new SimpleDateFormat("dd MMM");
        Date dateObj;
        try {
            dateObj = sdf.parse(DateFormat.format(timestampPattern, Long.parseLong(oldstringDate)).toString());
            strTime = curFormater.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
            String newDate = DateFormat.format(timestampPattern, Long.parseLong(oldstringDate)).toString();
            strTime = newDate;
        }
        return strTime;
    }

    /**
     * Splits on '/' and keys each piece by its position as a string, so "a/b/c" gives
     * {"0"="a","1"="b","2"="c"}. String.split drops trailing empty pieces, so "a/b/" yields only
     * two entries, and a null argument throws.
     */
    public static HashMap<String,String> toIndexedMap(String items){
        String[] itemsArray = items.split("/");
        HashMap<String,String> itemsMap = new HashMap<>();
        for(int i=0; i<itemsArray.length; i++){
            itemsMap.put(""+i,itemsArray[i]);
        }
        Logger.debug("UTIL",""+itemsMap.toString());
        return itemsMap;
    }

    /**
     * Uses the device's default time zone, so an instant close to the turn of a year can report a
     * different year than UTC would; a null epoch throws when unboxed.
     */
    public static int getYear(Long epoch) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epoch);
        return cal.get(Calendar.YEAR);
    }

    /**
     * Returns the parsed instant, read in the default time zone, as a decimal string of
     * milliseconds. If the pattern or the date text cannot be parsed, it returns the literal
     * "none", so callers must check for that marker rather than null.
     */
    public static String toEpochMillis(String date, String pattern) {
        String epochTimeString = "none";
        try {
            Date d = new SimpleDateFormat(pattern).parse(date);
            long epochTime = d.getTime();

            Logger.debug(TAG,"epoch time for " + date + " is " + epochTime);
            epochTimeString = epochTime + "";

        }catch(Exception e){
        }
        return epochTimeString;
    }

    /**
     * Sets the middle-east flag in preferences according to whether countryCode appears, ignoring
     * case, in the comma-separated operator billing country list.
     */
    public static void markOperatorCountry(String countryCode, Context context) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        String[] operatorCountriesList = preferences.getOperatorBillingSupportedCountries().split(",");

        // Each non-matching entry writes false, and a match writes true and stops the loop. The
        // flag therefore ends up true exactly when some entry matches, whatever it held before.
        for (int i = 0; i < operatorCountriesList.length; i++) {
            if (countryCode.equalsIgnoreCase(operatorCountriesList[i])) {
                preferences.setMiddleEast(true);
                Logger.debug("operatorCountriesList", "operatorCountriesList++++" + (preferences.isMiddleEast()));
                break;
            }else
                preferences.setMiddleEast(false);
        }
    }

    /**
     * Shows items as a single-choice list with the entry at selectedIndex pre-checked; tapping a
     * row reports its code and position through onItemAction and closes the dialog.
     */
    public static void showSortDialog(Activity mContext, String title, ArrayList<Item> items, int selectedIndex, String selectedCode, ItemSelectionListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = mContext.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_custom_dialog, null);
        builder.setView(dialogView);

        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        dialogTitle.setText(title);

        ListView dialogList = dialogView.findViewById(R.id.dialogList);

        // The dialog is created before the adapter so the adapter can hold it and dismiss it from
        // a row click. Its window background is replaced before show.
        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1c1d20")));
        dialogList.setAdapter(new SortAdapter(mContext, items, selectedIndex, selectedCode, alert, listener));

        alert.show();
    }

    /**
     * Lists countries with flag and dialing code in a vertical RecyclerView; a tap reports only
     * the index through onItemSelected and closes the dialog.
     */
    public static void showCountryDialog(Activity mContext, String title, ArrayList<Country> items, int selectedIndex, String selectedCode, ItemSelectionListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = mContext.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_mobile_signin_popup, null);
        builder.setView(dialogView);

        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitleSignIn);
        dialogTitle.setText(title);

        RecyclerView dialogList = dialogView.findViewById(R.id.dialogListSignIn);

        AlertDialog alert = builder.create();
        dialogList.setAdapter(new CountryAdapter(mContext, items, selectedIndex, selectedCode, alert, listener));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dialogList.setLayoutManager(layoutManager);
        // Declares that the RecyclerView's size does not depend on adapter contents, which holds
        // here because the country list passed in is not changed by the adapter.
        dialogList.setHasFixedSize(true);
        alert.show();
    }

    /**
     * ListView adapter behind showSortDialog; it holds the dialog so that a selection can close
     * it.
     */
    private static class SortAdapter extends BaseAdapter {


        //Defining the components
        private final AlertDialog dialog;
        private ItemSelectionListener listener;
        /**
         * The checked row; it is updated on click before the list is refreshed.
         */
        private int selectedIndex;
        private String selectedCode;
        /**
         * Overwritten with the current row on every getView call, so it only reflects the last row
         * rendered; click handlers read the code from the button tag instead.
         */
        private Item item;
        private Activity activity;
        private final ArrayList<Item> items;

        public SortAdapter(Activity activity, ArrayList<Item> items, int selectedIndex, String selectedCode, AlertDialog dialog, ItemSelectionListener listener) {
            this.activity = activity;
            this.items = items;
            this.selectedIndex = selectedIndex;
            this.selectedCode = selectedCode;
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the list relies on position alone.
            return 0;
        }

        /**
         * Inflates a fresh row each time without reusing convertView, which keeps the click
         * listener and checked state bound to this position only. Rows are separate radio buttons
         * rather than a RadioGroup, so only the row at selectedIndex is shown checked.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            item = items.get(position);

            View view = LayoutInflater.from(activity).inflate(R.layout.item_sort_dialog,parent,false);

            RadioButton radioButton = view.findViewById(R.id.radioButton);
            radioButton.setText(item.getTitle());
            // The code travels on the tag so onClick can pass it to the listener without depending
            // on the shared item field.
            radioButton.setTag(item.getCode());
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    listener.onItemAction((String) radioButton.getTag(), position);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

            if(position == selectedIndex) {
                radioButton.setChecked(true);
            }

            return view;
        }
    }

    /**
     * RecyclerView adapter behind showCountryDialog, binding each Country to a flag image and a
     * text label.
     */
    private static class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final AlertDialog dialog;
        private ItemSelectionListener listener;
        private int selectedIndex;
        private String selectedCode;
        private Activity activity;
        private final ArrayList<Country> countries;

        public CountryAdapter(Activity activity, ArrayList<Country> countries, int selectedIndex, String selectedCode, AlertDialog dialog, ItemSelectionListener listener) {
            this.activity = activity;
            this.countries = countries;
            this.selectedIndex = selectedIndex;
            this.selectedCode = selectedCode;
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_signin_mobile_dialog,parent,false);
            return new CountryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof CountryViewHolder){
                CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
                Country country = countries.get(position);
                loadFlag(country.getFlagIcon(),countryViewHolder.flagImage);
                // The label is the country name, two spaces, then a plus sign and the mobile code,
                // so a country named X with code 44 shows "X  +44".
                countryViewHolder.flagText.setText(country.getCountry()+"  +"+country.getMobileCode());
            }
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        /**
         * Glide loads the flag asynchronously from the given image reference, tied to the
         * activity's lifecycle.
         */
        public void loadFlag(String image, ImageView backgroundImage) {
            Glide.with(activity)
                    .load(image)
                    .into(backgroundImage);
        }

        /**
         * The click handler is set once when the holder is created, so the position is read at
         * click time rather than captured at bind time.
         */
        private class CountryViewHolder extends RecyclerView.ViewHolder {

            private ImageView flagImage;
            private TextView flagText;
            public CountryViewHolder(View itemView) {
                super(itemView);
                flagImage = itemView.findViewById(R.id.flagImage);
                flagText = itemView.findViewById(R.id.flagText);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's current position and sends it to onItemSelected as a
                        // bare index, without any country code.
                        selectedIndex = getPosition();
                        listener.onItemSelected(selectedIndex);
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Key read from AppPreferences on first use. A null result is retried on the next payload
     * call; a non-null one is reused for the life of the process.
     */
    private static String cachedKey = null;
    /**
     * IV shared by decryptPayload and cryptPayload; it is derived from a string resource on first
     * use and kept once non-null.
     */
    public static String cachedIv = null;

    /**
     * Expects data to be a JSON object. When it has a "data" field, that field is decrypted with
     * the derived key and cached IV, and the plaintext is returned in place of the whole envelope.
     * With no such field, a missing key or context, or an exception while decrypting, the original
     * text comes back unchanged. Text that is not JSON throws JSONException.
     */
    public static String decryptPayload(String data, Context context) throws JSONException {
        if(data!=null) {
            // Falls back to the application context so that callers without one can still decrypt.
            if (context == null && DemoApplication.getAppContext() != null)
                context = DemoApplication.getAppContext();

            if (cachedKey == null)
                cachedKey = AppPreferences.getInstance(context).getHashkey();

            if (context != null && cachedKey != null) {
                JSONObject jsonEnc = new JSONObject(data);
                if (jsonEnc.has("data")) {
                    String encrypted = jsonEnc.getString("data");
                    try {

                        CryptLib decryptorCL = new CryptLib();

                        if (cachedIv == null) {
                            Logger.debug(TAG,"Build type is Release");
                            // The IV is itself decrypted from a resource string, using the app
                            // signature hash as both key and IV, so it depends on the signing
                            // certificate. A null result returns the input and leaves cachedIv
                            // unset so the next call retries.
                            String iv = decryptorCL.decrypt(context.getResources().getString(R.string.initialization_vector_live), AppUtils.getAppSignature(context), AppUtils.getAppSignature(context));
                            if (iv == null) return data;
                            cachedIv = iv;
                        }
                        // The working key is derived on every call by passing cachedKey and 32 to
                        // CryptLib.sha256Prefix; only the source key is cached.
                        String hashKey = CryptLib.sha256Prefix(cachedKey, 32);
                        data = decryptorCL.decrypt(encrypted, hashKey, cachedIv);
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return data;
    }

    /**
     * Encrypts or decrypts data directly, without the JSON envelope used by decryptPayload. It
     * returns the input unchanged when no key or context is available or CryptLib throws.
     */
    public static String cryptPayload(String data, boolean encrypt, Context context) {
        if(data!=null) {
            if (context == null && DemoApplication.getAppContext() != null)
                context = DemoApplication.getAppContext();

            if (cachedKey == null)
                cachedKey = AppPreferences.getInstance(context).getHashkey();
        
            if ( cachedKey != null && context != null) {
                try {
                    CryptLib decryptorCL = new CryptLib();

                    Logger.debug(TAG,"Build type is Release");
                    String iv = null;

                    if (cachedIv == null) {
                        // Reads the resource through the application context rather than the
                        // context argument. The derived IV is cached exactly as in decryptPayload,
                        // so whichever method runs first sets it for both.
                        iv = decryptorCL.decrypt(DemoApplication.getAppContext().getResources().getString(R.string.initialization_vector_live), AppUtils.getAppSignature(context), AppUtils.getAppSignature(context));
                        if (iv == null) return data;
                        cachedIv = iv;
                    }else
                        iv = cachedIv;

                    String hashKey = CryptLib.sha256Prefix(cachedKey, 32);
                    if (encrypt)
                        data = decryptorCL.encrypt(data, hashKey, iv);
                    else
                        data = decryptorCL.decrypt(data, hashKey, iv);
                } catch (Exception ex) {
                }
            }
        }
        return data;
    }

    /**
     * Returns the Base64 text of a SHA digest of the package's signing certificate. It returns an
     * empty string when no context is available, the package lists no signatures, or any lookup
     * fails.
     */
    public static String getAppSignature(Context context) {
        try {
            if(context==null && DemoApplication.getAppContext()!=null)context = DemoApplication.getAppContext();
            if (context == null) return "";

            // Get all package signatures for the current package
            Signature[] signatures = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

            // hash of the first signature, Base64 encoded
            for (int i = 0; i < signatures.length; i++) {
                // The return inside the loop means only signatures[0] is ever hashed.
                Signature signature = signatures[i];
                MessageDigest mDigest = MessageDigest.getInstance("SHA");
                mDigest.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which wraps lines and ends the text with a newline;
                // callers receive it in exactly that form.
                return new String(Base64.encode(mDigest.digest(), 0));

            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Logger.debug("no such an algorithm", e.toString());
        } catch (Exception e) {
            Logger.debug("exception", e.toString());
        }
        return "";
    }

    /**
     * Requires context to be an Activity whose application is DemoApplication, or the casts throw.
     * The row stores the PlayerData as Gson JSON, id as its insert time, and the user id.
     * insertOrReplace overwrites any row with the same key, which clearWatchList treats as the tv
     * show id.
     */
    public static void saveWatchListItem(Context context, PlayerData playerData, Long id, String userId){
        UserWatchListEntity2Dao watchListDao = ((DemoApplication) ((Activity) context).getApplication()).getDaoSession().getUserWatchListEntity2Dao();
        UserWatchListEntity2 watchListEntity = new UserWatchListEntity2();
        try {
            // A non-numeric show id is only printed, leaving the id unset while the rest of the
            // row is still saved.
            watchListEntity.setTvshowId(Long.parseLong(playerData.getTvShowId()));
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }

        watchListEntity.setPlayerData(toJson(playerData));
        watchListEntity.setInsertTime(id);
        watchListEntity.setUserId(userId);

        watchListDao.insertOrReplace(watchListEntity);
    }

    public static String toJson(PlayerData object){
        return new Gson().toJson(object);
    }

    /**
     * Reverses toJson through Gson, with the TypeToken naming PlayerData as the target type.
     */
    public static PlayerData fromJson(String objectJson){
        return new Gson().fromJson(objectJson, new TypeToken<PlayerData>(){}.getType());
    }

    /**
     * Loads every watch-list row, not only one user's, and deletes each by its tv show id. Any
     * exception, including a context that is not an Activity, is swallowed and may leave some rows
     * in place.
     */
    public static void clearWatchList(Context context){
        try{
        UserWatchListEntity2Dao watchListDao = ((DemoApplication) ((Activity) context).getApplication()).getDaoSession().getUserWatchListEntity2Dao();

        List<UserWatchListEntity2> list = watchListDao.queryBuilder().build().list();
        for(int i=0; i<list.size(); i++){
            watchListDao.deleteByKey(list.get(i).getTvshowId());
        }
        }catch (Exception ex){}
    }

    /**
     * Returns the SIM operator name, replacing an empty name with "none"; a null name is passed
     * through as null.
     */
    public static String getSimOperator(Context context){
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = manager.getSimOperatorName();
        if (simOperator != null && simOperator.length()==0)
            simOperator = "none";
      return simOperator;
    }
}
