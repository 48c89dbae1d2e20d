package com.welmedor.android.guidebase.availability;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.availability.fragment.MainTripsListFragment;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.search.activity.GuideListingDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        TestSupport.signIn(server, server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer"));
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();

        ListView[] list = new ListView[1];
        TestSupport.waitFor("the popular trips", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MainTripsListFragment && f.getView() != null) list[0] = (ListView) f.getView().findViewById(R.id.main_trips_list);
            }
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        assertEquals(1, list[0].getAdapter().getCount());
        TextView title = (TextView) list[0].getAdapter().getView(0, null, list[0]).findViewById(R.id.list_item_trip_title);
        assertEquals("Gina", title.getText().toString());
        list[0].performItemClick(null, 0, 0);
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(GuideListingDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(trip.id, next.getIntExtra("Key_Listing_ID", -1));
        assertEquals(guide.id, next.getIntExtra("Key_Listing_User_Id", -1));
    }
}
