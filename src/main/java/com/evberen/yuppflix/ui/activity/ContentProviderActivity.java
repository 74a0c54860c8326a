/*
 * Hosts one step at a time of the account, sign-in, onboarding, payment and search flows, chosen
 * by a type name that AppUtils.parseType turns into a Type. onCreate reads the launch intent's
 * "load_fragment" extra into currentItemType, and navigateTo or navigateWithArguments later
 * overwrite it. Each of these paths ends in showCurrentFragment, which builds the matching
 * fragment, fills its arguments from the launch extras or the current bundle, sets the toolbar
 * title and visibility, and replaces the content container. onBackPressed switches on the same
 * type to finish, route through Navigator or fall back to default back handling. Hosted screens
 * use the public progress, title and touch-blocking helpers.
 */
package com.evberen.yuppflix.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.account.AccountSettingsFragment;
import com.evberen.yuppflix.ui.account.MembershipFragment;
import com.evberen.yuppflix.ui.account.ChangeMobileNumberFragment;
import com.evberen.yuppflix.ui.account.ChangePasswordFragment;
import com.evberen.yuppflix.ui.account.ValuePropositionFragment;
import com.evberen.yuppflix.ui.consent.FilterFragment;
import com.evberen.yuppflix.ui.consent.GenreFragment;
import com.evberen.yuppflix.ui.consent.IntroFragment;
import com.evberen.yuppflix.ui.consent.LanguageFragment;
import com.evberen.yuppflix.ui.consent.ViewAllFragment;
import com.evberen.yuppflix.ui.fragment.auth.ForgotPasswordFragment;
import com.evberen.yuppflix.ui.mobile.MobileNumberFragment;
import com.evberen.yuppflix.ui.mobile.OtpVerificationFragment;
import com.evberen.yuppflix.ui.mobile.SignInFragment;
import com.evberen.yuppflix.ui.mobile.SignUpFragment;
import com.evberen.yuppflix.ui.payment.ActivePacksFragment;
import com.evberen.yuppflix.ui.payment.PaymentFragment;
import com.evberen.yuppflix.ui.search.SearchResultsFragment;
import com.evberen.yuppflix.util.Navigator;

public class ContentProviderActivity extends AppCompatActivity {

    private static final String TAG = ContentProviderActivity.class.getSimpleName();
    /**
     * The screen this instance shows. Its onCreate and each navigate call overwrite it.
     */
    private String currentItemType;

    /**
     * Last fragment built by showCurrentFragment; it is never reset, so a type that only starts
     * HomeActivity still passes the previously built fragment to replace.
     */
    private Fragment fragment;
    private FragmentManager fragmentManager;
    /**
     * Bundle given to most fragments: it starts as the launch extras, which is null when the
     * intent has none, and navigateWithArguments or the cases that reload getIntent().getExtras()
     * replace it.
     */
    private Bundle arguments;
    private Resources resources;

    /**
     * Public so hosted screens can reach it; its visibility also decides whether back is honoured
     * on the details-entry and pricing screens.
     */
    public ProgressBar progressBar;
    private Toolbar toolbar;
    /**
     * Cached so setToolbarScrollFlags can change the toolbar's scroll behaviour for the view-all
     * screen.
     */
    private AppBarLayout.LayoutParams toolbarParams;
    private String accountParam;

    String playingContentId;

