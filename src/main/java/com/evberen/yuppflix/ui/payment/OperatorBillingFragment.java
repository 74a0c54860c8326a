/*
 * Shows a screen where the user picks a mobile operator and a price pack, then opens that
 * operator's redirect URL through Navigator and waits for a result. onAttach builds the session,
 * the request manager and the package store; onCreateView reads the arguments, tags an analytics
 * event and asks for the packages list. onResult parses the reply into packagesResponse, fills the
 * operator spinner and the price card pager, and chooses between the billing layout and a no-packs
 * message. Both inner adapters read packagesResponse and the shared operator and pack indexes, and
 * onActivityResult finishes the host with RESULT_OK when the opened page returns OK.
 */
package com.evberen.yuppflix.ui.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.PlanResponse;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.ui.cards.CardPagerAdapter;
import com.evberen.yuppflix.util.AppUtils;
import com.evberen.yuppflix.util.CardScaleListener;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class OperatorBillingFragment extends Fragment implements ResponseCallback {
    private static final String logTag = OperatorBillingFragment.class.getSimpleName();
    Spinner operatorSpinner;
    private Activity activity;
    private AppPreferences userSession;
    private ViewPager pricePager;
    private PriceCardPagerAdapter priceAdapter;
    private CardScaleListener pagerTransformer;
    private RequestManager apiClient;
    private PlanResponse packagesResponse;
    /**
     * A value of -1 means nothing is chosen yet. A selectedOperatorIndex equal to operatorCount
     * means the "Select your Operator" hint is chosen, and the card taps refuse to open a redirect
     * in that case.
     */
    private int selectedOperatorIndex = -1, selectedPackIndex = -1;
    private TextView mobileNumberText, promotionalText, noPacksText;
    private LinearLayout mobileNumberLayout;
    private SectionListController packageStore;
    private RelativeLayout billingLayout;
    private String fromScreen;
    private String[] operatorNames;
    private Random random = new SecureRandom();
    /**
     * Holds the number of operators in the last response. It is also the index of the hint label
     * in operatorNames and the position the spinner adapter draws as the hint.
     */
    private int operatorCount = 0;
    /**
     * These defaults are always overwritten in onCreateView, either from the arguments or from the
     * AppUtils codes.
     */
    private String contentId = "000";
    private String contentSource = "M";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_operatorbilling, container, false);
        pricePager = (ViewPager) view.findViewById(R.id.viewPager);
        mobileNumberText = (TextView) view.findViewById(R.id.mobilenumber);
        // userSession is set in onAttach, which runs before onCreateView, so it is ready here.
        mobileNumberText.setText(userSession.getMobileNumber());
        promotionalText = (TextView) view.findViewById(R.id.promotionaltext);
        operatorSpinner = (Spinner) view.findViewById(R.id.spinner_operator);
        billingLayout = (RelativeLayout) view.findViewById(R.id.operatorbilling_layout);
        // The billing layout stays invisible until onResult decides what the reply allows to be
        // shown.
        billingLayout.setVisibility(View.INVISIBLE);
        mobileNumberLayout = (LinearLayout) view.findViewById(R.id.mobilenumberlayout);
        mobileNumberLayout.setVisibility(View.VISIBLE);
        noPacksText = (TextView) view.findViewById(R.id.nopacks);
        noPacksText.setVisibility(View.INVISIBLE);
        // getArguments() is read without a null check, so this fragment must be created with an
        // arguments bundle.
        if (getArguments().getString("playingcontentid") != null)
            contentId = getArguments().getString("playingcontentid");
        else
            contentId = AppUtils.defaultCode;

        if (getArguments().getString("playingcontentsource") != null)
            contentSource = getArguments().getString("playingcontentsource");
        else
            contentSource = AppUtils.platformCode;

        // fromScreen becomes the prefix of the analytics event name; it is empty when no "from"
        // argument is given.
        fromScreen = (getArguments().getString("from") != null) ? getArguments().getString("from") : "";

        HashMap<String, String> attribs = new HashMap<>();
        attribs.put(AnalyticsTracker.country, userSession.getCountryCode());
        AnalyticsTracker.getInstance().tagEventWithAttributes(fromScreen + AnalyticsTracker.operatorBillingVerification, attribs);

        // Every new view fetches the packages, which onResult then shows in it.
        requestPackages();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        userSession = AppPreferences.getInstance(activity);
        packageStore = new SectionListController(activity);
        // This fragment is passed in as the ResponseCallback, so replies to requestGet arrive in
        // onResult.
        apiClient = new RequestManager(this.activity, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Stops the request manager's task, when one was created, before the fragment is
        // destroyed.
        if (apiClient != null)
            apiClient.cancelTask();
        super.onDestroy();
    }

    /**
     * The host must be a ContentProviderActivity, or the cast throws. The progress indicator shown
     * here is hidden again at the start of onResult.
     */
    private void requestPackages() {
        ((ContentProviderActivity)activity).showProgress();
        // contentId and contentSource come from the arguments, or from the AppUtils defaults set
        // in onCreateView.
        apiClient.requestGet("https://api.streaming.example/api/v1/payment/operator/packages/list?entity_id=" +
                contentId + "&version_id=1.0.7&source=" + contentSource);
    }


    @Override
    public void onResult(String mResponse, int responseResult) {
        Logger.log(logTag, "mResponse - " + mResponse);
        ((ContentProviderActivity)activity).hideProgress();
        // A session-expired code only opens the dialog; none of the layout visibility below is
        // changed.
        if (responseResult == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog((Context) getActivity(), null);
        } else {
            // A null body or the literal "-1" skips parsing and drops straight to the visibility
            // block below, which then shows the no-packs text unless an earlier reply set
            // packagesResponse.
            if (mResponse != null && !mResponse.equalsIgnoreCase("-1")) {
                try {
                    JSONObject jObj = new JSONObject(mResponse);
                    // Only "status" equal to 1 counts as success. Any other reply takes the else
                    // branch and shows the server's error message.
                    if (jObj != null && jObj.has("status") && jObj.getInt("status") == 1) {
                        packagesResponse = (PlanResponse) ApiClient.getInstance().parseObject(jObj, PlanResponse.class);
                        if (packagesResponse != null) {
                            operatorCount = packagesResponse.getResponse().getOperators().size();
                            // The spinner is only built when there is at least one operator, so
                            // operatorNames always has a hint slot after a real entry.
                            if (operatorCount > 0)
                                setupOperatorSpinner();
                        }
                        if (packagesResponse != null && packagesResponse.getResponse().getPackages().size() > 0)
                            showPricePager();
                        if (packagesResponse != null)
                            promotionalText.setText(packagesResponse.getResponse().getPromotionalText());
                    } else {
                        // On a failed status the screen shows only the no-packs text. The return
                        // skips the block below, which would otherwise set visibility again from
                        // an older packagesResponse.
                        billingLayout.setVisibility(View.VISIBLE);
                        noPacksText.setVisibility(View.VISIBLE);
                        mobileNumberLayout.setVisibility(View.INVISIBLE);
                        if (jObj.has("error") && getActivity() != null)
                            noPacksText.setText(jObj.getJSONObject("error").getString("message"));
                        return;
                    }
                } catch (Exception e) {
                    // A parse failure is only logged; control falls through to the block below,
                    // which decides from whatever packagesResponse holds.
                    e.printStackTrace();
                }
            }
            billingLayout.setVisibility(View.VISIBLE);
            // At least one package shows the mobile number row and the spinner; zero packages
            // shows the no-packs text instead.
            if (packagesResponse != null && packagesResponse.getResponse().getPackages() != null && packagesResponse.getResponse().getPackages().size() >= 1) {
                noPacksText.setVisibility(View.GONE);
                mobileNumberLayout.setVisibility(View.VISIBLE);
                operatorSpinner.setVisibility(View.VISIBLE);
            } else {
                noPacksText.setVisibility(View.VISIBLE);
                mobileNumberLayout.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Called only after packagesResponse has at least one package, because the adapter sizes its
     * card list from that list when it is built.
     */
    private void showPricePager() {
        priceAdapter = new PriceCardPagerAdapter();
        pagerTransformer = new CardScaleListener(pricePager, priceAdapter);

        pricePager.setAdapter(priceAdapter);
        pricePager.setPageTransformer(false, pagerTransformer);
        pricePager.setClipToPadding(false);
        pricePager.setPageMargin((int) activity.getResources().getDimension(R.dimen.pricint_card_margin));
        // With several packs the pager opens on the second card so there are neighbours on both
        // sides; with 3 packs it starts at item 1, and with 1 pack at item 0.
        if (packagesResponse.getResponse().getPackages().size() > 1)
            pricePager.setCurrentItem(1);
        else
            pricePager.setCurrentItem(0);
        // The limit equals the pack count, so every card stays instantiated; with 3 packs, pages 0
        // and 2 are both within 3 of any current page.
        pricePager.setOffscreenPageLimit(packagesResponse.getResponse().getPackages().size());
        // Turns scaling on only after the adapter and transformer are attached to the pager.
        pagerTransformer.setScaled(true);

    }

    /**
     * Builds the labels as the operator names followed by a hint in the last slot. Example:
     * operators A and B with saved operator "b" give [A, B, "Select your Operator"] and
     * selectedOperatorIndex 1. With no match the index becomes 2, the hint.
     */
    private void setupOperatorSpinner() {
        // The array is sized only on the first call; later calls reuse it with its first length.
        if (operatorNames == null)
            operatorNames = new String[operatorCount + 1];
        for (int i = 0, j = 0; j < operatorCount; i++, j++) {
            operatorNames[i] = packagesResponse.getResponse().getOperators().get(j).getName();
            // The saved operator name is compared case-insensitively, so the spinner can start on
            // the user's own operator.
            if (userSession.getMobileOperatorName().equalsIgnoreCase(operatorNames[i].toString())) {
                selectedOperatorIndex = i;
            }
            // This runs on every pass of the loop but writes the same hint, so the last slot is
            // always the hint after the loop.
            operatorNames[operatorCount] = "Select your Operator";
            if (selectedOperatorIndex < 0)
                selectedOperatorIndex = operatorCount;
        }
        ArrayAdapter<String> spinnerAdapter = new OperatorSpinnerAdapter(
                (Activity) getActivity(), R.layout.operatornames_spinner_item, android.R.id.text1, operatorNames);
        operatorSpinner.setAdapter(spinnerAdapter);
        // The selection starts on the saved operator when one matched, and on the hint otherwise.
        operatorSpinner.setSelection((selectedOperatorIndex < 0) ? operatorCount : selectedOperatorIndex);
        spinnerAdapter.setDropDownViewResource(R.layout.operatornames_spinner_item);
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The card taps read this index to pick the operator whose redirect URL is opened.
                selectedOperatorIndex = parentView.getSelectedItemPosition();
                if (selectedOperatorIndex < 0)
                    selectedOperatorIndex = operatorCount;
                // Recolours the name in the view the spinner is now showing for its selection.
                TextView selectedOperatorName = (TextView) operatorSpinner.getSelectedView().findViewById(R.id.operatorname);
                selectedOperatorName.setTextColor(getResources().getColor(R.color.greyish_brown_two));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the page opened by openWebViewForResult ends the host activity with OK
        // too; any other result leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            OperatorBillingFragment.this.getActivity().setResult(Activity.RESULT_OK);
            OperatorBillingFragment.this.getActivity().finish();
        }

    }

    // price card adapter
    public class PriceCardPagerAdapter extends PagerAdapter implements CardPagerAdapter {

        /**
         * Holds one slot per package: the CardView while that page is instantiated, and null
         * otherwise. getCardViewAt reads it for the scale listener.
         */
        private List<CardView> cardViews;
        /**
         * Taken from the first card inflated and then kept for every card.
         */
        private float elevation;

        /**
         * Prefills null slots so that set(position) in instantiateItem never goes past the end of
         * the list.
         */
        public PriceCardPagerAdapter() {
            cardViews = new ArrayList<>();
            for (int i = 0; i < packagesResponse.getResponse().getPackages().size(); i++) {
                cardViews.add(null);
            }
        }

        @Override
        public float getBaseElevation() {
            return elevation;
        }

        @Override
        public CardView getCardViewAt(int position) {
            return cardViews.get(position);
        }

        @Override
        public int getCount() {
            return packagesResponse.getResponse().getPackages().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page key is the inflated root view itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_pricecard, container, false);
            container.addView(view);
            final CardView cardView = (CardView) view.findViewById(R.id.cardView);
            FrameLayout pricecard = (FrameLayout) view.findViewById(R.id.pricecard);
            LinearLayout packPriceLayout = (LinearLayout) view.findViewById(R.id.packagepricelayout);
            TextView packNameTV = (TextView) view.findViewById(R.id.packname);
            TextView packPriceTV = (TextView) view.findViewById(R.id.packprice);
            TextView packCurrencyTV = (TextView) view.findViewById(R.id.packcurrency);

            Button buyButton = (Button) view.findViewById(R.id.buybutton);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a card that is not current only scrolls to it and records the pack.
                    // A tap on the current card goes on to open the operator's redirect.
                    if (pricePager.getCurrentItem() != position) {
                        pricePager.setCurrentItem(position, true);
                        selectedPackIndex = position;
                    } else {
                        // The index must point at a real operator: not -1 and not the hint
                        // position operatorCount.
                        if (selectedOperatorIndex != operatorCount && selectedOperatorIndex >= 0) {
                            // Set before expandTemplate runs, because the template reads the pack
                            // at selectedPackIndex.
                            selectedPackIndex = position;
                            Navigator.getInstance(activity).openWebViewForResult(Type.nav_consent_page.toString(), expandTemplate(packagesResponse.getResponse().getOperators().get(selectedOperatorIndex).getRedirectURL()), OperatorBillingFragment.this);
                        } else
                            Toast.makeText(activity, "Please Select your operator ", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Zero means no card has been inflated yet, so the first card's elevation becomes the
            // base.
            if (elevation == 0) {
                elevation = cardView.getCardElevation();
            }
            // Lets the card reach eight times the base elevation; a base of 2 allows up to 16.
            cardView.setMaxCardElevation(elevation * 8.0F);
            // Tapping the card body behaves exactly like the buy button above.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pricePager.getCurrentItem() != position) {
                        pricePager.setCurrentItem(position, true);
                        selectedPackIndex = position;
                    } else {
                        if (selectedOperatorIndex != operatorCount && selectedOperatorIndex >= 0) {
                            selectedPackIndex = position;
                            Navigator.getInstance(activity).openWebViewForResult(Type.nav_consent_page.toString(), expandTemplate(packagesResponse.getResponse().getOperators().get(selectedOperatorIndex).getRedirectURL()), OperatorBillingFragment.this);
                        } else
                            Toast.makeText(activity, "Please Select your operator ", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Name, price and currency all come from the package at this pager position.
            packNameTV.setText(packagesResponse.getResponse().getPackages().get(position).getDurationDescription());
            packPriceTV.setText(packagesResponse.getResponse().getPackages().get(position).getPrice() + "");
            packCurrencyTV.setText(packagesResponse.getResponse().getPackages().get(position).getCurrency() + "");

            // The price layout's background must be a GradientDrawable or this cast throws.
            // Mutated so each card's stroke colour stays its own.
            GradientDrawable drawable = (GradientDrawable) packPriceLayout.getBackground().mutate();
            // Below Lollipop the pass image goes on the inner frame and the card gets the
            // transperncy colour; from Lollipop on, the image is the card's own background.
            // Duration "M" gets month styling, "W" week styling, and any other value day styling,
            // ignoring case.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (packagesResponse.getResponse().getPackages().get(position).getDuration().equalsIgnoreCase("M")) {
                    pricecard.setBackgroundDrawable(activity.getResources().getDrawable(R.mipmap.month_pass_b_g));
                    cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.transperncy));
                    packNameTV.setTextColor(activity.getResources().getColor(R.color.teal_blue));
                    buyButton.setBackgroundColor(activity.getResources().getColor(R.color.teal_blue));
                    drawable.setStroke(2, activity.getResources().getColor(R.color.teal_blue)); // set stroke width and stroke color

                } else if (packagesResponse.getResponse().getPackages().get(position).getDuration().equalsIgnoreCase("W")) {
                    pricecard.setBackgroundDrawable(activity.getResources().getDrawable(R.mipmap.weekpass_b_g));
                    cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.transperncy));
                    packNameTV.setTextColor(activity.getResources().getColor(R.color.burnt_sienna));
                    buyButton.setBackgroundColor(activity.getResources().getColor(R.color.burnt_sienna));
                    drawable.setStroke(2, activity.getResources().getColor(R.color.burnt_sienna)); // set stroke width and stroke color

                } else {
                    pricecard.setBackgroundDrawable(activity.getResources().getDrawable(R.mipmap.day_pass_b_g));
                    cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.transperncy));
                    packNameTV.setTextColor(activity.getResources().getColor(R.color.metallic_blue));
                    buyButton.setBackgroundColor(activity.getResources().getColor(R.color.metallic_blue));
                    drawable.setStroke(2, activity.getResources().getColor(R.color.metallic_blue)); // set stroke width and stroke color

                }
            } else {
                if (packagesResponse.getResponse().getPackages().get(position).getDuration().equalsIgnoreCase("M")) {
                    cardView.setBackgroundResource(R.mipmap.month_pass_b_g);
                    packNameTV.setTextColor(activity.getResources().getColor(R.color.teal_blue));
                    buyButton.setBackgroundColor(activity.getResources().getColor(R.color.teal_blue));
                    drawable.setStroke(2, activity.getResources().getColor(R.color.teal_blue)); // set stroke width and stroke color

                } else if (packagesResponse.getResponse().getPackages().get(position).getDuration().equalsIgnoreCase("W")) {
                    cardView.setBackgroundResource(R.mipmap.weekpass_b_g);
                    packNameTV.setTextColor(activity.getResources().getColor(R.color.burnt_sienna));
                    buyButton.setBackgroundColor(activity.getResources().getColor(R.color.burnt_sienna));
                    drawable.setStroke(2, activity.getResources().getColor(R.color.burnt_sienna)); // set stroke width and stroke color

                } else {
                    cardView.setBackgroundResource(R.mipmap.day_pass_b_g);
                    packNameTV.setTextColor(activity.getResources().getColor(R.color.metallic_blue));
                    buyButton.setBackgroundColor(activity.getResources().getColor(R.color.metallic_blue));
                    drawable.setStroke(2, activity.getResources().getColor(R.color.metallic_blue)); // set stroke width and stroke color

                }
            }
            // Storing the card lets getCardViewAt return it while this page exists.
            cardViews.set(position, cardView);
            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Clearing the slot keeps getCardViewAt from handing out a view that has been removed
            // from the pager.
            cardViews.set(position, null);
        }

        // fills the placeholders of the operator's redirect URL
        private String expandTemplate(String redirectURL) {
            // A missing URL yields null, which is then passed to the navigator as is.
            if (redirectURL == null) return null;
            // String.replace swaps every occurrence. For example "x?p=@pkgid&d=@dur" with pack id
            // 12 and duration "M" becomes "x?p=12&d=M".
            if (redirectURL.contains("@pkgid"))
                redirectURL = redirectURL.replace("@pkgid", packagesResponse.getResponse().getPackages().get(selectedPackIndex).getId() + "");
            if (redirectURL.contains("@dur"))
                redirectURL = redirectURL.replace("@dur", packagesResponse.getResponse().getPackages().get(selectedPackIndex).getDuration());
            if (redirectURL.contains("@msisdn")) {
                // A missing mobile number removes the placeholder rather than inserting the text
                // "null".
                if (userSession.getMobileNumber() == null)
                    redirectURL = redirectURL.replace("@msisdn", "");
                else
                    redirectURL = redirectURL.replace("@msisdn", userSession.getMobileNumber());
            }
            if (redirectURL.contains("@custid")) {
                // A missing user id likewise removes the @custid placeholder.
                if (userSession.getUserId() == null)
                    redirectURL = redirectURL.replace("@custid", "");
                else
                    redirectURL = redirectURL.replace("@custid", userSession.getUserId());
            }
            // The token is the millisecond clock followed by five random lowercase letters, so a
            // clock of 1234 gives a value like 1234kqzra.
            if (redirectURL.contains("@token")) {
                String AB = "abcdefghijklmnopqrstuvwxyz";
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    sb.append(AB.toCharArray()[random.nextInt(AB.toCharArray().length)]);
                }
                redirectURL = redirectURL.replace("@token", System.currentTimeMillis() + sb.toString());

            }

            return redirectURL;
        }


    }

    // operator spinner adapter

    public class OperatorSpinnerAdapter extends ArrayAdapter<String> {
        String[] labels;
        LayoutInflater inflater;
        int layoutResId;

        /**
         * The super call receives textViewResourceId as its layout argument, while getView
         * inflates the resource argument stored in layoutResId.
         */
        public OperatorSpinnerAdapter(Activity activity, int resource,
                                      int textViewResourceId, String[] labels) {
            super(activity, textViewResourceId, labels);
            this.labels = labels;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutResId = resource;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // A new view is inflated on every call, and convertView is never reused.
            View mySpinner = inflater.inflate(layoutResId, parent, false);

            LinearLayout spinnerItem = (LinearLayout) mySpinner.findViewById(R.id.operatorspinneritem);
            View divider = mySpinner.findViewById(R.id.divider);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.operatorname);
            ImageView pack_logo = (ImageView) mySpinner.findViewById(R.id.operatorlogo);
            divider.setVisibility(View.VISIBLE);
            // Position operatorCount is the hint row. It keeps the logo view visible without
            // loading an image and hides the divider; every other row loads that operator's image
            // with Glide.
            if (position == operatorCount) {
                pack_logo.setVisibility(View.VISIBLE);
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
                // activity here is the enclosing fragment's field, which is set in onAttach.
                Glide.with(((Activity) activity)).load(packagesResponse.getResponse().getOperators().get(position).getImageURL()).centerCrop().into(pack_logo);
            }

            main_text.setText(labels[position].toString());

            return mySpinner;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    @NonNull ViewGroup parent) {
            // The dropdown rows use the same layout and logic as the closed spinner.
            return getView(position, convertView, parent);
        }

        // the last label is the hint and is not listed
        @Override
        public int getCount() {
            // Leaves the trailing hint label out of the list, so 3 labels give 2 rows; an empty
            // array stays at 0.
            int count = labels.length;
            return count > 0 ? count - 1 : count;
        }
    }

}
