/*
 * Drives a screen for creating or editing an availability listing, chosen by whether a ListingData
 * arrives in the fragment arguments. bindUi fills the shared form from that listing, or from
 * preset dates and the default currency. Location, activity and date pickers run as separate
 * activities, and their results come back through onActivityResult under request codes 8008, 9009
 * and 7007. Currency choices arrive as EventBus events while the fragment is started. Publishing
 * validates the form and sends an add or edit request. onResponse then uploads the remaining
 * images one at a time before showing a result dialog and finishing the host activity.
 */
package com.welmedor.android.guidebase.availability.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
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
import com.welmedor.android.guidebase.common.views.BookingRadiusPickerView;
import com.welmedor.android.guidebase.common.views.BorderIconTextView;
import com.welmedor.android.guidebase.common.views.CurrencyIconEditText;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.BaseBackendStatusResponse;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.model.entities.rest.booking.BookableEvent;
import com.welmedor.android.guidebase.model.entities.rest.listings.ImageData;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingDataResponse;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingImages;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingPlace;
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

public class AddAvailabilityListingFragment extends AbstractListingFragment implements ResponseListener<ListingDataResponse> {

    /**
     * Formats picker dates as dash-separated year, month and day for ListingData date fields.
     * Locale.ENGLISH keeps the digits and separators the same whatever the device locale is.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Null in create mode and non-null in edit mode. Nearly every branch below tests it to choose
     * between adding and editing, and between the create and update messages.
     */
    private ListingData mListingData;
    private BorderIconTextView mActivitiesText;
    private CurrencyIconEditText mDailyRatesText;
    private BookingRadiusPickerView mLocationPicker;
    private TypefaceButton mCurrencyButton;
    private CurrencyButtonListener mCurrencyButtonListener;
    /**
     * -1 means no currency is chosen yet, and onPublishButtonPressed refuses to send while it
     * stays -1. It is set from the listing, from the default currency, or later from a
     * CurrencySelectedEvent.
     */
    private int mCurrencyId = -1;

    /**
     * Image entries still waiting to go to the backend for the current add or edit. The list is
     * filled from the event when a request is sent, and shrunk by onResponse and
     * uploadOtherImagesToBackend.
     */
    private final List<ImageData> imagePathsToUpload = new ArrayList<>();
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host only if it implements CurrencyButtonListener. Otherwise the currency
        // button click handlers find null and do nothing.
        if (activity != null && activity instanceof CurrencyButtonListener) {
            mCurrencyButtonListener = (CurrencyButtonListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means a currency click after detach reaches no stale activity.
        mCurrencyButtonListener = null;
    }

    /**
     * Builds an edit-mode fragment. When data is null the bundle stays empty, so onCreate leaves
     * mListingData null and the screen acts as create mode.
     */
    public static AddAvailabilityListingFragment getInstance(ListingData data) {
        Bundle args = new Bundle();
        if (data != null) {
            args.putSerializable("data", data);
        }
        AddAvailabilityListingFragment fragment = new AddAvailabilityListingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a create-mode fragment with preset dates. bindUi reads them back under the same
     * "startDate" and "endDate" keys, and either may be null.
     */
    public static AddAvailabilityListingFragment getInstance(Date mStartDate, Date mEndDate) {
        Bundle args = new Bundle();
        args.putSerializable("startDate", mStartDate);
        args.putSerializable("endDate", mEndDate);
        AddAvailabilityListingFragment fragment = new AddAvailabilityListingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the listing once here so it is ready before bindUi runs and decides which way to
        // fill the form.
        mListingData = ((getArguments() != null) ? (ListingData) getArguments().getSerializable("data") : null);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_availability_content;
    }

    @Override
    public void bindUi(@NonNull View layoutView) {
        mLocationPicker = (BookingRadiusPickerView) layoutView.findViewById(R.id.content_location);
        mActivitiesText = (BorderIconTextView) layoutView.findViewById(R.id.content_activities);
        mDailyRatesText = (CurrencyIconEditText) layoutView.findViewById(R.id.content_daily_rates);
        mCurrencyButton = (TypefaceButton) layoutView.findViewById(R.id.content_currency_button);

        // Opens the location chooser. Its result returns as request 8008 and becomes the picker
        // text in onActivityResult.
        mLocationPicker.setBookingRadiusPickerListener(new BookingRadiusPickerView.IBookingRadiusPickerListener() {
            @Override
            public void onLocationPressed() {
                Intent intent = RegisterSelectCountriesActivity.getLaunchIntent(getActivity(), getString(R.string.location), false);
                startActivityForResult(intent, 8008);
                getActivity().overridePendingTransition(R.anim.translate_left_in , R.anim.stay);
            }
        });

        mActivitiesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current activity selection so the chooser can start from it. The
                // reply comes back as request 9009 and replaces mSelectedActivities.
                Intent intent = LocationsWhatActivity.getLaunchIntent(getActivity(), false, mSelectedActivities, false, false);
                startActivityForResult(intent, 9009);
                getActivity().overridePendingTransition(R.anim.translate_left_in , R.anim.stay);
            }
        });