    /**
     * The toolbar must be set up before showCurrentFragment runs, because that method and the
     * screens it opens change the toolbar's title and visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_provider);

        fragmentManager = getSupportFragmentManager();
        arguments = new Bundle();
        arguments = getIntent().getExtras();
        resources = getResources();

        toolbar = (Toolbar) findViewById(R.id.contentProviderToolBar);

        // Binds to the String overload below and clears the toolbar's own title before the toolbar
        // becomes the action bar.
        setTitle("");
        setSupportActionBar(toolbar);
        toolbarParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The screen size in pixels is only logged here; width and height are not used further.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Logger.debug("phoneHeight", String.valueOf(height));
        Logger.debug("phoneWidth", String.valueOf(width));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getIntent();
        Bundle bundle = getIntent().getExtras();
        playingContentId=getIntent().getStringExtra("playingcontentid");
        // The screen to open arrives as the "load_fragment" extra and is passed to
        // AppUtils.parseType as is.
        currentItemType = (String) getIntent().getSerializableExtra("load_fragment");
        // Requires the launch intent to carry extras, since the bundle is read here without a
        // check.
        playingContentId=bundle.getString("playingcontentid");
        // Must run last, after currentItemType, arguments and the toolbar fields have been set.
        showCurrentFragment();
    }

    /**
     * A String overload, so calls with string literals bind here and write straight to the toolbar
     * rather than to the activity title.
     */
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }


    public void setSubtitle(String title) {
        toolbar.setSubtitle(title);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both progress helpers accept a null bar, which findViewById returns when the layout lacks
     * the ID.
     */
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Switches screens inside this activity; a null name is ignored and the current screen stays.
     * The arguments bundle is left as it is, so the cases that reuse it see the previous contents.
     */
    public final void navigateTo(String name) {
        if (name != null){
            currentItemType = name;
            showCurrentFragment();
        }
    }

    /**
     * Extras from a non-null intent replace arguments, and join the launch extras that signup,
     * signin, mobile, OTP, pricing and viewAll reload.
     */
    public final void navigateWithArguments(String name, Intent intent) {
        if (name != null) {
            currentItemType = name;
            if (intent != null) {
                arguments = intent.getExtras();
                // Keys in the new intent overwrite the same keys in the launch intent, e.g. a
                // second "Data" extra replaces the first.
                getIntent().putExtras(intent);
            }
            showCurrentFragment();
        }
    }

    /**
     * The toolbar is shown again first, so only the screens that call hideToolbar go without it.
     */
    private final void showCurrentFragment() {
        toolbar.setVisibility(View.VISIBLE);
        // The switch has no default, so a type without a case keeps the toolbar visible and
        // re-commits whatever fragment was built last, if any.
        switch (AppUtils.parseType(currentItemType)) {
            case nav_intro :
                fragment = new IntroFragment();
                hideToolbar();
                break;
            case nav_signup:
            case nav_signup_fromDetails:
                fragment = new SignUpFragment();
                // Intent.getExtras returns a copy, so adding itemType here does not write back
                // into the launch intent; the fragment receives the exact type, e.g.
                // nav_signup_fromDetails rather than nav_signup.
                arguments = getIntent().getExtras();
                arguments.putString("itemType", currentItemType);
                fragment.setArguments(arguments);
                hideToolbar();
                break;
            case nav_account_sign_in:
            case nav_signin:
            case nav_signin_fromDetails:
                fragment = new SignInFragment();
                arguments = getIntent().getExtras();
                arguments.putString("itemType", currentItemType);
                fragment.setArguments(arguments);
                hideToolbar();
                break;
            case nav_account:
                // Builds no fragment; it restarts HomeActivity in a fresh task with "currentItem"
                // set to 3, clearing this activity's task.
                Intent intent = new Intent(ContentProviderActivity.this, HomeActivity.class);
                intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentItem", 3);
                startActivity(intent);
                break;
            case nav_forgotPassword:
                fragment = new ForgotPasswordFragment();
                setTitle("Forgot Password");
                break;
            case nav_account_settings:
                fragment = new AccountSettingsFragment();
                // These cases tag the current arguments bundle, which is null when the launch
                // intent had no extras and no navigateWithArguments call replaced it.
                arguments.putString("itemType", currentItemType);
                fragment.setArguments(arguments);
                break;
            case nav_preferences:
                fragment = new AccountSettingsFragment();
                arguments.putString("itemType", currentItemType);
                fragment.setArguments(arguments);
                break;
            case nav_new_mobile:
            case nav_new_mobile_from_otp:
            case nav_new_mobile_from_Details:
            case nav_change_mobile_from_editProfile:
                fragment = new MobileNumberFragment();
                arguments = getIntent().getExtras();
                arguments.putString("itemType", currentItemType);
                fragment.setArguments(arguments);
                hideToolbar();
                break;
            case nav_otp:
            case nav_otp_fromDetails:
            case nav_otp_fromsignup:
            case nav_otp_from_editprofile:
            case nav_otp_fromsignin:
            case nav_otp_from_new_mobileNumber:
            case nav_otp_from_verifymobile:
                fragment = new OtpVerificationFragment();
                arguments = getIntent().getExtras();
                arguments.putString("itemType", currentItemType);
                fragment.setArguments(arguments);
                hideToolbar();
                break;
            case nav_pricing_page:
                // The pricing screen gets its own copy of the launch extras tagged with itemType;
                // arguments is tagged too but is not handed to this fragment.
                fragment = PaymentFragment.newInstance();
                arguments.putString("itemType", currentItemType);
                Bundle bundles = getIntent().getExtras();
                bundles.putString("itemType", currentItemType);
                fragment.setArguments(bundles);
                setTitle("Packages");
                break;
            case nav_value_proposition:
                fragment = new ValuePropositionFragment();
                setTitle("Why Us");
                break;
            case nav_home:
            case nav_card_fromsigin:
                // Both types restart HomeActivity with "type" set to nav_account, clearing any
                // existing tasks.
                Intent intent2 = new Intent(ContentProviderActivity.this, HomeActivity.class);
                intent2.putExtra("type", Type.nav_account.toString());
                intent2.addFlags(intent2.FLAG_ACTIVITY_NEW_TASK | intent2.FLAG_ACTIVITY_CLEAR_TOP | intent2.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent2);
                break;
            case nav_account_update:
                fragment = new MembershipFragment();
                accountParam = getIntent().getStringExtra("nav_account");
                arguments.putString("itemType", currentItemType);
                fragment.setArguments(arguments);
                setTitle("Edit Profile");
                break;
            case nav_update_mobile_number:
            case nav_update_mobile_number_onBack:
                fragment = new ChangeMobileNumberFragment();
                setTitle("Update Mobile Number");
                break;
            case nav_update_password:
            case nav_update_password_backPressed:
                fragment = new ChangePasswordFragment();
                setTitle("Change Password");
                break;
            case nav_genres:
            case nav_genres_fromsignup:
            case nav_genres_fromAccountPreferences:
                fragment = new GenreFragment();
                arguments.putString("itemType", currentItemType);
                fragment.setArguments(arguments);
                setTitle("Genres");
                // Plain nav_genres overrides the title with "Back to Languages"; the signup and
                // account-preferences entries keep "Genres".
                if (currentItemType.equalsIgnoreCase(Type.nav_genres.toString())){
                    setTitle("Back to Languages");
                }
                break;
            case nav_language:
            case nav_language_fromAccountPreferences:
            case nav_language_fromsignup:
                fragment = new LanguageFragment();
                arguments.putString("itemType", currentItemType);
                fragment.setArguments(arguments);
                setTitle("Languages");
                // Only the signup entry into languages hides the toolbar; the other two entries
                // show it with the "Languages" title.
                if (currentItemType.equalsIgnoreCase(Type.nav_language_fromsignup.toString())){
                    hideToolbar();
                }
                break;
            case nav_viewAll:
                fragment = new ViewAllFragment();
                // The view-all screen takes the launch extras without an itemType tag. Its toolbar
                // then scrolls off with content and returns on any downward scroll; no other case
                // resets these flags.
                fragment.setArguments(getIntent().getExtras());
                setToolbarScrollFlags();
                break;
            case tvshows_filter_category:
            case tvshows_filter_genres:
            case movie_filter_category:
            case movie_filter_genres:
                fragment = new FilterFragment();
                arguments.putString("itemType", currentItemType);
                fragment.setArguments(arguments);
                break;
            case nav_movies_search:
            case nav_tvshows_search:
                fragment = new SearchResultsFragment();
                arguments.putString("itemType", currentItemType);
                // Search results also receive the serializable "Data" extra from the launch
                // intent; when that extra is missing, null is stored under the key.
                arguments.putSerializable("Data", getIntent().getSerializableExtra("Data"));
                fragment.setArguments(arguments);
                // nav_tvshows_search is the only other type reaching this branch, so it gets the
                // "TvShows" title.
                if (currentItemType.equalsIgnoreCase(Type.nav_movies_search.toString())){
                    setTitle("Movies");
                }else {
                    setTitle("TvShows");
                }
                break;
            case nav_activepackages:
                fragment = new ActivePacksFragment();
                arguments.putString("itemType", currentItemType);
                fragment.setArguments(arguments);
                setTitle("Active Packages");
                break;


        }

        // replace drops whatever sits in content_provider_layout, and no transaction is added to
        // the back stack; commit is asynchronous, so the new fragment appears after the current
        // main-thread work.
        if (fragment != null) {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.content_provider_layout, fragment)
                    .commit();
        }

    }

    /**
     * Back depends on the current screen: details-entry screens and the pricing page finish with
     * RESULT_OK, several others jump to a fixed screen through Navigator, and every other type
     * uses the default handling, which finishes the activity because no fragment is on the back
     * stack.
     */
    @Override
    public void onBackPressed(){
        switch (AppUtils.parseType(currentItemType)) {
            case nav_signin_fromDetails:
            case nav_signup_fromDetails:
            case nav_new_mobile_from_Details:
            case nav_otp_fromDetails:
            case nav_pricing_page:
            case nav_card_fromDetails:
                // While showProgress is in effect back does nothing; once hideProgress runs, the
                // next press finishes with RESULT_OK.
                if (progressBar != null && (progressBar.getVisibility() == View.VISIBLE)) {
                    //DO NOTHING
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case nav_new_mobile:
            case nav_new_mobile_from_otp:
                // These cases route to a fixed destination by passing a type name to Navigator
                // instead of finishing directly.
                Navigator.getInstance(this).openContent(Type.nav_home.toString());
                break;
            case nav_change_mobile_from_editProfile:
                Navigator.getInstance(this).openContent(Type.nav_update_mobile_number_onBack.toString());
                break;
            case nav_account_settings:
                Navigator.getInstance(this).openContent(Type.nav_account.toString());
                break;
            case nav_otp_fromsignup:
            case nav_otp_fromsignin:
            case nav_card_fromsigin:
            case nav_genres_fromsignup:
            case nav_language_fromsignup:
            case nav_card_fromsignup:
                Navigator.getInstance(this).openContent(Type.nav_home.toString());
                break;
            case nav_otp_from_editprofile:
                Navigator.getInstance(this).openContent(Type.nav_account.toString());
                break;
            case nav_otp_from_new_mobileNumber:
                Navigator.getInstance(this).openContent(Type.nav_home.toString());
                break;
            case nav_update_mobile_number_onBack:
                Navigator.getInstance(this).openContent(Type.nav_account.toString());
                break;
            case nav_preferences:
            case nav_activepackages:
                Navigator.getInstance(this).openContent(Type.nav_account_settings.toString());
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    private void setToolbarScrollFlags() {
        toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
    }
    private void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * The up arrow enabled in onCreate goes through onBackPressed, so it follows the same
     * per-screen rules; cancel finishes without setting a result. The superclass call still runs
     * after either case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cancel:
                finish();
                break;
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // Blocks (true) or restores (false) touch input on the window
    public void setTouchBlocked(boolean blocked) {
        // FLAG_NOT_TOUCHABLE stays on the window until it is cleared, so each true call needs a
        // later false call or the window keeps ignoring touches.
        if(blocked)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
