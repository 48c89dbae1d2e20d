/*
 * Shows one trip listing fetched by id and, for explorer users, lets them send a booking request
 * made of a head count and a message. bindUi wires the views with inputs locked, and
 * onActivityCreated loads the listing; bindData fills the views and, once the content animation
 * ends, unlocks the inputs and shows the edit button to the listing's own guide. Booking goes
 * tryToSendBookingRequest, then requestBooking, which opens an existing chat if the server reports
 * one and otherwise calls createBookingRequest to post a TripOffer built from the inputs and open
 * the conversation it returns. A shared TextWatcher re-checks both inputs on each edit to enable
 * or grey out the booking button.
 */
package com.welmedor.android.guidebase.search.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import com.welmedor.android.guidebase.chat.activity.MainConversationActivity;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;
import com.welmedor.android.guidebase.common.utils.ResourceUtils;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.BorderIconEditText;
import com.welmedor.android.guidebase.common.views.TypefaceEditText;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatCheck;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.model.entities.rest.offer.BookingDetailsSummaryResponse;
import com.welmedor.android.guidebase.model.entities.rest.offer.TripOffer;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideShortInfo;

public class GuideListingTripDetailsFragment extends AbstractListingDetailsFragment implements View.OnClickListener {

    /**
     * Listing id from the arguments, -1 when there are none; it is also the route id of the
     * TripOffer and the id passed to the chat check.
     */
    private int mId;
    private int mUserId;
    private TypefaceTextView mListingTitle;
    private TypefaceTextView mListingLocation;
    private TypefaceTextView mListingActivity;
    private TypefaceTextView mListingPrice;
    private TypefaceTextView mListingPlacesLeft;
    private TypefaceTextView mListingDescription;
    private TypefaceTextView mListingDate;
    private BorderIconEditText mListingNumberOfPeople;
    private TypefaceEditText mListingUserComment;
    private LinearLayout mBookingContainer;

    /**
     * The "id" and "userId" keys written here must match those read back in onCreate.
     */
    public static GuideListingTripDetailsFragment newInstance(int id, int userId) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("userId", userId);

