/*
 * Hosts a user's profile screen as a row of tabs with a sliding arrow, and swaps a child fragment
 * under them for the chosen tab. Arguments from getInstance fix the user id, tour id and user
 * type. onResume fetches the profile into mCurrentUser, and that loaded user gates every tab
 * switch, because activateSelectedTab does nothing until it is set. A tap runs animateArrow, whose
 * animation start calls activateSelectedTab to update the activated buttons, mProfileScreen and
 * the child fragment. Which tabs and whether the booking button show depend on whether the id is
 * the session's own profile and on the user type.
 */
package com.welmedor.android.guidebase.profile.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.utils.ScreenUtils;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.profile.enums.ProfileScreens;
import com.welmedor.android.guidebase.settings.verification.activity.VerificationActivity;

public class ProfileMainFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Child-fragment tag for the info tab; requestUserProfileInfo looks it up to rebind fresh data
	 * into the existing info child instead of replacing it.
	 */
	private static final String FRAGMENT_PROFILE_INFO = "FRAGMENT_PROFILE_INFO";

	private static final String KEY_USER_ID = "key_user_id";
	private static final String KEY_TOUR_ID = "key_tour_id";
	private static final String KEY_USER_TYPE = "key_user_type";

	private long userId;
	private int tourId;
	/**
	 * Read from the arguments in onCreate. EXPLORER forces the booking button hidden in
	 * setBookBtnVisibility, and only GUIDE shows the calendar tab on another user's profile.
	 */
	private UserType mUserType;

	private TypefaceButton mInfoButton;
	private TypefaceButton mRatingButton;
	private TypefaceButton mSettingsButtons;
	private TypefaceButton mMoreButton;
	private TypefaceButton mCalendarButton;
	private TypefaceButton mBookButton;

	private View mWhiteArrow;

	/**
	 * Tab currently shown. It is set to INFO in prepareUi before any data arrives and is otherwise
	 * changed only in activateSelectedTab; onClick compares against it so that tapping the current
	 * tab does nothing.
	 */
	private ProfileScreens mProfileScreen;

	/**
	 * Profile from the latest successful response; null until the first one, and while null no tab
	 * can be activated.
	 */
	private GuidebaseUser mCurrentUser;

	private final Interpolator mInterpolator = new DecelerateInterpolator();

	/**
	 * True from the arrow animation's start until its end; animateArrow ignores taps while it is
	 * set, so a tap during a slide is dropped.
	 */
	private boolean mIsAnimating = false;

	/**
	 * Used to prepare new instance of current fragment class.
	 *
	 * @param userId   the user's id
	 * @param userType the user's type
	 * @return new instance of current fragment class.
	 */
	public static BaseFragment getInstance(long userId, int tourId, @NonNull UserType userType) {
		// The tour id is carried through to GuideCalendarFragment when the calendar tab opens.
		Bundle args = new Bundle();
		args.putLong(KEY_USER_ID, userId);
		args.putSerializable(KEY_USER_TYPE, userType);
		args.putInt(KEY_TOUR_ID, tourId);

		final ProfileMainFragment fragment = new ProfileMainFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// Each key is read only if present, so a missing key leaves the field default: 0 for the
		// ids and null for the type.
		if (args != null) {
			if (args.containsKey(KEY_USER_ID)) {
				userId = args.getLong(KEY_USER_ID);
			}

			if (args.containsKey(KEY_TOUR_ID)) {
				tourId = args.getInt(KEY_TOUR_ID);
			}

			if (args.containsKey(KEY_USER_TYPE)) {
				mUserType = (UserType) args.getSerializable(KEY_USER_TYPE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile_guide, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		prepareUi(view);
	}

	@Override
	protected void prepareUi(@NonNull View layoutView) {
		mInfoButton = (TypefaceButton) layoutView.findViewById(R.id.content_secondary_tabs_info_button);
		mRatingButton = (TypefaceButton) layoutView.findViewById(R.id.content_secondary_tabs_ratings_button);
		mSettingsButtons = (TypefaceButton) layoutView.findViewById(R.id.content_secondary_tabs_settings_button);
		mCalendarButton = (TypefaceButton) layoutView.findViewById(R.id.content_secondary_tabs_calendar_button);
		mMoreButton = (TypefaceButton) layoutView.findViewById(R.id.content_secondary_tabs_other_button);

		mWhiteArrow = layoutView.findViewById(R.id.content_secondary_tabs_arrow);
		mBookButton = (TypefaceButton) layoutView.findViewById(R.id.button_availability_and_booking);

		// Info is the starting tab. The arrow is placed only after the info button has been laid
		// out, since its position and width are not final before layout; the listener removes
		// itself so this runs once.
		mProfileScreen = ProfileScreens.INFO;
		mInfoButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ScreenUtils.removeOnGlobalLayoutListener(mInfoButton, this);
				animateArrow(mInfoButton);
			}
		});

		// Own profile shows settings and hides more; another user's profile shows more and
		// booking, plus calendar for a GUIDE. For example, a GUIDE viewed by someone else gets
		// calendar, more and booking visible.
		boolean isMyProfile = UserSession.getInstance().isMyProfile(userId);
		mSettingsButtons.setVisibility(isMyProfile ? View.VISIBLE : View.GONE);
		mCalendarButton.setVisibility(mUserType == UserType.GUIDE && !isMyProfile ?
				View.VISIBLE : View.GONE);
		mMoreButton.setVisibility(!isMyProfile ? View.VISIBLE : View.GONE);
		setBookBtnVisibility(!isMyProfile);

		mBookButton.setOnClickListener(this);
		mInfoButton.setOnClickListener(this);
		mRatingButton.setOnClickListener(this);
		mMoreButton.setOnClickListener(this);
		mSettingsButtons.setOnClickListener(this);
		mCalendarButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so returning from another screen reloads the profile.
		prepareData();
	}

	@Override
	protected void prepareData() {
		requestUserProfileInfo(userId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.content_secondary_tabs_ratings_button:
				if (mProfileScreen != ProfileScreens.RATING) {
					animateArrow(mRatingButton);
				}
				break;
			case R.id.content_secondary_tabs_calendar_button:
				// The verify prompt appears only for an unverified viewer of another profile, and
				// the arrow still moves to the calendar tab either way.
				if (mProfileScreen != ProfileScreens.CALENDAR) {
					showVerifyMeDialog();
					animateArrow(mCalendarButton);
				}
				break;
			case R.id.content_secondary_tabs_settings_button:
				if (mProfileScreen != ProfileScreens.SETTINGS) {
					animateArrow(mSettingsButtons);
				}
				break;
			case R.id.content_secondary_tabs_other_button:
				if (mProfileScreen != ProfileScreens.OTHER) {
					animateArrow(mMoreButton);
				}
				break;
			case R.id.content_secondary_tabs_info_button:
				if (mProfileScreen != ProfileScreens.INFO) {
					animateArrow(mInfoButton);
				}
				break;
			// Booking jumps to the calendar tab, but only once the profile has loaded.
			case R.id.button_availability_and_booking:
				if (mCurrentUser != null && mProfileScreen != ProfileScreens.CALENDAR) {
					animateArrow(mCalendarButton);
				}
				break;
			default:
				break;
		}
	}

	private void showVerifyMeDialog() {

		boolean isMyProfile = UserSession.getInstance().isMyProfile(userId);
		boolean isVerified = UserSession.getInstance().isVerified();

		// Viewers of their own profile and verified users see no prompt.
		if (!isMyProfile && !isVerified) {
			AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getActivity());
			mDialogBuilder.setMessage(R.string.please_verify_yourself);
			mDialogBuilder.setPositiveButton(R.string.verify_now, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.cancel();
					startActivity(new Intent(getActivity(), VerificationActivity.class));
				}
			});

			mDialogBuilder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.cancel();
				}
			});

			AlertDialog mDialog = mDialogBuilder.create();
			mDialog.show();
		}

	}

	private void animateArrow(final View destinationView) {
		if (!mIsAnimating) {
			mWhiteArrow.clearAnimation();
			// Centres the arrow under the destination: its x, plus half its width, minus half the
			// arrow's width, with integer halves. For example, a button at x 200 and width 101
			// with a 20-wide arrow gives 200 + 50 - 10 = 240.
			mWhiteArrow.animate().translationX(
					destinationView.getX() + (destinationView.getWidth() / 2) - (mWhiteArrow.getWidth() / 2))
					.setDuration(250)
					.setInterpolator(mInterpolator)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
							// Tab state switches when the slide starts rather than when it ends,
							// so the child fragment fades in while the arrow moves.
							mIsAnimating = true;
							activateSelectedTab(destinationView);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							mIsAnimating = false;
						}
					}).start();
		}
	}

	private void activateSelectedTab(View v) {
		// With no loaded profile this changes nothing, not even mProfileScreen, so an early tap
		// only moves the arrow.
		if (mCurrentUser != null) {
			switch (v.getId()) {
				case R.id.content_secondary_tabs_ratings_button:
					mInfoButton.setActivated(false);
					mRatingButton.setActivated(true);
					mSettingsButtons.setActivated(false);
					setBookBtnVisibility(false);
					mCalendarButton.setActivated(false);
					mMoreButton.setActivated(false);
					mProfileScreen = ProfileScreens.RATING;

					if (mCurrentUser != null) {
						boolean isVerified = UserSession.getInstance().isVerified();
						// Unverified viewers of another user's ratings get UserNotVerifiedFragment
						// in place of the ratings list.
						if (!isVerified && !UserSession.getInstance().isMyProfile(mCurrentUser)) {
							replaceChildFragment(R.id.child_fragment_container, UserNotVerifiedFragment.getInstance(),
									false, R.anim.fade_in, R.anim.fade_out);
						} else {
							replaceChildFragment(R.id.child_fragment_container, ProfileRatingsFragment.getInstance(mCurrentUser),
									false, R.anim.fade_in, R.anim.fade_out);
						}
					} else {
						replaceChildFragment(R.id.child_fragment_container, ProfileRatingsFragment.getInstance(mCurrentUser),
								false, R.anim.fade_in, R.anim.fade_out);
					}
					break;
				case R.id.content_secondary_tabs_calendar_button:
					mInfoButton.setActivated(false);
					mRatingButton.setActivated(false);
					mSettingsButtons.setActivated(false);
					setBookBtnVisibility(false);
					mCalendarButton.setActivated(true);
					mMoreButton.setActivated(false);
					mProfileScreen = ProfileScreens.CALENDAR;
					// The calendar child needs the loaded user's id and name, plus the tour id
					// from the arguments.
					replaceChildFragment(R.id.child_fragment_container,
							GuideCalendarFragment.newInstance(
									mCurrentUser.getId(),
									tourId,
									mCurrentUser.getFirstAndLastName()),
							false, R.anim.fade_in, R.anim.fade_out);
					break;
				case R.id.content_secondary_tabs_settings_button:
					mInfoButton.setActivated(false);
					mRatingButton.setActivated(false);
					mSettingsButtons.setActivated(true);
					setBookBtnVisibility(false);
					mCalendarButton.setActivated(false);
					mProfileScreen = ProfileScreens.SETTINGS;
					mMoreButton.setActivated(false);
					replaceChildFragment(R.id.child_fragment_container,
							UserSettingsFragment.getInstance(mCurrentUser),
							false, R.anim.fade_in, R.anim.fade_out);
					break;
				case R.id.content_secondary_tabs_other_button:
					mInfoButton.setActivated(false);
					mRatingButton.setActivated(false);
					setBookBtnVisibility(false);
					mSettingsButtons.setActivated(false);
					mCalendarButton.setActivated(false);
					mMoreButton.setActivated(true);
					mProfileScreen = ProfileScreens.OTHER;
					replaceChildFragment(R.id.child_fragment_container, UserMoreFragment.getInstance(mCurrentUser),
							false, R.anim.fade_in, R.anim.fade_out);
					break;
				case R.id.content_secondary_tabs_info_button:
					mInfoButton.setActivated(true);
					mRatingButton.setActivated(false);
					mSettingsButtons.setActivated(false);
					// Info is the only tab that brings the booking button back, and only on
					// another user's profile.
					boolean isMyProfile = UserSession.getInstance().isMyProfile(userId);
					setBookBtnVisibility(!isMyProfile);
					mCalendarButton.setActivated(false);
					mMoreButton.setActivated(false);
					mProfileScreen = ProfileScreens.INFO;
					if (mCurrentUser != null) {

						// Tagged so that a later profile response can find this child and rebind
						// it.
						replaceChildFragment(R.id.child_fragment_container,
								ProfileInfoFragment.getInstance(mCurrentUser),
								FRAGMENT_PROFILE_INFO,
								false, R.anim.fade_in, R.anim.fade_out);
					}
					break;
				default:
					break;
			}
		}

	}

	/**
	 * The call is asynchronous: the listener runs when the Ballista request finishes, and each
	 * response replaces mCurrentUser with the returned profile.
	 */
	public void requestUserProfileInfo(long userId) {

		final ResponseListener<GuidebaseUser> mResponseListener = new ResponseListener<GuidebaseUser>() {
			@Override
			public void onResponse(GuidebaseUser data) {
				// A response that arrives after the fragment has detached is dropped.
				if (getActivity() != null) {
					mCurrentUser = data;
					// When the loaded profile is the session's own, it is passed to login so that
					// the session holds the fresh copy.
					if (UserSession.getInstance().isMyProfile(mCurrentUser)) {
						UserSession.getInstance().login(mCurrentUser);
					}

					// Booking is hidden on the user's own profile, or when the type string is not
					// "guide" in any letter case. For example, "GUIDE" leaves the button as it
					// was, while "explorer" hides it.
					if (UserSession.getInstance().isMyProfile(mCurrentUser)
							|| !mCurrentUser.getType().equalsIgnoreCase("guide")) {
						setBookBtnVisibility(false);
					}

					// Only the info tab is refreshed here. An existing tagged info child gets the
					// new data bound in place; otherwise a new child is added. Other tabs keep the
					// user they were built with until they are reselected.
					if (mCurrentUser != null && mProfileScreen == ProfileScreens.INFO) {
						Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_PROFILE_INFO);
						if (fragment != null && fragment instanceof ProfileInfoFragment) {
							ProfileInfoFragment profileInfoFragment = (ProfileInfoFragment) fragment;
							profileInfoFragment.bindProfileInfo(mCurrentUser);
						} else {
							try {
								replaceChildFragment(R.id.child_fragment_container,
										ProfileInfoFragment.getInstance(mCurrentUser),
										FRAGMENT_PROFILE_INFO,
										false, R.anim.fade_in, R.anim.fade_out);
							} catch (IllegalStateException e) { }
						}
					}
				}
			}

			@Override
			public void onError(Object error) {
				// Errors are shown as a toast only while the fragment is attached.
				if (getActivity() != null) {
					VolleyErrorHelper.handleErrorWithToast(error, getActivity());
				}
			}
		};

		Ballista.getInstance(getActivity()).getUserProfileInfoWithRoutes(userId, mResponseListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful edit-profile result reloads the profile, which refreshes the info tab if it
		// is showing.
		if (resultCode == Activity.RESULT_OK && requestCode == AbstractProfileFragment.KEY_REQUEST_EDIT_PROFILE) {
			prepareData();
		}
	}

	/**
	 * EXPLORER overrides the argument: the visibility is set first and then forced to GONE.
	 */
	private void setBookBtnVisibility(boolean visibility) {
		mBookButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
		if (mUserType == UserType.EXPLORER) {
			mBookButton.setVisibility(View.GONE);
		}
	}

}
