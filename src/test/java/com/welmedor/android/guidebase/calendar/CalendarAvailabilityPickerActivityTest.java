/*
 * Robolectric tests of the availability picker opened for a guide's listing. Each test seeds an
 * in-memory backend with a guide, an explorer, a listing and sometimes a booked chat. It then
 * signs the explorer in, launches the activity from its launch intent and drives it with taps on
 * day cells. Each test waits for the calendar to shrink to the listing's months before tapping, so
 * the taps hit the cells of the limited calendar. Results are read from the selection view and
 * from the activity's result intent, and compared with local-midnight dates.
 */
package com.welmedor.android.guidebase.calendar;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welmedor.android.cobecalendar.square.CalendarPickerView;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.calendar.activity.CalendarAvailabilityPickerActivity;
import com.welmedor.android.guidebase.calendar.fragment.CalendarAvailabilityPickerFragment;
import com.welmedor.android.guidebase.common.views.BookingDatePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.welmedor.android.guidebase.calendar.CalendarTaps.day;
import static com.welmedor.android.guidebase.calendar.CalendarTaps.tap;
import static com.welmedor.android.guidebase.calendar.CalendarTaps.ymd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarAvailabilityPickerActivityTest {

    /** Job 6: inside the guide's listing, a booked day and a range over a booking are refused; a free range is returned. */
    @Test
    public void explorerPicksFreeDatesInsideTheListing() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        Store.User explorer = server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer");
        // The listing spans days 5 to 20 from today, so every day tapped below lies inside it.
        Store.Route r = server.addListing(guide, "Ski days", "Innsbruck", ymd(5), ymd(20), 5000, 50, 1);
        Store.Chat booked = server.addOffer(explorer, r, 2, "Hello");
        // The booked chat covers days 10 to 12; the taps on 11 and on the range 6 to 14 expect the
        // picker to refuse exactly these days, together with the status set below.
        booked.dateFrom = ymd(10);
        booked.dateTo = ymd(12);
        booked.status = 12;
        TestSupport.signIn(server, explorer);

        Activity activity = Robolectric.buildActivity(CalendarAvailabilityPickerActivity.class,
                CalendarAvailabilityPickerActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), guide.id, r.id)).setup().get();
        View root = activity.findViewById(android.R.id.content);
        BookingDatePickerView dates = (BookingDatePickerView) activity.findViewById(R.id.content_listing_date_picker);
        CalendarPickerView calendar = (CalendarPickerView) activity.findViewById(R.id.content_calendar);
        // Days 5 to 20 span at most two calendar months, so a count of two or fewer shows the
        // listing's limits have reached the adapter.
        TestSupport.waitFor("the calendar limited to the listing", () -> calendar.getAdapter().getCount() <= 2);
        // Day 11 lies inside the booking, so no start date is taken.
        tap(root, 11);
        assertNull(dates.getFirstDate());
        tap(root, 6);
        // A range from 6 to 14 would cross the booked days 10 to 12, so the end is refused while 6
        // stays the start.
        tap(root, 14);
        assertNull(dates.getEndDate());
        // A range from 6 to 8 ends before day 10, so it is accepted and is what publish returns.
        tap(root, 8);
        activity.findViewById(R.id.content_listing_publish_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extras must be Dates at local midnight to equal day(6) and day(8).
        assertEquals(day(6), shadowOf(activity).getResultIntent().getSerializableExtra("startDate"));
        assertEquals(day(8), shadowOf(activity).getResultIntent().getSerializableExtra("endDate"));
    }

    /** After the picker reports nothing selected, the next tap is a new start date. */
    @Test
    public void nothingSelectedStartsOver() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        // No booking is added here, so days 6 and 8 are both free; the check is only about the
        // reset.
        Store.Route r = server.addListing(guide, "Ski days", "Innsbruck", ymd(5), ymd(20), 5000, 50, 1);
        TestSupport.signIn(server, server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer"));

        FragmentActivity activity = Robolectric.buildActivity(CalendarAvailabilityPickerActivity.class,
                CalendarAvailabilityPickerActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), guide.id, r.id)).setup().get();
        View root = activity.findViewById(android.R.id.content);
        BookingDatePickerView dates = (BookingDatePickerView) activity.findViewById(R.id.content_listing_date_picker);
        CalendarPickerView calendar = (CalendarPickerView) activity.findViewById(R.id.content_calendar);
        TestSupport.waitFor("the calendar limited to the listing", () -> calendar.getAdapter().getCount() <= 2);
        tap(root, 6);
        ((CalendarAvailabilityPickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onNothingSelected();
        tap(root, 8);
        // Day 8 becomes a fresh start rather than the end of a 6 to 8 range, and no end is set.
        assertEquals(day(8), dates.getFirstDate());
        assertNull(dates.getEndDate());
    }
}
