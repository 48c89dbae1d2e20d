/*
 * Shows the booking details of one chat conversation and lets the current user act on it, either
 * as the explorer who asked or as the guide who answers. The screen stays empty until a
 * BookingDetailsEvent arrives on the EventBus, which the fragment listens to only between onStart
 * and onStop. bindData stores the ChatHistory, fills the shared fields, then compares the user id
 * from the arguments with the explorer's id to pick the explorer or guide layout, where the
 * MessagingType status decides labels, visibility and click actions. Guide edits go back to the
 * server through Ballista as a new offer, a rejection or a cancellation. On success the host
 * activity is asked to refresh the status through NewMessageEventListener. Picker screens are
 * started for a result, and onActivityResult turns any accepted change into an "update details"
 * action.
 */
package com.welmedor.android.guidebase.chat.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.calendar.activity.CalendarAvailabilityPickerActivity;
import com.welmedor.android.guidebase.chat.activity.MainConversationActivity;
import com.welmedor.android.guidebase.chat.events.BookingDetailsEvent;
import com.welmedor.android.guidebase.chat.listeners.NewMessageEventListener;
import com.welmedor.android.guidebase.common.picasso.CircleTransform;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;
import com.welmedor.android.guidebase.common.utils.ResourceUtils;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.BookingDatePickerView;
import com.welmedor.android.guidebase.common.views.BorderIconEditText;
import com.welmedor.android.guidebase.common.views.BorderIconTextView;
import com.welmedor.android.guidebase.common.views.CurrencyIconEditText;
import com.welmedor.android.guidebase.common.views.GuidebaseRatingBar;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.PaymentBookingModel;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatHistory;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatMessage;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ConversationUser;
import com.welmedor.android.guidebase.model.entities.rest.conversation.GuideOfferToExplorer;
import com.welmedor.android.guidebase.model.entities.rest.conversation.Message;
import com.welmedor.android.guidebase.model.entities.rest.conversation.MessagingType;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.model.entities.rest.offer.BookingDetailsSummaryResponse;
import com.welmedor.android.guidebase.model.entities.rest.search.CurrencyInfo;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.welmedor.android.guidebase.register.activity.RegisterSelectCountriesActivity;
import com.welmedor.android.guidebase.search.activity.LocationsWhatActivity;
import com.welmedor.android.guidebase.search.events.ActivitiesSelectedEvent;
import com.welmedor.android.guidebase.settings.payment.activity.PaymentBookingActivity;
import com.welmedor.android.guidebase.urls.GuideBaseLinksHelper;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for the booking button, location and activities fields, as the
 * date picker's listener for both date ends, and as the ResponseListener for the listing request
 * that runs before the activities picker opens.
 */
public class BookingDetailsFragment extends BaseFragment implements View.OnClickListener, BookingDatePickerView.IBookingDatePickerListener, ResponseListener<ListingData> {

    /**
     * Request codes for the location, activities and date pickers, matched in onActivityResult;
     * the payment screen uses MainConversationActivity.REQUEST_CODE_PAYMENT instead.
     */
    private static final int REQUEST_COUNTRIES = 8008;
    private static final int REQUEST_WHAT_ACTIVITIES = 9009;
    private static final int REQUEST_PICK_DATE = 7007;

    /**
     * Kept final and refilled in place: bindData and the activities picker result clear it and add
     * the new items, and the same list goes to the picker launch and into the outgoing offer.
     */
    protected final ArrayList<SportActivity> mSelectedActivities = new ArrayList<SportActivity>();
    protected BookingDatePickerView mDatePicker;
    /**
     * Current user id from the arguments, or -1 when there are none; it picks explorer or guide
     * mode in bindData and is passed to the calendar picker.
     */
    private int mUserId;
    /**
     * Set by bindData and used as the chat id in the reject, cancel and offer requests;
     * explorerAcceptOffer reads the id straight from mChatHistory instead.
     */
    private int mChatId;
    /**
     * Set only when the bound history carries a currency; otherwise it keeps its previous value, 0
     * before any bind, and that value is sent with a new offer.
     */
    private int mCurrencyId;
    /**
     * Code of the chat type from the last bind; enableChangeOffer uses it to decide which details
     * may change, and it is passed to guideMakeOfferToExplorer.
     */
    private int mOfferType;
    /**
     * Last bound history, null until the first event; explorerAcceptOffer, the activities click
     * and the date picker callbacks read it.
     */
    private ChatHistory mChatHistory;
    /**
     * Host activity, kept only while attached and only when it implements the interface; when
     * null, requestStatusChange does nothing.
     */
    private NewMessageEventListener mMessageEventListener;

    private BorderIconTextView mLocationText;
    private BorderIconTextView mActivitiesText;
    private BorderIconEditText mPeopleText;
    private ImageView mGuideInfoImage;
    private TypefaceTextView mGuideInfoTitleTxt;
    private TypefaceTextView mVerifiedStatusIcon;
    private View mGuideCircleBorder;
    private View mGuideInfoCell;
    private TypefaceButton mBookingButton;
    private CurrencyIconEditText mGuidePriceOfferEditText;
    private TypefaceTextView mExplorerPriceTag;
    private TypefaceButton mCancelRequestButton;
    private GuidebaseRatingBar mRatingBar;
    private TypefaceButton mCurrencyPickButton;
    private View mGuidePriceRoot;