        GuideListingTripDetailsFragment fragment = new GuideListingTripDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments this is -1; createTripOffer then returns null without a toast, since
        // it only builds an offer when the id is above zero.
        mId = getArguments() != null ? getArguments().getInt("id") : -1;
        mUserId = getArguments() != null ? getArguments().getInt("userId") : -1;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.guide_listing_trip_details_body;
    }

    @Override
    public void bindUi(@NonNull View layoutView) {
        mBookingContainer = (LinearLayout) layoutView.findViewById(R.id.content_guide_listing_booking_container);
        mListingTitle = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_main_title);
        mListingLocation = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_location);
        mListingActivity = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_activity);
        mListingDate = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_date);
        mListingPrice = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_price);
        mListingPlacesLeft = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_places_left);
        mListingDescription = (TypefaceTextView) layoutView.findViewById(R.id.content_guide_listing_main_desription);
        mListingUserComment = (TypefaceEditText) layoutView.findViewById(R.id.content_listing_description);
        mListingNumberOfPeople = (BorderIconEditText) layoutView.findViewById(R.id.content_people);

        // Gives a numeric keyboard, but the text is still parsed under a NumberFormatException
        // guard, because pasted or empty text can reach it.
        mListingNumberOfPeople.setInputType(InputType.TYPE_CLASS_NUMBER);
        mListingUserComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean processed = false;

                // The send key on the comment field takes the same path as the booking button;
                // returning true consumes the action, and any other action is left to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    tryToSendBookingRequest();
                    processed = true;
                }
                return processed;
            }
        });
        // disableBookingButton later removes and restores this listener as the inputs change.
        mRequestBookingButton.setOnClickListener(this);
        // Inputs stay locked until the content animation in bindData finishes.
        setEditable(false);
        showBookingIfIsExplorer();
    }

    /**
     * Explorers get the booking area and the watcher on both inputs, with the button state
     * computed from the current text. Any other user type, or no type at all, hides the area and
     * gives the description a 40dp bottom margin instead.
     */
    private void showBookingIfIsExplorer() {
        UserType mUserType = UserSession.getInstance().getCurrentUserType();
        if (mUserType != null) {
            if (mUserType == UserType.EXPLORER) {
                mBookingContainer.setVisibility(View.VISIBLE);
                mListingUserComment.addTextChangedListener(mTextWatcher);
                mListingNumberOfPeople.addTextChangedListener(mTextWatcher);
                boolean shouldDisableBookingBtn = shouldDisableBookingButton();
                disableBookingButton(shouldDisableBookingBtn);
            } else {
                mBookingContainer.setVisibility(View.GONE);
                // The cast requires the description's parent to be a LinearLayout, otherwise it
                // throws ClassCastException.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListingDescription.getLayoutParams();
                params.bottomMargin = (int) ResourceUtils.dpToPx(getActivity(), 40f);
                mListingDescription.setLayoutParams(params);
            }
        } else {
            mBookingContainer.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListingDescription.getLayoutParams();
            params.bottomMargin = (int) ResourceUtils.dpToPx(getActivity(), 40f);
            mListingDescription.setLayoutParams(params);
        }
    }

    @Override
    protected void prepareData() {
        setToolbarTitle(R.string.trip_detail);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both callbacks check getActivity() because the response can arrive after the fragment is
        // detached. A failed load finishes the host activity rather than showing an empty screen.
        Ballista.getInstance(getActivity()).requestListingData(String.valueOf(mId), true, new ResponseListener<ListingData>() {
            @Override
            public void onResponse(ListingData data) {
                if (getActivity() != null) {
                    bindData(data);
                }
            }

            @Override
            public void onError(Object error) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.content_guide_listing_button_book:
                // Non-explorers get an alert instead of a booking attempt.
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
     * A missing user type counts as not an explorer.
     */
    private boolean isExplorer() {
        boolean result;
        UserType mUserType = UserSession.getInstance().getCurrentUserType();
        if (mUserType != null) {
            result = mUserType == UserType.EXPLORER;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * An existing chat for this listing is reused, so no second offer is created. A null response
     * is ignored silently; errors are shown as a toast.
     */
    private void requestBooking() {
        requestChatStatus(mId, new ResponseListener<ChatCheck>() {
            @Override
            public void onResponse(ChatCheck data) {
                if (getActivity() != null && data != null) {
                    boolean mExists = data.isExists();
                    if (mExists) {
                        Intent mIntent = new Intent(getActivity(), MainConversationActivity.class);
                        // Integer.valueOf unboxes here, so the extra is stored as an int under
                        // "conversationId".
                        mIntent.putExtra("conversationId", Integer.valueOf(data.getChat_id()));
                        startActivity(mIntent);
                        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                    } else {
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
     * The comment field also loses focusability when locked, so tapping it cannot open the
     * keyboard.
     */
    private void setEditable(boolean editable) {
        mListingNumberOfPeople.setEditMode(editable);
        mListingUserComment.setEnabled(editable);
        mListingUserComment.setFocusableInTouchMode(editable);
        mListingUserComment.setFocusable(editable);
    }

    /**
     * mCurrentListingData set here is what onEditButtonPressed passes on. data.getImages() is
     * dereferenced without a null check, so the response must carry an images object.
     */
    private void bindData(final ListingData data) {
        if (data != null && getActivity() != null) {
            mCurrentListingData = data;
            mListingTitle.setText(data.getName());
            mListingDescription.setText(data.getDescription());
            mListingLocation.setText(ViewUtils.formatListingLocation(data.getLocation()));
            mListingActivity.setText(ViewUtils.formatSportActivities(getActivity(), data.getActivities()));
            mListingPlacesLeft.setText(ViewUtils.formatPlaces(getActivity(), data.getTaken(), data.getPlaces()));
            mListingPrice.setText(ViewUtils.formatCurrency(data.getPackage_price(), data.getCurrency()));
            mListingDate.setText(DateTimeUtils.formatDateRange(data.getDate_from(), data.getDate_to()));
            setBaseUrl(data.getImages().getPath());
            setViewPagerImages(data.getImages().getData());

            showContentWithAnimation(new AnimatorListenerAdapter() {

                // Unlocking happens only after the reveal finishes. The edit button shows when the
                // listing's guide id equals the session user's id; with no guide info its
                // visibility is left unchanged.
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setEditable(true);
                    GuideShortInfo mGuideInfo = data.getGuide();
                    if (mGuideInfo != null) {
                        int mGuideId = mGuideInfo.getId();
                        if (mGuideId == UserSession.getInstance().getId()) {
                            mEditButton.setVisibility(View.VISIBLE);
                        } else {
                            mEditButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onEditButtonPressed() {
        // Null until the listing has loaded, so a press before then does nothing.
        if (mCurrentListingData != null) {
            AddEditListingActivity.startActivityEditTrip(getActivity(), mCurrentListingData);
        }
    }

    private void tryToSendBookingRequest() {
        // Unverified users only see the verify dialog; no network request is made.
        boolean isVerified = UserSession.getInstance().isVerified();
        if (isVerified) {
            requestBooking();
        } else {
            showVerifyMeDialog();
        }
    }

    private void createBookingRequest() {
        TripOffer mTripOffer = createTripOffer();
        // A null offer means validation failed and its toast was already shown, so no progress
        // dialog is opened.
        if (mTripOffer != null) {
            showProgressDialog();
            Ballista.getInstance(getActivity()).createTripOffer(mTripOffer, new ResponseListener<BookingDetailsSummaryResponse>() {
                @Override
                public void onResponse(BookingDetailsSummaryResponse data) {
                    if (getActivity() != null) {
                        dismissProgressDialog();
                        Intent mIntent = new Intent(getActivity(), MainConversationActivity.class);
                        mIntent.putExtra("conversationId", data.getChat_id());
                        startActivity(mIntent);
                        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                    }
                }

                @Override
                public void onError(Object error) {
                    if (getActivity() != null) {
                        dismissProgressDialog();
                        VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                    }
                }
            });
        }
    }

    /**
     * Turns the inputs into an offer or returns null. For example, count "3" and message "Hi" give
     * TripOffer(mId, 3, "Hi"); an empty count fails to parse, stays 0 and shows the zero-people
     * toast. The count is checked before the message, so at most one toast appears.
     */
    private TripOffer createTripOffer() {
        TripOffer mResult = null;
        int mRouteId = mId;
        String mMessage = mListingUserComment.getText().toString();
        String numberOfPeopleTxt = mListingNumberOfPeople.getText();
        int numberOfPeople = 0;
        try {
            // An empty or non-numeric string throws NumberFormatException, and so does a null
            // string, because Integer.valueOf goes through parseInt.
            numberOfPeople = Integer.valueOf(numberOfPeopleTxt);
        } catch (NumberFormatException e) {
            // Not a number: stays zero and is rejected below
        }

        if (mRouteId > 0) {
            if (numberOfPeople == 0) {
                Toaster.doToast(getActivity(), R.string.number_of_people_cannot_be_zero);
            } else if (TextUtils.isEmpty(mMessage)) {
                Toaster.doToast(getActivity(), R.string.unknown_message);
            } else {
                mResult = new TripOffer(mRouteId, numberOfPeople, mMessage);
            }
        }
        return mResult;
    }

    /**
     * Applies the same count and message rule as createTripOffer without the id check. For
     * example, count "2" with an empty message returns true, so the button stays disabled.
     */
    private boolean shouldDisableBookingButton() {
        int mNumberOfPeople = 0;
        try {
            mNumberOfPeople = Integer.valueOf(mListingNumberOfPeople.getText());
        } catch (NumberFormatException e) {
            // Not a number: treated as zero people
        }
        String mMessage = mListingUserComment.getText().toString();
        return mNumberOfPeople == 0 || TextUtils.isEmpty(mMessage);
    }

    /**
     * Besides greying the button, the click listener is removed while it is disabled and this
     * fragment is set again when it is enabled.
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

    /**
     * Created with the fragment, so it already exists when showBookingIfIsExplorer attaches it to
     * both inputs.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Nothing to do.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //Nothing to do.
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both inputs share this watcher, so a change to either one re-evaluates the whole
            // rule.
            boolean shouldDisableBookingBtn = shouldDisableBookingButton();
            disableBookingButton(shouldDisableBookingBtn);
        }
    };
}
