/*
 * Shows one list row per month, from the minimum date's month up to the maximum date, each row
 * being a title, a weekday header and six week rows of day cells. Listing data is expanded into
 * per-day CellModel entries, busy timestamps into a set of days, and one caller-set range into
 * highlight positions, all keyed or compared by midnight time. MonthAdapter reads all of this
 * state whenever it binds a cell, so each method that changes what a cell shows ends by notifying
 * the adapter. Clicks come back through onClick, which either toggles a listing or trip selection
 * on a known cell or reports a plain date, depending on the selection mode and on whether the day
 * has listing data.
 */
package com.welmedor.android.cobecalendar.square;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmedor.android.cobecalendar.cobe.OnCalendarItemSelectedListener;
import com.welmedor.android.cobecalendar.cobe.model.CellGroupPositionType;
import com.welmedor.android.cobecalendar.cobe.model.CellModel;
import com.welmedor.android.cobecalendar.cobe.model.CellOfferType;
import com.welmedor.android.guidebase.model.entities.rest.listings.CalendarTimestamp;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Scrolling list of month grids between init's min (inclusive) and max (exclusive) dates, with the guide's
 * listing and trip bands, one caller-drawn highlighted range and busy days.
 */
public class CalendarPickerView extends ListView implements View.OnClickListener {
    /**
     * Six week rows cover any month: a 31-day month whose first day falls in the last column fills
     * that row, then 30 more days take four full rows and two days of a sixth.
     */
    private static final int ROWS = 6;
    /**
     * A fixed pattern and English locale keep parsing of backend dates independent of the device
     * locale; parsed dates come out at midnight in the default time zone, which matches the keys
     * made by startOfDay.
     */
    private final SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * The month title, unlike the parsed data, follows the device locale.
     */
    private final SimpleDateFormat mMonthFormatter = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    private final MonthAdapter mAdapter = new MonthAdapter();
    private final List<Calendar> mMonths = new ArrayList<>();
    /**
     * Keyed by the millis of each day's midnight, so a lookup must use a midnight Date; getView
     * supplies one because every month in mMonths starts at midnight.
     */
    private final Map<Long, CellModel> mCells = new HashMap<>();
    /**
     * Holds busy days under the same midnight-millis keys as mCells.
     */
    private final Set<Long> mBusyDays = new HashSet<>();
    /**
     * The height in pixels of one day cell; the title padding and the header row height are
     * derived from it.
     */
    private final int mCellHeight;
    private Date mMinDate;
    /**
     * The exclusive upper bound, kept as given rather than truncated: with a max of 10 March at
     * 15:00, the midnight of 10 March is still before it, so that day is selectable and its month
     * is listed.
     */
    private Date mMaxDate;
    /**
     * Both ends are midnight Dates or both null; a null start means no highlighted range.
     */
    private Date mHighlightFrom;
    private Date mHighlightTo;
    private CellOfferType mHighlightType = CellOfferType.NONE;
    /**
     * The cell whose selection flags were set last; selectCell clears those flags when another
     * cell replaces it.
     */
    private CellModel mSelectedCell;
    private SelectionMode mSelectionMode = SelectionMode.SINGLE;
    /**
     * Passed negated to each cell's bind as its last argument.
     */
    private boolean mDisplayOnly;
    /**
     * Indexed by the Calendar day-of-week constants 1 to 7, as getView reads it; an array given
     * through setShortWeekdays needs the same layout.
     */
    private String[] mShortWeekdays = new DateFormatSymbols().getShortWeekdays();

    private OnCalendarItemSelectedListener mCalendarItemSelectedListener;
    private OnInvalidDateSelectedListener mInvalidDateSelectedListener;
    private OnDateSelectedListener mDateSelectedListener;

    public enum SelectionMode { SINGLE, RANGE }

    public interface OnInvalidDateSelectedListener {
        void onInvalidDateSelected(Date date);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 44 dp to pixels and truncates, e.g. density 2.0 gives 88 px.
        mCellHeight = (int) (44 * getResources().getDisplayMetrics().density);
        // Removing the divider lets consecutive month rows join without a line between them.
        setDivider(null);
        setAdapter(mAdapter);
    }