    /**
     * Stores the user id under the "userId" key that onCreate reads back, so the id survives the
     * fragment being recreated from its arguments.
     */
    public static BookingDetailsFragment getInstance(final int userId) {
        Bundle data = new Bundle();
        data.putInt("userId", userId);
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement the interface still work, but no status refresh is requested
        // after server actions.
        if (activity != null && activity instanceof NewMessageEventListener) {
            mMessageEventListener = (NewMessageEventListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that responses arriving after detach cannot call into the old activity.
        mMessageEventListener = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id becomes -1, so the explorer comparison in bindData fails and
        // the guide layout is used.
        mUserId = getArguments() != null ? getArguments().getInt("userId") : -1;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_details_explorer_view, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only looks up views here; no data is shown until a BookingDetailsEvent is bound.
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull final View layoutView) {
        mDatePicker = (BookingDatePickerView) layoutView.findViewById(R.id.content_listing_date_picker);

        mLocationText = (BorderIconTextView) layoutView.findViewById(R.id.content_location);
        mActivitiesText = (BorderIconTextView) layoutView.findViewById(R.id.content_activities);
        mPeopleText = (BorderIconEditText) layoutView.findViewById(R.id.content_people);
        // Restricts the people field to numbers, which sendNewOfferToExplorer relies on when it
        // checks isDigitsOnly before parsing.
        mPeopleText.setNumberInputType();

        mGuideInfoCell = layoutView.findViewById(R.id.list_guide_item);
        mVerifiedStatusIcon = (TypefaceTextView) layoutView.findViewById(R.id.content_chat_list_item_guide_image_verified);
        mGuideInfoTitleTxt = (TypefaceTextView) layoutView.findViewById(R.id.content_chat_list_item_guide_title);
        mGuideInfoImage = (ImageView) layoutView.findViewById(R.id.content_chat_list_item_guide_image);
        mGuideCircleBorder = layoutView.findViewById(R.id.content_chat_list_item_guide_border);
        mBookingButton = (TypefaceButton) layoutView.findViewById(R.id.booking_details_button);
        mGuidePriceRoot = layoutView.findViewById(R.id.guide_price_root);
        mCancelRequestButton = (TypefaceButton) layoutView.findViewById(R.id.booking_cancel_offer_button);
        mCurrencyPickButton = (TypefaceButton) layoutView.findViewById(R.id.content_currency_button);
        mExplorerPriceTag = (TypefaceTextView) layoutView.findViewById(R.id.explorer_price_tag);

        mGuidePriceOfferEditText = (CurrencyIconEditText) layoutView.findViewById(R.id.guide_enter_offer_editext);
        mGuidePriceOfferEditText.setNumberInputType();

        mRatingBar = (GuidebaseRatingBar) layoutView.findViewById(R.id.content_rating);
        // Starts at zero until bindData sets the other party's rating.
        mRatingBar.setRating(0.0f);
    }

    /**
     * Changes more than the look: enabling installs this fragment as the click listener, whose
     * onClick sends the button to trySendNewOffer, and disabling removes any listener. A custom
     * listener therefore has to be set after this call, as adoptScreenToExplorer does for
     * accepting an offer.
     */
    private void enableBookingButton(final boolean enabled) {
        mBookingButton.setTextColor(getResources().getColor(enabled ? R.color.white : R.color.silverChalice));
        mBookingButton.setBackgroundColor(getResources().getColor(enabled ? R.color.sunrise_red : R.color.fafafa));
        mBookingButton.setEnabled(enabled);
        mBookingButton.setClickable(enabled);
        mBookingButton.setFocusable(enabled);
        mBookingButton.setOnClickListener(!enabled ? null : this);
    }

    @Override
    protected void prepareData() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps repeated onStart calls from registering the same subscriber
        // twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistering here means events posted while the fragment is stopped are not delivered
        // to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Shows a progress dialog; the result comes back to this fragment's onResponse or onError.
     */
    private void requestListingData(@NonNull final String id) {
        showProgressDialog();
        Ballista.getInstance(getActivity()).requestListingData(id, false, this);
    }

    @Override
    public void onResponse(final ListingData data) {
        // The response can arrive after the fragment has left its activity, so nothing touches the
        // UI then.
        if (getActivity() != null) {
            dismissProgressDialog();
            // The listing contents are not used; a non-null response only allows the activities
            // picker to open with the current selection.
            if (data != null) {
                final Intent intent = LocationsWhatActivity.getLaunchIntent(getActivity(), false, mSelectedActivities, true, false);
                startActivityForResult(intent, REQUEST_WHAT_ACTIVITIES);
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
            }
        }
    }

    @Override
    public void onError(final Object error) {
        if (getActivity() != null) {
            dismissProgressDialog();
        }
    }

    /**
     * Called by EventBus on the main thread; every event with data rebinds the whole screen, and
     * events without data are ignored.
     */
    public void onEventMainThread(final BookingDetailsEvent e) {
        if (e.getData() != null) {
            bindData(e.getData());
        }
    }

    /**
     * Fills the fields shared by both roles, then hands over to the explorer or guide setup; the
     * role is decided by whether this user is the chat's explorer.
     */
    private void bindData(@NonNull final ChatHistory data) {
        mChatHistory = data;
        mChatId = data.getId();
        mOfferType = data.getType().getCode();

        // Without a currency, the button text and mCurrencyId keep what an earlier bind set.
        final CurrencyInfo mCurrencyInfo = data.getCurrency();
        if (mCurrencyInfo != null) {
            mCurrencyId = mCurrencyInfo.getId();
            mCurrencyPickButton.setText(mCurrencyInfo.getShortName());
        }
        mDatePicker.setStartDate(DateTimeUtils.stringToDate(data.getDate_from()));
        mDatePicker.setEndDate(DateTimeUtils.stringToDate(data.getDate_to()));
        mLocationText.setText(data.getLocation());

        // Clearing first makes the list hold only this history's activities even after several
        // binds.
        mSelectedActivities.clear();
        mSelectedActivities.addAll(data.getActivities());
        ViewUtils.updateActivitiesLabel(mActivitiesText, false, mSelectedActivities);

        mPeopleText.setText(String.valueOf(data.getNumber_of_people()));
        // The price is stored in hundredths: "12345" is shown as 123.45. replaceAll turns a comma
        // decimal separator, produced by String.format in some locales, into a dot so
        // Float.valueOf can parse the text again in sendNewOfferToExplorer.
        final String mPriceString = data.getPrice();
        if (!TextUtils.isEmpty(mPriceString)) {
            try {
                final float price = Float.valueOf(mPriceString);
                // A zero or negative price, or text that does not parse, leaves the price field
                // unchanged.
                if (price > 0) {
                    mGuidePriceOfferEditText.setText(String.format("%.2f", (price / 100)).replaceAll(",", "."));
                }
            } catch (final NumberFormatException exc) {
            }
        }

        final ConversationUser mExplorer = data.getExplorer();
        // The explorer sees the guide's offer read-only; anyone else gets the guide layout with
        // editable fields.
        if (mUserId == mExplorer.getId()) {
            //explorer view
            adoptScreenToExplorer(data);
            // Runs after the explorer layout is set up, so all detail listeners and edit modes end
            // up switched off.
            disableAllFields();
        } else {
            setScreenToGuide(data);
        }
    }

    /**
     * Shows the owner's profile card and, by chat status, the price tag, the booking button label
     * and action, and the cancel button label and visibility.
     */
    private void adoptScreenToExplorer(final ChatHistory data) {
        final int mStatus = data.getStatus();
        final ConversationUser mOwner = data.getOwner();
        // HIDE ALL ELEMENT FOR GUIDE VIEW
        mGuidePriceRoot.setVisibility(View.GONE);
        // Default label and action; the payment pending and accepted branches relabel it and the
        // rejected, canceled and finished branches hide it. The listener keeps the status from
        // this bind.
        mCancelRequestButton.setText(R.string.cancel_request);
        mCancelRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                explorerCancelOffer(mStatus);
            }
        });
        mGuideInfoTitleTxt.setText(ViewUtils.formatName(mOwner));
        // INVISIBLE instead of GONE keeps the card's layout unchanged when the owner is not
        // verified.
        mVerifiedStatusIcon.setVisibility(mOwner.isVerified() ? View.VISIBLE : View.INVISIBLE);
        Picasso.with(getActivity())
                .load(mOwner.getAvatar() != null ? mOwner.getAvatar().getOriginalImage() : "empty")
                .placeholder(R.drawable.user_thumbnail_small)
                .transform(new CircleTransform())
                .into(mGuideInfoImage);
        mGuideInfoCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ProfileActivity.showGuideProfile(getActivity(), mOwner.getId(), UserType.GUIDE);
            }
        });
        // When getReviews returns 0 the bar shows 5; any other value is shown as it is. The guide
        // layout uses the same rule for the explorer.
        mRatingBar.setRating(mOwner.getReviews() == 0 ? 5 : mOwner.getReviews());
        // HIDE/LEFT ONLY NECESARRY ELEMENTS
        bordersEnabled(false);
        // The explorer's request has no guide offer yet, so there is no price to show and the
        // button cannot be used.
        if (mStatus == MessagingType.EXPLORER_OFFER_LISTING || mStatus == MessagingType.EXPLORER_OFFER_TRIP) {
            //waiting for offer
            mExplorerPriceTag.setVisibility(View.GONE);
            enableBookingButton(false);
            mBookingButton.setText(R.string.waiting_for_offer);
        } else if (mStatus == MessagingType.GUIDE_OFFER_LISTING || mStatus == MessagingType.GUIDE_OFFER_TRIP || mStatus == MessagingType.GUIDE_ADJUST_OFFER
                || mStatus == MessagingType.GUIDE_ADJUST_DETAILS
                || mStatus == MessagingType.PAYMENT_FAILED) {

            // A guide offer is waiting: the raw price goes to ViewUtils.formatCurrency, which
            // receives hundredths, as guideSendNewOfferToExplorer multiplies by 100 before the
            // same call.
            mExplorerPriceTag.setVisibility(View.VISIBLE);
            final String mOfferPrice = data.getPrice();
            if (!TextUtils.isEmpty(mOfferPrice)) {
                try {
                    final float mPrice = Float.valueOf(mOfferPrice);
                    mExplorerPriceTag.setText(ViewUtils.formatCurrency(mPrice, data.getCurrency()));
                } catch (final NumberFormatException exc) {
                }
            }
            // Enabling first installs this fragment as the listener; the accept listener set just
            // after replaces it, so this order must be kept.
            enableBookingButton(true);
            mBookingButton.setText(R.string.accept_offer);
            mBookingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    explorerAcceptOffer();
                }
            });

        } else if (mStatus == MessagingType.PAYMENT_PENDING) {
            //payment pending
            mExplorerPriceTag.setVisibility(View.GONE);
            // The cancel button stays visible with the explorerCancelOffer action, relabelled as a
            // booking cancellation.
            enableBookingButton(false);
            mCancelRequestButton.setText(R.string.cancel_booking);
            mBookingButton.setText(R.string.payment_pending);

        } else if (mStatus == MessagingType.EXPLORER_ACCEPTED) {
            //accepted offer
            mExplorerPriceTag.setText(ViewUtils.formatCurrency(Float.valueOf(data.getPrice()), data.getCurrency()));
            // The tag is shown only when formatting produced some text.
            mExplorerPriceTag.setVisibility(TextUtils.isEmpty(mExplorerPriceTag.getText().toString()) ? View.GONE : View.VISIBLE);

            enableBookingButton(false);
            mCancelRequestButton.setText(R.string.cancel_booking);
            mBookingButton.setText(R.string.offer_accepted);

        } else if (mStatus == MessagingType.GUIDE_REJECT) {
            //	request rejected
            if (!TextUtils.isEmpty(data.getPrice())) {
                mExplorerPriceTag.setText(ViewUtils.formatCurrency(Float.valueOf(data.getPrice()), data.getCurrency()));
                mExplorerPriceTag.setVisibility(View.VISIBLE);
            } else {
                mExplorerPriceTag.setVisibility(View.GONE);
            }
            // Nothing is left to cancel after a rejection, so the cancel button is removed.
            mCancelRequestButton.setVisibility(View.GONE);
            enableBookingButton(false);
            mBookingButton.setText(R.string.request_rejected);

        } else if (mStatus == MessagingType.EXPLORER_CANCELED) {
            //	request canceled
            final ChatMessage message = getLastAcceptedOffer(data);
            if (message != null) {
                final Message messageBody = message.getMsg();
                if (messageBody != null) {
                    try {
                        final float price = message.getMsg().getPrice();
                        if (price > 0) {
                            mExplorerPriceTag.setText(String.format("%.2f", (price / 100)).replaceAll(",", "."));
                        }
                    } catch (final NumberFormatException exc) {
                    }
                }
            }
            // Visibility follows whatever text the tag holds at this point.
            mExplorerPriceTag.setVisibility(!TextUtils.isEmpty(mExplorerPriceTag.getText()) ? View.VISIBLE : View.GONE);
            mCancelRequestButton.setVisibility(View.GONE);
            enableBookingButton(false);
            mBookingButton.setText(R.string.request_canceled);

        } else if (mStatus == MessagingType.GUIDE_CANCELED) {
            //	request canceled
            final ChatMessage message = getLastAcceptedOffer(data);
            if (message != null) {
                final Message messageBody = message.getMsg();
                if (messageBody != null) {
                    try {
                        final float price = message.getMsg().getPrice();
                        if (price > 0) {
                            mExplorerPriceTag.setText(String.format("%.2f", (price / 100)).replaceAll(",", "."));
                        }
                    } catch (final NumberFormatException exc) {
                    }
                }
            }
            mExplorerPriceTag.setVisibility(!TextUtils.isEmpty(mExplorerPriceTag.getText()) ? View.VISIBLE : View.GONE);
            mCancelRequestButton.setVisibility(View.GONE);
            enableBookingButton(false);
            mBookingButton.setText(R.string.request_canceled);

        } else if (mStatus == MessagingType.READY) {
            mExplorerPriceTag.setVisibility(View.VISIBLE);
            mExplorerPriceTag.setText(ViewUtils.formatCurrency(Float.valueOf(data.getPrice()), data.getCurrency()));
            // Visibility is set again from the text, so an empty result hides the tag.
            mExplorerPriceTag.setVisibility(!TextUtils.isEmpty(mExplorerPriceTag.getText()) ? View.VISIBLE : View.GONE);

            enableBookingButton(false);
            mBookingButton.setText(R.string.offer_accepted);

        } else if (mStatus == MessagingType.FINISHED) {
            //finished
            if (!TextUtils.isEmpty(data.getPrice())) {
                mExplorerPriceTag.setText(ViewUtils.formatCurrency(Float.valueOf(data.getPrice()), data.getCurrency()));
                mExplorerPriceTag.setVisibility(View.VISIBLE);
            } else {
                mExplorerPriceTag.setVisibility(View.GONE);
            }

            mCancelRequestButton.setVisibility(View.GONE);
            enableBookingButton(false);
            mBookingButton.setText(R.string.finished);

        }
    }

    /**
     * Walks the whole message history and keeps overwriting the match, so it returns the last
     * READY-typed message in list order; an empty history or no READY message gives null.
     */
    private @Nullable
    ChatMessage getLastAcceptedOffer(final ChatHistory chatHistory) {
        ChatMessage chatMessage = null;
        final List<ChatMessage> messages = chatHistory.getMessage_history();
        for (final ChatMessage message : messages) {
            if (message.getType() == MessagingType.READY) {
                chatMessage = message;
            }
        }
        return chatMessage;
    }

    /**
     * Shows the explorer's profile card and the editable offer price, then by chat status sets the
     * booking and cancel buttons and whether details may be edited. A tour start in the past turns
     * the booking button off whatever the status.
     */
    private void setScreenToGuide(@NonNull final ChatHistory data) {
        final ConversationUser mExplorer = data.getExplorer();
        final int mStatus = data.getStatus();
        //show "enter offer" field
        mGuidePriceRoot.setVisibility(View.VISIBLE);
        // The hint is built from the chat owner's first and last names.
        mGuidePriceOfferEditText.setHint(getString(R.string.enter_offer, data.getOwner().getFirst_name(), data.getOwner().getLast_name()));
        mGuidePriceOfferEditText.setEnabled(true);
        mGuidePriceOfferEditText.setEditMode(true);
        // From here on, typing a price triggers offerTextWatcher, which locks the other detail
        // fields.
        mGuidePriceOfferEditText.addTextChangedListener(offerTextWatcher);
        //hide explorer price tag
        mExplorerPriceTag.setVisibility(View.GONE);
        //show explorer info
        mRatingBar.setRating(mExplorer.getReviews() == 0 ? 5 : mExplorer.getReviews());
        //enable field borders
        bordersEnabled(true);

        // Set label on cancel booking button
        if (mStatus == MessagingType.EXPLORER_OFFER_LISTING || mStatus == MessagingType.EXPLORER_OFFER_TRIP) {
            // Initial offer
            mCancelRequestButton.setText(getString(R.string.reject_request, data.getExplorer().getFirst_name()));
        } else {
            mCancelRequestButton.setText(getString(R.string.cancel_tour_first_name, mExplorer.getFirst_name()));
        }

        //check whether explorer verified
        mVerifiedStatusIcon.setVisibility(mExplorer.isVerified() ? View.VISIBLE : View.INVISIBLE);

        mGuideInfoTitleTxt.setText(ViewUtils.formatName(mExplorer));
        // Gives the explorer's avatar the silver border drawable.
        mGuideCircleBorder.setBackgroundResource(R.drawable.solid_border_silver);
        Picasso.with(getActivity())
                .load(mExplorer.getAvatar() != null ? mExplorer.getAvatar().getOriginalImage() : "empty")
                .placeholder(R.drawable.user_thumbnail_small)
                .transform(new CircleTransform())
                .into(mGuideInfoImage);
        mGuideInfoCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ProfileActivity.showGuideProfile(getActivity(), mExplorer.getId(), UserType.EXPLORER);
            }
        });
        // Statuses where the guide can still make or change an offer; editing is allowed only when
        // the tour start date is in the future.
        if (mStatus == MessagingType.EXPLORER_OFFER_LISTING || mStatus == MessagingType.EXPLORER_OFFER_TRIP
                || mStatus == MessagingType.GUIDE_OFFER_LISTING
                || mStatus == MessagingType.GUIDE_OFFER_TRIP
                || mStatus == MessagingType.GUIDE_ADJUST_OFFER
                || mStatus == MessagingType.PAYMENT_FAILED
                || mStatus == MessagingType.READY) {
            mBookingButton.setText(R.string.send_offer);
            final Date dateFrom = DateTimeUtils.stringToDate(data.getDate_from());
            // A date string that does not parse, or a start that has passed, falls into the
            // read-only branch.
            if (dateFrom != null && dateFrom.after(new Date(System.currentTimeMillis()))) {
                // The button starts disabled; a watcher or picker result enables it later, and
                // enabling replaces this listener with the fragment itself, whose onClick also
                // calls trySendNewOffer.
                enableBookingButton(false);
                enableChangeOffer(true);
                mBookingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        trySendNewOffer();
                    }
                });
            } else {
                bordersEnabled(false);
                enableBookingButton(false);
                enableChangeOffer(false);
                disableAllFields();
            }
            // Before any offer exists, the cancel button rejects the request; afterwards it
            // cancels the trip with the current status.
            if (mStatus == MessagingType.EXPLORER_OFFER_LISTING || mStatus == MessagingType.EXPLORER_OFFER_TRIP) {
                mCancelRequestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        rejectOffer();
                    }
                });
            } else {
                mCancelRequestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        guideCancelTrip(mStatus);
                    }
                });
            }
        } else if (mStatus == MessagingType.EXPLORER_CANCELED
                || mStatus == MessagingType.GUIDE_CANCELED) {
            //explorer canceled trip
            final ChatMessage message = getLastAcceptedOffer(data);
            if (message != null) {
                final Message messageBody = message.getMsg();
                if (messageBody != null) {
                    try {
                        final float price = message.getMsg().getPrice();
                        if (price > 0) {
                            mGuidePriceOfferEditText.setText(String.format("%.2f", (price / 100)).replaceAll(",", "."));
                        }
                    } catch (final NumberFormatException exc) {
                    }
                }
            }

            enableBookingButton(false);
            bordersEnabled(false);
            mCancelRequestButton.setVisibility(View.GONE);

            mGuidePriceRoot.setVisibility(TextUtils.isEmpty(mGuidePriceOfferEditText.getText()) ? View.GONE : View.VISIBLE);
            // Edit mode off keeps the canceled trip's price read-only.
            mGuidePriceOfferEditText.setEditMode(false);
            mBookingButton.setText(R.string.trip_canceled);
        } else if (mStatus == MessagingType.EXPLORER_ACCEPTED) {
            //offer accepted
            enableBookingButton(false);
            mBookingButton.setText(R.string.offer_accepted);
            mCancelRequestButton.setText(getString(R.string.cancel_tour, data.getOwner().getFirst_name(), data.getOwner().getLast_name()));
            mCancelRequestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    guideCancelTrip(mStatus);
                }
            });
        } else if (mStatus == MessagingType.GUIDE_REJECT) {
            //explorer rejected offer
            bordersEnabled(false);
            enableBookingButton(false);
            mCancelRequestButton.setVisibility(View.GONE);
            // The price row stays only when a price was bound earlier.
            mGuidePriceRoot.setVisibility(TextUtils.isEmpty(mGuidePriceOfferEditText.getText()) ? View.GONE : View.VISIBLE);
            mGuidePriceOfferEditText.setEditMode(false);

            mBookingButton.setText(R.string.trip_rejected);
        } else if (mStatus == MessagingType.FINISHED) {
            //finished trip
            mExplorerPriceTag.setVisibility(View.GONE);
            mCancelRequestButton.setVisibility(View.GONE);

            // Same rule as for a rejection: the price row is kept only if it has text.
            mGuidePriceRoot.setVisibility(TextUtils.isEmpty(mGuidePriceOfferEditText.getText()) ? View.GONE : View.VISIBLE);
            mGuidePriceOfferEditText.setEditMode(false);
            enableBookingButton(false);
            mBookingButton.setText(R.string.finished);
        } else if (mStatus == MessagingType.PAYMENT_PENDING) {
            //payment pending
            bordersEnabled(false);
            mExplorerPriceTag.setVisibility(View.GONE);
            mCancelRequestButton.setVisibility(View.GONE);

            // The price row is hidden completely while payment is pending, and the guide cannot
            // cancel.
            mGuidePriceRoot.setVisibility(View.GONE);
            mGuidePriceOfferEditText.setEditMode(false);
            enableBookingButton(false);
            mBookingButton.setText(R.string.offer_not_accepted_yet);
        }
        // Even when the branch above allowed edits, a new request starts with a disabled button
        // until the guide types a price or changes a detail.
        if (mStatus == MessagingType.EXPLORER_OFFER_LISTING || mStatus == MessagingType.EXPLORER_OFFER_TRIP) {
            //waiting for offer
            enableBookingButton(false);
        }
        // Last guard for all statuses: a start date of yesterday gives a negative difference and
        // the button ends disabled; a date that does not parse skips the check.
        final Date mTourStartDate = DateTimeUtils.stringToDate(data.getDate_from());
        if (mTourStartDate != null) {
            final long tourMilliseconds = mTourStartDate.getTime();
            final long now = System.currentTimeMillis();
            if (tourMilliseconds - now < 0) {
                enableBookingButton(false);
            }
        }

    }

    /**
     * Starts the payment screen for the bound chat. The price string is used only if it is all
     * digits: "12500" becomes 12500, while "125.00" leaves the price at 0. When that screen
     * returns, onActivityResult refreshes the status whatever the result code.
     */
    private void explorerAcceptOffer() {
        if (mChatHistory == null) {
            Toaster.doToast(getActivity(), R.string.error);
            return;
        }
        final CurrencyInfo mCurrencyInfo = mChatHistory.getCurrency();
        final String mPriceString = mChatHistory.getPrice();
        final int mChatId = mChatHistory.getId();
        long mPrice = 0L;
        if (!TextUtils.isEmpty(mPriceString) && TextUtils.isDigitsOnly(mPriceString)) {
            try {
                mPrice = Long.valueOf(mPriceString);
            } catch (final NumberFormatException exc) {
            }
        }
        final PaymentBookingModel mPaymentModel = new PaymentBookingModel(mChatId, mPrice, mCurrencyInfo.getSymbol());
        final Intent intent = PaymentBookingActivity.getLaunchIntent(getActivity(), mPaymentModel);
        startActivityForResult(intent, MainConversationActivity.REQUEST_CODE_PAYMENT);
        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);

    }

    /**
     * Asks for confirmation before rejecting; only the positive button sends the request.
     */
    private void rejectOffer() {
        final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getActivity());
        mDialogBuilder.setMessage(R.string.do_you_want_reject_offer);
        mDialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.dismiss();
            guideRejectOffer();
        });
        mDialogBuilder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
        final AlertDialog mDialog = mDialogBuilder.create();
        mDialog.show();
    }

    /**
     * Disables the button while the request runs and enables it again when it ends, whether it
     * succeeded or failed.
     */
    private void guideRejectOffer() {
        showProgressDialog();
        enableBookingButton(false);

        final ResponseListener<BookingDetailsSummaryResponse> listener = new ResponseListener<BookingDetailsSummaryResponse>() {
            @Override
            public void onResponse(final BookingDetailsSummaryResponse data) {
                if (getActivity() != null) {
                    dismissProgressDialog();
                    enableBookingButton(true);
                    // On success the host activity is asked to refresh the chat status.
                    requestStatusChange();
                }
            }

            @Override
            public void onError(final Object error) {
                if (getActivity() != null) {
                    dismissProgressDialog();
                    enableBookingButton(true);
                }
            }
        };
        Ballista.getInstance(getActivity()).guideRejectOffer(String.valueOf(mChatId), listener);
    }


    /**
     * Turns the borders of the four detail fields on or off. Only turning them off changes layout:
     * each bottom margin becomes 4 dp, which assumes each field sits in a LinearLayout; turning
     * them on leaves the margins as they are.
     */
    private void bordersEnabled(final boolean enable) {
        mActivitiesText.setShowBorder(enable);
        mLocationText.setShowBorder(enable);
        mPeopleText.setShowBorder(enable);
        mDatePicker.setShowBorder(enable);

        if (!enable) {
            final int mBottomMargin = (int) ResourceUtils.dpToPx(getActivity(), 4);
            ((LinearLayout.LayoutParams) mDatePicker.getLayoutParams()).bottomMargin = mBottomMargin;
            ((LinearLayout.LayoutParams) mLocationText.getLayoutParams()).bottomMargin = mBottomMargin;
            ((LinearLayout.LayoutParams) mPeopleText.getLayoutParams()).bottomMargin = mBottomMargin;
            ((LinearLayout.LayoutParams) mActivitiesText.getLayoutParams()).bottomMargin = mBottomMargin;
        }
    }

    /**
     * Confirmation for the explorer's cancellation. With status READY, the message is the
     * after-payment one and a third button opens the refund policy page in a browser through
     * ACTION_VIEW.
     */
    private void explorerCancelOffer(final int status) {
        final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getActivity());
        mDialogBuilder.setMessage(status == MessagingType.READY ? getString(R.string.cancel_offer_msg_after_payment) : getString(R.string.cancel_offer_msg));
        mDialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.dismiss();
            showProgressDialog();
            enableBookingButton(false);
            final ResponseListener<BookingDetailsSummaryResponse> listener = new ResponseListener<BookingDetailsSummaryResponse>() {
                @Override
                public void onResponse(final BookingDetailsSummaryResponse data) {
                    if (getActivity() != null) {
                        dismissProgressDialog();
                        enableBookingButton(true);
                        requestStatusChange();
                    }
                }

                @Override
                public void onError(final Object error) {
                    if (getActivity() != null) {
                        dismissProgressDialog();
                        enableBookingButton(true);
                    }
                }
            };
            Ballista.getInstance(getActivity()).explorerCancelOffer(String.valueOf(mChatId), listener);
        });
        // The policy button is added only for READY; in other statuses the dialog has yes and no
        // only.
        if (status == MessagingType.READY) {
            mDialogBuilder.setNeutralButton(getString(R.string.show_policy), (dialog, which) -> {
                dialog.dismiss();
                final String url = GuideBaseLinksHelper.getRefundUrl();
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);


            });
        }
        mDialogBuilder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
        final AlertDialog mDialog = mDialogBuilder.create();
        mDialog.show();
    }

    /**
     * Confirmation for the guide's cancellation: accepted, pending, ready and adjusted-offer
     * statuses get the message about cancelling the explorer's offer, all others the general one.
     */
    private void guideCancelTrip(final int mStatus) {
        final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getActivity());
        mDialogBuilder.setMessage(
                mStatus == MessagingType.EXPLORER_ACCEPTED
                        || mStatus == MessagingType.PAYMENT_PENDING
                        || mStatus == MessagingType.READY
                        || mStatus == MessagingType.GUIDE_ADJUST_OFFER ? R.string.guide_cancel_explorers_offer : R.string.cancel_offer_msg);

        mDialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.dismiss();
            showProgressDialog();
            enableBookingButton(false);
            final ResponseListener<BookingDetailsSummaryResponse> listener = new ResponseListener<BookingDetailsSummaryResponse>() {
                @Override
                public void onResponse(final BookingDetailsSummaryResponse data) {
                    if (getActivity() != null) {
                        dismissProgressDialog();
                        enableBookingButton(true);
                        requestStatusChange();
                    }
                }

                @Override
                public void onError(final Object error) {
                    if (getActivity() != null) {
                        dismissProgressDialog();
                        enableBookingButton(true);
                    }
                }
            };
            Ballista.getInstance(getActivity()).guideCancelOffer(String.valueOf(mChatId), listener);
        });
        mDialogBuilder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
        final AlertDialog mDialog = mDialogBuilder.create();
        mDialog.show();
    }

    /**
     * The payment request refreshes the status for any result code; the picker results count only
     * with RESULT_OK. Any picker change that is applied locks the price field and turns the button
     * into an enabled "update details" action.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean enableSubmit = false;
        if (requestCode == MainConversationActivity.REQUEST_CODE_PAYMENT) {
            // Refresh status
            requestStatusChange();
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_COUNTRIES) {
            // The location picker returns its choice under "key_country_result", and only its
            // formatted address is shown and sent.
            final GoogleLocationSearchResult mGoogleLocationResult = (GoogleLocationSearchResult) data.getSerializableExtra("key_country_result");
            //set result to location field
            if (mGoogleLocationResult != null) {
                mLocationText.setText(mGoogleLocationResult.getFormattedAddress());
                enableSubmit = true;
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_WHAT_ACTIVITIES) {
            // Replaces the selection only when the activities picker returned an
            // ActivitiesSelectedEvent.
            ActivitiesSelectedEvent serializableExtra = null;
            if (data != null) {
                serializableExtra = (ActivitiesSelectedEvent) data.getSerializableExtra("key_selected_activities");
            }

            if (serializableExtra != null) {
                mSelectedActivities.clear();
                mSelectedActivities.addAll(serializableExtra.getWhatActivities());
                ViewUtils.updateActivitiesLabel(mActivitiesText, false, mSelectedActivities);
                enableSubmit = true;

            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_DATE) {
            // Either date extra is enough; a missing one is read as null and set on the picker as
            // it is.
            if (data != null && (data.hasExtra("startDate") || data.hasExtra("endDate"))) {
                final Date mStartDate = (Date) data.getSerializableExtra("startDate");
                final Date mEndDate = (Date) data.getSerializableExtra("endDate");
                mDatePicker.setStartDate(mStartDate);
                mDatePicker.setEndDate(mEndDate);
                enableSubmit = true;
            }
        }
        if (enableSubmit) {
            mGuidePriceOfferEditText.setEditMode(false);
            enableBookingButton(true);
            mBookingButton.setText(R.string.update_details);
        }
    }

    /**
     * An enabled price field goes through the confirmation dialog first; otherwise the offer is
     * sent directly.
     */
    private void trySendNewOffer() {
        if (mGuidePriceOfferEditText.isEnabled()) {
            guideSendNewOfferToExplorer();
        } else {
            sendNewOfferToExplorer();
        }
    }

    /**
     * Empty text gives a toast. Otherwise the text is turned into hundredths for the dialog:
     * "25.5" becomes 2550, and text that does not parse becomes 0. On confirmation the offer is
     * built again from the fields.
     */
    private void guideSendNewOfferToExplorer() {
        final String mPriceString = mGuidePriceOfferEditText.getText();
        if (TextUtils.isEmpty(mPriceString)) {
            Toaster.doToast(getActivity(), R.string.price_not_valid);
        } else {
            float price = 0f;
            try {
                price = Float.valueOf(mPriceString);
            } catch (Exception exc) {
            }
            price *= 100f;

            final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getActivity());
            mDialogBuilder.setMessage(getString(R.string.guide_send_offer_msg, ViewUtils.formatCurrency(price, mChatHistory.getCurrency())));
            mDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                sendNewOfferToExplorer();
            });

            mDialogBuilder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
            final AlertDialog mDialog = mDialogBuilder.create();
            mDialog.show();
        }
    }

    /**
     * Builds the offer from what the fields currently show. The people count is used only if all
     * digits, else 0. The price is sent in hundredths, so "40.25" becomes 4025, and text that does
     * not parse leaves the price unset.
     */
    private void sendNewOfferToExplorer() {
        final GuideOfferToExplorer offerToExplorer = new GuideOfferToExplorer();

        offerToExplorer.setLocation(mLocationText.getText());
        offerToExplorer.setActivities(mSelectedActivities);
        offerToExplorer.setDate_from(mDatePicker.getFirstDateString());
        offerToExplorer.setDate_to(mDatePicker.getEndDateString());
        offerToExplorer.setCurrency(mCurrencyId);
        offerToExplorer.setChat_id(mChatId);
        offerToExplorer.setNumber_of_people(!TextUtils.isEmpty(mPeopleText.getText()) && TextUtils.isDigitsOnly(mPeopleText.getText()) ? Integer.valueOf(mPeopleText.getText()) : 0);

        final String mPriceString = mGuidePriceOfferEditText.getText();
        try {
            final float mPrice = Float.valueOf(mPriceString);
            offerToExplorer.setPrice(mPrice * 100);
        } catch (final NumberFormatException exc) {
        }

        // The isValid check runs only while both the price and people fields are enabled;
        // otherwise the offer is sent as it is.
        if (mGuidePriceOfferEditText.isEnabled() && mPeopleText.isEnabled() && !offerToExplorer.isValid()) {
            Toaster.doToast(getActivity(), R.string.offer_not_valid);
            return;
        }
        showProgressDialog();
        enableBookingButton(false);

        final ResponseListener<BookingDetailsSummaryResponse> listener = new ResponseListener<BookingDetailsSummaryResponse>() {
            @Override
            public void onResponse(final BookingDetailsSummaryResponse data) {
                if (getActivity() != null) {
                    dismissProgressDialog();
                    enableBookingButton(true);
                    requestStatusChange();
                }
            }

            @Override
            public void onError(final Object error) {
                if (getActivity() != null) {
                    // Unlike the reject and cancel requests, a failed offer shows the server error
                    // as a toast.
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                    dismissProgressDialog();
                    enableBookingButton(true);
                }
            }
        };
        // The offer type from the bound history chooses how Ballista sends the offer.
        Ballista.getInstance(getActivity()).guideMakeOfferToExplorer(mOfferType, offerToExplorer, listener);
    }

    /**
     * The host decides how to refresh; nothing happens when no listener is attached.
     */
    private void requestStatusChange() {
        if (mMessageEventListener != null) {
            mMessageEventListener.requestStatusChange();
        }
    }

    /**
     * Handles clicks for the views that enableBookingButton and enableChangeOffer give this
     * fragment as their listener.
     */
    @Override
    public void onClick(final View v) {
        if (v == mBookingButton) {
            trySendNewOffer();
        } else if (v == mLocationText) {
            onLocationTextBtnClick();
        } else if (v == mActivitiesText) {
            onActivitiesBtnClick();
        }
    }

    /**
     * With a bound history, the route's listing is fetched first and the picker opens from
     * onResponse; without one, the picker opens at once with the current selection.
     */
    private void onActivitiesBtnClick() {
        // Calls setIsResumable(false) on the host before leaving for another screen, as the other
        // picker launches do too.
        setParentActivityResumable(false);
        if (mChatHistory != null) {
            final String id = String.valueOf(mChatHistory.getRoute_id());
            requestListingData(id);
        } else {
            final Intent intent = LocationsWhatActivity.getLaunchIntent(getActivity(), false, mSelectedActivities, true, false);
            startActivityForResult(intent, REQUEST_WHAT_ACTIVITIES);
            getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
        }
    }

    private void onLocationTextBtnClick() {
        setParentActivityResumable(false);
        // Opens the location picker, whose result comes back under REQUEST_COUNTRIES.
        final Intent intent = RegisterSelectCountriesActivity.getLaunchIntent(getActivity(), getString(R.string.location), false);
        startActivityForResult(intent, REQUEST_COUNTRIES);
        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    /**
     * Switches every detail field to read-only: it removes the click and date listeners, both text
     * watchers, and edit mode on the people and price fields.
     */
    private void disableAllFields() {
        mLocationText.setOnClickListener(null);
        mActivitiesText.setOnClickListener(null);
        mDatePicker.setBookingDatePickerListener(null);
        mPeopleText.removeTextChangedListener(mPeopleChangeOfferTextWatcher);
        mPeopleText.setEditMode(false);
        mGuidePriceOfferEditText.setEditMode(false);
        mGuidePriceOfferEditText.removeTextChangedListener(offerTextWatcher);
    }

    /**
     * Location, activities and dates change only for offer type 1; type 2 clears their listeners,
     * and any other type leaves them as they were. The people field follows the flag for every
     * type.
     */
    private void enableChangeOffer(final boolean enabled) {
        if (mOfferType == 1) {// location, activities and dates can be changed only for offer type 1
            mLocationText.setOnClickListener(enabled ? this : null);
            mActivitiesText.setOnClickListener(enabled ? this : null);
            mDatePicker.setBookingDatePickerListener(enabled ? this : null);
        } else if (mOfferType == 2) {
            mLocationText.setOnClickListener(null);
            mActivitiesText.setOnClickListener(null);
            mDatePicker.setBookingDatePickerListener(null);
        }
        if (enabled) {
            mPeopleText.addTextChangedListener(mPeopleChangeOfferTextWatcher);
            mPeopleText.setEditMode(true);
        } else {
            mPeopleText.removeTextChangedListener(mPeopleChangeOfferTextWatcher);
            mPeopleText.setEditMode(false);
        }
    }

    /**
     * This listener is installed only through enableChangeOffer after a bind, so mChatHistory is
     * set when the calendar picker opens for the chat's route.
     */
    @Override
    public void onFirstDatePressed() {
        setParentActivityResumable(false);
        final Intent intent = CalendarAvailabilityPickerActivity.getLaunchIntent(getActivity(), mUserId, mChatHistory.getRoute_id());
        startActivityForResult(intent, REQUEST_PICK_DATE);
        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    /**
     * Does the same as onFirstDatePressed; both date ends open one picker that returns start and
     * end together.
     */
    @Override
    public void onLastDatePressed() {
        setParentActivityResumable(false);
        final Intent intent = CalendarAvailabilityPickerActivity.getLaunchIntent(getActivity(), mUserId, mChatHistory.getRoute_id());
        startActivityForResult(intent, REQUEST_PICK_DATE);
        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    /**
     * Has an effect only when the host is a MainConversationActivity.
     */
    private void setParentActivityResumable(final boolean resumable) {
        if (getActivity() instanceof MainConversationActivity) {
            ((MainConversationActivity) getActivity()).setIsResumable(resumable);
        }
    }

    /**
     * Changing the price locks location, activities, dates and people, so a price change is sent
     * as its own offer. The button is enabled only while the price text is not empty.
     */
    private final TextWatcher offerTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            enableChangeOffer(false);
            mBookingButton.setText(R.string.send_offer);
            final String offerPrice = mGuidePriceOfferEditText.getText();
            enableBookingButton(!TextUtils.isEmpty(offerPrice));
        }
    };

    /**
     * The reverse of offerTextWatcher: changing the people count locks the price field. An empty
     * count disables the button; any other text enables it as "update details".
     */
    private final TextWatcher mPeopleChangeOfferTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            mGuidePriceOfferEditText.setEditMode(false);
            if (TextUtils.isEmpty(s.toString())) {
                enableBookingButton(false);
                mBookingButton.setText(R.string.send_offer);
            } else {
                enableBookingButton(true);
                mBookingButton.setText(R.string.update_details);
            }
        }
    };
}
