/*
 * Shows the account summary: name, email and mobile from preferences over a blurred header image,
 * plus a badge chosen by the mobile verification status. A list of account actions follows. Taps
 * on list items are first logged with AnalyticsTracker, then opened through Navigator. For an
 * unverified number, the badge opens a dialog whose Verify button arrives in onLeftClick and
 * starts the OTP flow.
 */
package com.evberen.yuppflix.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppRoundedImageView;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.util.DialogHelper;
import com.evberen.yuppflix.util.DividerDecoration;
import com.evberen.yuppflix.util.Navigator;

public class MembershipFragment extends Fragment implements ResponseCallback, ItemClickListener, DialogHelper.ButtonListener {

    private static final String TAG = MembershipFragment.class.getSimpleName();
    private Activity activity;
    private SectionListController menuAdapter;
    private AppPreferences session;
    private RecyclerView membershipList;
    private YuppRoundedImageView profileImage;
    private ImageView verifiedImage, blurImage;
    private YuppTextView userName, userEmail, userMobile;

    public MembershipFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        session = AppPreferences.getInstance(context);
        // Created at attach time so onCreateView can bind it to the list straight away.
        menuAdapter = new SectionListController(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_membership, container, false);
        profileImage = (YuppRoundedImageView) view.findViewById(R.id.profileImage);
        blurImage = (ImageView) view.findViewById(R.id.profileBlurImage);
        verifiedImage = (ImageView) view.findViewById(R.id.verifiedImage);
        userName = (YuppTextView) view.findViewById(R.id.userName);
        userEmail = (YuppTextView) view.findViewById(R.id.userEmail);
        userMobile = (YuppTextView) view.findViewById(R.id.userMobile);

        userName.setText(session.getName());
        userEmail.setText(session.getUserName());
        // The "+" prefix is added only when a number is stored, so an empty number shows a blank
        // line rather than a lone "+".
        if(session.getMobileNumber().length() > 0) {
            userMobile.setText("+" +session.getMobileNumber());
        }else{
            userMobile.setText("");
        }

        // Decodes a bundled image and blurs it for the header background.
        Bitmap resultBitmap = blurBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.edit_profile_image));
        blurImage.setImageBitmap(resultBitmap);

        // There are three cases. Status 1 shows the check image with no click action. An
        // unverified number longer than one character gets a badge that opens the verify dialog.
        // An empty number hides the badge. A one-character unverified number matches none of
        // these, so the badge keeps its layout default.
        if(session.getMobileStatus() == 1) //1 verified 0 - not verified
        {
            verifiedImage.setImageDrawable(getResources().getDrawable(R.mipmap.active_genre_check_image));
        }else if(session.getMobileNumber().length() > 1){
            verifiedImage.setImageDrawable(getResources().getDrawable(R.mipmap.verified_image));
            verifiedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right button (Verify) lands in onLeftClick; the left one (Later) does
                    // nothing.
                    DialogHelper.show(getContext(),
                            getResources().getString(R.string.phone_header),
                            getResources().getString(R.string.phone_subText),
                            getResources().getString(R.string.phone_negative_button),
                            getResources().getString(R.string.phone_positive_button),
                            MembershipFragment.this);
                }
            });

        } else if(session.getMobileNumber().length() == 0){
            verifiedImage.setVisibility(View.GONE);
        }

        membershipList = (RecyclerView) view.findViewById(R.id.membership_list);
        membershipList.addItemDecoration(new DividerDecoration(activity, R.drawable.custom_item_divider));
        menuAdapter.setOrientation(LinearLayoutManager.VERTICAL);
        // The list content comes from the adapter for this menu type, and item taps call back into
        // onItemClicked.
        menuAdapter.setAdapterForType(membershipList, Type.nav_account_update.toString(), null, this);
        return view;
    }

    /**
     * Returns null for a null input. Otherwise it runs ScriptIntrinsicBlur at radius 25, the
     * largest the intrinsic accepts, reading from one allocation and writing into another. U8_4
     * matches four 8-bit channels per pixel. The result is copied back into outBitmap before the
     * RenderScript objects are released.
     */
    public Bitmap blurBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap outBitmap = Bitmap.createBitmap(bitmap);
        RenderScript rs = RenderScript.create(activity);
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createFromBitmap(rs, outBitmap);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(25);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(outBitmap);
        // The pixels are copied out, so the script, allocations and context are released.
        script.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();
        return outBitmap;
    }

    /**
     * Items that are not String type names are ignored. The tap is logged before navigation, and
     * only the password and mobile-number entries open a screen.
     */
    @Override
    public void onItemClicked(Object item, int pos) {
        if (!(item instanceof String)) return;
        trackNavigation(item);
        switch (AppUtils.parseType((String) item)) {

            case nav_update_password:
                Navigator.getInstance(activity).openContent((String) item);
                break;
            case nav_update_mobile_number:
                Navigator.getInstance(activity).openContent((String) item);
                break;
        }
    }

    /**
     * The event name is the accountEditProfile prefix followed by a fixed label for each action;
     * other types log nothing.
     */
    private void trackNavigation(Object item) {
        switch (AppUtils.parseType((String) item)) {

            case nav_update_password:
                AnalyticsTracker.getInstance().tagEvent(
                        AnalyticsTracker.accountEditProfile+"Update Password");
                break;
            case nav_update_mobile_number:
                AnalyticsTracker.getInstance().tagEvent(
                        AnalyticsTracker.accountEditProfile+"Update Mobilenumber");
                break;
        }
    }

    @Override
    public void onResult(String resultString, int responseCode) {

    }

    /**
     * Opens the OTP screen and passes a "from" breadcrumb naming the path taken to reach it.
     */
    @Override
    public void onLeftClick() {

        Intent intent = new Intent();
        intent.putExtra("from", "Account>"+"Verify Mobile Number>");
        Navigator.getInstance(activity).openContent(Type.nav_otp_from_verifymobile.toString(), intent);
    }

    @Override
    public void onRightClick() {

    }
}
