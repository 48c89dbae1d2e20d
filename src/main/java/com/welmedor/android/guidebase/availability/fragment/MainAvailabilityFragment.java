/*
 * Shows a user's calendar in a child fragment, with sliding panels over it: a details panel for
 * the selected listing, an add-trip sheet with a dimming overlay, and a container of floating
 * buttons. Calendar callbacks fill the details panel and slide it up, and the floating button
 * swaps it for the add-trip sheet, whose two choices open currency setup or date picking. After
 * first layout each panel is pushed down by its own height and set GONE, so later show and hide
 * calls translate by that height and use GONE or VISIBLE as the state that decides whether to
 * animate. The button container moves 140dp relative to its Y recorded after layout, and EventBus
 * delivers CellModel events only between onStart and onStop.
 */
package com.welmedor.android.guidebase.availability.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmedor.android.cobecalendar.cobe.model.CellModel;
import com.welmedor.android.cobecalendar.cobe.model.CellOfferType;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.activity.AddEditListingActivity;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.calendar.activity.PickListingDateActivity;
import com.welmedor.android.guidebase.calendar.fragment.CalendarMainFragment;
import com.welmedor.android.guidebase.common.utils.ResourceUtils;
import com.welmedor.android.guidebase.common.utils.ScreenUtils;
import com.welmedor.android.guidebase.common.utils.SportActivitiesUtils;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingImages;
import com.welmedor.android.guidebase.search.activity.GuideListingDetailsActivity;
import com.welmedor.android.guidebase.settings.currency.activity.SetCurrencyActivity;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Locale;

/**
 * Acts as the click listener for every tappable view it wires and as the calendar's selection
 * listener. The only shared state is the visibility of the two panels, the overlay and the button,
 * the container's Y, and the last selected listing.
 */
