/*
 * Hosts the form for creating or editing a trip listing: title, description, location, activities,
 * date range, price, group size, currency and images. The two getInstance factories put either an
 * existing ListingData or a start/end date pair into the arguments. onCreate and bindUi read those
 * arguments to fill the views. The location, activity and date pickers run as separate activities,
 * and onActivityResult writes their results back. Publishing validates the form and sends a create
 * or edit request through Ballista. onResponse then uploads the remaining image paths one at a
 * time before showing a closing dialog that finishes the activity.
 */
package com.welmedor.android.guidebase.availability.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.welmedor.android.cobecalendar.cobe.model.CellOfferType;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.events.CurrencySelectedEvent;
import com.welmedor.android.guidebase.availability.listeners.CurrencyButtonListener;
import com.welmedor.android.guidebase.calendar.activity.PickListingDateActivity;
import com.welmedor.android.guidebase.calendar.fragment.PickListingDateFragment;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;
import com.welmedor.android.guidebase.common.utils.SportActivitiesUtils;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.BookingDatePickerView;
import com.welmedor.android.guidebase.common.views.BorderIconEditText;
import com.welmedor.android.guidebase.common.views.BorderIconTextView;
import com.welmedor.android.guidebase.common.views.CurrencyIconEditText;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.BaseBackendStatusResponse;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.model.entities.rest.booking.BookableEvent;
import com.welmedor.android.guidebase.model.entities.rest.listings.ImageData;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingDataResponse;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingImages;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingPlace;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.model.entities.rest.search.CurrencyInfo;
import com.welmedor.android.guidebase.register.activity.RegisterSelectCountriesActivity;
import com.welmedor.android.guidebase.search.activity.LocationsWhatActivity;
import com.welmedor.android.guidebase.search.events.ActivitiesSelectedEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends AbstractListingFragment, which supplies the shared title, description, date picker,
 * selected-activity list, image pager and publish/remove buttons used throughout. Implements
 * ResponseListener so it receives the create and edit trip responses directly.
 */
public class AddTripListingFragment extends AbstractListingFragment implements ResponseListener<ListingDataResponse> {

    private BorderIconTextView mLocationText;
    private BorderIconTextView mActivitiesText;
    private CurrencyIconEditText mPriceText;
    private BorderIconEditText mPeopleText;
    private TypefaceButton mCurrencyButton;

    /**
     * Null means the form creates a new trip; non-null means it edits this listing. It is set from
     * arguments in onCreate and replaced after a successful save by tryToGetListingData, so a
     * second publish from the same screen takes the edit path.
     */
    private ListingData mListingData;

    private CurrencyButtonListener mCurrencyButtonListener;

    /**
     * Holds -1 until a currency id comes from the listing, the stored default currency or a
     * CurrencySelectedEvent. onPublishButtonPressed refuses to send while it is still -1.
     */
    private int mCurrencyId = -1;

    /**
     * The queue of image paths still to send for the current save. It is filled in publishNewTrip
     * or editTrip, drained by onResponse and uploadOtherImagesToBackend, and cleared on request
     * failure.
     */
    private final List<ImageData> imagePathsToUpload = new ArrayList<>();

    /**
     * Renders picker dates as year-month-day strings in English digits, matching the date_from and
     * date_to fields stored on ListingData.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host activity implementing CurrencyButtonListener can open the currency chooser;
        // with any other host, the currency button's click handler does nothing.
        if (activity != null && activity instanceof CurrencyButtonListener) {
            mCurrencyButtonListener = (CurrencyButtonListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the detached activity from being called by the currency
        // button after the fragment leaves it.
        mCurrencyButtonListener = null;
    }

    /**
     * Builds the edit-mode instance. A null listing leaves the bundle empty, so onCreate reads
     * null under the "data" key and the fragment acts in create mode.
     */
    public static AddTripListingFragment getInstance(ListingData listingData) {
        Bundle bundle = new Bundle();

        if (listingData != null) {
            bundle.putSerializable("data", listingData);
        }

        AddTripListingFragment fragment = new AddTripListingFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Builds the create-mode instance with a preselected date range; bindUi reads the "startDate"
     * and "endDate" keys and passes them, possibly null, to the date picker.
     */
    public static AddTripListingFragment getInstance(Date startDate, Date endDate) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("startDate", startDate);
        bundle.putSerializable("endDate", endDate);
        AddTripListingFragment fragment = new AddTripListingFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guards against a fragment created without arguments, which also leaves it in create
        // mode.
        mListingData = getArguments() != null ? (ListingData) getArguments().getSerializable("data") : null;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_trip_content;
    }

