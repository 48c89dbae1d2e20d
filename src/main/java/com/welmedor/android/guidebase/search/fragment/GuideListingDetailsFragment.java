/*
 * Shows one listing's details and, for explorer users, a booking form that turns into an offer and
 * opens a conversation with the guide. onCreate reads the listing and user ids, bindUi wires the
 * views and locks the inputs, and onActivityCreated fetches the ListingData, which bindData
 * renders before unlocking the inputs once the reveal animation ends. A booking goes
 * tryToSendBookingRequest, then requestBooking, then either opens an existing chat or calls
 * createBookingRequest, which posts the ListingOffer built and validated by createListingOffer.
 * The inherited mCurrentListingData stays null until the fetch succeeds, and the pickers and edit
 * action wait for it. Picker results for request codes 7007, 8008 and 9009 update the dates,
 * location and mSelectedActivities, and every text change or activity result re-evaluates whether
 * the booking button is enabled.
 */
package com.welmedor.android.guidebase.search.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.activity.AddEditListingActivity;
import com.welmedor.android.guidebase.calendar.activity.CalendarAvailabilityPickerActivity;
import com.welmedor.android.guidebase.chat.activity.MainConversationActivity;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;
import com.welmedor.android.guidebase.common.utils.ResourceUtils;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.BookingDatePickerView;
import com.welmedor.android.guidebase.common.views.BorderIconEditText;
import com.welmedor.android.guidebase.common.views.BorderIconTextView;
import com.welmedor.android.guidebase.common.views.TypefaceEditText;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatCheck;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ConversationStatusResponse;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.model.entities.rest.offer.BookingDetailsSummaryResponse;
import com.welmedor.android.guidebase.model.entities.rest.offer.ListingOffer;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideShortInfo;
import com.welmedor.android.guidebase.register.activity.RegisterSelectCountriesActivity;
import com.welmedor.android.guidebase.register.fragment.RegisterThirdStepFragment;
import com.welmedor.android.guidebase.search.activity.LocationsWhatActivity;
import com.welmedor.android.guidebase.search.events.ActivitiesSelectedEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relies on state inherited from AbstractListingDetailsFragment: mCurrentListingData,
 * mSelectedActivities, mRequestBookingButton and mEditButton. It is its own click listener for the
 * activities field and the booking button.
 */
public class GuideListingDetailsFragment extends AbstractListingDetailsFragment implements View.OnClickListener {

    private ConversationStatusResponse mCurrentConversationStatusResponse;
    // View
    private LinearLayout mBookingContainer;

    private BookingDatePickerView mDatePickerView;
    private TypefaceEditText mUserComment;

    /**
     * Listing id from the arguments, used for the listing fetch, the chat check, the calendar
     * picker and as the offer's route id. When there are no arguments it is -1, and
     * createListingOffer then returns null without showing any toast, because it requires a value
     * above 0.
     */
    private int mId;
    /**
     * Passed with mId to the availability calendar so the picker can show that user's availability
     * for this listing.
     */
    private int mUserId;
    /**
     * Accepts digits only (see bindUi). Its text is parsed with Integer.valueOf, and empty or
     * unparsable input counts as zero people.
     */
    private BorderIconEditText mNumberOfPeopleEditText;
    private TypefaceTextView mListingTitle;
    private TypefaceTextView mListingActivity;
    private TypefaceTextView mListingLocation;
    private TypefaceTextView mListingDate;
    private TypefaceTextView mListingPrice;
    private TypefaceTextView mListingDescription;
    private BorderIconTextView mLocationTextView;
    private BorderIconTextView mActivitiesTextView;

    /**
     * The ids go into the arguments bundle rather than fields, so the framework restores them if
     * it recreates the fragment. The keys "id" and "userId" must match the ones read in onCreate.
     */
    public static GuideListingDetailsFragment newInstance(int id, int userId) {

        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("userId", userId);

        GuideListingDetailsFragment fragment = new GuideListingDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 for a missing key, so -1 appears only when the whole arguments
        // bundle is null.
        mId = getArguments() != null ? getArguments().getInt("id") : -1;
        mUserId = getArguments() != null ? getArguments().getInt("userId") : -1;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.guide_listing_details_body;
    }

