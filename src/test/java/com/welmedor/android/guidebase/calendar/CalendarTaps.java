package com.welmedor.android.guidebase.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.welmedor.android.cobecalendar.square.CalendarCellView;
import com.welmedor.android.cobecalendar.square.CalendarPickerView;
import com.welmedor.android.guidebase.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.fail;

/** Listing-area tests: days relative to today, and a tap on one day cell of a CalendarPickerView under a root view. */
public final class CalendarTaps {

    /**
     * Holds only static helpers; no instance is ever made.
     */
    private CalendarTaps() {
    }

    /** Local midnight, the given number of days from today. */
    public static Date day(int fromToday) {
        Calendar c = Calendar.getInstance();
        // The offset is added before the time is cleared, so a month or year boundary rolls over:
        // 3 days from the 30th of December is the 2nd of January. A negative offset goes back.
        c.add(Calendar.DATE, fromToday);
        // Clearing every field below the day is needed because find matches a cell with
        // Date.equals, which compares down to the millisecond.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** yyyy-MM-dd of {@link #day(int)}, as the backend stores dates. */
    public static String ymd(int fromToday) {
        // Locale.ENGLISH keeps the digits ASCII even when a test sets a default locale such as
        // Arabic.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day(fromToday));
    }

    /** Clicks the cell of the day in the month the picker's adapter draws for it. */
    public static void tap(View root, int fromToday) {
        CalendarPickerView picker = (CalendarPickerView) root.findViewById(R.id.content_calendar);
        Date day = day(fromToday);
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        ListAdapter adapter = picker.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Calendar month = (Calendar) adapter.getItem(i);
            // Adapter items are Calendars, one per month, so a month is matched on year and month
            // alone.
            if (month.get(Calendar.YEAR) == c.get(Calendar.YEAR) && month.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                // Passing a null convertView builds a fresh month view, so the cell is found even
                // if that month is not on screen. The click goes to that built view.
                CalendarCellView cell = find((ViewGroup) adapter.getView(i, null, picker), day);
                if (cell != null) {
                    cell.performClick();
                    return;
                }
            }
        }
        // Reached when no month holds a visible cell for the day, for example a day outside the
        // picker's range.
        fail("no calendar cell for " + day);
    }

    private static CalendarCellView find(ViewGroup group, Date day) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only visible cells count, so a hidden cell with the same date is passed over. The
            // search is depth-first and the first match wins.
            if (child instanceof CalendarCellView && child.getVisibility() == View.VISIBLE && day.equals(((CalendarCellView) child).getDate())) {
                return (CalendarCellView) child;
            } else if (child instanceof ViewGroup) {
                CalendarCellView cell = find((ViewGroup) child, day);
                if (cell != null) return cell;
            }
        }
        return null;
    }
}