    @Override
    public void bindUi(@NonNull View layoutView) {

        mLocationText = (BorderIconTextView) layoutView.findViewById(R.id.content_location);
        mActivitiesText = (BorderIconTextView) layoutView.findViewById(R.id.content_activities);
        mPriceText  = (CurrencyIconEditText) layoutView.findViewById(R.id.content_daily_rates);
        mPeopleText  = (BorderIconEditText) layoutView.findViewById(R.id.content_people);
        mCurrencyButton = (TypefaceButton) layoutView.findViewById(R.id.content_currency_button);

        mLocationText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request code passed here is matched in onActivityResult, which reads the
                // chosen place from the "key_country_result" extra.
                Intent intent = RegisterSelectCountriesActivity.getLaunchIntent(getActivity(), getString(R.string.location), false);
                startActivityForResult(intent, 8008);
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
            }
        });

        mActivitiesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity picker's result comes back under the matching request code as an
                // ActivitiesSelectedEvent in "key_selected_activities".
                Intent intent = LocationsWhatActivity.getLaunchIntent(getActivity(), false, null, true, false);
                startActivityForResult(intent, 9009);
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
            }
        });

        mDatePicker.setBookingDatePickerListener(new BookingDatePickerView.IBookingDatePickerListener() {

            @Override
            public void onFirstDatePressed() {
                // In edit mode the live listing is handed to the date screen. In create mode a
                // throwaway TRIP listing carrying only the current start date, and a fixed id, is
                // built so the picker has something to show.
                ListingData dataToPass;
                if (mListingData != null) {
                    dataToPass = mListingData;
                } else {
                    dataToPass = new ListingData();
                    dataToPass.setDate_from(mDatePicker.getFirstDate() != null ? formatter.format(mDatePicker.getFirstDate()) : null);
                    dataToPass.setType(CellOfferType.TRIP.toString());
                    dataToPass.setId(1911);
                }

                // FIRST asks the date screen to change only the start date; the result returns
                // under the date request code, handled in onActivityResult.
                Intent mDatePickerIntent = PickListingDateActivity.getLaunchIntent(getActivity(), dataToPass, PickListingDateFragment.DateToChangeType.FIRST);

                startActivityForResult(mDatePickerIntent, 7007);
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
            }

            @Override
            public void onLastDatePressed() {

                ListingData dataToPass;
                if (mListingData != null) {
                    dataToPass = mListingData;
                } else {
                    dataToPass = new ListingData();
                    dataToPass.setDate_from(mDatePicker.getFirstDate() != null ? formatter.format(mDatePicker.getFirstDate()) : null);
                    dataToPass.setType(CellOfferType.TRIP.toString());
                    // Unlike the start-date path, this one also passes the current end date,
                    // because the BOTH mode below lets the user change the whole range.
                    dataToPass.setDate_to(mDatePicker.getEndDate() != null ? formatter.format(mDatePicker.getEndDate()) : null);
                    dataToPass.setId(1911);
                }

                Intent mDatePickerIntent = PickListingDateActivity.getLaunchIntent(getActivity(), dataToPass, PickListingDateFragment.DateToChangeType.BOTH);

                startActivityForResult(mDatePickerIntent, 7007);
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
            }
        });

        // The price accepts numeric input via the custom view's own setter, while the people count
        // is limited to plain integer input.
        mPriceText.setNumberInputType();
        mPeopleText.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Both dates are null unless the fragment was built by the date-pair factory. In edit mode
        // they are overwritten below by the listing's own dates.
        final Date mStartDate;
        final Date mEndDate;
        if (getArguments() != null) {
            mStartDate = (Date) getArguments().getSerializable("startDate");
        } else {
            mStartDate = null;
        }

        if (getArguments() != null) {
            mEndDate = (Date) getArguments().getSerializable("endDate");
        } else {
            mEndDate = null;
        }

        mDatePicker.setStartDate(mStartDate);
        mDatePicker.setEndDate(mEndDate);

        // Defaults apply to create mode; the edit branch may switch the remove title to the tour
        // wording and hide the large add-image button.
        setRemoveButtonTitle(R.string.delete_availability);
        showHideLargeAddImageButton(true);

        if (mListingData != null) {

            mListingTitle.setText(mListingData.getName());
            mListingDescription.setText(mListingData.getDescription());

            // The listing's location is read without a null check; only a missing place is
            // skipped, leaving the location field empty.
            final ListingPlace mPlace = mListingData.getLocation().getPlace();
            if (mPlace != null) {
                mLocationText.setText(String.format("%s, %s", mPlace.getCity(), mPlace.getCountry()));
            }

            // The stored date strings are parsed back into Dates, replacing any dates taken from
            // the arguments.
            mDatePicker.setStartDate(DateTimeUtils.stringToDate(mListingData.getDate_from()));
            mDatePicker.setEndDate(DateTimeUtils.stringToDate(mListingData.getDate_to()));
            // The type string is upper-cased with the English locale so it matches the enum
            // constant name; for example, "trip" becomes "TRIP" and selects the tour wording for
            // the remove button.
            CellOfferType workType = CellOfferType.valueOf(mListingData.getType().toUpperCase(Locale.ENGLISH));
            if (workType == CellOfferType.TRIP) {
                setRemoveButtonTitle(R.string.delete_tour);
            }

            // Currency is chosen in order: the listing's own currency, then the stored default,
            // and only if both are missing the button stays clickable so the user can pick one.
            final CurrencyInfo currencyInfo = mListingData.getCurrency();
            if (currencyInfo != null) {
                mCurrencyId = currencyInfo.getId();
                mCurrencyButton.setText(currencyInfo.getShortName());
                // Once a currency is known, the button only displays it; clicks are removed and
                // the button is disabled so the currency cannot change here.
                mCurrencyButton.setOnClickListener(null);
                mCurrencyButton.setEnabled(false);
            } else {
                final Currency currency = CorePreferences.getDefaultCurrency(getActivity());
                if (currency != null) {
                    mCurrencyId = currency.getId();
                    mCurrencyButton.setText(currency.getShortName());
                    mCurrencyButton.setOnClickListener(null);
                    mCurrencyButton.setEnabled(false);
                } else {
                    // With no currency known, the button shows a generic label and delegates to
                    // the host activity. The choice comes back later through onEventMainThread.
                    mCurrencyButton.setText(R.string.currency);
                    mCurrencyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCurrencyButtonListener != null) {
                                mCurrencyButtonListener.onCurrencyButtonPressed();
                            }
                        }
                    });
                }
            }

            // The base class list is replaced, not appended to, so activities from a previous
            // binding do not linger.
            mSelectedActivities.clear();
            mSelectedActivities.addAll(mListingData.getActivities());
            ViewUtils.updateActivitiesLabel(mActivitiesText, false, mSelectedActivities);

            mListingTitle.setText(mListingData.getName());
            mListingDescription.setText(mListingData.getDescription());
            // The package price is turned into a string and parsed by ViewUtils so it can be
            // reformatted with exactly two decimals.
            final String badFormatString = String.valueOf(mListingData.getPackage_price());
            final Float input = ViewUtils.formatStringToFloat(badFormatString);
            // The two-decimal format follows the default locale, which may use a comma separator.
            // Replacing commas restores a dot, so 12.5 shows as "12.50" in any locale.
            final String correctStringFormat = String.format("%.2f", input).replaceAll(",", ".");
            mPriceText.setText(correctStringFormat);
            mPeopleText.setText(String.valueOf(mListingData.getPlaces()));

            // Edit mode exposes the delete button and relabels publish as update, matching the
            // editTrip path taken in onPublishButtonPressed.
            mRemoveListingButton.setVisibility(View.VISIBLE);
            mPublishButton.setText(R.string.update_listing);

            final ListingImages mImages = mListingData.getImages();
            if (mImages != null && !mImages.isEmpty()) {
                for (ImageData imageData : mImages.getData()) {
                    // Every existing image gets the same fallback drawable, derived from the
                    // selected activities, before the images are handed to the pager.
                    imageData.setDrawableImageId(SportActivitiesUtils.getDrawableFromSportActivities(mSelectedActivities));
                }
                addImages(mImages);
                showHideLargeAddImageButton(false);
            } else {
                showHideLargeAddImageButton(true);
            }
        } else {
            // Create mode uses the same currency fallback as edit mode, minus the listing's own
            // currency.
            final Currency currency = CorePreferences.getDefaultCurrency(getActivity());
            if (currency != null) {
                mCurrencyId = currency.getId();
                mCurrencyButton.setText(currency.getShortName());
                mCurrencyButton.setOnClickListener(null);
                mCurrencyButton.setEnabled(false);
            } else {
                mCurrencyButton.setText(R.string.currency);
                mCurrencyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCurrencyButtonListener != null) {
                            mCurrencyButtonListener.onCurrencyButtonPressed();
                        }
                    }
                });
            }
        }

        // Fields are always editable in this fragment; enableEdit pushes the mode to the base
        // class and to the two custom numeric fields.
        enableEdit(true);

        // The initial button color is computed before the watchers are attached. Later changes to
        // any of the six watched fields recompute it through mTextWatcher.
        updatePublishBtnState();
        mListingTitle.addTextChangedListener(mTextWatcher);
        mLocationText.addTextChangedListener(mTextWatcher);
        mActivitiesText.addTextChangedListener(mTextWatcher);
        mPriceText.addTextChangedListener(mTextWatcher);
        mPeopleText.addTextChangedListener(mTextWatcher);
        mListingDescription.addTextChangedListener(mTextWatcher);
    }

    /**
     * Forwards the edit flag to the base class views and to the price and people fields, which
     * keep their own edit state.
     */
    private void enableEdit(boolean editMode) {

        setEditMode(editMode);
        mPriceText.setEditMode(editMode);
        mPeopleText.setEditMode(editMode);

    }

    @Override
    public void onPublishButtonPressed() {

        boolean fieldsAreValid;
        final String title = mListingTitle.getText().toString();
        final Date dateFrom = mDatePicker.getFirstDate();
        final Date dateTo = mDatePicker.getEndDate();
        final String loc = mLocationText.getText();
        final String act = mActivitiesText.getText();
        final String price = mPriceText.getText();
        final String people = mPeopleText.getText();
        final String desc = mListingDescription.getText().toString();

        // The form counts as filled only when all six text fields are non-empty and both dates are
        // set. This is the same rule updatePublishBtnState uses to color the button.
        fieldsAreValid = !(TextUtils.isEmpty(title) || TextUtils.isEmpty(loc) || TextUtils.isEmpty(act) ||
                TextUtils.isEmpty(price) || TextUtils.isEmpty(people) || TextUtils.isEmpty(desc) || dateFrom == null || dateTo == null);

        if (!fieldsAreValid) {
            showAlertDialog(getString(R.string.popup_fill_fields_trip));
            return;
        }

        // Even a fully filled form is rejected if no currency id was ever set, since the request
        // carries the id as a string.
        if (mCurrencyId == -1) {
            Toaster.doToast(getActivity(), R.string.error);
            return;
        }

        // The request is rebuilt from the views on every press; dates go out in the year-month-day
        // form produced by DateTimeUtils.
        final BookableEvent event = new BookableEvent();
        event.setTitle(mListingTitle.getText().toString());
        event.setStartDate(DateTimeUtils.formatDateYYYYMMDD(mDatePicker.getFirstDate()));
        event.setEndDate(DateTimeUtils.formatDateYYYYMMDD(mDatePicker.getEndDate()));
        event.setDescription(mListingDescription.getText().toString());
        event.setActivities(mSelectedActivities);
        // Places are sent as the raw text, and price is parsed as a float, with "0" substituted
        // for empty text; both fields were already required non-empty above.
        event.setPlaces(TextUtils.isEmpty(mPeopleText.getText()) ? "0" : mPeopleText.getText());
        event.setTripPrice(Float.valueOf(TextUtils.isEmpty(mPriceText.getText()) ? "0" : mPriceText.getText()));
        event.setLocation(mLocationText.getText());
        event.setCurrency(String.valueOf(mCurrencyId));
        event.setImagesFilePaths(getImagePath());

        // The checks below run in order and stop at the first failure, so only one toast is shown
        // per press.
        boolean validationPassed = true;

        // validation
        if (TextUtils.isEmpty(event.getTitle())) {
            Toaster.doToast(getActivity(), R.string.no_title);
            validationPassed = false;
        } else if (TextUtils.isEmpty(event.getLocation())) {
            Toaster.doToast(getActivity(), R.string.no_location);
            validationPassed = false;
        } else if (event.getActivities() == null || event.getActivities().isEmpty()) {
            Toaster.doToast(getActivity(), R.string.no_activities);
            validationPassed = false;
        } else if (TextUtils.isEmpty(event.getStartDate())) {
            Toaster.doToast(getActivity(), R.string.no_start_date);
            validationPassed = false;
        } else if (TextUtils.isEmpty(event.getEndDate())) {
            Toaster.doToast(getActivity(), R.string.no_end_date);
            validationPassed = false;
        } else if (TextUtils.isEmpty(event.getDescription())) {
            Toaster.doToast(getActivity(), R.string.no_description);
            validationPassed = false;
        } else if (event.getTripPrice() <= 0) {
            Toaster.doToast(getActivity(), R.string.no_trip_price);
            validationPassed = false;
        }

        if (!validationPassed) {
            return;
        }

        // An existing listing is edited by its id; otherwise a new trip is created. Both paths
        // report back to onResponse or onError below.
        if (mListingData != null) {
            editTrip(event, mListingData.getId());
        } else {
            publishNewTrip(event);
        }
    }

    @Override
    public void onRemoveButtonPressed() {
        deleteTrip();
    }

    /**
     * Each branch needs RESULT_OK and a specific request code, so cancelled pickers change
     * nothing. The publish button color is refreshed on every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 8008) {
            // The location result casts the extra from data without a null check; a missing result
            // object simply leaves the location text unchanged.
            GoogleLocationSearchResult mGoogleLocationResult = (GoogleLocationSearchResult) data.getSerializableExtra("key_country_result");
            if (mGoogleLocationResult != null) {
                mLocationText.setText(mGoogleLocationResult.getFormattedAddress());
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 9009) {
            ActivitiesSelectedEvent selectedEvent = null;
            if (data != null) {
                selectedEvent = (ActivitiesSelectedEvent) data.getSerializableExtra("key_selected_activities");
            }
            // A missing extra keeps the previous activity selection. Otherwise the list is
            // replaced and the label redrawn from it.
            if (selectedEvent != null) {
                mSelectedActivities.clear();
                mSelectedActivities.addAll(selectedEvent.getWhatActivities());
                ViewUtils.updateActivitiesLabel(mActivitiesText, false, mSelectedActivities);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 7007) {
            // Either date may come back alone. Each one present updates the picker and, in edit
            // mode, is written into mListingData so the next date screen opens on the new values.
            if (data != null && (data.hasExtra("startDate") || data.hasExtra("endDate"))) {
                final Date mStartDate = (Date) data.getSerializableExtra("startDate");
                final Date mEndDate = (Date) data.getSerializableExtra("endDate");
                if (mStartDate != null) {
                    mDatePicker.setStartDate(mStartDate);
                    if (mListingData != null) {
                        mListingData.setDate_from(formatter.format(mStartDate));
                    }
                }
                if (mEndDate != null) {
                    mDatePicker.setEndDate(mEndDate);
                    if (mListingData != null) {
                        mListingData.setDate_to(formatter.format(mEndDate));
                    }
                }
            }
        }
        updatePublishBtnState();
    }

    /**
     * Shows progress, then snapshots the event's image paths into the upload queue before sending
     * the create request. onResponse depends on this queue being filled first.
     */
    private void publishNewTrip(BookableEvent event) {
        showProgressDialog();

        imagePathsToUpload.clear();
        imagePathsToUpload.addAll(event.getImagesFilePaths());
        Ballista.getInstance(getActivity()).addTrip(event, this);
    }

    /**
     * Same sequence as publishNewTrip, but sends an edit for the given offer id.
     */
    private void editTrip(@NonNull BookableEvent event, int offerId) {
        showProgressDialog();
        imagePathsToUpload.clear();
        imagePathsToUpload.addAll(event.getImagesFilePaths());
        Ballista.getInstance(getActivity()).editTrip(offerId, event, AddTripListingFragment.this);
    }

    @Override
    public void onResponse(final ListingDataResponse response) {
        // Marks listings as changed so other screens can see that stored listings changed.
        CorePreferences.setListingChanged(getActivity(), true);
        // The head of the queue is discarded before anything is uploaded, so only entries after
        // the first are sent. For example, three paths leave two, which uploadOtherImagesToBackend
        // then sends one after another.
        if ( imagePathsToUpload.size() > 0) {
            imagePathsToUpload.remove(0);
        }

        // Refetches the saved listing so mListingData points at the server copy and the button
        // reads update, even before the image uploads finish.
        tryToGetListingData(response);

        // The success dialog is shown here only when nothing is left to upload; otherwise it is
        // shown by the last upload's callback.
        if (imagePathsToUpload.size() > 0) {
            uploadOtherImagesToBackend(response);
        } else {
            dismissProgressDialog();
            final GuidebaseUser user = UserSession.getInstance().getGuidebaseUser();
            final UserType mUserType = UserSession.getInstance().getCurrentUserType();

            // A verified guide sees the trip-added message; any other user, or a missing user,
            // sees the verification notice. An edit shows the updated message instead.
            final int message = (mUserType == UserType.GUIDE && user != null && user.isVerified())
                    ? R.string.trip_added : R.string.guide_tour_add_verification;
            showAlertDialog(mListingData != null ? R.string.trip_updated : message,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Uploads the queue head to the listing id from the save response. Each success removes that
     * entry and recurses, so images go up strictly one at a time in queue order.
     */
    private void uploadOtherImagesToBackend(final ListingDataResponse data) {
        final ImageData imageToUpload = imagePathsToUpload.get(0);
        // The ImageData name is used as a local file path for the upload.
        File file = new File(imageToUpload.getName());
        Ballista.getInstance(getActivity()).uploadTripImage(data.getData().getId(), file, new ResponseListener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse object) {
                // Removing the exact object, rather than index 0, keeps the queue consistent with
                // the entry that was just uploaded.
                imagePathsToUpload.remove(imageToUpload);
                if (imagePathsToUpload.size() > 0) {
                    uploadOtherImagesToBackend(data);
                } else {
                    dismissProgressDialog();
                    final GuidebaseUser user = UserSession.getInstance().getGuidebaseUser();
                    final UserType mUserType = UserSession.getInstance().getCurrentUserType();

                    final int message = (mUserType == UserType.GUIDE && user != null && user.isVerified())
                            ? R.string.trip_added : R.string.guide_tour_add_verification;
                    showAlertDialog(mListingData != null ? R.string.trip_updated : message,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            getActivity().finish();
                        }
                    });
                }
            }

            @Override
            public void onError(Object error) {
                dismissProgressDialog();
                Toaster.doToast(getActivity(), error);
            }
        });
    }

    /**
     * A failed create or edit drops all queued images so a later publish starts with a fresh
     * queue.
     */
    @Override
    public void onError(Object error) {
        dismissProgressDialog();
        imagePathsToUpload.clear();
        showAlertDialog(getString(R.string.add_trip_failed));
    }

    /**
     * Requests the listing by the id in the save response. Failures are ignored, leaving
     * mListingData and the button label as they were.
     */
    private void tryToGetListingData(ListingDataResponse data) {

        Ballista.getInstance(getActivity()).requestListingData(String.valueOf(data.getData().getId()), true, new ResponseListener<ListingData>() {
            @Override
            public void onResponse(ListingData data ) {
                // The callback may arrive after the fragment has left its activity; in that case
                // nothing is updated.
                if (getActivity() != null) {
                    mListingData = data;
                    mPublishButton.setText(R.string.update_listing);
                }
            }

            @Override
            public void onError(Object error) {

            }
        });
    }

    /**
     * Registration is tied to the visible lifecycle, and the isRegistered check prevents a
     * duplicate registration if onStart runs again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregisters when stopped, so currency events posted while the fragment is not visible are
     * not delivered to it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Called by EventBus on the main thread when a currency is chosen. It sets both the button
     * label and the id that publishing checks.
     */
    public void onEventMainThread(CurrencySelectedEvent event) {
        mCurrencyButton.setText(event.getCurrency().getShortName());
        mCurrencyId = event.getCurrency().getId();
    }

    @Override
    public void onDeleteImageButtonPressed(final ImageData imageData, final int position) {

        // An id of -1 is removed from the pager at once. Any other id is deleted on the server
        // first, and the pager is updated only on success; errors leave the image shown.
        final int mImageId = imageData.getId();

        if (mImageId == -1) {
            removeImageFromViewPager(position);
        } else {
            Ballista.getInstance(getActivity()).deleteTripImage(mImageId, new ResponseListener<String>() {
                @Override
                public void onResponse(String object) {
                    removeImageFromViewPager(position);
                }

                @Override
                public void onError(Object error) {
                }
            });
        }
    }

    /**
     * Does nothing in create mode. In edit mode it asks for confirmation, then deletes by id,
     * marks listings as changed and closes the activity on success.
     */
    private void deleteTrip() {
        if (mListingData != null) {
            final int mTripId = mListingData.getId();
            showAlertDialogWContinueBtn(R.string.trip_delete_guide_popup_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    showProgressDialog();
                    Ballista.getInstance(getActivity()).deleteTrip(mTripId, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String object) {
                            dismissProgressDialog();
                            CorePreferences.setListingChanged(getActivity(), true);
                            getActivity().finish();
                        }

                        @Override
                        public void onError(Object error) {
                            dismissProgressDialog();
                            showAlertDialog(R.string.trip_delete_failed);
                        }
                    });
                }
            });
        }
    }

    /**
     * Checks the same eight fields as onPublishButtonPressed and only recolors the button; it is
     * never disabled, so pressing it with gaps shows the fill-fields dialog.
     */
    private void updatePublishBtnState() {

        boolean isValid;

        final String title = mListingTitle.getText().toString();
        final Date dateFrom = mDatePicker.getFirstDate();
        final Date dateTo = mDatePicker.getEndDate();
        final String loc = mLocationText.getText();
        final String act = mActivitiesText.getText();
        final String price = mPriceText.getText();
        final String people = mPeopleText.getText();
        final String desc = mListingDescription.getText().toString();


        isValid = !(TextUtils.isEmpty(title) || TextUtils.isEmpty(loc) || TextUtils.isEmpty(act) ||
                TextUtils.isEmpty(price) || TextUtils.isEmpty(people) || TextUtils.isEmpty(desc) || dateFrom == null || dateTo == null);

        if (!isValid) {
            mPublishButton.setBackgroundColor(getResources().getColor(R.color.silverChalice));
        } else {
            mPublishButton.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
        }
    }

    /**
     * Only afterTextChanged does work, recomputing the publish button color after any edit to a
     * watched field.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updatePublishBtnState();
        }
    };
}
