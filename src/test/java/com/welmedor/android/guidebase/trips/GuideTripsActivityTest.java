/*
 * Robolectric tests for the screen that lists one guide's routes to a signed-in explorer: each
 * test seeds the fake backend with a guide and routes, signs an explorer in, launches
 * GuideTripsActivity with the guide's id and name, and waits for the list to fill. Tapping a row
 * must start the details screen with the tapped route's id and type, also under a Turkish default
 * locale. A separate adapter check reuses loaded rows to test view recycling and finding a
 * position by route id. openTrips holds the shared launch-and-wait steps.
 */
package com.welmedor.android.guidebase.trips;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.search.activity.GuideListingDetailsActivity;
import com.welmedor.android.guidebase.trips.activity.GuideTripsActivity;
import com.welmedor.android.guidebase.trips.adapter.GuideTripsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import static com.welmedor.android.guidebase.calendar.CalendarTaps.ymd;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GuideTripsActivityTest {

    /** Job 8: a guide's routes listed for an explorer; a row opens its details. */
    @Test
    public void listsTheGuidesRoutesAndOpensOne() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        // A plain listing is added next to the trip so the list holds two routes and the test must
        // find the trip among them.
        server.addListing(guide, "Ski days", "Innsbruck", ymd(3), ymd(6), 5000, 50, 1);
        Store.Route trip = server.addTrip(guide, "Alps tour", "Innsbruck", ymd(6), ymd(9), 30000, 4, 1);
        // The explorer is signed in before launch, so the screen loads the routes under an
        // explorer's session.
        TestSupport.signIn(server, server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer"));

        // The launch intent carries the guide's id and display name; setup runs the full lifecycle
        // before the list is looked up.
        Activity activity = Robolectric.buildActivity(GuideTripsActivity.class,
                GuideTripsActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), guide.id, "Gina")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.guide_trips_listview);
        // The routes arrive later than setup, so waitFor is given the condition of at least two
        // adapter rows before any row is read.
        TestSupport.waitFor("the guide's routes", () -> list.getAdapter().getCount() >= 2);
        // The order of the two rows is not fixed, so the row holding the trip's id is chosen: if
        // item 0 has the listing's id, row becomes 1.
        int row = ((ListingData) list.getAdapter().getItem(0)).getId() == trip.id ? 0 : 1;
        assertEquals("Alps tour", ((ListingData) list.getAdapter().getItem(row)).getName());
        // The click passes no view, with both position and row id set to the chosen row.
        list.performItemClick(null, row, row);
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(GuideListingDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(trip.id, next.getIntExtra("Key_Listing_ID", -1));
        // The details screen must receive the trip's id and listing type 101 from the tapped row.
        assertEquals(101, next.getIntExtra("Key_Listing_Type", -1));
    }

    /** Started as in job 8's test, with the guide's routes loaded. */
    private static Activity openTrips(Store.User guide) {
        Activity activity = Robolectric.buildActivity(GuideTripsActivity.class,
                GuideTripsActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), guide.id, "Gina")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.guide_trips_listview);
        TestSupport.waitFor("the guide's routes", () -> list.getAdapter().getCount() >= 2);
        return activity;
    }

    @Test
    public void turkishDeviceOpensTheTappedRoute() {
        // The default locale is global to the JVM, so it is saved here and restored in finally to
        // keep later tests from running under Turkish rules.
        Locale old = Locale.getDefault();
        try {
            BackendServer server = TestSupport.backend();
            Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
            Store.Route trip = server.addTrip(guide, "Alps tour", "Innsbruck", ymd(6), ymd(9), 30000, 4, 1);
            TestSupport.signIn(server, server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer"));
            // Set after the backend and sign-in are prepared, so only opening and tapping the
            // screen run under tr-TR, whose case rules for the letter i differ from English.
            Locale.setDefault(new Locale("tr", "TR"));
            Activity activity = openTrips(guide);
            ((ListView) activity.findViewById(R.id.guide_trips_listview)).performItemClick(null, 0, 0);
            assertEquals(trip.id, TestSupport.nextStarted(activity).getIntExtra("Key_Listing_ID", -1));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void rowsKeepTheirLayoutWhenDataChangesAndTheChosenTourIsFound() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        server.addListing(guide, "Ski days", "Innsbruck", ymd(3), ymd(6), 5000, 50, 1);
        server.addTrip(guide, "Alps tour", "Innsbruck", ymd(6), ymd(9), 30000, 4, 1);
        TestSupport.signIn(server, server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer"));
        Activity activity = openTrips(guide);
        ListView list = (ListView) activity.findViewById(R.id.guide_trips_listview);
        // The two loaded rows are reused as ready-made ListingData for a separate adapter.
        ListingData first = (ListingData) list.getAdapter().getItem(0);
        ListingData second = (ListingData) list.getAdapter().getItem(1);

        GuideTripsAdapter adapter = new GuideTripsAdapter(activity);
        adapter.addData(Arrays.asList(first, new ListingData(-1)));
        // A view is built for position 1 while that position holds the row with id -1.
        View placeholderRow = adapter.getView(1, null, list);
        adapter.addData(Arrays.asList(first, second, new ListingData(-1)));
        // Position 1 now should hold the second route, and the view made for the id -1 row is
        // passed back for reuse; the assertion requires it to show the second route's title, so a
        // recycled view must be rebound to the new row's layout.
        View row = adapter.getView(1, placeholderRow, list);
        assertEquals(second.getName(), ((TextView) row.findViewById(R.id.list_item_availability_title)).getText().toString());

        // The lookup by id must return a position whose item carries that same id.
        int position = adapter.getPositionForSelectedTour(second.getId());
        assertEquals(second.getId(), adapter.getItem(position).getId());
    }
}
