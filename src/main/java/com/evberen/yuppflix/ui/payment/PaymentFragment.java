package com.evberen.yuppflix.ui.payment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.ui.widget.SlidingTabLayout;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.mobile.PaymentDetailsFragment;

/**
 * Hosts the payment tabs. All users get the card payment page, and users in the Middle East also
 * get the operator billing page.
 */
public class PaymentFragment extends Fragment {
    private static final String logTag = PaymentFragment.class.getSimpleName();
    private SlidingTabLayout tabLayout;
    private ViewPager pager;
    private PaymentTabsAdapter pagerAdapter;
    private int selectedTab = 0;
    private Activity activity;
    private AppPreferences userSession;

    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        // activity is set in onAttach, which runs before this.
        activity.setTitle("My Account");
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);

        // Get dimensions of the device in pixels
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 4dp to pixels, e.g. 8px at a density of 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new PaymentTabsAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Set the margin between each page
        pager.setPageMargin(pageMargin);

        // tab requested through the arguments, if any
        String goOperatorTab = "";

        // Arguments are optional; newInstance sets none.
        if (getArguments() != null && getArguments().getString("paymenttab") != null)
            goOperatorTab = getArguments().getString("paymenttab");

        // if user in middle east show both tabs else hide the second tab
        if (userSession.isMiddleEast()) {
            // open the operator page if the user has a saved mobile operator or the arguments ask for it
            if ((!userSession.getMobileOperatorName().equalsIgnoreCase("")) || goOperatorTab.equalsIgnoreCase("operator"))
                selectedTab = 1;
            else
                selectedTab = 0;

            // Keeps both tab pages alive while switching.
            pager.setOffscreenPageLimit(2);
        } else {
            // Outside the Middle East only one page exists, so only tab 0 is valid.
            selectedTab = 0;
        }

        // id is a resource view id for custom tab
        tabLayout.setTabViewIds(R.layout.tab_indicator, android.R.id.text1);
        final Resources resources = getResources();
        tabLayout.setSelectedIndicatorColors(resources.getColor(R.color.bloodOrange));
        // show tabs in even width split mode
        tabLayout.setDistributeEvenly(true);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Colours the text1 view of the selected tab in the layout's tab strip.
                TextView selectedTextview = (TextView) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i).findViewById(android.R.id.text1);
                selectedTextview.setTextColor(resources.getColor(R.color.bloodOrange));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Setting the Viewpager For the SlidingTabsLayout
        tabLayout.setViewPager(pager);
        // Selected after setViewPager so the tab strip follows the chosen page.
        pager.setCurrentItem(selectedTab, true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        // The context must be an Activity for this cast.
        activity = (Activity) context;
        userSession = AppPreferences.getInstance(context);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // view pager adapter to switch between payment pages
    public class PaymentTabsAdapter extends FragmentStatePagerAdapter {
        private final String[] tabTitles = new String[]{"Credit/Debit", "Operator Billing"};

        public PaymentTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            // Must agree with the tab choice in onCreateView: a second page exists only for the
            // Middle East.
            if (userSession.isMiddleEast())
                return tabTitles.length;
            else
                return 1;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    PaymentDetailsFragment paymentInfoFragment = new PaymentDetailsFragment();
                    // getArguments() is the enclosing PaymentFragment's bundle. Each page gets an
                    // empty bundle when it is null, and reads its keys in onCreateView.
                    paymentInfoFragment.setArguments(getArguments() == null ? new Bundle() : getArguments());
                    return paymentInfoFragment;
                case 1:
                    OperatorBillingFragment operatorbillingFragment = new OperatorBillingFragment();
                    operatorbillingFragment.setArguments(getArguments() == null ? new Bundle() : getArguments());
                    return operatorbillingFragment;
            }
            // Reached only for positions outside 0 and 1.
            return null;
        }
    }
}
