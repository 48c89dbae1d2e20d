/*
 * Robolectric tests of the listing date picker, reached through the edit form's date fields or
 * launched directly. The round-trip tests open the form with helpers from the listing form tests,
 * click a date field and capture the started intent. They build the picker from that intent, tap
 * days and publish, then feed the picker's result back into the form with receiveResult and check
 * the form's date view. One test swaps the default locale to Turkish and restores it in a finally
 * block. Another hosts a plain calendar fragment with no listener and only checks that the taps
 * land on cells.
 */
package com.welmedor.android.guidebase.calendar;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.calendar.activity.PickListingDateActivity;
import com.welmedor.android.guidebase.calendar.fragment.CalendarMainFragment;
import com.welmedor.android.guidebase.calendar.fragment.PickListingDateFragment;
import com.welmedor.android.guidebase.common.views.BookingDatePickerView;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

import static com.welmedor.android.guidebase.availability.AddEditListingActivityTest.fetch;
import static com.welmedor.android.guidebase.availability.AddEditListingActivityTest.open;
import static com.welmedor.android.guidebase.calendar.CalendarTaps.day;
import static com.welmedor.android.guidebase.calendar.CalendarTaps.tap;
import static com.welmedor.android.guidebase.calendar.CalendarTaps.ymd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickListingDateActivityTest {

    /** Job 5: the edit form's end date → the date picker with the listing → new start and end back in the form. */
    @Test
    public void changedDatesReturnToTheEditForm() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        // The listing runs from day 3 to day 6; the backend dates come from ymd, which formats in
        // English whatever the default locale.
        Store.Route r = server.addListing(guide, "Ski days", "Innsbruck", ymd(3), ymd(6), 5000, 50, 1);
        TestSupport.signIn(server, guide);
        Activity form = open(3, fetch(r.id, false));
        form.findViewById(R.id.booking_date_picker_end_date).performClick();
        // The click starts the picker for a result; Robolectric records the intent instead of
        // launching it, so the picker is built from it by hand below.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(PickListingDateActivity.class.getName(), started.intent.getComponent().getClassName());
        // The form passes the listing as a serialized ListingData under key_listing_data; the id
        // check ties it to the listing just added.
        assertEquals(r.id, ((ListingData) started.intent.getSerializableExtra("key_listing_data")).getId());

        Activity picker = Robolectric.buildActivity(PickListingDateActivity.class, started.intent).setup().get();
        View root = picker.findViewById(android.R.id.content);
        tap(root, 3); // the listing's own range is preset: the first tap starts over
        // With the preset range cleared, 8 is the new start and 11 the end, giving the 8 to 11
        // expected in the result.
        tap(root, 8);
        tap(root, 11);
        picker.findViewById(R.id.content_listing_publish_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(day(8), result.getSerializableExtra("startDate"));
        assertEquals(day(11), result.getSerializableExtra("endDate"));

        // Hands the result to the form as if the picker had finished, which is how the form's date
        // view receives the new range.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, result);
        BookingDatePickerView dates = (BookingDatePickerView) form.findViewById(R.id.content_listing_date_picker);
        assertEquals(day(8), dates.getFirstDate());
        assertEquals(day(11), dates.getEndDate());
    }

    /** An editable calendar with no listener set takes a start and an end date. */
    @Test
    public void editableCalendarWithoutListenerTakesDates() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        TestSupport.signIn(server, guide);
        // Launched with only key_listing_type 5 and no listing, then its container is given a
        // CalendarMainFragment built with the same type 5.
        FragmentActivity host = Robolectric.buildActivity(PickListingDateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PickListingDateActivity.class).putExtra("key_listing_type", 5)).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, CalendarMainFragment.newInstance(guide.id, false, 5)).commit();
        // Runs the replace now so the new calendar's views exist before the taps look them up.
        host.getSupportFragmentManager().executePendingTransactions();
        View root = host.findViewById(android.R.id.content);
        // tap fails the test when no visible cell holds the day, so these two taps are the whole
        // check: both days must be drawn and clicking them must not throw.
        tap(root, 4);
        tap(root, 6);
    }

    /** Under a Turkish default locale the date picker opens on a listing being edited and returns new dates. */
    @Test
    public void editedListingDatesUnderTurkishLocale() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        Store.Route r = server.addListing(guide, "Ski days", "Innsbruck", ymd(3), ymd(6), 5000, 50, 1);
        TestSupport.signIn(server, guide);
        // Fetched before the locale switch, so only the picker's own work runs under Turkish.
        ListingData data = fetch(r.id, false);
        Locale old = Locale.getDefault();
        // Changes the JVM-wide default, which is why the finally block puts the old one back for
        // later tests.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Activity picker = Robolectric.buildActivity(PickListingDateActivity.class, PickListingDateActivity.getLaunchIntent(
                    RuntimeEnvironment.getApplication(), data, PickListingDateFragment.DateToChangeType.BOTH)).setup().get();
            View root = picker.findViewById(android.R.id.content);
            tap(root, 3);
            tap(root, 8);
            tap(root, 11);
            picker.findViewById(R.id.content_listing_publish_button).performClick();
            assertEquals(day(8), shadowOf(picker).getResultIntent().getSerializableExtra("startDate"));
            assertEquals(day(11), shadowOf(picker).getResultIntent().getSerializableExtra("endDate"));
        } finally {
            Locale.setDefault(old);
        }
    }

    /** The edit form's start date → the date picker → a new start alone is confirmed and back in the form. */
    @Test
    public void changedStartDateAloneReturnsToTheEditForm() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        Store.Route r = server.addListing(guide, "Ski days", "Innsbruck", ymd(3), ymd(6), 5000, 50, 1);
        TestSupport.signIn(server, guide);
        Activity form = open(3, fetch(r.id, false));
        // Clicks the start field this time instead of the end field.
        form.findViewById(R.id.booking_date_picker_start_date).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PickListingDateActivity.class, started.intent).setup().get();
        View root = picker.findViewById(android.R.id.content);
        tap(root, 3);
        // After the first tap resets the preset range, day 4 is taken as the new start, and
        // publishing follows with no end tap.
        tap(root, 4);
        picker.findViewById(R.id.content_listing_publish_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(day(4), result.getSerializableExtra("startDate"));

        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, result);
        BookingDatePickerView dates = (BookingDatePickerView) form.findViewById(R.id.content_listing_date_picker);
        assertEquals(day(4), dates.getFirstDate());
        // The end stays day 6, the listing's own end, since only the start was changed.
        assertEquals(day(6), dates.getEndDate());
    }
}
