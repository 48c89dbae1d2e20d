/*
 * Shows a calendar of a user's listings and trips and lets the user mark a single date or a
 * start-to-end range, reporting each choice to an OnListingDataItemSelectedListener. Factory
 * methods pack arguments into a Bundle, and onAttach unpacks it into fields. onActivityCreated
 * then sets up the picker and either paints the listing being edited locally or fetches the user's
 * listings, filtered by mType. mFirstDate and mLastDate hold the range in progress and are shared
 * by onDateSelected, the reset event and the fetch callback. The picker is bound in onViewCreated,
 * so every later call on it depends on that step having run.
 */
package com.welmedor.android.guidebase.calendar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmedor.android.cobecalendar.cobe.OnCalendarItemSelectedListener;
import com.welmedor.android.cobecalendar.cobe.model.CellModel;
import com.welmedor.android.cobecalendar.cobe.model.CellOfferType;
import com.welmedor.android.cobecalendar.square.CalendarPickerView;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingDataArrayWrapper;
import com.welmedor.android.guidebase.search.events.ResetDatesEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The fragment registers itself on the picker for item taps, invalid-date taps and date taps, so
 * the picker drives the selection logic below.
 */
public class CalendarMainFragment extends BaseFragment implements OnCalendarItemSelectedListener,
                                                                  CalendarPickerView.OnInvalidDateSelectedListener,
                                                                  CalendarPickerView.OnDateSelectedListener {

    /**
     * Argument keys for the factory Bundle; the optional load flag uses the literal "loadData" key
     * rather than a constant.
     */
    private static final String KEY_USER = "key_user";
    private static final String KEY_VIEW_ONLY = "key_view_only";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_GUIDE_LISTING_DATA = "key_guide_listing";
    private static final String KEY_SHOW_MY_LISTING_DATA = "key_show_my_listing_data";
    private static final String KEY_DATE_TO_CHANGE_TYPE = "key_date_to_change_type";

    private long userId;
    private boolean viewOnly;

    private CalendarPickerView mCalendarPickerView;
    /**
     * May stay null; every callback checks it before use.
     */
    private OnListingDataItemSelectedListener mListener;
    /**
     * Holds the listings from the last fetch after filtering. A null getData() means nothing has
     * been fetched, which prepareData uses to avoid a second request. onDateSelected checks taps
     * for clashes against this list.
     */
    private final ListingDataArrayWrapper mDataSource = new ListingDataArrayWrapper();
    // Type: 0 shows all listing data, 5 and 15 select listings, 10 selects trips
    private int mType;
    private ListingData mListingDataToEdit;
    /**
     * Both flags keep these defaults when the factory used leaves their keys out.
     */
    private boolean showMyListingData = true;
    private boolean shouldLoadData = true;
    /**
     * Only the fourth factory sets this; the fetch callback pre-selects the edited listing's start
     * only when it is BOTH.
     */
    private PickListingDateFragment.DateToChangeType mListingRangeToEdit;

    /**
     * Parses the listing date_from and date_to strings in year-month-day form; callers catch and
     * log the ParseException thrown for text that does not match.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Selection state: both null means nothing is picked, only mFirstDate means the end is
     * awaited, and both set means a full range, which the next accepted tap clears.
     */
    private Date mFirstDate;
    private Date mLastDate;

    /**
     * Leaves the listing and show-my-listing keys out, so prepareData always takes the fetch path.
     */
    public static CalendarMainFragment newInstance(long userId, boolean viewOnly, int type) {
        Bundle b = new Bundle();
        b.putLong(KEY_USER, userId);
        b.putBoolean(KEY_VIEW_ONLY, viewOnly);
        b.putInt(KEY_TYPE, type);

        CalendarMainFragment fragment = new CalendarMainFragment();
        fragment.setArguments(b);

        return fragment;
    }

    public static CalendarMainFragment newInstance(long userId, @Nullable ListingData dataToShow, boolean viewOnly, int type, boolean showMyListingData) {
        Bundle b = new Bundle();
        b.putLong(KEY_USER, userId);
        b.putSerializable(KEY_GUIDE_LISTING_DATA, dataToShow);
        b.putBoolean(KEY_VIEW_ONLY, viewOnly);
        b.putInt(KEY_TYPE, type);
        b.putBoolean(KEY_SHOW_MY_LISTING_DATA, showMyListingData);

        CalendarMainFragment fragment = new CalendarMainFragment();
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Passing loadData false when no listing is shown makes prepareData do nothing, so the
     * calendar stays empty.
     */
    public static CalendarMainFragment newInstance(long userId, @Nullable ListingData dataToShow, boolean viewOnly, int type, boolean showMyListingData, boolean loadData) {
        Bundle b = new Bundle();
        b.putLong(KEY_USER, userId);
        b.putSerializable(KEY_GUIDE_LISTING_DATA, dataToShow);
        b.putBoolean(KEY_VIEW_ONLY, viewOnly);
        b.putInt(KEY_TYPE, type);
        b.putBoolean(KEY_SHOW_MY_LISTING_DATA, showMyListingData);
        b.putBoolean("loadData", loadData);

        CalendarMainFragment fragment = new CalendarMainFragment();
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Always editable with mode 15, but handleBundle overrides that mode from the listing's own
     * type, so a LISTING ends up as 5 and a TRIP as 10.
     */
    public static CalendarMainFragment newInstance(long userId, @NonNull ListingData data, PickListingDateFragment.DateToChangeType type) {
        Bundle b = new Bundle();
        b.putLong(KEY_USER, userId);
        b.putSerializable(KEY_GUIDE_LISTING_DATA, data);
        b.putSerializable(KEY_DATE_TO_CHANGE_TYPE, type);
        b.putInt(KEY_TYPE, 15);
        b.putBoolean(KEY_VIEW_ONLY, false);

        CalendarMainFragment fragment = new CalendarMainFragment();
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Arguments are read on every attach, so each field is reset from the Bundle whenever the
     * fragment is re-attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        if (args != null) {
            handleBundle(args);
        }
    }

    /**
     * Only keys that are present overwrite fields. KEY_TYPE is read before the listing so the
     * listing's type wins: type 0 with a TRIP listing gives mType 10. CellOfferType.valueOf throws
     * IllegalArgumentException for a type string that matches no constant, and a null type string
     * fails on toUpperCase.
     */
    private void handleBundle(@NonNull Bundle args) {
        if (args.containsKey(KEY_USER)) {
            userId = args.getLong(KEY_USER);
        }

        if (args.containsKey(KEY_VIEW_ONLY)) {
            viewOnly = args.getBoolean(KEY_VIEW_ONLY);
        }

        if (args.containsKey(KEY_TYPE)) {
            mType = args.getInt(KEY_TYPE);
        }

        if (args.containsKey("loadData")) {
            shouldLoadData = args.getBoolean("loadData");
        }

        if (args.containsKey(KEY_GUIDE_LISTING_DATA)) {
            mListingDataToEdit = (ListingData) args.getSerializable(KEY_GUIDE_LISTING_DATA);

            if (mListingDataToEdit != null) {
                // Upper-casing with the English locale makes a lowercase type string map to its
                // constant whatever the device locale is.
                CellOfferType workType = CellOfferType.valueOf(mListingDataToEdit.getType().toUpperCase(Locale.ENGLISH));

                if (workType == CellOfferType.LISTING) {
                    mType = 5;
                } else if (workType == CellOfferType.TRIP) {
                    mType = 10;
                }
            }
        }

        if (args.containsKey(KEY_SHOW_MY_LISTING_DATA)) {
            showMyListingData = args.getBoolean(KEY_SHOW_MY_LISTING_DATA);
        }

        if (args.containsKey(KEY_DATE_TO_CHANGE_TYPE)) {
            mListingRangeToEdit = (PickListingDateFragment.DateToChangeType) args.getSerializable(KEY_DATE_TO_CHANGE_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prepareUi(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so ResetDatesEvent is delivered only while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Both branches clear the highlight and the range; they differ only in whether the listener is
     * told that nothing is selected.
     */
    public void onEvent(ResetDatesEvent event) {
        if (event.shouldCallOnNothingSelected()) {
            mCalendarPickerView.cleanLastHighlightedDate();
            mFirstDate = null;
            mLastDate = null;

            if (mListener != null) {
                mListener.onNothingSelected();
            }
        } else {
            mCalendarPickerView.cleanLastHighlightedDate();
            mFirstDate = null;
            mLastDate = null;
        }
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        // Until this runs mCalendarPickerView is null, and every other method calls it without a
        // check.
        mCalendarPickerView = (CalendarPickerView) layoutView.findViewById(R.id.content_calendar);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The calendar must be initialised first, because prepareData paints listings into it.
        initCalendar();
        prepareData();
    }

    /**
     * Adding 1 to DAY_OF_WEEK moves the date forward one day, so selectable dates run from
     * tomorrow to 35 years ahead. View-only mode picks a single date and is display-only;
     * otherwise ranges are picked. Index 0 of the weekday array is empty because Calendar.SUNDAY
     * is 1.
     */
    private void initCalendar() {
        final Calendar fromDate = Calendar.getInstance();
        fromDate.add(Calendar.DAY_OF_WEEK, 1);
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 35);

        mCalendarPickerView.init(fromDate.getTime(), nextYear.getTime())
                           .inMode(viewOnly ? CalendarPickerView.SelectionMode.SINGLE : CalendarPickerView.SelectionMode.RANGE)
                           .withSelectedDate(fromDate.getTime())
                           .setDisplayOnly(viewOnly)
                           .setShortWeekdays(new String[] { "", "S", "M", "T", "W", "T", "F", "S" });

        mCalendarPickerView.setOnCalendarItemSelectedListener(this);
        mCalendarPickerView.setOnInvalidDateSelectedListener(this);
        mCalendarPickerView.setOnDateSelectedListener(this);
    }

    /**
     * A non-null data source means listings were already fetched, so a recreated view reuses them.
     * When the edited listing is to be shown, it is painted locally with no network call;
     * otherwise the fetch runs unless loadData was false.
     */
    @Override
    protected void prepareData() {
        if (mDataSource.getData() == null) {
            if (showMyListingData && mListingDataToEdit != null) {
                tryAddCurrentListingDataToCalendar();
            } else if(shouldLoadData) {
                requestListingData();
            }
        }
    }

    /**
     * Setting both range fields makes the next tap in onDateSelected clear the painted range
     * instead of extending it. A parse failure is caught before the fields are set, so the
     * selection stays empty and nothing is painted.
     */
    private void tryAddCurrentListingDataToCalendar() {
        try {
            String dateFrom = mListingDataToEdit.getDate_from();
            String dateTo = mListingDataToEdit.getDate_to();

            Date dateFromDate = formatter.parse(dateFrom);
            Date dateToDate = formatter.parse(dateTo);

            mFirstDate = dateFromDate;
            mLastDate = dateToDate;

            mCalendarPickerView.addListingData(dateFromDate, dateToDate, CellOfferType.valueOf(mListingDataToEdit.getType().toUpperCase(Locale.ENGLISH)));
        } catch (Exception e) {
            Logger.doLogException(e);
        }
    }

    /**
     * The callback below fills mDataSource and the picker and can pre-select a start date, so
     * onDateSelected's clash checks only apply once it has run.
     */
    private void requestListingData() {
        Ballista.getInstance(getActivity())
                .requestUserListings(String.valueOf(userId), new ResponseListener<List<ListingData>>() {
                    @Override
                    public void onResponse(List<ListingData> data) {
                        // Removes the edited listing from the fetched list so it is neither
                        // painted nor treated as a clash with itself. Entries the type filter
                        // would drop are skipped, and the loop breaks before the removal, so the
                        // list is not changed while it is iterated.
                        if (mListingDataToEdit != null) {
                            ListingData listingToRemove = null;
                            for(ListingData listingData : data) {
                                if (mType != 0) {
                                    CellOfferType workType = CellOfferType.valueOf(listingData.getType().toUpperCase(Locale.ENGLISH));
                                    // The type filter: mode 10 drops listings, modes 5 and 15 drop
                                    // trips, and other types are kept. For example, with mType 5 a
                                    // TRIP item is skipped.
                                    if ((workType == CellOfferType.LISTING && mType == 10) ||
                                        (workType == CellOfferType.TRIP && mType == 15) ||
                                        (workType == CellOfferType.TRIP && mType == 5)) {
                                        continue;
                                    }
                                }

                                if (listingData.getId() == mListingDataToEdit.getId()) {
                                    listingToRemove = listingData;
                                    break;
                                }
                            }

                            if(listingToRemove != null) {
                                data.remove(listingToRemove);
                            }
                        }

                        // Mode 0 keeps every fetched item; otherwise the same filter builds a new
                        // list, and that list becomes both the clash source and what the picker
                        // paints.
                        if (mType != 0) {
                            List<ListingData> listingDates = new ArrayList<ListingData>();
                            for (ListingData listingData : data) {
                                CellOfferType workType = CellOfferType.valueOf(listingData.getType().toUpperCase(Locale.ENGLISH));
                                if ((workType == CellOfferType.LISTING && mType == 10) ||
                                    (workType == CellOfferType.TRIP && mType == 15) ||
                                    (workType == CellOfferType.TRIP && mType == 5)) {
                                    continue;
                                }

                                listingDates.add(listingData);
                            }

                            mDataSource.setData(listingDates);
                            mCalendarPickerView.setListingData(listingDates);
                        } else {
                            mDataSource.setData(data);
                            mCalendarPickerView.setListingData(data);
                        }

                        // Sets hasTrip when the edited listing's start lies inside any stored
                        // trip, with both ends included. A start equal to a trip's date_to still
                        // counts, because the test only rejects dates before the start or after
                        // the end.
                        if (mListingDataToEdit != null) {
                            boolean hasTrip = false;

                            String dateFromListing = mListingDataToEdit.getDate_from();

                            Iterator<ListingData> it = mDataSource.getData().iterator();

                            while (it.hasNext()) {
                                ListingData listingData = it.next();

                                CellOfferType workType = CellOfferType.valueOf(listingData.getType().toUpperCase(Locale.ENGLISH));

                                try {
                                    Date dateFromDateListing = formatter.parse(dateFromListing);
                                    String dateFrom = listingData.getDate_from();
                                    String dateTo = listingData.getDate_to();

                                    Date dateFromDate = formatter.parse(dateFrom);
                                    Date dateToDate = formatter.parse(dateTo);

                                    if (!(dateFromDateListing.getTime() < dateFromDate.getTime()
                                         || dateFromDateListing.getTime() > dateToDate.getTime()) && workType == CellOfferType.TRIP) {
                                        hasTrip = true;
                                    }
                                } catch (Exception e) {
                                    Logger.doLogException(e);
                                }
                            }

                            // When no trip covers the start and the whole range is being changed,
                            // the start is painted as a one-day entry and passed through
                            // onDateSelected like a first tap. It therefore faces the same clash
                            // checks and sets mFirstDate if it passes.
                            if (!hasTrip && mListingRangeToEdit == PickListingDateFragment.DateToChangeType.BOTH) {
                                String dateFrom = mListingDataToEdit.getDate_from();

                                try {
                                    Date dateFromDate = formatter.parse(dateFrom);

                                    mCalendarPickerView.addListingData(dateFromDate, dateFromDate, CellOfferType.valueOf(mListingDataToEdit.getType().toUpperCase(Locale.ENGLISH)));
                                    onDateSelected(dateFromDate);
                                } catch (Exception e) {
                                    Logger.doLogException(e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        // Network or parse errors from the request are shown to the user as a
                        // toast; mDataSource stays null, so a later prepareData would request
                        // again.
                        VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                    }
                });
    }

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    public void setOnListingDataItemSelectedListener(@NonNull OnListingDataItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * When a cell has both a trip and a listing selected, the trip is reported.
     */
    @Override
    public void onCalendarItemSelected(@NonNull CellModel calendarItem) {
        if (mListener != null) {
            if (calendarItem.isTripCurrentlySelected()) {
                mListener.onListingDataItemSelected(calendarItem.getTripListingData());
            } else if (calendarItem.isListingCurrentlySelected()) {
                mListener.onListingDataItemSelected(calendarItem.getAvailabilityListingData());
            }
        }
    }

    /**
     * An invalid tap only notifies the listener; the stored range is left untouched.
     */
    @Override
    public void onInvalidDateSelected(Date date) {
        if (mListener != null) {
            mListener.onNothingSelected();
        }
    }

    /**
     * Mode 5 or 15 maps to LISTING and mode 10 to TRIP; any other mode gives NONE, which skips the
     * clash checks. In view-only mode the tap is only forwarded. Otherwise the stored listings are
     * scanned, and then the tap is handled by the range state held in mFirstDate and mLastDate.
     */
    @Override
    public void onDateSelected(Date date) {
        CellOfferType type = CellOfferType.NONE;

        if (mType == 15 || mType == 5) {
            type = CellOfferType.LISTING;
        } else if (mType == 10) {
            type = CellOfferType.TRIP;
        }

        if (viewOnly) {
            if (mListener != null) {
                mListener.onDateSelected(date);
            }
        } else {
            boolean hasListing = false;
            boolean hasTrip = false;
            boolean canSelectSecondDate = true;

            if (mDataSource.getData() != null) {
                Iterator<ListingData> it = mDataSource.getData().iterator();
                while (it.hasNext()) {
                    ListingData data = it.next();

                    CellOfferType workType = CellOfferType.valueOf(data.getType().toUpperCase(Locale.ENGLISH));

                    try {
                        String dateFrom = data.getDate_from();
                        String dateTo = data.getDate_to();

                        Date dateFromDate = formatter.parse(dateFrom);
                        Date dateToDate = formatter.parse(dateTo);

                        // The containment test includes both ends, so tapping an entry's first or
                        // last day counts as occupied.
                        if (!(date.getTime() < dateFromDate.getTime() || date.getTime() > dateToDate.getTime())) {
                            if (workType == CellOfferType.LISTING) {
                                hasListing = true;
                            } else if (workType == CellOfferType.TRIP) {
                                hasTrip = true;
                            }
                        }

                        // Blocks an end date whose range would swallow a whole entry. With a start
                        // on day 10 and an entry on days 12 to 13, tapping day 15 is refused while
                        // day 11 is allowed. The break ends the scan, so entries after it are not
                        // checked for the tapped date.
                        if (mFirstDate != null
                                && (dateFromDate.getTime() >= mFirstDate.getTime() && dateToDate.getTime() < date.getTime())) {

                            canSelectSecondDate = false;

                            break;
                        }

                    } catch (Exception e) {
                        Logger.doLogException(e);
                    }
                }
            }

            // Listing mode refuses any occupied day, while trip mode refuses only days that
            // already have a trip, so trips may overlap listings.
            if (type == CellOfferType.LISTING) {
                if (hasListing || hasTrip) {
                    Toaster.doToast(getActivity(), "This date is already filled with trip or listing");

                    return;
                }
            } else if (type == CellOfferType.TRIP) {
                if (hasTrip) {
                    Toaster.doToast(getActivity(), "There is already the trip on this date.");

                    return;
                }
            }



            if (viewOnly && !hasListing && !hasTrip) {
                mCalendarPickerView.clearHighlightedDates();
            }

            // Accepted taps move through the states: the first tap sets and paints the start. A
            // tap on a full range clears it, and that tapped date is not kept as a new start. A
            // date before the start shows a toast. Otherwise the range is completed if allowed,
            // and a refused end is ignored silently. The clash checks above run first, so even the
            // clearing tap must land on a free day.
            if (mFirstDate == null) {
                mFirstDate = date;

                mCalendarPickerView.addListingData(mFirstDate, mFirstDate, type);
                if (mListener != null) {
                    mListener.onDateSelected(date);
                }
            } else if (mFirstDate != null && mLastDate != null) {
                mCalendarPickerView.cleanLastHighlightedDate();
                mFirstDate = null;
                mLastDate = null;

                if (mListener != null) {
                    mListener.onNothingSelected();
                }
            } else if (date.before(mFirstDate)) {
                Toaster.doToast(getActivity(), "Previous date.");
            } else if (canSelectSecondDate) {
                mLastDate = date;

                mCalendarPickerView.addListingData(mFirstDate, mLastDate, type);
                if (mListener != null) {
                    mListener.onDateSelected(date);
                }
            }
        }
    }

    @Override
    public void onDateUnselected(Date date) {

    }

    /**
     * Callbacks to the host: an item tap reports its listing, a cleared or invalid selection
     * reports nothing selected, and onListingChanged fires from onResume.
     */
    public interface OnListingDataItemSelectedListener {
        void onListingDataItemSelected(@NonNull ListingData listingData);

        void onNothingSelected();

        void onListingChanged();

        void onDateSelected(Date date);
    }

    /**
     * Acts on a stored flag set elsewhere and clears it before notifying, so one change is
     * reported once. The picker is rebuilt with a one-year span and listings are fetched again,
     * but mFirstDate and mLastDate keep their values.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (CorePreferences.hasListingChanged(getActivity())) {
            CorePreferences.setListingChanged(getActivity(), false);

            if (mListener != null) {
                mListener.onListingChanged();
            }

            final Calendar fromDate = Calendar.getInstance();
            fromDate.add(Calendar.DAY_OF_WEEK, 1);
            final Calendar nextYear = Calendar.getInstance();
            nextYear.add(Calendar.YEAR, 1);

            mCalendarPickerView.init(fromDate.getTime(), nextYear.getTime())
                               .inMode(viewOnly ? CalendarPickerView.SelectionMode.SINGLE : CalendarPickerView.SelectionMode.RANGE)
                               .withSelectedDate(fromDate.getTime())
                               .setDisplayOnly(viewOnly)
                               .setShortWeekdays(new String[] { "", "S", "M", "T", "W", "T", "F", "S" });

            requestListingData();
        }
    }
}