    /**
     * Clears cells, busy days, the selection and the highlight before the months are rebuilt, so
     * nothing from an earlier setup carries over.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        mCells.clear();
        mBusyDays.clear();
        mSelectedCell = null;
        cleanLastHighlightedDate();
        setRange(minDate, maxDate);
        return new FluentInitializer();
    }

    /**
     * Each call changes the view at once and returns the same object for chaining; nothing is
     * deferred to a final step.
     */
    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            mSelectionMode = mode;
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            // Only scrolls to the date's month, if that month is in range; no cell is marked as
            // selected.
            scrollToDate(date);
            return this;
        }

        /**
         * The flag is read at bind time, so the adapter is notified to rebind the visible cells.
         */
        public FluentInitializer setDisplayOnly(boolean displayOnly) {
            mDisplayOnly = displayOnly;
            mAdapter.notifyDataSetChanged();
            return this;
        }

        public FluentInitializer setShortWeekdays(String[] shortWeekdays) {
            mShortWeekdays = shortWeekdays;
            mAdapter.notifyDataSetChanged();
            return this;
        }
    }

    public void setOnCalendarItemSelectedListener(OnCalendarItemSelectedListener listener) {
        mCalendarItemSelectedListener = listener;
    }

    public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener listener) {
        mInvalidDateSelectedListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mDateSelectedListener = listener;
    }

    /**
     * Replaces all cells and the selection with one cell per day of each listing, from date_from
     * to date_to inclusive; e.g. 30 May to 1 June makes three cells. A day covered by both a trip
     * and an availability listing keeps one CellModel carrying both, with the id of the listing
     * that created it first.
     */
    public void setListingData(List<ListingData> listingData) {
        mCells.clear();
        mSelectedCell = null;
        for (ListingData data : listingData) {
            try {
                // An unknown type name makes valueOf throw; that and any parse or null failure is
                // caught below and skips that listing.
                CellOfferType type = CellOfferType.valueOf(data.getType().toUpperCase(Locale.ENGLISH));
                Date from = mFormatter.parse(data.getDate_from());
                Date to = TextUtils.isEmpty(data.getDate_to()) ? from : mFormatter.parse(data.getDate_to());
                Calendar day = startOfDay(from);
                // The loop runs while the day is not after the midnight end date, so the end day
                // itself is included.
                while (!day.getTime().after(to)) {
                    CellModel cell = mCells.get(day.getTimeInMillis());
                    if (cell == null) {
                        // Only the first listing to reach a day creates its cell; later listings
                        // add their data to it.
                        cell = new CellModel(data.getId(), day.getTime(), true);
                        mCells.put(day.getTimeInMillis(), cell);
                    }
                    if (type == CellOfferType.TRIP) {
                        cell.setTripListingData(data);
                    } else {
                        cell.setAvailabilityListingData(data);
                    }
                    // Calendar.add moves by calendar day, rolling over month and year ends.
                    day.add(Calendar.DATE, 1);
                }
            } catch (Exception e) {
                Logr.d("Skipping listing %s", data);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores a single highlight range, replacing any earlier one, and leaves mCells untouched;
     * both ends are truncated to midnight so highlightPosition can compare them with cell dates by
     * equality.
     */
    public void addListingData(Date from, Date to, CellOfferType type) {
        mHighlightFrom = startOfDay(from).getTime();
        mHighlightTo = startOfDay(to).getTime();
        mHighlightType = type;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Drops the range so highlightPosition returns NONE for every day.
     */
    public void cleanLastHighlightedDate() {
        mHighlightFrom = null;
        mHighlightTo = null;
        mHighlightType = CellOfferType.NONE;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Also clears the selection flags of the selected cell before dropping the range.
     */
    public void clearHighlightedDates() {
        selectCell(null);
        cleanLastHighlightedDate();
    }

    /**
     * Rebuilds only the busy days, each timestamp adding every day from its start to its end
     * inclusive, then resets the month range and jumps to the first month; listing cells are kept.
     */
    public void setCalendarItems(List<CalendarTimestamp> busy, Date minDate, Date maxDate) {
        mBusyDays.clear();
        for (CalendarTimestamp timestamp : busy) {
            try {
                Date to = mFormatter.parse(timestamp.getDateTo());
                // A timestamp whose dates fail to parse is skipped by the catch below, leaving the
                // others in place.
                for (Calendar day = startOfDay(mFormatter.parse(timestamp.getDateFrom())); !day.getTime().after(to); day.add(Calendar.DATE, 1)) {
                    mBusyDays.add(day.getTimeInMillis());
                }
            } catch (Exception e) {
                Logr.d("Skipping timestamp %s", timestamp);
            }
        }
        // Resetting the range rebuilds mMonths, so the scroll must follow it.
        setRange(minDate, maxDate);
        scrollToDate(mMinDate);
    }

    /**
     * Lists months from the first of the minimum date's month while the month start is before the
     * maximum; e.g. a minimum of 15 January with a maximum of 1 March gives January and February,
     * and a maximum of 2 March adds March.
     */
    private void setRange(Date minDate, Date maxDate) {
        mMinDate = startOfDay(minDate).getTime();
        mMaxDate = maxDate;
        mMonths.clear();
        // Truncating and then setting the day to 1 gives the midnight of the first of the month,
        // which getView relies on for its cell dates.
        Calendar month = startOfDay(mMinDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.getTime().before(mMaxDate)) {
            // Cloned because the loop keeps changing the same Calendar with add.
            mMonths.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the listed month with the same year and month; when none matches, the list does not
     * move.
     */
    private void scrollToDate(Date date) {
        Calendar target = startOfDay(date);
        for (int i = 0; i < mMonths.size(); i++) {
            Calendar month = mMonths.get(i);
            if (month.get(Calendar.YEAR) == target.get(Calendar.YEAR) && month.get(Calendar.MONTH) == target.get(Calendar.MONTH)) {
                // Jumps to the month row without animation.
                setSelection(i);
                return;
            }
        }
    }

    /**
     * Zeroes the time fields in the default time zone; every key and range bound in this view is
     * made through it.
     */
    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Passing null clears the selection; passing the already selected cell keeps the flags that
     * onClick just set on it.
     */
    private void selectCell(CellModel cell) {
        // Only a different previous cell has both of its flags reset.
        if (mSelectedCell != null && mSelectedCell != cell) {
            mSelectedCell.setTripCurrentlySelected(false);
            mSelectedCell.setListingCurrentlySelected(false);
        }
        mSelectedCell = cell;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        CalendarCellView cellView = (CalendarCellView) view;
        Date date = cellView.getDate();
        // A day outside the min/max range only reaches the invalid-date listener; the selection is
        // not touched.
        if (!cellView.isSelectable()) {
            if (mInvalidDateSelectedListener != null) {
                mInvalidDateSelectedListener.onInvalidDateSelected(date);
            }
            return;
        }
        // Cell dates are midnight, so their millis match the keys made from startOfDay.
        CellModel cell = mCells.get(date.getTime());
        if (mSelectionMode == SelectionMode.SINGLE && cell != null) {
            CellOfferType type = cell.getCellOfferType();
            // Alternates on a cell with both offers: with the trip unselected the first click
            // picks the trip, and the next click, seeing it selected, picks the listing; a TRIP
            // cell always picks the trip, and any other type always picks the listing.
            boolean pickTrip = type == CellOfferType.TRIP
                    || (type == CellOfferType.AVAILABLE_AND_TRIP && !cell.isTripCurrentlySelected());
            cell.setTripCurrentlySelected(pickTrip);
            cell.setListingCurrentlySelected(!pickTrip);
            selectCell(cell);
            if (mCalendarItemSelectedListener != null) {
                mCalendarItemSelectedListener.onCalendarItemSelected(cell);
            }
        } else {
            // Range mode, or a day without listing data, reports the previously selected cell as
            // unselected if there was one, clears it, and reports the clicked date.
            if (mSelectedCell != null && mDateSelectedListener != null) {
                mDateSelectedListener.onDateUnselected(mSelectedCell.getDate());
            }
            // The clicked date is not stored; a range is drawn only when the caller passes it to
            // addListingData.
            selectCell(null);
            if (mDateSelectedListener != null) {
                mDateSelectedListener.onDateSelected(date);
            }
        }
    }

    /**
     * Gives a cell's place in the highlighted range; for 10 to 12, day 9 gets NONE, 10 FIRST, 11
     * MIDDLE, 12 LAST, and a range with equal ends gives SINGLE.
     */
    private CellGroupPositionType highlightPosition(Date date) {
        // mHighlightTo is never null here, since both ends are set and cleared together.
        if (mHighlightFrom == null || date.before(mHighlightFrom) || date.after(mHighlightTo)) {
            return CellGroupPositionType.NONE;
        } else if (mHighlightFrom.equals(mHighlightTo)) {
            return CellGroupPositionType.SINGLE;
        } else if (date.equals(mHighlightFrom)) {
            return CellGroupPositionType.FIRST;
        }
        return date.equals(mHighlightTo) ? CellGroupPositionType.LAST : CellGroupPositionType.MIDDLE;
    }

    /**
     * Serves one item per listed month, with the position used as its id.
     */
    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMonths.size();
        }

        @Override
        public Calendar getItem(int position) {
            return mMonths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps the layout built by createMonthView: child 0 the title, child
            // 1 the weekday header, children 2 to 7 the week rows.
            LinearLayout monthView = convertView != null ? (LinearLayout) convertView : createMonthView();
            Calendar month = getItem(position);
            ((TextView) monthView.getChildAt(0)).setText(mMonthFormatter.format(month.getTime()));

            // The calendar's own first weekday decides the column order of the header and grid.
            int firstDayOfWeek = month.getFirstDayOfWeek();
            LinearLayout header = (LinearLayout) monthView.getChildAt(1);
            // Maps column i to a day-of-week constant; with Monday (2) first, i=0 gives (1 % 7) +
            // 1 = 2 and i=6 gives (7 % 7) + 1 = 1, Sunday.
            for (int i = 0; i < 7; i++) {
                ((TextView) header.getChildAt(i)).setText(mShortWeekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
            }

            Calendar day = (Calendar) month.clone();
            // Steps back to the first grid day; a month starting on Wednesday (4) with Monday (2)
            // first goes back (4 - 2 + 7) % 7 = 2 days, to Monday.
            day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
            for (int row = 0; row < ROWS; row++) {
                LinearLayout rowView = (LinearLayout) monthView.getChildAt(row + 2);
                // A row whose first day is outside the month is hidden, so months of four or five
                // weeks are shorter; row 0 always stays, since it holds day 1 even when it starts
                // in the previous month.
                rowView.setVisibility(day.get(Calendar.MONTH) == month.get(Calendar.MONTH) || row == 0 ? VISIBLE : GONE);
                // The day advances in the loop update, so after six rows it is 42 days past the
                // first grid day.
                for (int i = 0; i < 7; i++, day.add(Calendar.DATE, 1)) {
                    bindCell((CalendarCellView) rowView.getChildAt(i), day.getTime(), day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
                }
            }
            return monthView;
        }

        private void bindCell(CalendarCellView cellView, Date date, boolean inMonth) {
            // Days outside the month stay INVISIBLE rather than GONE, so they keep their width and
            // the columns stay aligned.
            if (!inMonth) {
                cellView.setText("");
                cellView.setVisibility(INVISIBLE);
                return;
            }
            cellView.setVisibility(VISIBLE);
            // The Calendar is built only to read the day of the month.
            cellView.setText(String.valueOf(startOfDay(date).get(Calendar.DAY_OF_MONTH)));
            // Selectable means inside the half-open range from the minimum day up to the maximum
            // date.
            boolean selectable = !date.before(mMinDate) && date.before(mMaxDate);
            // Passes the day's listing cell (null for a day without data), its busy flag, the
            // highlight type and position, and whether clicks are enabled.
            cellView.bind(date, mCells.get(date.getTime()), selectable, mBusyDays.contains(date.getTime()), mHighlightType,
                    highlightPosition(date), !mDisplayOnly);
        }

        /**
         * Builds the title, then seven equal-weight columns for the header row (row -1, half
         * height) and six week rows; only the week-row cells send clicks to onClick.
         */
        private LinearLayout createMonthView() {
            Context context = getContext();
            LinearLayout monthView = new LinearLayout(context);
            monthView.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, mCellHeight / 4, 0, mCellHeight / 4);
            monthView.addView(title);
            // Starting at -1 adds the header as child 1, so week row r ends up at child r + 2, as
            // getView reads it.
            for (int row = -1; row < ROWS; row++) {
                LinearLayout rowView = new LinearLayout(context);
                for (int i = 0; i < 7; i++) {
                    // Only day cells are CalendarCellViews, which is what lets onClick cast any
                    // clicked view.
                    TextView cell = row < 0 ? new TextView(context) : new CalendarCellView(context);
                    cell.setGravity(Gravity.CENTER);
                    if (row >= 0) {
                        cell.setOnClickListener(CalendarPickerView.this);
                    }
                    // Zero width with weight 1 splits the row into seven equal columns.
                    rowView.addView(cell, new LinearLayout.LayoutParams(0, row < 0 ? mCellHeight / 2 : mCellHeight, 1f));
                }
                monthView.addView(rowView);
            }
            return monthView;
        }
    }
}
