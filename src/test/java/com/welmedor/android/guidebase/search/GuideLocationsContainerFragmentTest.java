/*
 * Tests the home list of popular listings inside the main navigation screen with a signed-in
 * explorer. Two guides get listings, and the explorer makes an offer on one of them. The test
 * finds the GuideLocationsContainerFragment among the attached fragments and waits for the list.
 * It then adds a listing and starts a refresh through the layout's listener, waiting for the
 * larger count. Finally it taps a row and follows started Intents to the profile screen, checking
 * which guide it opens.
 */
package com.welmedor.android.guidebase.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.welmedor.android.guidebase.search.fragment.GuideLocationsContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GuideLocationsContainerFragmentTest {

    @Test
    public void popularListingsRefreshAndOpenTheGuide() {
        BackendServer server = TestSupport.backend();
        Store.User gina = server.addUser("guide", "gina@example.com", "secret1", "Gina", "Alp");
        Store.User paul = server.addUser("guide", "paul@example.com", "secret2", "Paul", "Seine");
        Store.User ed = server.addUser("explorer", "ed@example.com", "secret3", "Ed", "Walker");
        server.addListing(gina, "Ridge walk", "Innsbruck", "2030-06-01", "2030-06-30", 9000, 20, 1);
        // The explorer's offer on Paul's listing is part of the seeded data that the expected rows
        // depend on.
        server.addOffer(ed, server.addListing(paul, "City climb", "Paris", "2030-06-01", "2030-06-30", 7000, 10, 3), 2, "Hi");
        TestSupport.signIn(server, ed);

        // The navigation screen hosts the home fragment; no Intent is needed to build it.
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        Fragment home = null;
        // Keeps the last attached fragment of the home type; the rest of the test relies on one
        // being found.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GuideLocationsContainerFragment) home = f;
        }
        final ListView list = (ListView) home.getView().findViewById(R.id.adapter_view);
        // Two listings give three rows. The listings sit at positions 1 and 2, so position 0 holds
        // some other row.
        TestSupport.waitFor("the popular listings", () -> list.getAdapter().getCount() == 3);
        assertEquals("City climb", ((GuideAvailability) list.getItemAtPosition(1)).getName());
        assertEquals("Ridge walk", ((GuideAvailability) list.getItemAtPosition(2)).getName());

        // Added after the first load, so it appears only if the refresh fetches again.
        server.addListing(paul, "Night tour", "Vienna", "2030-07-01", "2030-07-30", 5000, 10, 9);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.getView().findViewById(R.id.swipe_to_refresh_view);
        // Reads the layout's private mListener field by reflection and calls onRefresh, which
        // stands in for a swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        TestSupport.waitFor("the refreshed listings", () -> list.getAdapter().getCount() == 4);

        // Position 2 must belong to Gina after the refresh.
        list.performItemClick(null, 2, 0);
        Intent next = TestSupport.nextStarted(activity);
        while (!ProfileActivity.class.getName().equals(next.getComponent().getClassName())) next = TestSupport.nextStarted(activity);
        // The profile is opened for Gina's id, read as a long extra with -1 when missing.
        assertEquals(gina.id, next.getLongExtra("key_user_id", -1));
    }
}