public class MainAvailabilityFragment extends BaseFragment implements View.OnClickListener,
        CalendarMainFragment.OnListingDataItemSelectedListener {
    /**
     * Argument key under which getInstance stores the profile owner's id and onAttach reads it
     * back.
     */
    private final static String KEY_USER_ID = "user_id";
    /**
     * Stays 0 when the fragment has no arguments. It is compared against the session in several
     * places to decide whether the viewer owns this profile.
     */
    private long userId;
    private View mFabContainerView;
    private FloatingActionButton mAddTripButton;
    private View mAddTripContainerView;
    private View mAddTripCancelView;
    private View mAddTripView;
    private View mAddAvailabilityView;
    private View mOverlayView;
    private View mTripDetailsContainerView;
    private TextView mEditTripTextView;
    /**
     * Set only by onListingDataItemSelected and null before the first selection.
     * handleListingDataClick checks it for null, while the edit-link branch of onClick reads it
     * directly.
     */
    private ListingData mCurrentListingData;
    private ImageView mTripImageView;
    private TextView mTripTitle;
    private TextView mTripLocation;
    private TextView mTripActivities;
    private TextView mTripPrice;
    private TextView mTripDate;
    private TextView mTripIcon;
    private TextView mTripDays;

    /**
     * Captured once after the first layout pass and 0 before that. animateFabsUpOrDown compares it
     * by exact float equality with the container's current Y, so a container that is mid-animation
     * counts as moved.
     */
    private float mInitialFabY;
    /**
     * Length in milliseconds of every slide and fade. The initial placement in
     * initViewInitialStates is the one exception and runs with zero duration.
     */
    private final int mDuration = 250;
    private final Interpolator mInterpolator = new DecelerateInterpolator();

    /**
     * Puts the id in the arguments bundle and not in a field, so the framework can restore it when
     * it recreates the fragment. onAttach then reads it back.
     */
    public static MainAvailabilityFragment getInstance(long userId) {
        Bundle args = new Bundle();
        args.putLong(KEY_USER_ID, userId);
        MainAvailabilityFragment fragment = new MainAvailabilityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getLong(KEY_USER_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_availability, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mEditTripTextView = (TextView) layoutView.findViewById(R.id.content_edit_profile);
        mEditTripTextView.setOnClickListener(this);
        mAddTripContainerView = layoutView.findViewById(R.id.content_add_trip);
        mTripDetailsContainerView = layoutView.findViewById(R.id.content_view_trip);
        mTripDetailsContainerView.setOnClickListener(this);

        mFabContainerView = layoutView.findViewById(R.id.fab_container);

        mAddTripButton = (FloatingActionButton) layoutView.findViewById(R.id.content_footer_image);
        mAddTripButton.setOnClickListener(this);

        mAddTripCancelView = layoutView.findViewById(R.id.cancel);
        mAddTripCancelView.setOnClickListener(this);
        mAddTripView = layoutView.findViewById(R.id.add_trip);
        mAddTripView.setOnClickListener(this);

        if (UserSession.getInstance().isMyProfile(userId) && (getActivity() instanceof MainNavigationActivity)) {
            mAddTripButton.setVisibility(View.VISIBLE);
        } else {
            mAddTripButton.setVisibility(View.GONE);
        }

        mAddAvailabilityView = layoutView.findViewById(R.id.add_availability);
        mAddAvailabilityView.setOnClickListener(this);

        mOverlayView = layoutView.findViewById(R.id.overlay);
        mOverlayView.setOnClickListener(this);

        initViewInitialStates();

        // The listener is set before the fragment is added, so no selection from the calendar can
        // arrive without this fragment receiving it.
        CalendarMainFragment calendarMainFragment = CalendarMainFragment.newInstance(userId, true, 0);
        calendarMainFragment.setOnListingDataItemSelectedListener(this);
        replaceChildFragment(R.id.fragment_support_container, calendarMainFragment, false);

        mTripImageView = (ImageView) layoutView.findViewById(R.id.content_image);
        mTripTitle = (TextView) layoutView.findViewById(R.id.content_title);
        mTripLocation = (TextView) layoutView.findViewById(R.id.content_location);
        mTripActivities = (TextView) layoutView.findViewById(R.id.content_activities);
        mTripPrice = (TextView) layoutView.findViewById(R.id.content_price);
        mTripDate = (TextView) layoutView.findViewById(R.id.content_date);
        mTripIcon = (TextView) layoutView.findViewById(R.id.list_item_availability_trip_icon);
        mTripDays = (TextView) layoutView.findViewById(R.id.list_item_availability_trip);
    }

    @Override
    protected void prepareData() {
        //stub
    }

    /**
     * Runs on a tap of the floating button, not of the details panel. It replaces any open details
     * panel with the add-trip sheet.
     */
    private void handleTripDetailsContainerViewClick() {
        hideTripDetailsContainer();
        showAddTripContainer();
    }

    /**
     * Does nothing unless the panel is GONE, which keeps a repeated call from sliding it up twice.
     * It moves the panel up by its height, undoing the downward offset from initViewInitialStates.
     * Visibility turns VISIBLE when the animation starts, so the panel can be seen while it slides
     * in, and the floating button is hidden at the same moment.
     */
    private void showTripDetailsContainer() {
        if (mTripDetailsContainerView.getVisibility() == View.GONE) {
            // Uses the height from the last layout pass, the same value that was used to push the
            // panel down.
            final int h = mTripDetailsContainerView.getHeight();

            mTripDetailsContainerView.animate()
                    .translationYBy(-h)
                    .setInterpolator(mInterpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mTripDetailsContainerView.setVisibility(View.VISIBLE);

                            if (UserSession.getInstance().isMyProfile(userId) &&
                                    (getActivity() instanceof MainNavigationActivity)) {
                                if (mAddTripButton.getVisibility()  == View.VISIBLE) {
                                    mAddTripButton
                                            .animate()
                                            .alpha(0f)
                                            .setInterpolator(new AccelerateInterpolator())
                                            .start();
                                    mAddTripButton.setVisibility(View.GONE);
                                }
                            } else {
                                mAddTripButton.setVisibility(View.GONE);
                            }
                        }
                    })
                    .setDuration(mDuration)
                    .start();
        }
    }

    /**
     * Mirror of showTripDetailsContainer. It runs only when the panel is VISIBLE and slides it
     * down by its height. GONE is set only when the animation ends, so the panel stays visible
     * while it leaves. It then brings the floating button back if the owner rule allows it.
     */
    private void hideTripDetailsContainer() {
        if (mTripDetailsContainerView.getVisibility() == View.VISIBLE) {
            final int h = mTripDetailsContainerView.getHeight();

            mTripDetailsContainerView.animate()
                    .translationYBy(h)
                    .setInterpolator(mInterpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mTripDetailsContainerView.setVisibility(View.GONE);

                            if (UserSession.getInstance().isMyProfile(userId) &&
                                    (getActivity() instanceof MainNavigationActivity)) {
                                if (mAddTripButton.getVisibility() == View.GONE) {
                                    mAddTripButton
                                            .animate()
                                            .alpha(1f)
                                            .setInterpolator(new AccelerateInterpolator())
                                            .start();
                                    mAddTripButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mAddTripButton.setVisibility(View.GONE);
                            }
                        }
                    })
                    .setDuration(mDuration)
                    .start();
        }
    }

    /**
     * Runs only when the sheet is GONE. It slides the sheet up by its height and fades the overlay
     * in alongside it over the same duration. The floating button is hidden when the overlay fade
     * starts.
     */
    private void showAddTripContainer() {
        if (mAddTripContainerView.getVisibility() == View.GONE) {
            final int h = mAddTripContainerView.getHeight();

            mAddTripContainerView.animate()
                    .translationYBy(-h)
                    .setInterpolator(mInterpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mAddTripContainerView.setVisibility(View.VISIBLE);
                        }
                    })
                    .setDuration(mDuration)
                    .start();

            mOverlayView.animate()
                    .alpha(1)
                    .setInterpolator(mInterpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // Resets alpha before the overlay becomes visible, so the fade always
                            // starts from transparent and never shows a fully opaque flash.
                            mOverlayView.setAlpha(0);
                            mOverlayView.setVisibility(View.VISIBLE);
                            if (mAddTripButton.getVisibility() == View.VISIBLE) {
                                mAddTripButton
                                        .animate()
                                        .alpha(0f)
                                        .setInterpolator(new AccelerateInterpolator())
                                        .start();
                                mAddTripButton.setVisibility(View.GONE);
                            }
                        }
                    })
                    .setDuration(mDuration)
                    .start();
        }
    }

    /**
     * Runs only when the sheet is VISIBLE. It slides the sheet down and fades the overlay out, and
     * each view turns GONE only when its animation ends. The floating button is restored after the
     * overlay has gone.
     */
    private void hideAddTripContainer() {
        if (mAddTripContainerView.getVisibility() == View.VISIBLE) {
            final int h = mAddTripContainerView.getHeight();

            mAddTripContainerView.animate()
                    .translationYBy(h)
                    .setInterpolator(mInterpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mAddTripContainerView.setVisibility(View.GONE);
                        }
                    })
                    .setDuration(mDuration)
                    .start();

            mOverlayView.animate()
                    .alpha(0)
                    .setInterpolator(mInterpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // Forces alpha to 1 at the start, so the fade-out always runs over the
                            // full range whatever alpha was left by an earlier animation.
                            mOverlayView.setAlpha(1);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mOverlayView.setVisibility(View.GONE);
                            if (UserSession.getInstance().isMyProfile(userId) &&
                                    (getActivity() instanceof MainNavigationActivity)) {
                                if (mAddTripButton.getVisibility() == View.GONE) {
                                    mAddTripButton
                                            .animate()
                                            .alpha(1f)
                                            .setInterpolator(new AccelerateInterpolator())
                                            .start();
                                    mAddTripButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mAddTripButton.setVisibility(View.GONE);
                            }
                        }
                    })
                    .setDuration(mDuration)
                    .start();
        }
    }

    /**
     * Moves the button container by 140dp converted to pixels; at a density of 2 that is 280px. If
     * the container sits exactly at mInitialFabY, it goes up. Otherwise a cancel moves it down.
     * Any other call moves it down only when neither panel is VISIBLE at the moment of the call.
     * Because these moves use translationYBy, every move up must be balanced by one move down, or
     * the container drifts away from its recorded position.
     */
    private void animateFabsUpOrDown(boolean isCancelPressed) {
        float mValue = ResourceUtils.dpToPx(getActivity(), 140f);
        if (mFabContainerView.getY() == mInitialFabY) {
            mFabContainerView.animate()
                    .translationYBy(-mValue)
                    .setInterpolator(mInterpolator)
                    .setDuration(mDuration)
                    .start();
        } else {
            if (isCancelPressed) {
                mFabContainerView.animate()
                        .translationYBy(mValue)
                        .setInterpolator(mInterpolator)
                        .setDuration(mDuration)
                        .start();
            } else {
                if (mAddTripContainerView.getVisibility() != View.VISIBLE &&
                        mTripDetailsContainerView.getVisibility() != View.VISIBLE) {
                    mFabContainerView.animate()
                            .translationYBy(mValue)
                            .setInterpolator(mInterpolator)
                            .setDuration(mDuration)
                            .start();
                }
            }
        }
    }

    /**
     * Only closes the add-trip sheet. The details panel is left as it is.
     */
    private void handleCancelClick() {
        hideAddTripContainer();
    }

    /**
     * Dispatches on the identity of the clicked view. Every path that opens or closes a panel also
     * calls animateFabsUpOrDown, with true for the paths that close.
     */
    @Override
    public void onClick(View v) {
        // The floating button swaps the details panel for the add-trip sheet and moves the button
        // container.
        if (v == mAddTripButton) {
            handleTripDetailsContainerViewClick();
            animateFabsUpOrDown(false);
        } else if (v == mOverlayView) {
            handleCancelClick();
            animateFabsUpOrDown(true);
        } else if (v == mAddTripCancelView) {
            handleCancelClick();
            animateFabsUpOrDown(true);
        } else if (v == mAddTripView) {
            handleCancelClick();
            animateFabsUpOrDown(true);

            // Without a stored default currency the user is sent to SetCurrencyActivity first,
            // otherwise straight to PickListingDateActivity. Both intents carry the same extra, so
            // the listing type passes through either route.
            Currency mDefaultCurrency = CorePreferences.getDefaultCurrency(getActivity());
            if (mDefaultCurrency == null) {
                Intent mIntent = new Intent(getActivity(), SetCurrencyActivity.class);
                mIntent.putExtra("key_listing_type", 10);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
            } else {
                Intent mIntent = new Intent(getActivity(), PickListingDateActivity.class);
                mIntent.putExtra("key_listing_type", 10);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
            }

        } else if (v == mAddAvailabilityView) {
            handleCancelClick();
            animateFabsUpOrDown(true);

            Currency mDefaultCurrency = CorePreferences.getDefaultCurrency(getActivity());
            if (mDefaultCurrency == null) {
                Intent mIntent = new Intent(getActivity(), SetCurrencyActivity.class);
                mIntent.putExtra("key_listing_type", 5);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
            } else {
                Intent mIntent = new Intent(getActivity(), PickListingDateActivity.class);
                mIntent.putExtra("key_listing_type", 5);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
            }
        } else if (v == mTripDetailsContainerView) {
            handleListingDataClick();
        } else if (v == mEditTripTextView) {
            CellOfferType workType = CellOfferType.valueOf(mCurrentListingData.getType().toUpperCase(Locale.ENGLISH));
            if (workType == CellOfferType.LISTING) {
                AddEditListingActivity.startActivityEditAvailability(getActivity(), mCurrentListingData);
            } else {
                AddEditListingActivity.startActivityEditTrip(getActivity(), mCurrentListingData);
            }
        }
    }

    /**
     * Does nothing when no listing has been selected or when the viewer owns the profile.
     * Otherwise it picks the listing-details or trip-details screen using the same enum mapping as
     * the edit link.
     */
    private void handleListingDataClick() {
        if (mCurrentListingData != null && !UserSession.getInstance().isMyProfile(userId)) {
            CellOfferType workType = CellOfferType.valueOf(mCurrentListingData.getType().toUpperCase(Locale.ENGLISH));
            if (workType == CellOfferType.LISTING) {
                GuideListingDetailsActivity.startActivityListingDetails(getActivity(), mCurrentListingData.getId(), (int) userId);
            } else {
                GuideListingDetailsActivity.startActivityTripDetails(getActivity(), mCurrentListingData.getId(), (int) userId);
            }
        }
    }

    /**
     * The isRegistered guard keeps register from being called twice for the same subscriber, which
     * greenrobot EventBus rejects with an exception.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregistering in onStop stops CellModel events from reaching the fragment while it is not
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Heights and positions are 0 until the first layout pass, so each setup step runs in a
     * one-shot global layout listener that removes itself on its first call. Both panels are
     * shifted down by their own height with a zero-length animation and then set GONE. That sets
     * the rule every show and hide call depends on: a GONE panel sits exactly one height below its
     * laid-out place.
     */
    private void initViewInitialStates() {
        mFabContainerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ScreenUtils.removeOnGlobalLayoutListener(mFabContainerView, this);
                        // Stores the resting Y that animateFabsUpOrDown treats as the lowered
                        // position.
                        mInitialFabY = mFabContainerView.getY();
                    }
                });

        mAddTripContainerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ScreenUtils.removeOnGlobalLayoutListener(mAddTripContainerView, this);
                        final int h = mAddTripContainerView.getHeight();

                        mAddTripContainerView.animate()
                                .translationYBy(h)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        mAddTripContainerView.setVisibility(View.GONE);
                                    }
                                })
                                .setDuration(0)
                                .start();
                    }
                });

        mTripDetailsContainerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ScreenUtils.removeOnGlobalLayoutListener(mTripDetailsContainerView, this);
                        final int h = mTripDetailsContainerView.getHeight();

                        mTripDetailsContainerView.animate()
                                .translationYBy(h)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        mTripDetailsContainerView.setVisibility(View.GONE);
                                    }
                                })
                                .setDuration(0)
                                .start();
                    }
                });
    }

    /**
     * Event bus related methods
     */
    public void onEventMainThread(CellModel calendarItem) {
        hideAddTripContainer();
        showTripDetailsContainer();
        animateFabsUpOrDown(false);
    }

    @Override
    public void onDateSelected(Date date) {
        if (mTripDetailsContainerView.getVisibility() != View.GONE) {
            hideTripDetailsContainer();
            handleCancelClick();
            animateFabsUpOrDown(true);
        }
    }

    @Override
    public void onListingDataItemSelected(@NonNull ListingData item) {
        mCurrentListingData = item;
        mTripTitle.setText(item.getName());

        ListingImages images = item.getImages();
        if (images != null && images.getData() != null && !images.getData().isEmpty()) {
            Picasso.with(getActivity())
                    .load(images.getPath() + images.getData().get(0).getName())
                    .placeholder(SportActivitiesUtils
                            .getDrawableFromSportActivities(mCurrentListingData.getActivities()))
                    .into(mTripImageView);
        } else {
            Picasso.with(getActivity())
                    .load(SportActivitiesUtils
                            .getDrawableFromSportActivities(mCurrentListingData.getActivities()))
                    .into(mTripImageView);
        }

        mTripActivities.setText(ViewUtils.formatSportActivities(getActivity(), item.getActivities()));
        mTripLocation.setText(ViewUtils.formatListingLocation(item.getLocation()));
        mTripDate.setText(ViewUtils.formatDateRange(item.getDate_from(), item.getDate_to()));

        // For "listing" items, price, days and icon are made INVISIBLE rather than GONE, so they
        // keep their space and the panel's layout does not shift between item types.
        if (item.getType().equalsIgnoreCase("listing")) {
            mTripPrice.setVisibility(View.INVISIBLE);
            mTripDays.setVisibility(View.INVISIBLE);
            mTripIcon.setVisibility(View.INVISIBLE);
        } else {
            mTripPrice.setVisibility(View.VISIBLE);
            mTripDays.setVisibility(View.VISIBLE);
            mTripIcon.setVisibility(View.VISIBLE);
            mTripDays.setText(ViewUtils.formatTripDays(getActivity(), item.getDate_from(), item.getDate_to()));
            mTripPrice.setText(ViewUtils.formatCurrency(item.getPackage_price(), item.getCurrency()));
        }

        // The edit link is shown only when the item's guide is the logged-in user, whichever
        // profile is being viewed.
        mEditTripTextView.setVisibility(UserSession.getInstance().isMyProfile(item.getGuide().getId()) ?
                View.VISIBLE : View.GONE);

        hideAddTripContainer();
        showTripDetailsContainer();
        animateFabsUpOrDown(false);
    }

    @Override
    public void onNothingSelected() {
        // no-op
    }

    @Override
    public void onListingChanged() {
        hideTripDetailsContainer();
        float mValue = ResourceUtils.dpToPx(getActivity(), 140f);
        if (mFabContainerView.getY() != mInitialFabY) {
            mFabContainerView.animate()
                    .translationYBy(mValue)
                    .setInterpolator(mInterpolator)
                    .setDuration(mDuration)
                    .start();
        }
    }
}
