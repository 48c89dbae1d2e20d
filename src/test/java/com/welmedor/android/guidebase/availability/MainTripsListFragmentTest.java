/*
 * Tests for the trips tab as an explorer sees it, and for PopularTripsResizeableAdapter in a bare
 * ListView with no activity. The first test puts one trip and one listing in the test backend,
 * waits for the tab's list and follows a row to the details screen. The second feeds the adapter
 * two batches and lays the list out by hand to check which rows show which trip.
 */
package com.welmedor.android.guidebase.availability;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.availability.adapter.PopularTripsResizeableAdapter;
import com.welmedor.android.guidebase.availability.fragment.MainTripsListFragment;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;
import com.welmedor.android.guidebase.search.activity.GuideListingDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.welmedor.android.guidebase.calendar.CalendarTaps.ymd;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainTripsListFragmentTest {

    /** Job 7: the trips tab lists popular trips; a row opens the trip's details. */
    @Test
    public void tripsTabListsPopularTripsAndOpensOne() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        Store.Route trip = server.addTrip(guide, "Alps tour", "Innsbruck", ymd(6), ymd(9), 30000, 4, 1);
        server.addListing(guide, "Ski days", "Innsbruck", ymd(3), ymd(6), 5000, 50, 1);
        // Signs in as an explorer, not as the guide who owns the routes.
        TestSupport.signIn(server, server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer"));
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();

        ListView[] list = new ListView[1];
        // Each check scans the fragments again, since the trips fragment and its list may appear
        // later; the wait ends once the list has any row.
        TestSupport.waitFor("the popular trips", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MainTripsListFragment && f.getView() != null) list[0] = (ListView) f.getView().findViewById(R.id.main_trips_list);
            }
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        // Only the trip is listed; the listing added above is expected not to show.
        assertEquals(1, list[0].getAdapter().getCount());
        TextView title = (TextView) list[0].getAdapter().getView(0, null, list[0]).findViewById(R.id.list_item_trip_title);
        // The row title is expected to show the guide's first name as given to addUser, not the
        // trip's name.
        assertEquals("Gina", title.getText().toString());
        // The click must pass both the trip's id and its guide's id to the details screen.
        list[0].performItemClick(null, 0, 0);
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(GuideListingDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(trip.id, next.getIntExtra("Key_Listing_ID", -1));
        assertEquals(guide.id, next.getIntExtra("Key_Listing_User_Id", -1));
    }

    /** The resizeable trips list: more rows than when it was attached, and a placeholder's row that now holds a trip. */
    @Test
    public void resizeableTripsListTakesNewRows() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        PopularTripsResizeableAdapter adapter = new PopularTripsResizeableAdapter(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        // First batch: a placeholder with id -1 at row 0, then a trip.
        adapter.addData(Arrays.asList(trip(-1, null), trip(1, "Alps tour")));
        layout(list);
        // Second batch of four; after it, row 0, which held the placeholder, is expected to show
        // Lake days, and row 3, absent after the first batch, Hut days.
        adapter.addData(Arrays.asList(trip(2, "Lake days"), trip(-1, null), trip(3, "Ski days"), trip(4, "Hut days")));
        layout(list);
        layout(list);
        assertEquals("Lake days", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_availability_title)).getText().toString());
        assertEquals("Hut days", ((TextView) list.getChildAt(3).findViewById(R.id.list_item_availability_title)).getText().toString());
    }

    private static GuideAvailability trip(int id, String name) {
        // A null name is joined in as the text null, so the placeholder's name is that word rather
        // than a JSON null.
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\",\"date_from\":\"" + ymd(3)
                + "\",\"date_to\":\"" + ymd(5) + "\"}", GuideAvailability.class);
    }

    private static void layout(ListView list) {
        // An exact 480 by 4000 size leaves room for every row, so getChildAt can reach row 3;
        // measure has to come before layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }
}
