/*
 * Shows a movie's details screen. When resumed, it fetches details by the code passed in the
 * arguments. It then fills in the poster, metadata, a collapsible description, the cast list and
 * recommendations, and labels the watch button from the returned play-button info. A watch click
 * branches on that info's status: it plays the movie, routes into mobile-number, OTP or pricing
 * screens, or opens sign-in, each as a for-result navigation. A price dialog can post a package
 * upgrade; the resulting transaction id starts status polling that reports to
 * movieDetailsCallback. shouldLoadOnResume decides whether onResume refetches, and request code
 * 999 reloads directly.
 */
package com.evberen.yuppflix.ui.moviedetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.CastMember;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.EpisodeStatus;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.PlayerData;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.activity.DetailsFragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.util.AppUtils;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for the details request and as the click listener for both the cast row and
 * the recommendation row.
 */
public class MovieDetailsFragment extends Fragment implements
		ResponseCallback, ItemClickListener {

	private static final String LOG_TAG = MovieDetailsFragment.class
			.getSimpleName();

	private View rootView;
	private ImageView posterImage,closedCaptionImage, hdImage;
	private YuppTextView movieTitleView, releaseYearView, ratingView,
			languageView, lengthView, descriptionView, contentNotAvailableView,footerTitleView;
	private Button watchNowButton, addToWishListButton, subscribeNowButton;
	private RequestManager detailsClient;
	private LinearLayout movieDetailsLayout, castCrewContainer;
	private RecyclerView castRecyclerView, recommendationRecyclerView;
	private Drawable placeholderPoster;
	private List<CastMember> castCrew;
	/**
	 * Parsed only while still null, so later reloads refresh the play-button info but keep the
	 * first movie, its recommendations and the views filled from them.
	 */
	private Movie movie;
	private Data recommendations;
	/**
	 * Stays null until the first successful details response, so watch clicks before then do
	 * nothing; its status (0, 1 or 2) selects the click branch.
	 */
	private EpisodeStatus playButtonInfo;
	private SectionListController castAdapter;
	/**
	 * navigatedFrom is copied from the host activity in bindViews and feeds both the player
	 * category and the analytics source.
	 */
	private String movieCode, movieName = "", navigatedFrom = "";
	private Activity activity;
	private AppPreferences preferences;

	/**
	 * Starts true so the first onResume loads. loadMovieDetails and the play branch clear it;
	 * onItemClicked sets it again so returning from another details or list screen refetches.
	 */
	private boolean shouldLoadOnResume = true;

	/**
	 * Builds the three request clients, each bound to its own callback. Other methods cast the
	 * activity to DetailsFragmentHelperActivity, so the fragment must be hosted there.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
		preferences = AppPreferences.getInstance(context);
		castAdapter = new SectionListController(context);
		detailsClient = new RequestManager(activity, this);
		paymentClient = new RequestManager(activity, paymentStatusCallback);
		transactionClient = new RequestManager(activity, transactionCallback);
		placeholderPoster = context.getResources().getDrawable(
				R.mipmap.default_movie_details_movie_poster_image);
	}

	@Override
	public void onDestroy() {
		detailsClient.cancelTask();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_movie_detail, container,false);
		// The arguments bundle must be present; its "code" value is appended to the details
		// request and reused when reopening details after payment.
		movieCode = getArguments().getString("code");

		bindViews();

		return rootView;
	}

	/**
	 * Looks up every view and installs the watch-button listener. It must run before
	 * loadMovieDetails or onResult, which write to these views.
	 */
	public void bindViews() {

		movieDetailsLayout = (LinearLayout) rootView.findViewById(R.id.movieDetailsFragment);

		posterImage = (ImageView) rootView.findViewById(R.id.moviePoster);
		movieTitleView = (YuppTextView) rootView.findViewById(R.id.movieTitle);
		releaseYearView = (YuppTextView) rootView.findViewById(R.id.movieReleasedYear);
		ratingView = (YuppTextView) rootView.findViewById(R.id.movieRating);
		languageView = (YuppTextView) rootView.findViewById(R.id.movieLanguage);
		lengthView = (YuppTextView) rootView.findViewById(R.id.movieLength);
		watchNowButton = (Button) rootView.findViewById(R.id.watchNow);
		addToWishListButton = (Button) rootView.findViewById(R.id.addToWishList);
		subscribeNowButton = (Button) rootView.findViewById(R.id.subscribeNow);
		closedCaptionImage = (ImageView) rootView.findViewById(R.id.ccImage);
		hdImage = (ImageView) rootView.findViewById(R.id.hdImage);
		descriptionView = (YuppTextView) rootView.findViewById(R.id.movieDescription);
		contentNotAvailableView = (YuppTextView) rootView.findViewById(R.id.contentnotavailable);
		// Hidden here and again on each load; it is shown only when a load fails before any
		// details have been displayed.
		contentNotAvailableView.setVisibility(View.GONE);

		castCrewContainer = (LinearLayout) rootView.findViewById(R.id.castCrewContainer);
		castRecyclerView = (RecyclerView) rootView.findViewById(R.id.castRecyclerView);
		castRecyclerView.setHasFixedSize(true);
		footerTitleView = (YuppTextView) rootView.findViewById(R.id.footerTitle);
		recommendationRecyclerView = (RecyclerView) rootView.findViewById(R.id.recommendationRecyclerView);
		recommendationRecyclerView.setHasFixedSize(true);

		// Reads a public field of the host activity; a different host type would throw
		// ClassCastException here.
		navigatedFrom = ((DetailsFragmentHelperActivity)getActivity()).navFrom;
		// Static AppUtils fields are reset on every view creation; a watch click later replaces
		// defaultCode with this movie's id.
		AppUtils.defaultCode="000";
		AppUtils.platformCode="M";

		watchNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (playButtonInfo != null) {
					AppUtils.defaultCode=""+movie.getId();
					AppUtils.platformCode="M";
					Intent intentt = new Intent();
					intentt.putExtra("from" , "Movies>");

					// Status 1 plays, 2 leads toward subscription, 0 opens sign-in; any other
					// value falls through the switch with no action.
					switch (playButtonInfo.getStatus()) {
						// Play Button Action
						case 1:
							if (movie != null) {
								// Cleared so that returning from the player does not trigger
								// another details fetch in onResume.
								shouldLoadOnResume = false;
								// Extra attributes passed to the player along with PlayerData;
								// release date and icon URL are stringified, so a null URL becomes
								// the text "null".
								HashMap<String, String> params = new HashMap<>();
								params.put("movieId", "" + movie.getId());
								params.put("movieName", movie.getName());
								params.put("movieYear", "" + movie.getReleaseDate());
								params.put("movieImageUrl", "" + movie.getIconUrl());
								Logger.debug("Mid", String.valueOf(movie.getId()));
								Logger.debug("Mname", movie.getName());
								Logger.debug("Myear", String.valueOf(movie.getReleaseDate()));
								Logger.debug("Murl", movie.getIconUrl());

								PlayerData playerData = new PlayerData();
								playerData.setId("" + movie.getId());
								playerData.setName(movie.getName());
								playerData.setTelecastDate((long) movie.getReleaseDate());
								playerData.setGenre(movie.getGenre());
								playerData.setLanguage(movie.getLanguage());
								playerData.setDataType(Type.movie.toString());
								playerData.setPosterImageUrl(movie.getIconUrl());
								playerData.setNavigatedFrom(navigatedFrom);
								// The category comes from a fixed string when the screen was
								// reached from another movie's details or from search; otherwise
								// resolveGenre derives it from navigatedFrom or the genre.
								if (navigatedFrom.equalsIgnoreCase("yuppflix_moviedetails")) {
									playerData.setCategory(getActivity().getResources().getString(R.string.youMayAlsoLike));
								}else if(navigatedFrom.equalsIgnoreCase("yuppflix_search")){
									playerData.setCategory(getActivity().getResources().getString(R.string.category_search));
								}else {
									playerData.setCategory(resolveGenre());
								}

								Navigator
										.getInstance(activity)
										.openPlayer(Type.movie.toString(),
												recommendations,
												playerData,
												params,
												PlayerActivity.class);
							}
							break;

						// To Subscribe Call Directly
						case 2:
			// Mobile and card status both 1 open pricing as a prorated request. Mobile status 0
			// goes to mobile-number entry when no number is stored, or to OTP when one is. Any
			// other combination, e.g. mobile 1 with card 0, opens pricing with isproratedrequest
			// false.
			if (preferences.getMobileStatus() == 1 && preferences.getCardStatus() == 1) {
							Intent intentO = new Intent();
							intentO.putExtra("playingcontentid", "" + movie.getId());
							intentO.putExtra("playingcontentsource", "M");
							intentO.putExtra("isproratedrequest", true);
							intentO.putExtra("from" , "Movies>");
							Navigator.getInstance(getActivity())
									.openContentForResult(Type.nav_pricing_page.toString(), intentO, MovieDetailsFragment.this);
						} else if (preferences.getMobileStatus() == 0) {
							// The pending-update number is cleared before either mobile flow
							// starts.
							preferences.setUpdatingMobileNumber("");
							if(preferences.getMobileNumber().length() == 0) {
								Navigator.getInstance(getActivity())
										.openContentForResult(Type.nav_new_mobile_from_Details.toString(), intentt, MovieDetailsFragment.this);
							}else {
								Navigator.getInstance(getActivity())
										.openContentForResult(Type.nav_otp_fromDetails.toString(), intentt, MovieDetailsFragment.this);
							}
						} else {
							Intent intentO = new Intent();
							intentO.putExtra("playingcontentid", "" + movie.getId());
							intentO.putExtra("playingcontentsource", "M");
							intentO.putExtra("isproratedrequest", false);
							intentO.putExtra("from" , "Movies>");
							Navigator.getInstance(getActivity())
									.openContentForResult(Type.nav_pricing_page.toString(), intentO, MovieDetailsFragment.this);
						}
			break;

						// Sign-in
						case 0:
							Navigator.getInstance(getActivity()).openContentForResult(
									Type.nav_signin_fromDetails.toString(), intentt, MovieDetailsFragment.this);
							break;
					}

				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 999 triggers a reload; resultCode and data are not read, so a
		// cancelled screen with that code still refetches.
		if(requestCode == 999 ){
			loadMovieDetails();
			return;
		}
	}
	/**
	 * Derives the player category from navigatedFrom, checked in this order: home banner, home,
	 * movie (excluding view-all), movie view-all, then the movie's own genre. The banner test must
	 * come before the plain home test because a banner source also contains the home prefix. For
	 * example, the home prefix followed by " Drama " yields "drama". An empty remainder, or a
	 * genre that is null or one character long, yields "none".
	 */
	public String resolveGenre() {
		String category = movie.getGenre();
		if ((navigatedFrom != null) && (navigatedFrom.contains("yuppflix_home_banner_"))) {
			if ((category == null) || (category.length() <= 1)) {
				category = "none";
			}
		}
		else if ((navigatedFrom != null) && (navigatedFrom.contains("yuppflix_home_"))) {
			category = navigatedFrom.replace("yuppflix_home_", "");
			if (category.trim().length() < 1) {
				category = "none";
			}else {
				category = category.trim().toLowerCase();
			}
		}
		else if ((navigatedFrom != null) && (navigatedFrom.contains("yuppflix_movie_")) && !navigatedFrom.contains("yuppflix_movie_viewall")) {
			category = navigatedFrom.replace("yuppflix_movie_", "");
			if (category.trim().length() < 1) {
				category = "none";
			}else {
				category = category.trim().toLowerCase();
			}
		}
		else if ((navigatedFrom != null) && (navigatedFrom.contains("yuppflix_movie_viewall"))) {
			// Strips the view-all prefix including its trailing underscore; a source with nothing
			// after it trims to empty and becomes "none".
			category = navigatedFrom.replace("yuppflix_movie_viewall_", "");
			if (category.trim().length() < 1) {
				category = "none";
			}else {
				category = category.trim().toLowerCase();
			}
		}else {
			if ((category == null) || (category.length() <= 1)) {
				category = "none";
			}
		}
		return category;
	}

	/**
	 * Shows the host's loading indicator and scrolls it to the top before issuing the GET;
	 * onResult is expected to hide the indicator.
	 */
	private void loadMovieDetails() {

		((DetailsFragmentHelperActivity) activity).showLoading();
		((DetailsFragmentHelperActivity)getActivity()).scrollToTop();
		shouldLoadOnResume = false;
		contentNotAvailableView.setVisibility(View.GONE);
		detailsClient.requestGet("https://api.streaming.example/api/v1/movies/movie/details?code=" + movieCode );

	}

	/**
	 * Handles the details response. A session-expired status code shows the expiry dialog and
	 * nothing else; a null or "-1" response counts as a network failure.
	 */
	@Override
	public void onResult(String response, int statusCode) {

		((DetailsFragmentHelperActivity) activity).hideLoading();
		if (statusCode == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
			GenericMethodUtils.getInstance(getActivity())
					.showSessionExpiredDialog(getActivity(), null);

		} else {
			if (response != null && !response.equalsIgnoreCase("-1")) {

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					// A missing status, or any status other than 1, shows the server's error
					// message (or a generic one) and stops. The not-available view appears only if
					// no details are already shown, so a failed reload keeps the old content.
					if (!jsonObject.has("status") || jsonObject.getInt("status") != 1) {
						if (jsonObject.has("error") && getActivity() != null) {
							Toast.makeText(getActivity(), jsonObject.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(), getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
						}
						if (movieDetailsLayout.getVisibility() != View.VISIBLE)
							contentNotAvailableView.setVisibility(View.VISIBLE);
						return;
					}

					jsonObject = jsonObject.getJSONObject("response");

					// The movieDetails and recommendations objects are read only on the first
					// success; getJSONObject throws if either is absent, which skips the rest of
					// the block.
					if (movie == null) {
						movie = (Movie) ApiClient.getInstance().parseObject(jsonObject.getJSONObject("movieDetails"), Movie.class);
						recommendations = (Data) ApiClient.getInstance().parseObject(jsonObject.getJSONObject("recommendations"), Data.class);
						populateMovieDetails();
						showRecommendations();
					}
					// Refreshed on every successful response, including reloads after sign-in or
					// payment, so the button label follows the user's current access.
					playButtonInfo = (EpisodeStatus) ApiClient.getInstance().parseObject(jsonObject.getJSONObject("playButtonInfo"), EpisodeStatus.class);
					updatePlayButton();
					trackMovieView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a JSONException as well, so the layout becomes visible even when
				// parsing stopped partway.
				movieDetailsLayout.setVisibility(View.VISIBLE);

			} else {
				if (movieDetailsLayout.getVisibility() != View.VISIBLE)
					contentNotAvailableView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Copies the parsed movie into the header views and the host toolbar; requires movie to be
	 * non-null.
	 */
	private void populateMovieDetails() {

		((DetailsFragmentHelperActivity) activity).loadBackgroundImage(movie.getBackgroundImage());
		((DetailsFragmentHelperActivity) activity).setToolbarTitle(movie.getName());

		Glide.with(activity).load(movie.getIconUrl()).placeholder(placeholderPoster).error(placeholderPoster).into(posterImage);
		movieName  = movie.getName();
		movieTitleView.setText(movieName);
		try {
			releaseYearView.setText(String.valueOf(movie.getReleaseDate()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ratingView.setText(String.valueOf(movie.getRating()));
		languageView.setText(movie.getLanguage());
		// Duration is treated as whole minutes: 135 gives "2h 15m", and 45 gives "0h 45m".
		int min = movie.getDuration();
		int hr = min / 60;
		int rem = min % 60;
		lengthView.setText(hr + "h " + rem + "m");
		// The closed-caption and HD badges are shown for any nonzero flag and hidden for zero.
		if(movie.getSubtitles() == 0){
			closedCaptionImage.setVisibility(View.GONE);
		}else {
			closedCaptionImage.setVisibility(View.VISIBLE);
		}

		if(movie.getHd() == 0){
			hdImage.setVisibility(View.GONE);
		}else {
			hdImage.setVisibility(View.VISIBLE);
		}

		descriptionView.setText(String.valueOf(movie.getDescription()));
		// Collapses the description to two lines with an expand link once the view has been laid
		// out.
		setExpandableText(getActivity(),descriptionView,2,getActivity().getResources().getString(R.string.txt_expand),true);

		castCrew = movie.getNewCastCrew();
		// The cast section is made visible only when the list is non-empty; otherwise its
		// visibility is left as the layout sets it.
		if (castCrew != null && castCrew.size() > 0) {
			showCastCrew();
		}
	}

	private void showCastCrew() {
		castCrewContainer.setVisibility(View.VISIBLE);
		// castAdapter serves both the cast row and the recommendation row, with this fragment as
		// the click listener for each.
		castAdapter.setListAdapter(castRecyclerView, castCrew, this);

	}

	private void showRecommendations() {

		footerTitleView.setText(activity.getResources().getString(R.string.youMayAlsoLike));
		castAdapter.setAdapterForType(recommendationRecyclerView,
				Type.movie_home.toString(), recommendations, this);
		// getMovieAdapter must be called after setAdapterForType, which installs the adapter it
		// returns, so the progress footer can be turned off.
		castAdapter.getMovieAdapter().setProgressVisible(false);

	}

	private void updatePlayButton() {
		if (watchNowButton != null && playButtonInfo != null) {
			watchNowButton.setText(playButtonInfo.getText());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(LOG_TAG, "on Resume");
		// Refetches only while the flag is set, avoiding reloads after returning from the player.
		if (shouldLoadOnResume)
			loadMovieDetails();

	}

	// Payment

	private ResponseCallback paymentStatusCallback = new ResponseCallback() {

		// Returns without work once the fragment is detached, because every later branch needs the
		// activity.
		@Override
		public void onResult(String response, int statusCode) {

			if (getActivity() != null) {
				((DetailsFragmentHelperActivity) activity).hideLoading();
			} else {
				return;
			}
			if (statusCode == getActivity().getResources().getInteger(
					R.integer.Session_Expired_Response_code)) {
				GenericMethodUtils.getInstance(getActivity())
						.showSessionExpiredDialog(getActivity(), null);

			} else {
				if (response != null && !response.equalsIgnoreCase("-1")) {
					try {
						JSONObject mRoot = new JSONObject(response);
						if (mRoot.has("status") && mRoot.getInt("status") == 1) {
							final JSONObject mResponse = mRoot
									.getJSONObject("response");
							if (mResponse.has("id")) {

							}
							if (mResponse.has("freeTrial")) {

							}
							// With priceInfo present, a two-button dialog shows it. In the Middle
							// East the left label comes from the operator string. The left button
							// posts a package upgrade, and the right button opens the pricing page
							// on its operator tab, but only in the Middle East.
							if (mResponse.has("priceInfo")) {
								final String priceInfo = mResponse.getString("priceInfo");
								String cancelText = getActivity().getResources().getString(R.string.cancelbutton);
								if (preferences.isMiddleEast()) {
									cancelText = getActivity().getResources().getString(R.string.operatorbutton);
								}
								com.evberen.yuppflix.util.DialogHelper.show(
										getActivity(),
										"Payment Status",
										priceInfo,
										cancelText,
										getActivity().getResources().getString(R.string.proceedbutton),
										new com.evberen.yuppflix.util.DialogHelper.ButtonListener() {

											@Override
											public void onLeftClick() {
												// If the response has no "id", the exception is
												// printed and the upgrade is still posted with empty
												// parameters.
												HashMap<String, String> params = new HashMap<>();
												try {
													params.put("package_id", ""
															+ mResponse
															.getLong("id"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
												((DetailsFragmentHelperActivity) activity).showLoading();
												// The result arrives in transactionCallback; the
												// loading indicator shown just before stays up until
												// a later callback hides it.
												transactionClient
														.requestPost(
																params,
																"https://api.streaming.example/api/v1/payment/package/upgrade");

											}

											@Override
											public void onRightClick() {
												if (preferences.isMiddleEast()) {
													Intent intent = new Intent();
													intent.putExtra("paymenttab", "operator");
													Navigator.getInstance(getActivity())
															.openContentForResult(Type.nav_pricing_page.toString(), intent, MovieDetailsFragment.this);
												}
											}
										});

							}

						} else {

								if (mRoot.has("error")) {
									Toast.makeText(getActivity(),mRoot.getJSONObject("error").getString("message"),
											Toast.LENGTH_LONG).show();
								}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	private RequestManager paymentClient;
	private RequestManager transactionClient;

	/**
	 * Handles the upgrade post. A returned transaction id is saved to preferences, then
	 * payment-status polling is started with movieDetailsCallback as its receiver.
	 */
	private ResponseCallback transactionCallback = new ResponseCallback() {

		@Override
		public void onResult(String response, int statusCode) {
			// The whole handler is skipped when the fragment is detached.
			if (getActivity() != null) {
			if (statusCode == getActivity().getResources().getInteger(
					R.integer.Session_Expired_Response_code)) {
				GenericMethodUtils.getInstance(getActivity())
						.showSessionExpiredDialog(getActivity(), null);

			} else {
				if (response != null && !response.equalsIgnoreCase("-1")) {
					try {
						JSONObject mRoot = new JSONObject(response);
						if (mRoot.has("status") && mRoot.getInt("status") == 1) {
							JSONObject mResponse = mRoot
									.getJSONObject("response");
							if (mResponse.has("status")) {

							}
							if (mResponse.has("transcationId")) {
								preferences.setTransactionId(mResponse
										.getString("transcationId"));
								GenericMethodUtils.getInstance(getActivity())
										.startPaymentStatusPolling(getActivity(), movieDetailsCallback);
							}
							if (mResponse.has("starttime")) {

							}
						} else {

							if (mRoot.has("error")) {
								Toast.makeText(
										getActivity(),
										mRoot.getJSONObject("error").getString(
												"message"), Toast.LENGTH_LONG)
										.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			}

		}
	};


	/**
	 * Receives payment-status polling results and ignores them once the host activity is finishing
	 * or destroyed.
	 */
	public ResponseCallback movieDetailsCallback = new ResponseCallback() {

		@Override
		public void onResult(String response, int statusCode) {
			if (getActivity() != null && (DetailsFragmentHelperActivity) activity != null && !((DetailsFragmentHelperActivity) activity).isFinishing()
					&& !((DetailsFragmentHelperActivity) activity).isDestroyed()) {

			if (statusCode == getActivity().getResources().getInteger(
					R.integer.Session_Expired_Response_code)) {
				GenericMethodUtils.getInstance(getActivity())
						.showSessionExpiredDialog(getActivity(), null);

			} else {
				if (response != null && !response.equalsIgnoreCase("-1")) {

					try {

						JSONObject mRoot = new JSONObject(response);

						if (mRoot.has("status")) {
							if (mRoot.getInt("status") == 1) {

								JSONObject mResponse = mRoot
										.getJSONObject("response");

								// Inner status 0 means submission failed: the loading is hidden,
								// paymentDone is set, and the pricing page opens on the credit
								// tab. Status 1 means success: it sets paymentDone and reopens
								// details for the same movie code. Status 2 means still in
								// process: it only shows a message and leaves the loading
								// indicator up.
								switch (mResponse.getInt("status")) {
								case 0: // Submission failed

									((DetailsFragmentHelperActivity) activity)
											.hideLoading();

									GenericMethodUtils.getInstance(getActivity())
											.paymentDone = true;

									// A non-blank server message replaces the built-in text in
									// each of the three toasts.
									if (mResponse.has("message")
											&& mResponse
													.getString("message")
													.trim()
													.length() > 0)
										Toast.makeText(
												getActivity(),
												mResponse
														.getString("message"),
												Toast.LENGTH_LONG).show();
									else
										Toast.makeText(
												getActivity(),
												"Card Details Submission Failed",
												Toast.LENGTH_LONG).show();

									Intent intent = new Intent();
									intent.putExtra("paymenttab", "credit");
									Navigator.getInstance(getActivity())
											.openContentForResult(Type.nav_pricing_page.toString(), intent, MovieDetailsFragment.this);
									break;

								case 1: // Payment Success

									((DetailsFragmentHelperActivity) activity)
											.hideLoading();

									GenericMethodUtils.getInstance(getActivity())
											.paymentDone = true;

									if (mResponse.has("message")
											&& mResponse
													.getString("message")
													.trim()
													.length() > 0)
										Toast.makeText(
												getActivity(),
												mResponse
														.getString("message"),
												Toast.LENGTH_LONG).show();
									else
										Toast.makeText(
												getActivity(),
												"Card Details Submitted successfully",
												Toast.LENGTH_LONG).show();
									Navigator.getInstance(activity).openDetails(Type.movie.toString(), movieCode, "yuppflix_moviedetails");
									break;

								case 2: // Still in process

									if (mResponse.has("message")
											&& mResponse
													.getString("message")
													.trim()
													.length() > 0)
										Toast.makeText(
												getActivity(),
												mResponse
														.getString("message"),
												Toast.LENGTH_LONG).show();
									else
										Toast.makeText(
												getActivity(),
												"Card Details Submission is in process",
												Toast.LENGTH_LONG).show();

									break;

								}
							}
							// Runs for any response that has a status field, whatever its value.
							if (mRoot.has("message")) {
								Logger.debug("transaction status message", mRoot.getString("message"));
							}
						}

						if (mRoot.has("startTime")) {

						}
					} catch (Exception e) {
						// Any exception, including a missing inner status, hides the loading
						// indicator so the screen is not left blocked.
						e.printStackTrace();
						((DetailsFragmentHelperActivity) activity)
								.hideLoading();
					}

				} else {
					// Null, "-1" or any other failure shows a retry toast, except exactly "-2",
					// which suppresses it. The loading indicator is hidden in every case.
					if (!(response != null && response
							.equalsIgnoreCase("-2")))
						Toast.makeText(
								getActivity(),
								"Card Details Submission is not successful. Please try again ",
								Toast.LENGTH_LONG).show();

					((DetailsFragmentHelperActivity) activity)
							.hideLoading();
				}
			}
			}
		}
	};

	/**
	 * Sends the movie's name, id, language, genre and navigation source as attributes; language
	 * and genre are stringified, so null becomes "null".
	 */
	private void trackMovieView() {
		if (movie != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(AnalyticsTracker.movieName, movie.getName());
			params.put(AnalyticsTracker.movieId, "" + movie.getId());
			params.put(AnalyticsTracker.movieLanguage, "" + movie.getLanguage());
			params.put(AnalyticsTracker.movieGenre, "" + movie.getGenre());
			params.put(AnalyticsTracker.source, navigatedFrom);

			AnalyticsTracker.getInstance().tagEventWithAttributes(
					AnalyticsTracker.movieDetailsPage, params);
			// The same attributes go to both events on every successful details response,
			// reloads included.
			AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.movieDetailsPage, params);
		}
	}

	/**
	 * Sets the reload flag so this screen refetches when the user comes back. A Movie opens its
	 * details with the details source string, a CastMember opens the cast/crew view-all list by
	 * code and name, and any other item is ignored.
	 */
	@Override
	public void onItemClicked(Object item, int position) {
		shouldLoadOnResume = true;
		if (item instanceof Movie) {
			Navigator
					.getInstance(activity)
					.openDetails(Type.movie.toString(),
							((Movie) item).getCode(),
							"yuppflix_moviedetails");
		} else if (item instanceof CastMember) {
			Navigator
					.getInstance(activity)
					.openViewAll(Type.movie_castcrew.toString(),
							((CastMember) item).getCode(),
							"latest", ((CastMember) item).getName(),
							"CastCrew>");
		}
	}

	/**
	 * Link style for the expand and collapse text: always white, with underline on or off as
	 * chosen. onClick is empty, so the toggle behaviour comes from the anonymous subclass in
	 * addClickablePartTextViewResizable.
	 */
	public static class ToggleSpan extends ClickableSpan {
		private boolean underlineEnabled = true;

		public ToggleSpan(boolean underlineEnabled) {
			this.underlineEnabled = underlineEnabled;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(underlineEnabled);
			ds.setColor(Color.parseColor("#ffffff"));
		}

		@Override
		public void onClick(View widget) {


        }
    }
  
    /**
     * Truncates or restores textView once it has been laid out. The first call stores the full
     * text in the view's tag, and every later toggle restores from that tag. maxLine 2 with
     * viewMore true collapses; maxLine -1 with viewMore false shows everything plus the collapse
     * link.
     */
    public static void setExpandableText(final Context context,final TextView textView, final int maxLine, final String expandText, final boolean viewMore) {
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // Removed on first call because the setText calls below cause further layouts,
                // which would otherwise re-run the truncation repeatedly.
                obs.removeGlobalOnLayoutListener(this);
                // Text of two lines or fewer is left as is, with no link added.
                if (textView.getLineCount() > 2) {
                    int lineEndIndex = 0;
                    String text = "";
                    if (maxLine == 0) {
                        lineEndIndex = textView.getLayout().getLineEnd(0);
                        text = textView.getText().subSequence(0, lineEndIndex - (expandText.length() + 1 + 6)) + "... " + expandText;
                        textView.setText(text);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText(addClickablePartTextViewResizable(
                                context,Html.fromHtml(textView.getText().toString()),textView, maxLine, expandText,
                                viewMore), TextView.BufferType.SPANNABLE);
                    } else if (maxLine > 0 && textView.getLineCount() >= maxLine) {
                        // Cuts at the end of line maxLine, minus room for the link. For example,
                        // if that line ends at index 120 and expandText is 9 chars long, it keeps
                        // 120 - (9 + 1 + 6) = 104 chars, then appends "...  " and the link text.
                        lineEndIndex = textView.getLayout().getLineEnd(maxLine - 1);
                        text = textView.getText().subSequence(0, lineEndIndex - (expandText.length() + 1 + 6)) + "...  " + expandText;
                        textView.setText(text);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText(addClickablePartTextViewResizable(
                                context,Html.fromHtml(textView.getText().toString()),textView, maxLine, expandText,viewMore), TextView.BufferType.SPANNABLE);
                    } else {
                        // With maxLine -1 the full text is kept and the collapse text appended
                        // directly, with no separator.
                        lineEndIndex = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                        text = textView.getText().subSequence(0, lineEndIndex) + expandText;
                        textView.setText(text);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText(addClickablePartTextViewResizable(
                                context,Html.fromHtml(textView.getText().toString()), textView, lineEndIndex, expandText,
                                viewMore), TextView.BufferType.SPANNABLE);
                    }
                 
                }
            }
        });
    }

    /**
     * Makes the first occurrence of spanableText clickable. If the text does not contain it, the
     * builder is returned unchanged with no link. The input has already passed through
     * Html.fromHtml, so markup-like content in the description is interpreted.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable
            (final Context context, final Spanned strSpanned, final TextView textView,
             final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
        if (str.contains(spanableText)) {
            ssb.setSpan(new ToggleSpan(false) {
                @Override
                public void onClick(View widget) {
                    // Expand restores the full text from the tag and re-runs with maxLine -1 and
                    // the collapse label; collapse restores it and re-runs with two lines and the
                    // expand label.
                    if (viewMore) {
                        // Setting the same layout params requests a new layout, so the listener
                        // just registered by setExpandableText gets its global-layout callback.
                        textView.setLayoutParams(textView.getLayoutParams());
                        textView.setText(textView.getTag().toString(),
                                TextView.BufferType.SPANNABLE);
                        textView.invalidate();
                        setExpandableText(context,textView, -1, context.getResources().getString(R.string.txt_collapse), false);
                    } else {
                        textView.setLayoutParams(textView.getLayoutParams());
                        textView.setText(textView.getTag().toString(),
                                TextView.BufferType.SPANNABLE);
                        textView.invalidate();
                        setExpandableText(context,textView, 2, context.getResources().getString(R.string.txt_expand), true);

                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;
    }

}
