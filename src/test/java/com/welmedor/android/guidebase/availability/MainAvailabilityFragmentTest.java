/*
 * Robolectric tests for the guide's own calendar tab and for a guide's calendar seen by an
 * explorer, using the same test backend and waits as the form tests. Routes are put straight into
 * the backend's store. The main screen's pager is moved to page 3, and the calendar fragment is
 * found once its view exists. Days are then tapped until a route's title shows. calendarTab is
 * also used by AddEditListingActivityTest.
 */
package com.welmedor.android.guidebase.availability;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.availability.activity.AddEditListingActivity;
import com.welmedor.android.guidebase.availability.fragment.MainAvailabilityFragment;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.search.activity.GuideListingDetailsActivity;
import com.welmedor.android.guidebase.trips.activity.GuideTripsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static com.welmedor.android.guidebase.calendar.CalendarTaps.tap;
import static com.welmedor.android.guidebase.calendar.CalendarTaps.ymd;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainAvailabilityFragmentTest {

    /** Job 1: the calendar tab shows the guide's listing and trip; a tap shows it, "edit" opens it. */
    @Test
    public void calendarTabShowsRoutesAndOpensOne() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        server.addListing(guide, "Ski days", "Innsbruck", ymd(3), ymd(6), 5000, 50, 1);
        // The listing covers days 3 to 6 and the trip days 6 to 9, so day 4 can only show the
        // listing and day 8 only the trip.
        Store.Route trip = server.addTrip(guide, "Alps tour", "Innsbruck", ymd(6), ymd(9), 30000, 4, 1);
        TestSupport.signIn(server, guide);
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        View root = calendarTab(activity).getView();
        TextView title = (TextView) root.findViewById(R.id.content_title);

        // The routes may not have reached the calendar yet, so day 4 is tapped again on each check
        // until the listing's title appears.
        TestSupport.waitFor("the listing on the calendar", () -> {
            tap(root, 4);
            return "Ski days".equals(title.getText().toString());
        });
        tap(root, 8);
        assertEquals("Alps tour", title.getText().toString());
        // The price view is expected to be visible for the trip.
        assertEquals(View.VISIBLE, root.findViewById(R.id.content_price).getVisibility());

        root.findViewById(R.id.content_edit_profile).performClick();
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(AddEditListingActivity.class.getName(), next.getComponent().getClassName());
        // The edit screen receives the tapped route's data, whose id must be the trip's.
        assertEquals(trip.id, ((ListingData) next.getSerializableExtra("data")).getId());
    }

    /** Under a Turkish default locale: "edit" on the own calendar, and the card on another guide's calendar, open their screens. */
    @Test
    public void routesOpenUnderTurkishLocale() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        Store.Route listing = server.addListing(guide, "Ski days", "Innsbruck", ymd(3), ymd(6), 5000, 50, 1);
        TestSupport.signIn(server, guide);
        Locale old = Locale.getDefault();
        // The Turkish default locale is set inside try and put back in finally, so a failing
        // assertion can't leave later tests running under it.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
            ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
            View root = showRoute(calendarTab(activity).getView(), "Ski days");
            root.findViewById(R.id.content_edit_profile).performClick();
            assertEquals(listing.id, ((ListingData) TestSupport.nextStarted(activity).getSerializableExtra("data")).getId());

            // A second account signs in, and the first guide's trips screen is opened by that
            // guide's id.
            TestSupport.signIn(server, server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer"));
            FragmentActivity trips = Robolectric.buildActivity(GuideTripsActivity.class,
                    GuideTripsActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), guide.id, "Gina")).setup().get();
            View guideCalendar = showRoute(trips.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView(), "Ski days");
            guideCalendar.findViewById(R.id.content_view_trip).performClick();
            Intent next = TestSupport.nextStarted(trips);
            assertEquals(GuideListingDetailsActivity.class.getName(), next.getComponent().getClassName());
            // A default of -1 makes a missing extra fail the comparison.
            assertEquals(listing.id, next.getIntExtra("Key_Listing_ID", -1));
        } finally {
            Locale.setDefault(old);
        }
    }

    /**
     * Always taps day 4, so callers need a route that covers it; the same root is returned for
     * chaining.
     */
    private static View showRoute(View root, String name) {
        TextView title = (TextView) root.findViewById(R.id.content_title);
        TestSupport.waitFor(name + " on the calendar", () -> {
            tap(root, 4);
            return name.equals(title.getText().toString());
        });
        return root;
    }

    /**
     * Waits for the fragment, then looks it up again to return it.
     */
    static MainAvailabilityFragment calendarTab(MainNavigationActivity activity) {
        TestSupport.waitFor("the calendar tab", () -> find(activity) != null);
        return find(activity);
    }

    private static MainAvailabilityFragment find(MainNavigationActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment without a view is skipped, because callers read views from it at once.
            if (f instanceof MainAvailabilityFragment && f.getView() != null) return (MainAvailabilityFragment) f;
        }
        return null;
    }
}