    @Override
    public void bindUi(@NonNull View layoutView) {
        mBookingContainer = (LinearLayout) layoutView.findViewById(R.id.content_guide_listing_booking_container);
        mListingTitle = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_main_title);
        mListingLocation = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_location);
        mListingActivity = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_activity);
        mListingDate = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_date);
        mListingPrice = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_price);
        mListingDescription = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_main_desription);
        mUserComment = (TypefaceEditText) layoutView.findViewById(R.id.content_listing_description);
        mNumberOfPeopleEditText = (BorderIconEditText) layoutView.findViewById(R.id.content_people);
        mDatePickerView = (BookingDatePickerView) layoutView.findViewById(R.id.content_listing_date_picker);

        mLocationTextView = (BorderIconTextView) layoutView.findViewById(R.id.content_location);
        mActivitiesTextView = (BorderIconTextView) layoutView.findViewById(R.id.content_activities);

        // The keyboard's send action on the comment field starts the same booking attempt as the
        // button. It skips the button's enabled state and the isExplorer check made in onClick.
        mUserComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    tryToSendBookingRequest();
                    handled = true;
                }
                return handled;
            }
        });

        // Both date halves open the same calendar picker under request code 7007. Its result sets
        // both dates together in onActivityResult. The taps are ignored until the listing data has
        // loaded.
        mDatePickerView.setBookingDatePickerListener(new BookingDatePickerView.IBookingDatePickerListener() {

            @Override
            public void onFirstDatePressed() {
                if (mCurrentListingData != null) {

                    Intent intent = CalendarAvailabilityPickerActivity.getLaunchIntent(getActivity(),
                                                                                       mUserId,
                                                                                       mId);
                    startActivityForResult(intent, 7007);
                    getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                }
            }

            @Override
            public void onLastDatePressed() {
                if (mCurrentListingData != null) {

                    Intent intent = CalendarAvailabilityPickerActivity.getLaunchIntent(getActivity(),
                                                                                       mUserId,
                                                                                       mId);
                    startActivityForResult(intent, 7007);
                    getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                }
            }
        });
        mNumberOfPeopleEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The location field is hidden and gets no listener here. The offer's location is taken
        // from the listing itself in createListingOffer.
        mLocationTextView.setVisibility(View.GONE);
        mLocationTextView.setOnClickListener(null);

        mActivitiesTextView.setOnClickListener(this);
        // This listener is later removed or set again by disableBookingButton, depending on
        // whether the form is complete.
        mRequestBookingButton.setOnClickListener(this);

        // Inputs stay locked until bindData's reveal animation finishes, so the user cannot type
        // into a form for a listing that has not loaded yet.
        setEditable(false);

        showBookingIfIsExplorer();
    }

    /**
     * Explorers get the booking form, and the shared watcher is attached to the comment and people
     * fields so the button state follows the input. Other users, and sessions with no user type,
     * get no form, and the description takes a 40 dp bottom margin in place of the hidden
     * container.
     */
    private void showBookingIfIsExplorer() {
        UserType mUserType = UserSession.getInstance().getCurrentUserType();
        if (mUserType != null) {
            if (mUserType == UserType.EXPLORER) {
                mBookingContainer.setVisibility(View.VISIBLE);

                mUserComment.addTextChangedListener(mTextWatcher);
                mNumberOfPeopleEditText.addTextChangedListener(mTextWatcher);

                // At bind time no dates or activities are chosen yet, so this returns true and the
                // button starts grey and disabled.
                boolean shouldDisableBookingBtn = shouldDisableBookingButton();
                disableBookingButton(shouldDisableBookingBtn);

            } else {
                mBookingContainer.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListingDescription.getLayoutParams();
                params.bottomMargin = (int) ResourceUtils.dpToPx(getActivity(), 40);
                mListingDescription.setLayoutParams(params);
            }
        } else {
            mBookingContainer.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListingDescription.getLayoutParams();
            params.bottomMargin = (int) ResourceUtils.dpToPx(getActivity(), 40);
            mListingDescription.setLayoutParams(params);
        }
    }

    /**
     * Does nothing before the listing has loaded. Otherwise it passes the loaded ListingData to
     * the edit screen.
     */
    @Override
    public void onEditButtonPressed() {
        // edit listing
        if (mCurrentListingData != null) {

            AddEditListingActivity.startActivityEditAvailability(getActivity(), mCurrentListingData);
        }
    }

    /**
     * Dispatches on request code: 8008 sets the location text, 9009 replaces the selected
     * activities, and 7007 sets the booking dates. Results that are not RESULT_OK change nothing,
     * but the button state is still recomputed at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 8008) {
            GoogleLocationSearchResult mGoogleLocationResult = (GoogleLocationSearchResult) data.getSerializableExtra(
                    RegisterThirdStepFragment.KEY_COUNTRY_RESULT);
            if (mGoogleLocationResult != null) {
                mLocationTextView.setText(mGoogleLocationResult.getFormattedAddress());
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 9009) {
            ActivitiesSelectedEvent activitiesEvent = (data != null) ? (ActivitiesSelectedEvent) data.getSerializableExtra(
                    "key_selected_activities") : null;
            if (activitiesEvent != null) {
                // Clearing first makes the picker's result replace the selection rather than merge
                // with it. A previous choice of [A, B] followed by a result of [B] leaves only
                // [B].
                mSelectedActivities.clear();
                mSelectedActivities.addAll(activitiesEvent.getWhatActivities());
                ViewUtils.updateActivitiesLabel(mActivitiesTextView, true, mSelectedActivities);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 7007) {
            // Both extras must be present. If either is missing, the date picker keeps its
            // previous dates.
            if (data != null && data.hasExtra("startDate") && data.hasExtra("endDate")) {

                Date mStartDate = (Date) data.getSerializableExtra("startDate");
                Date mEndDate = (Date) data.getSerializableExtra("endDate");

                mDatePickerView.setStartDate(mStartDate);
                mDatePickerView.setEndDate(mEndDate);

            }
        }

        // The dates and activities feed shouldDisableBookingButton, so the button must be
        // re-evaluated after any picker returns.
        boolean shouldDisableBookingBtn = shouldDisableBookingButton();
        disableBookingButton(shouldDisableBookingBtn);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The id is sent as a string. Both callbacks check getActivity() because the fragment may
        // have been detached before the response arrives.
        Ballista.getInstance(getActivity())
                .requestListingData(String.valueOf(mId), false, new ResponseListener<ListingData>() {
                    @Override
                    public void onResponse(ListingData data) {
                        if (getActivity() != null) {
                            bindData(data);
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        // Without listing data the screen has nothing to show, so an error toast
                        // is shown and the host activity is closed.
                        if (getActivity() != null) {
                            Toaster.doToast(getActivity(), R.string.error);
                            getActivity().finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.content_location:
                Intent mLocationIntent = RegisterSelectCountriesActivity.getLaunchIntent(getActivity(),
                                                                                         getString(R.string.location),
                                                                                         false);
                startActivityForResult(mLocationIntent, 8008);
                // for the animation
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                break;
            // The picker is offered the listing's own activities together with the current
            // selection, and returns under 9009. It does nothing until the listing has loaded.
            case R.id.content_activities:
                if (mCurrentListingData != null) {

                    Intent mActivitiesIntent = LocationsWhatActivity.getLaunchIntentWithGuidesActivities(getActivity(),
                                                                                                         false,
                                                                                                         mCurrentListingData
                                                                                                                 .getActivities(),
                                                                                                         mSelectedActivities,
                                                                                                         true);
                    startActivityForResult(mActivitiesIntent, 9009);
                    getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                }
                break;
            // Only explorers may book. Any other user, including one with no user type in the
            // session, gets an explanatory alert instead.
            case R.id.content_guide_listing_button_book:
                boolean mIsExplorer = isExplorer();
                if (mIsExplorer) {
                    tryToSendBookingRequest();
                } else {
                    showAlertDialog(R.string.guide_tries_to_book);
                }
                break;
        }
    }

    /**
     * Returns false when the session has no current user type.
     */
    private boolean isExplorer() {
        UserType mUserType = UserSession.getInstance().getCurrentUserType();
        return mUserType != null && mUserType == UserType.EXPLORER;
    }

    /**
     * Unverified users are shown the verification dialog, and no network request is made.
     */
    private void tryToSendBookingRequest() {

        // first check if user is verified
        boolean isVerified = UserSession.getInstance().isVerified();
        if (isVerified) {

            requestBooking();
        } else {
            // ask user to verify him/her self before he or she can create a booking
            showVerifyMeDialog();
        }
    }

    /**
     * Asks whether a chat already exists for this listing. If one exists, that conversation is
     * opened, otherwise a new offer is created, which also opens a conversation. A null response
     * is ignored silently, and errors are turned into a toast.
     */
    private void requestBooking() {
        requestChatStatus(mId, new ResponseListener<ChatCheck>() {
            @Override
            public void onResponse(ChatCheck data) {
                if (getActivity() != null && data != null) {
                    boolean mExists = data.isExists();
                    if (mExists) {
                        // then we have to open the existing conversation
                        Intent mIntent = new Intent(getActivity(), MainConversationActivity.class);
                        mIntent.putExtra("conversationId", Integer.valueOf(data.getChat_id()));
                        startActivity(mIntent);
                        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                    } else {
                        // or we have to create a request and go to the conversation
                        createBookingRequest();
                    }
                }
            }

            @Override
            public void onError(Object error) {
                if (getActivity() != null) {
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                }
            }
        });
    }

    /**
     * Only sets the toolbar title. The listing content itself arrives asynchronously through
     * bindData.
     */
    @Override
    protected void prepareData() {
        setToolbarTitle(R.string.listing_detail);
    }

    /**
     * Stores the data first, which enables the pickers and the edit action. The location label
     * appends the radius, so a radius of 25 gives "<formatted location> +25km". The image path
     * becomes the base URL for the pager's image list.
     */
    private void bindData(ListingData data) {
        if (data != null && getActivity() != null) {

            mCurrentListingData = data;

            mListingTitle.setText(data.getName());
            mListingDescription.setText(data.getDescription());
            mListingLocation.setText(ViewUtils.formatListingLocation(data.getLocation()) + " +" + data.getRadius() + "km");
            mListingActivity.setText(ViewUtils.formatAllSportActivities(getActivity(), data.getActivities()));
            mListingPrice.setText(ViewUtils.formatDayRate(data.getRate(), data.getCurrency()));
            mListingDate.setText(DateTimeUtils.formatDateRange(data.getDate_from(), data.getDate_to()));

            setBaseUrl(data.getImages().getPath());
            setViewPagerImages(data.getImages().getData());

            showContentWithAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The inputs are unlocked only after the content is visible, so the user
                    // cannot type before the animation completes.
                    setEditable(true);

                    // CHECK EDIT BUTTON VISIBILITY
                    GuideShortInfo mGuideInfo = data.getGuide();
                    if (mGuideInfo != null) {
                        int mGuideId = mGuideInfo.getId();
                        long mCurrentUserId = UserSession.getInstance().getId();

                        // The int guide id is widened to long for this comparison. The edit button
                        // appears only when the logged-in user is the listing's guide. With no
                        // guide info, its visibility is left unchanged.
                        if (mGuideId == mCurrentUserId) {
                            // current user is the responsible
                            mEditButton.setVisibility(View.VISIBLE);
                        } else {
                            mEditButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Toggles both enabled and focusable state on the comment field, so it can neither be typed
     * into nor receive focus while locked.
     */
    private void setEditable(boolean editable) {
        mNumberOfPeopleEditText.setEditMode(editable);

        mUserComment.setEnabled(editable);
        mUserComment.setFocusableInTouchMode(editable);
        mUserComment.setFocusable(editable);
    }

    /**
     * A null offer means createListingOffer has already shown a validation toast, and nothing is
     * sent. The progress dialog shown before the request is dismissed in both callbacks.
     */
    private void createBookingRequest() {

        ListingOffer mListingOffer = createListingOffer();

        if (mListingOffer != null) {
            showProgressDialog();

            Ballista.getInstance(getActivity())
                    .createListingOffer(mListingOffer, new ResponseListener<BookingDetailsSummaryResponse>() {
                        @Override
                        public void onResponse(final BookingDetailsSummaryResponse data) {
                            if (getActivity() != null) {
                                dismissProgressDialog();

                                // if the user is an explorer and the guide is not verified, a notice is shown
                                // before the conversation page is opened
                                if (UserSession.getInstance().getCurrentUserType() == UserType.EXPLORER
                                        && mCurrentListingData != null
                                        && mCurrentListingData.getGuide() != null
                                        && !mCurrentListingData.getGuide().isVerified()) {

                                    // The dialog cannot be dismissed, so the user must tap through
                                    // it, and only then does the conversation open with the chat
                                    // id from the booking summary.
                                    showAlertDialogNonCancelable(R.string.guide_not_verified_booking_popup_message,
                                                                 new DialogInterface.OnClickListener() {
                                                                     @Override
                                                                     public void onClick(DialogInterface dialogInterface,
                                                                             int i) {

                                                                         Intent mIntent = new Intent(getActivity(),
                                                                                                     MainConversationActivity.class);
                                                                         mIntent.putExtra(
                                                                                 "conversationId",
                                                                                 data.getChat_id());
                                                                         startActivity(mIntent);
                                                                         getActivity().overridePendingTransition(
                                                                                 R.anim.translate_left_in,
                                                                                 R.anim.stay);
                                                                     }
                                                                 });
                                } else {
                                    // either a guides tries to book or the guide is verified
                                    // we send the explorer to the conversation as usual

                                    Intent mIntent = new Intent(getActivity(), MainConversationActivity.class);
                                    // The conversation id comes from the newly created booking
                                    // summary rather than from a chat check.
                                    mIntent.putExtra("conversationId", data.getChat_id());
                                    startActivity(mIntent);

                                    getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                                }
                            }
                        }

                        @Override
                        public void onError(Object error) {
                            if (getActivity() != null) {
                                // The progress dialog is closed before the error toast, so the
                                // form stays usable for another attempt.
                                dismissProgressDialog();
                                VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                            }
                        }
                    });
        }

    }

    /**
     * Returns null after the first failed check, showing one toast for it, in this order: dates,
     * activities, number of people, message. For example, with both dates set, one activity,
     * people "abc" (parsed as 0) and any message, the user sees only the number-of-people toast. A
     * route id of 0 or less returns null with no toast. The location falls back to "Unknown" when
     * no listing has loaded.
     */
    private ListingOffer createListingOffer() {
        ListingOffer offer = null;
        int mRouteId = mId;
        Date mStartDate = mDatePickerView.getFirstDate();
        Date mEndDate = mDatePickerView.getEndDate();
        String mLocation = (mCurrentListingData != null) ? ViewUtils.formatListingLocation(mCurrentListingData.getLocation())
                : "Unknown";
        List<SportActivity> mActivities = new ArrayList<>();
        // Copies the selection, so later changes to mSelectedActivities do not alter the list held
        // by the offer.
        mActivities.addAll(mSelectedActivities);
        int mNumberOfPeople = 0;
        try {
            // Empty or non-numeric text throws NumberFormatException, which is ignored, so the
            // count stays 0 and fails the check below.
            mNumberOfPeople = Integer.valueOf(mNumberOfPeopleEditText.getText());
        } catch (NumberFormatException nfe) {
        }

        String mMessage = mUserComment.getText().toString();

        // Dates are sent as YYYYMMDD-formatted strings built by DateTimeUtils.
        if (mRouteId > 0) {
            if (mStartDate != null && mEndDate != null) {
                if (mActivities.isEmpty()) {
                    Toaster.doToast(getActivity(), R.string.no_activities);
                } else if (mNumberOfPeople == 0) {
                    Toaster.doToast(getActivity(), R.string.number_of_people_cannot_be_zero);
                } else if (TextUtils.isEmpty(mMessage)) {
                    Toaster.doToast(getActivity(), R.string.unknown_message);
                } else {
                    offer = new ListingOffer(mRouteId,
                                             DateTimeUtils.formatDateYYYYMMDD(mStartDate),
                                             DateTimeUtils.formatDateYYYYMMDD(mEndDate),
                                             mLocation,
                                             mActivities,
                                             mNumberOfPeople,
                                             mMessage);
                }
            } else {
                Toaster.doToast(getActivity(), R.string.fill_dates);
            }
        }

        return offer;
    }

    /**
     * One watcher is shared by the comment and people fields. Only afterTextChanged matters, and
     * it re-evaluates the button after every edit.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            boolean shouldDisableBookingBtn = shouldDisableBookingButton();
            disableBookingButton(shouldDisableBookingBtn);
        }
    };

    /**
     * Mirrors the checks in createListingOffer, except the route id, and returns true unless every
     * field is filled. For example, both dates set, one activity, people "3" and message "hi" give
     * false, which enables the button. The same input with people "" gives true.
     */
    private boolean shouldDisableBookingButton() {
        boolean result = true;

        Date mStartDate = mDatePickerView.getFirstDate();
        Date mEndDate = mDatePickerView.getEndDate();
        int mNumberOfPeople = 0;
        try {
            mNumberOfPeople = Integer.valueOf(mNumberOfPeopleEditText.getText());
        } catch (NumberFormatException nfe) {
        }
        String mMessage = mUserComment.getText().toString();

        if (mStartDate != null && mEndDate != null && mSelectedActivities != null && !mSelectedActivities.isEmpty()
                && mNumberOfPeople != 0 && !TextUtils.isEmpty(mMessage)) {
            result = false;
        }

        return result;
    }

    /**
     * Besides greying out and disabling the button, it also removes the click listener. Enabling
     * it restores the red color and sets this fragment as the listener again, so onClick handles
     * the booking tap.
     */
    private void disableBookingButton(boolean disable) {
        if (disable) {
            mRequestBookingButton.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            mRequestBookingButton.setEnabled(false);
            mRequestBookingButton.setOnClickListener(null);
        } else {
            mRequestBookingButton.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
            mRequestBookingButton.setEnabled(true);
            mRequestBookingButton.setOnClickListener(this);
        }
    }
}