        setRemoveButtonTitle(R.string.delete_availability);
        mDatePicker.setBookingDatePickerListener(new BookingDatePickerView.IBookingDatePickerListener() {
            @Override
            public void onFirstDatePressed() {
                // In edit mode the picker screen gets the real listing. In create mode a temporary
                // listing is built that carries only the current start date, the LISTING type and
                // a fixed id.
                ListingData data;
                if (mListingData != null){
                    data = mListingData;
                }else {
                    data = new ListingData();
                    data.setDate_from(mDatePicker.getFirstDate() != null ? formatter.format(mDatePicker.getFirstDate()) : null);
                    data.setType(CellOfferType.LISTING.toString());
                    data.setId(1911);
                }
                // FIRST asks the picker to change only the start date, while onLastDatePressed
                // asks for BOTH and also passes the end date. Both reply as request 7007.
                Intent mDatePickerIntent = PickListingDateActivity.getLaunchIntent(getActivity(), data, PickListingDateFragment.DateToChangeType.FIRST);
                startActivityForResult(mDatePickerIntent, 7007);
                getActivity().overridePendingTransition(R.anim.translate_left_in , R.anim.stay);
            }

            @Override
            public void onLastDatePressed() {
                ListingData data;
                if (mListingData != null){
                    data = mListingData;
                }else {
                    data = new ListingData();
                    data.setDate_from(mDatePicker.getFirstDate() != null ? formatter.format(mDatePicker.getFirstDate()) : null);
                    data.setDate_to(mDatePicker.getEndDate() != null ? formatter.format(mDatePicker.getEndDate()) : null);
                    data.setType(CellOfferType.LISTING.toString());
                    data.setId(1911);
                }

                Intent mDatePickerIntent = PickListingDateActivity.getLaunchIntent(getActivity(), data, PickListingDateFragment.DateToChangeType.BOTH);
                startActivityForResult(mDatePickerIntent, 7007);
                getActivity().overridePendingTransition(R.anim.translate_left_in , R.anim.stay);
            }
        });

        // Preset dates from the create-mode factory are applied first. In edit mode the listing's
        // own dates replace them a few lines below.
        Date mStartDate = getArguments() != null ? (Date) getArguments().getSerializable("startDate") : null;
        Date mEndDate = getArguments() != null ? (Date) getArguments().getSerializable("endDate") : null;

        mDatePicker.setStartDate(mStartDate);
        mDatePicker.setEndDate(mEndDate);
        mDailyRatesText.setNumberInputType();
        showHideLargeAddImageButton(true);

