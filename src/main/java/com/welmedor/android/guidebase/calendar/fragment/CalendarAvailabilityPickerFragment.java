/*
 * A fragment for picking a date range. It reads a user id and a trip id from its arguments and
 * shows a range-mode CalendarPickerView running from now to one year ahead. It then fetches that
 * user's calendar for the same span: the entry matching the trip sets the selectable window, and
 * entries of type above 2 are kept as existing bookings. Date taps step through mFirstDate and
 * mLastDate: start, then end, then reset. The Next button hands both dates back to the host
 * activity. initCalendar must run before prepareData, because prepareData reads nextYear only
 * after it has been moved a year ahead.
 */
package com.welmedor.android.guidebase.calendar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welmedor.android.cobecalendar.cobe.OnCalendarItemSelectedListener;
import com.welmedor.android.cobecalendar.cobe.model.CellModel;
import com.welmedor.android.cobecalendar.cobe.model.CellOfferType;
import com.welmedor.android.cobecalendar.square.CalendarPickerView;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.BookingDatePickerView;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.listings.CalendarTimestamp;
import com.welmedor.android.guidebase.model.entities.rest.listings.CalendarTimestampWrapper;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarAvailabilityPickerFragment extends BaseFragment implements OnCalendarItemSelectedListener, CalendarPickerView.OnDateSelectedListener,
                                                                                View.OnClickListener,
                                                                                CalendarMainFragment.OnListingDataItemSelectedListener,
                                                                                CalendarPickerView.OnInvalidDateSelectedListener {

    /**
     * One pattern serves both the request bounds and the parsing of server date strings, so both
     * must stay day-only "yyyy-MM-dd".
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private BookingDatePickerView mBookingDateView;
    private TypefaceTextView mSelectDatesText;
    private TypefaceTextView mTitle;
    private View mDateContainerBottomView;
    private CalendarPickerView mCalendarPickerView;
    /**
     * Selection state: both dates null means nothing is picked, only mFirstDate set means an end
     * date is awaited, and both set means a full range is chosen.
     */
    private Date mFirstDate;
    private Date mLastDate;
    private TypefaceButton mNextButton;
    /**
     * Bookings from the latest response, excluding the trip's own entry; each response replaces
     * the whole list.
     */
    private final List<CalendarTimestamp> timestamps = new ArrayList<>();
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TRIP_ID = "trip_id";
    /**
     * The calendar entry whose id equals tripId; its from and to dates bound the dates bindData
     * makes selectable.
     */
    private CalendarTimestamp calendarTimestamp;

    /**
     * Both fields start at construction time; nextYear is shifted a year ahead in initCalendar,
     * and prepareData later reuses it as the request's end bound.
     */
    private final Calendar fromDate = Calendar.getInstance();
    private final Calendar nextYear = Calendar.getInstance();
    private long userId;
    private long tripId;

    /**
     * The parameters come as tripId then userId, so callers must not swap the two longs.
     */
    public static CalendarAvailabilityPickerFragment newInstance(long tripId, long userId) {
        Bundle b = new Bundle();
        b.putLong(KEY_USER_ID, userId);
        b.putLong(KEY_TRIP_ID, tripId);
        CalendarAvailabilityPickerFragment fragment = new CalendarAvailabilityPickerFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If a key is absent, its id keeps the default 0.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(KEY_USER_ID)) {
                userId = args.getLong(KEY_USER_ID);
            }
            if (args.containsKey(KEY_TRIP_ID)) {
                tripId = args.getLong(KEY_TRIP_ID);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar_availability_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {

        TypefaceButton mCancelBtn = (TypefaceButton) layoutView.findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(this);

        mTitle = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);

        mSelectDatesText = (TypefaceTextView) layoutView.findViewById(R.id.select_dates_text);
        mSelectDatesText.setText(R.string.select_start_date);

        mDateContainerBottomView = layoutView.findViewById(R.id.container_date);
        mTitle.setText(R.string.select_start_date);

        mBookingDateView = (BookingDatePickerView) layoutView.findViewById(R.id.content_listing_date_picker);

        mNextButton = (TypefaceButton) layoutView.findViewById(R.id.content_listing_publish_button);


        // Next stays disabled with no click listener until a full range is chosen in
        // onDateSelected.
        updateNextBtnState(false);
        mCalendarPickerView = (CalendarPickerView) layoutView.findViewById(R.id.content_calendar);

        initCalendar();
    }

    private void initCalendar() {
        // Mutates the shared field, so after this call nextYear is exactly one year past fromDate.
        nextYear.add(Calendar.YEAR, 1);
        mCalendarPickerView.init(fromDate.getTime(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDate(fromDate.getTime())
                .setShortWeekdays(new String[]{"", "S", "M", "T", "W", "T", "F", "S"});
        mCalendarPickerView.setOnCalendarItemSelectedListener(this);
        mCalendarPickerView.setOnInvalidDateSelectedListener(this);
        mCalendarPickerView.setOnDateSelectedListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareData();
    }

    @Override
    protected void prepareData() {
        showProgressDialog();
        // This local shadows the field; both strings are day-only, matching the window passed to
        // the picker in initCalendar.
        String fromDate = formatter.format(new Date(this.fromDate.getTimeInMillis()));
        String dateTo = formatter.format(new Date(nextYear.getTimeInMillis()));
        Ballista
                .getInstance(getActivity())
                .getUserCalendar(userId, fromDate, dateTo, new ResponseListener<CalendarTimestampWrapper>() {
                    @Override
                    public void onResponse(CalendarTimestampWrapper data) {
                        // A null payload only closes the dialog and leaves the calendar and
                        // timestamps as they were.
                        if (data == null) {
                            dismissProgressDialog();
                            return;
                        }
                        List<CalendarTimestamp> list = new ArrayList<>();
                        for (CalendarTimestamp timestamp : data.getData()) {
                            // The id match is tested first, so the trip's own entry never lands in
                            // the booking list, whatever its type; entries of type 2 or below are
                            // dropped.
                            if (timestamp.getId() == tripId) {
                                calendarTimestamp = timestamp;
                            } else if (timestamp.getType() > 2){
                                list.add(timestamp);
                            }
                        }
                        // bindData reads only its argument and calendarTimestamp, so filling
                        // timestamps after it does not affect it.
                        bindData(list);
                        timestamps.clear();
                        timestamps.addAll(list);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Object error) {
                        dismissProgressDialog();
                        VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                    }
                });
    }

    private void bindData(List<CalendarTimestamp> data) {
        try {
            // The window starts at the later of the trip start and one day from now. For a trip
            // starting yesterday, pocetni becomes sutra.
            Calendar calendarToday = Calendar.getInstance();
            calendarToday.add(Calendar.DATE, 1);
            Date sutra = new Date(calendarToday.getTimeInMillis());
            Date pocetni = formatter.parse(calendarTimestamp.getDateFrom());
            if (pocetni.before(sutra)) {
                pocetni = sutra;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(formatter.parse(calendarTimestamp.getDateTo()));
            // The end passed on is the day after the trip's last date. A trip ending on day 20
            // gives day 21.
            calendar.add(Calendar.DATE, 1);
            Date dateTo = new Date(calendar.getTimeInMillis());

            mCalendarPickerView.setCalendarItems(data, pocetni, dateTo);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCalendarItemSelected(@NonNull CellModel calendarItem) {

    }

    @Override
    public void onDateSelected(Date date) {
        CellOfferType type = CellOfferType.LISTING;
        if (mFirstDate == null) {
            mFirstDate = date;
            // The start is shown at once as a one-day listing range, before an end is chosen.
            mCalendarPickerView.addListingData(mFirstDate, mFirstDate, type);
            mBookingDateView.setStartDate(date);
            mTitle.setText(R.string.select_end_date);
            mSelectDatesText.setText(R.string.select_end_date);
            // Fill-after keeps the slid-in container at its final position once the 400 ms
            // animation ends.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_down_in);
            animation.setDuration(400);
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            updateNextBtnState(false);
            mDateContainerBottomView.startAnimation(animation);
            mDateContainerBottomView.setVisibility(View.VISIBLE);

        } else if (mLastDate == null) {
            // A tap on the same day as the start passes this test and gives a one-day range.
            if (!date.before(mFirstDate)) {
                // The range may not enclose an existing booking
                boolean found = false;
                for (CalendarTimestamp timestamp : timestamps) {
                    try {
                        Date dateFrom = formatter.parse(timestamp.getDateFrom());
                        Date dateTo = formatter.parse(timestamp.getDateTo());
                        // A booking blocks the range only if it starts strictly after the first
                        // date and ends strictly before the tapped date. With a start on day 10
                        // and a tap on day 20, a booking from day 12 to day 15 blocks it, while
                        // one from day 8 to day 12 does not.
                        if (dateFrom.after(mFirstDate)) {
                            if (dateTo.before(date)) {
                                found = true;
                                break;
                            }
                        }
                    } catch (ParseException ignored) {
                    }
                }
                // When blocked, the tap is ignored without a message and mFirstDate is kept, so
                // the user can tap another end date.
                if (!found) {
                    mLastDate = date;
                    mCalendarPickerView.addListingData(mFirstDate, mLastDate, type);
                    mBookingDateView.setEndDate(date);
                    updateNextBtnState(true);
                    mTitle.setText(R.string.confirm_dates);
                    mSelectDatesText.setText(R.string.confirm_dates);
                }
            } else {
                // An end earlier than the start is rejected with a toast; the start stays
                // selected.
                Toaster.doToast(getActivity(), "Previous date.");
            }

        } else {
            // A third tap clears the whole selection but, unlike onNothingSelected, leaves the
            // bottom date container visible.
            mCalendarPickerView.cleanLastHighlightedDate();
            mFirstDate = null;
            mLastDate = null;
            mBookingDateView.clearDates();
            mTitle.setText(R.string.select_start_date);
            mSelectDatesText.setText(R.string.select_start_date);
            updateNextBtnState(false);
        }
    }

    @Override
    public void onDateUnselected(Date date) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // The exit transition is applied right after finish so the screen slides out to
                // the right.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
            case R.id.content_listing_publish_button:
                // Date is Serializable, so both dates travel as serializable extras. startDate is
                // always set here because the button is only active once both dates exist.
                Intent intent = new Intent();
                intent.putExtra("startDate", mFirstDate);
                if (mLastDate != null) {
                    intent.putExtra("endDate", mLastDate);
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onInvalidDateSelected(Date date) {

    }

    private void updateNextBtnState(boolean active) {
        // The listener is removed as well as disabled, so no click reaches onClick while the range
        // is incomplete.
        mNextButton.setBackgroundColor(getResources().getColor(active ? R.color.sunrise_red : R.color.silver));
        mNextButton.setOnClickListener(active ? this : null);
        mNextButton.setEnabled(active);
    }

    @Override
    public void onNothingSelected() {
        // The slide-out only runs if the container is showing; the reset below always runs,
        // returning the prompts to start-date selection.
        if (mDateContainerBottomView.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_down_out);
            animation.setFillEnabled(false);
            animation.setDuration(2000);
            mDateContainerBottomView.startAnimation(animation);
            mDateContainerBottomView.setVisibility(View.INVISIBLE);
        }
        mCalendarPickerView.cleanLastHighlightedDate();
        mFirstDate = null;
        mLastDate = null;
        mBookingDateView.clearDates();
        mTitle.setText(R.string.select_start_date);
        mSelectDatesText.setText(R.string.select_start_date);
        updateNextBtnState(false);
    }

    @Override
    public void onListingDataItemSelected(@NonNull ListingData item) {

    }

    @Override
    public void onListingChanged() {

    }
}