        if (mListingData != null){//edit listing
            mListingTitle.setText(mListingData.getName());
            mListingDescription.setText(mListingData.getDescription());
            // The location is read without a null check, so an edited listing must carry a
            // location object. Only its place may be null, in which case the picker keeps no
            // "city, country" text.
            ListingPlace mPlace = mListingData.getLocation().getPlace();
            if (mPlace != null){
                mLocationPicker.setText(String.format("%s, %s", mPlace.getCity(), mPlace.getCountry()));
            }

            mLocationPicker.setRadius(mListingData.getRadius());
            // Rebuilds the rate with two decimals using the default locale, then turns any comma
            // into a dot. For example, a stored rate that parses to 12.5 becomes "12,50" under a
            // comma-decimal locale, and the replace turns that into "12.50".
            mDailyRatesText.setText(String.format("%.2f",ViewUtils.formatStringToFloat(mListingData.getRate())).replaceAll(",", "."));
            mDatePicker.setStartDate(DateTimeUtils.stringToDate(mListingData.getDate_from()));
            mDatePicker.setEndDate(DateTimeUtils.stringToDate(mListingData.getDate_to()));
            CurrencyInfo currencyInfo = mListingData.getCurrency();
            // Currency is chosen in this order: the listing's own currency, then the stored
            // default, then manual choice. When a currency is known, the button is disabled and
            // loses its listener so the user cannot change it.
            if (currencyInfo != null){
                mCurrencyId = currencyInfo.getId();
                mCurrencyButton.setText(currencyInfo.getShortName());
                mCurrencyButton.setOnClickListener(null);
                mCurrencyButton.setEnabled(false);
            } else {
                Currency currency = CorePreferences.getDefaultCurrency(getActivity());
                if (currency != null){
                    mCurrencyId = currency.getId();
                    mCurrencyButton.setText(currency.getShortName());
                    mCurrencyButton.setOnClickListener(null);
                    mCurrencyButton.setEnabled(false);
                } else {
                    // With no currency known, the button stays live and asks the host to show a
                    // chooser. The answer arrives later through onEventMainThread.
                    mCurrencyId = -1;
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
            // Copies the listing's activities into the shared selection, which later feeds the
            // activities chooser and the event sent on publish.
            mSelectedActivities.clear();
            mSelectedActivities.addAll(mListingData.getActivities());
            ViewUtils.updateActivitiesLabel(mActivitiesText, false, mSelectedActivities);
            mRemoveListingButton.setVisibility(View.VISIBLE);
            ListingImages images = mListingData.getImages();
            if (images != null && !images.isEmpty()) {
                // Sets every existing image's placeholder drawable from the selected activities
                // before the images are added to the pager.
                for (ImageData imageData : images.getData()) {
                    imageData.setDrawableImageId(SportActivitiesUtils.getDrawableFromSportActivities(mSelectedActivities));
                }
                addImages(images);
                showHideLargeAddImageButton(false);
            } else {
                showHideLargeAddImageButton(true);
            }
        } else {
            // Create mode uses the same currency rules as edit mode, minus the listing's currency.
            // mCurrencyId keeps its initial -1 when no default exists.
            Currency currency = CorePreferences.getDefaultCurrency(getActivity());
            if (currency != null){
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
        enableEditMode(true);

        // Colours the publish button once for the filled-in state. The watchers added afterwards
        // keep it current as any of the five text fields changes, so fills done above do not fire
        // them.
        updatePublishBtnState();
        mListingTitle.addTextChangedListener(mTextWatcher);
        mLocationPicker.addTextChangedListener(mTextWatcher);
        mActivitiesText.addTextChangedListener(mTextWatcher);
        mDailyRatesText.addTextChangedListener(mTextWatcher);
        mListingDescription.addTextChangedListener(mTextWatcher);
    }

    /**
     * Applies the edit flag both to the base form and to the rate field, which keeps its own edit
     * state.
     */
    private void enableEditMode(boolean edit) {
        setEditMode(edit);
        mDailyRatesText.setEditMode(edit);
    }

    @Override
    public void onPublishButtonPressed() {
        String title = mListingTitle.getText().toString();
        Date dateFrom = mDatePicker.getFirstDate();
        Date dateTo = mDatePicker.getEndDate();
        String location = mLocationPicker.getText();
        String activities = mActivitiesText.getText();
        String price = mDailyRatesText.getText();
        String desc = mListingDescription.getText().toString();
        // A field counts as empty here when its text is empty or a picker date is null. Any empty
        // field shows one general popup, and nothing is sent.
        boolean all_fields_are_not_empty = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(location) && !TextUtils.isEmpty(activities) && !TextUtils.isEmpty(price) &&
                 !TextUtils.isEmpty(desc) && dateFrom != null && dateTo != null;

        if (!all_fields_are_not_empty) {
            showAlertDialog(getString(R.string.popup_fill_fields_listing));
        } else {
            if (mCurrencyId == -1) {
                Toaster.doToast(getActivity(), R.string.please_select_currency);
                return;
            }

            // The event is filled from the widgets rather than from mListingData, so edits made on
            // screen are what get sent in both add and edit mode.
            BookableEvent event = new BookableEvent();
            event.setTitle(mListingTitle.getText().toString());
            event.setStartDate(DateTimeUtils.formatDateYYYYMMDD(mDatePicker.getFirstDate()));
            event.setEndDate(DateTimeUtils.formatDateYYYYMMDD(mDatePicker.getEndDate()));
            event.setDescription(mListingDescription.getText().toString());
            event.setActivities(mSelectedActivities);
            event.setRadius(mLocationPicker.getRadius());
            float mDailyRate = 0f;
            try{
                // An empty rate becomes "0". Text that is not a number leaves the rate at 0
                // because the exception is swallowed. Either way the rate check below stops the
                // request, so for example "abc" gives 0 and shows the no-daily-rate toast.
                mDailyRate = Float.valueOf(TextUtils.isEmpty(mDailyRatesText.getText()) ? "0" : mDailyRatesText.getText());
            } catch (NumberFormatException e) {}
            event.setDailyRate(mDailyRate);
            event.setLocation(mLocationPicker.getText());
            event.setCurrency(String.valueOf(mCurrencyId));
            event.setImagesFilePaths(getImagePath());

            // The checks run in order and the first failing one shows its toast. After the
            // empty-field gate above, this chain mainly catches a price text that is present but
            // parses to zero or less, such as "0".
            if (TextUtils.isEmpty(event.getTitle())) {
                Toaster.doToast(getActivity(), getString(R.string.no_title));
            } else if (TextUtils.isEmpty(event.getLocation())) {
                Toaster.doToast(getActivity(), getString(R.string.no_location));
            } else if (event.getActivities() == null || event.getActivities().isEmpty()) {
                Toaster.doToast(getActivity(), getString(R.string.no_activities));
            } else if (TextUtils.isEmpty(event.getStartDate())) {
                Toaster.doToast(getActivity(), getString(R.string.no_start_date));
            } else if (TextUtils.isEmpty(event.getEndDate())) {
                Toaster.doToast(getActivity(), getString(R.string.no_end_date));
            } else if (TextUtils.isEmpty(event.getDescription())) {
                Toaster.doToast(getActivity(), getString(R.string.no_description));
            } else if (event.getDailyRate() <= 0) {
                Toaster.doToast(getActivity(), getString(R.string.no_daily_rate));
            } else {
                // The same event goes to the edit call when a listing exists and to the add call
                // otherwise. Both report back to this fragment's onResponse and onError.
                if (mListingData != null){
                    editAvailability(event);
                }else{
                    publishAvailability(event);
                }
            }
        }
    }

    @Override
    public void onRemoveButtonPressed() {
        deleteListing();
    }

    private void deleteListing(){
        // Deletion works only in edit mode, and only after the user confirms. On success the
        // listing-changed flag is set and the host activity closes. On failure the form stays open
        // with an alert.
        if (mListingData != null){
             showAlertDialogWOkBtn(R.string.guide_delete_availability_popup_message, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                     int mTripId = mListingData.getId();
                     showProgressDialog();
                     Ballista.getInstance(getActivity()).deleteListing(mTripId, new ResponseListener<String>(){
                         @Override
                         public void onResponse(String data) {
                             dismissProgressDialog();
                             CorePreferences.setListingChanged(getActivity(), true);
                             getActivity().finish();
                         }

                         @Override
                         public void onError (Object error){
                             dismissProgressDialog();
                             showAlertDialog(R.string.delete_listing_failed);
                         }
                     });
                 }
             });
         }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch acts only on RESULT_OK and the request code of the chooser that was
        // launched, so a cancelled chooser leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 8008) {
            GoogleLocationSearchResult mGoogleLocationResult = (GoogleLocationSearchResult) data.getSerializableExtra("key_country_result");

            if (mGoogleLocationResult != null) {
                mLocationPicker.setText(mGoogleLocationResult.getFormattedAddress());
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 9009) {
            ActivitiesSelectedEvent whatEvent = data != null ? (ActivitiesSelectedEvent) data.getSerializableExtra("key_selected_activities") : null;
            if (whatEvent != null) {
                mSelectedActivities.clear();
                mSelectedActivities.addAll(whatEvent.getWhatActivities());
                ViewUtils.updateActivitiesLabel(mActivitiesText, false, mSelectedActivities);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 7007) {
            // The picker may return only one of the two dates. Each date that is present updates
            // the picker and, in edit mode, the listing's stored date. That way a later picker
            // launch starts from the new value.
            if (data != null && (data.hasExtra("startDate") || data.hasExtra("endDate"))) {
                Date mStartDate = (Date) data.getSerializableExtra("startDate");
                Date mEndDate = (Date) data.getSerializableExtra("endDate");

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
        // Runs after every result, cancelled ones included, because a date change fires no text
        // watcher.
        updatePublishBtnState();
    }

    /**
     * Resets the pending image list to this event's images before sending, so entries left from an
     * earlier failed attempt are not uploaded again.
     */
    public void publishAvailability(@NonNull BookableEvent e) {
        showProgressDialog();
        imagePathsToUpload.clear();
        imagePathsToUpload.addAll(e.getImagesFilePaths());
        Ballista.getInstance(getActivity()).addListing(e, this);
    }

    private void editAvailability(@NonNull BookableEvent e){
        showProgressDialog();
        imagePathsToUpload.clear();
        imagePathsToUpload.addAll(e.getImagesFilePaths());
        // Uses the edited listing's id. mListingData must be non-null here, which
        // onPublishButtonPressed ensures before calling this.
        Ballista.getInstance(getActivity()).editListing(mListingData.getId(), e, this);
    }

    @Override
    public void onResponse(final ListingDataResponse data) {
        // Marks the listing list as changed as soon as the add or edit succeeds, even if image
        // uploads fail later.
        CorePreferences.setListingChanged(getActivity(), true);
        // The first pending entry is dropped without an upload call here, and only the rest go
        // through uploadOtherImagesToBackend. For example, three entries A, B and C become B and
        // C, and C is uploaded before B.
        if (imagePathsToUpload.size() > 0){imagePathsToUpload.remove(0);}
        if (imagePathsToUpload.size() > 0){
            uploadOtherImagesToBackend(data);
        }else{
            dismissProgressDialog();
            // Edit mode says the listing was updated. A new listing says it was added when the
            // user session is verified, and otherwise shows the verification message.
            int mString = mListingData != null ? R.string.listing_is_updated : (UserSession.getInstance().isVerified() ? R.string.new_listing_is_added : R.string.guide_tour_add_verification);
            showAlertDialog(mString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Uploads the last pending entry, treating its name as a file path, to the listing id from the
     * response. On success it removes that entry and calls itself again, so uploads run one at a
     * time until the list is empty.
     */
    private void uploadOtherImagesToBackend (final ListingDataResponse data){
        final ImageData imageToUpload = imagePathsToUpload.get(imagePathsToUpload.size()-1);
        File imageFile = new File(imageToUpload.getName());
        Ballista.getInstance(getActivity()).uploadTripImage(data.getData().getId(), imageFile, new ResponseListener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                imagePathsToUpload.remove(imageToUpload);
                if (imagePathsToUpload.size() > 0) {
                    uploadOtherImagesToBackend(data);
                } else {
                    dismissProgressDialog();
                    int message = mListingData != null ? R.string.listing_is_updated : (UserSession.getInstance().isVerified() ? R.string.new_listing_is_added : R.string.guide_tour_add_verification);
                    showAlertDialog(message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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

    @Override
    public void onError(Object error) {
        dismissProgressDialog();
        imagePathsToUpload.clear();
        showAlertDialog(R.string.add_listing_failed);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered checks keep a repeated onStart or onStop from registering twice or
        // unregistering when not registered. Currency events are received only between onStart and
        // onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * greenrobot EventBus calls this on the main thread because of the method name. It updates the
     * button text and mCurrencyId even when the button was disabled by a preset currency.
     */
    public void onEventMainThread(CurrencySelectedEvent e) {
        if (e != null) {
            Currency currency = e.getCurrency();

            if (currency != null) {
                mCurrencyButton.setText(currency.getShortName());
                mCurrencyId = currency.getId();
            }
        }
    }

    @Override
    public void onDeleteImageButtonPressed(final ImageData imageData, final int position) {
        final int mImageId = imageData.getId();
        // An id of -1 is removed from the pager only, with no backend call. Any other id is
        // removed only after the backend confirms the delete.
        if (mImageId == -1) {
            removeImageFromViewPager(position);
        } else {
            Ballista.getInstance(getActivity()).deleteListingImage(mImageId, new ResponseListener<String>() {
                @Override
                public void onResponse(String data) {
                    removeImageFromViewPager(position);
                }
                @Override
                public void onError(Object error) {
                }
            });
        }
    }

    /**
     * Only afterTextChanged does work, and it recolours the publish button after each edit.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            updatePublishBtnState();
        }
    };

    /**
     * Repeats the empty-field test from onPublishButtonPressed but only changes the button colour:
     * grey when something is missing, red when all is filled. The real checks still run when the
     * button is pressed.
     */
    private void updatePublishBtnState() {
        String title = mListingTitle.getText().toString();
        Date dateFrom = mDatePicker.getFirstDate();
        Date dateTo = mDatePicker.getEndDate();
        String location = mLocationPicker.getText();
        String activities = mActivitiesText.getText();
        String price = mDailyRatesText.getText();
        String desc = mListingDescription.getText().toString();
        boolean all_fields_are_not_empty = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(location) && !TextUtils.isEmpty(activities) && !TextUtils.isEmpty(price) &&
                !TextUtils.isEmpty(desc) && dateFrom != null && dateTo != null;

        if (!all_fields_are_not_empty) {
            mPublishButton.setBackgroundColor(getResources().getColor(R.color.silverChalice));
        } else {
            mPublishButton.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
        }
    }
}
