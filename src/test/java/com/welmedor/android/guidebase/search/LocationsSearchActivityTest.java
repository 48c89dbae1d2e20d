/*
 * Drives the guide search screen under Robolectric against a local test backend, checking list
 * order, the filter and the map. Most tests call start() to seed guides and listings, sign a guide
 * in and launch a search for Innsbruck. Results arrive asynchronously, so each check waits on a
 * condition instead of asserting at once. The map has its own fetch path. openMap() lets the
 * refetch window pass and switches views, then runFetch() runs the recorded FetchLocationsService
 * by hand on a thread, because Robolectric only records started services. Filters are set through
 * a pull-to-filter drag, calendar taps and toggle clicks, shared by several tests.
 */
package com.welmedor.android.guidebase.search;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.calendar.CalendarTaps;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;
import com.welmedor.android.guidebase.model.entities.rest.search.MapsData;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.welmedor.android.guidebase.search.activity.ClusterDataListActivity;
import com.welmedor.android.guidebase.search.activity.LocationsSearchActivity;
import com.welmedor.android.guidebase.search.fragment.TouchableSupportMapFragment;
import com.welmedor.android.guidebase.search.service.FetchLocationsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.welmedor.android.guidebase.calendar.CalendarTaps.ymd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationsSearchActivityTest {

    /**
     * Set by start(), or by a test that seeds its own data; later steps add listings or compare
     * started intents against these records.
     */
    private BackendServer mServer;
    private Store.User mGina, mTom, mHans;
    private Store.Route mGinaWalk, mHansHike;

    /** Guides in and near Innsbruck (Gina verified), one in Paris; the signed-in guide has a listing of his own there. */
    private LocationsSearchActivity start() {
        mServer = TestSupport.backend();
        mGina = mServer.addUser("guide", "gina@example.com", "secret1", "Gina", "Alp");
        mTom = mServer.addUser("guide", "tom@example.com", "secret2", "Tom", "Berg");
        mHans = mServer.addUser("guide", "hans@example.com", "secret3", "Hans", "Isar");
        Store.User me = mServer.addUser("guide", "me@example.com", "secret4", "Me", "Self");
        // Only Gina is verified. The verified-guides filter keeps her Ridge walk, and only that
        // listing, in every filtered test.
        mServer.verify(mGina);
        mGinaWalk = mServer.addListing(mGina, "Ridge walk", "Innsbruck", ymd(10), ymd(20), 9000, 20, 1);
        Store.Route glacier = mServer.addListing(mTom, "Glacier tour", "Innsbruck", ymd(40), ymd(50), 8000, 20, 1);
        // Moves Tom's tour 0.01 degrees of latitude north, about 1.1 km. It then sorts after Ridge
        // walk by distance but stays close enough to share a map cluster with it.
        glacier.lat += 0.01;
        mHansHike = mServer.addListing(mHans, "Beer hike", "Munich", ymd(10), ymd(20), 5000, 20, 1);
        mServer.addListing(mHans, "Louvre walk", "Paris", ymd(10), ymd(20), 5000, 20, 9);
        // The signed-in user's own listing, which the search results must leave out.
        mServer.addListing(me, "My own", "Innsbruck", ymd(10), ymd(20), 5000, 20, 1);
        TestSupport.signIn(mServer, me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationsSearchActivity.class);
        // The search centre. Result order and the map markers below follow from the listings'
        // distances to this point.
        intent.putExtra("key_search_param_location", new LocationSearchModel("Innsbruck, Austria", 47.2692, 11.4041));
        intent.putExtra("key_search_type", 1);
        // setup() takes the activity through create, start, resume and visible, so the first
        // search has been triggered when this returns.
        return Robolectric.buildActivity(LocationsSearchActivity.class, intent).setup().get();
    }

    /**
     * Reads every adapter item as a GuideAvailability, in adapter order, so a whole list can be
     * compared as one string such as [Ridge walk, Glacier tour, Beer hike]. It needs an adapter to
     * be set, and an item of any other type fails the cast.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((GuideAvailability) list.getItemAtPosition(i)).getName());
        return names;
    }

    /**
     * Sends one vertical drag gesture at x = 50: a down, a move to the midpoint, a move to toY and
     * an up, 10 ms apart and sharing one down time. The tests drag from 10 to 700 on the
     * pull-to-filter view to open the filter.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void resultsNearestFirstWithoutOwnOpenTheGuide() {
        LocationsSearchActivity activity = start();
        final ListView list = (ListView) activity.findViewById(R.id.adapter_view);
        // Three of the five seeded listings: the own listing and the Paris listing do not appear.
        TestSupport.waitFor("the results", () -> names(list).size() == 3);
        // Nearest first: Ridge walk at the search city, Glacier tour 0.01 degrees further north,
        // then Beer hike in Munich.
        assertEquals("[Ridge walk, Glacier tour, Beer hike]", names(list).toString());
        // Position 2 is Beer hike. The started profile intent must carry Hans's user id and that
        // listing's id.
        list.performItemClick(null, 2, 0);
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mHans.id, next.getLongExtra("key_user_id", -1));
        assertEquals(mHansHike.id, next.getIntExtra("key_tour_id", -1));
    }

    /** Pulls the filter open, picks days 12 to 15 and verified guides only, and publishes it. */
    private static void filterDaysAndVerifiedGuides(LocationsSearchActivity activity) {
        drag(activity.findViewById(R.id.pull_to_filter), 10, 700);
        // The filter opens asynchronously; the publish button being found shows its views are in
        // place.
        TestSupport.waitFor("the filter", () -> activity.findViewById(R.id.content_listing_publish_button) != null);
        // Calendar taps look up day cells from the root view of the window that holds the publish
        // button.
        View filter = activity.findViewById(R.id.content_listing_publish_button).getRootView();
        CalendarTaps.tap(filter, 12);
        CalendarTaps.tap(filter, 15);
        // Clicking the toggle's root row flips the verified-guides option.
        activity.findViewById(R.id.content_verified_guides_root).performClick();
        activity.findViewById(R.id.content_listing_publish_button).performClick();
    }

    @Test
    public void dateFilterSearchesAgainAndResetClearsIt() {
        LocationsSearchActivity activity = start();
        final ListView list = (ListView) activity.findViewById(R.id.adapter_view);
        TestSupport.waitFor("the results", () -> names(list).size() == 3);

        filterDaysAndVerifiedGuides(activity);
        // Applying the filter starts a new search whose single result is the verified guide's
        // listing.
        TestSupport.waitFor("the filtered results", () -> names(list).size() == 1);
        assertEquals("[Ridge walk]", names(list).toString());

        drag(activity.findViewById(R.id.pull_to_filter), 10, 700);
        TestSupport.waitFor("the filter", () -> activity.findViewById(R.id.content_listing_publish_button) != null);
        // After reset the verified toggle is clicked again before publishing, and all three
        // unfiltered results must come back.
        activity.findViewById(R.id.search_filter_reset_button).performClick();
        activity.findViewById(R.id.content_verified_guides_root).performClick();
        activity.findViewById(R.id.content_listing_publish_button).performClick();
        TestSupport.waitFor("the results without filter", () -> names(list).size() == 3);
    }

    /** Switches to the map and runs the fetch the map starts (the system would run the IntentService). */
    private GoogleMap openMap(LocationsSearchActivity activity, int markers) {
        // Idling 2 s of main-looper time clears that window, so the click below starts a fresh
        // fetch rather than being skipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the map refetches at most every 1.25 s of uptime
        activity.findViewById(R.id.extended_search_bar_right_button).performClick();
        // peek leaves the intent queued for runFetch() to take.
        TestSupport.waitFor("the map's fetch", () -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
        runFetch(activity);
        // A one-element array lets the anonymous callback hand the map back to this method.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Holds until the callback has fired and the fetch's answer has been drawn as the expected
        // number of markers.
        TestSupport.waitFor("the markers", () -> map[0] != null && map[0].getMarkers().size() == markers);
        return map[0];
    }

    private static void runFetch(LocationsSearchActivity activity) {
        // Takes the next recorded service start and checks it is the locations fetch. It then
        // calls onHandleIntent by reflection on a new thread, as the system would on the
        // IntentService's worker. The thread is not joined, so callers must wait on the UI it
        // changes.
        final Intent fetch = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(FetchLocationsService.class.getName(), fetch.getComponent().getClassName());
        final FetchLocationsService service = Robolectric.buildIntentService(FetchLocationsService.class, fetch).create().get();
        new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, fetch))).start();
    }

    private static TouchableSupportMapFragment mapFragment(LocationsSearchActivity activity) {
        // The map is a child fragment of the fragment in map_container, so it is found through
        // that fragment's child manager.
        Fragment map = activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
        return (TouchableSupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.mapview);
    }

    @Test
    public void mapShowsClusterAndGuideMarkersAndAMarkerClickSelectsItsCard() {
        LocationsSearchActivity activity = start();
        Store.Route isar = mServer.addListing(mHans, "Isar trail", "Innsbruck", ymd(10), ymd(20), 5000, 15, 1);
        // Longitude 11.45 is about 0.046 degrees east of the centre, far enough from the other two
        // Innsbruck listings to get a marker of its own: two markers in all.
        isar.lng = 11.45;
        GoogleMap map = openMap(activity, 2);
        Marker guide = null;
        // Keeps the last marker whose data type is not "cluster", the Isar trail guide marker.
        for (Marker m : map.getMarkers()) if (!"cluster".equals(((MapsData) m.getData()).getType())) guide = m;
        // Expects the first marker to be the cluster of Ridge walk and Glacier tour, whose count
        // is the string "2".
        assertEquals("2", ((MapsData) map.getMarkers().get(0).getData()).getCount());
        ViewPager cards = (ViewPager) activity.findViewById(R.id.viewpager);
        // One card per marker, and the first card is selected on opening.
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals(0, cards.getCurrentItem());

        // Projects the guide marker's map position to screen pixels.
        Point p = map.getProjection().toScreenLocation(guide.getPosition());
        // The touch goes to the parent of the fragment's view, 4 px above the projected point, as
        // a down and an up 20 ms apart. The pager must then move to the guide's card at index 1.
        View wrapper = (View) mapFragment(activity).getView().getParent();
        long t = SystemClock.uptimeMillis();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        TestSupport.waitFor("the selected card", () -> cards.getCurrentItem() == 1);
    }

    @Test
    public void clusterCardListsItsGuidesNearestFirst() {
        LocationsSearchActivity activity = start();
        // Without the Isar trail listing the map shows a single marker, the cluster.
        openMap(activity, 1);
        ViewPager cards = (ViewPager) activity.findViewById(R.id.viewpager);
        View card = null;
        // A ViewPager's children are only the pages it has created, so the cluster card is found
        // by its count text "2" rather than by index.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View child = cards.getChildAt(i);
            if ("2".contentEquals(((android.widget.TextView) child.findViewById(R.id.map_card_count)).getText())) card = child;
        }
        card.performClick();
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(ClusterDataListActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is only recorded, so the cluster list screen is built from it here.
        ClusterDataListActivity cluster = Robolectric.buildActivity(ClusterDataListActivity.class, next).setup().get();
        final ListView list = (ListView) cluster.findViewById(R.id.list);
        TestSupport.waitFor("the cluster's guides", () -> names(list).size() == 2);
        // Both guides of the cluster, nearest first, as in the main list.
        assertEquals("[Ridge walk, Glacier tour]", names(list).toString());
    }

    @Test
    public void mapKeepsTheVerifiedGuidesFilter() {
        LocationsSearchActivity activity = start();
        Store.Route isar = mServer.addListing(mHans, "Isar trail", "Innsbruck", ymd(10), ymd(20), 5000, 15, 1);
        isar.lng = 11.45;
        GoogleMap map = openMap(activity, 2);
        // Clicks the same bar button again, idles past the refetch window, then drains every
        // recorded service start. The peek after filtering then only sees a fetch started by the
        // filter.
        activity.findViewById(R.id.extended_search_bar_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) ;

        filterDaysAndVerifiedGuides(activity);
        TestSupport.waitFor("the map's fetch", () -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
        runFetch(activity);
        // Hans is not verified, so his Isar trail marker disappears and only one marker is left.
        TestSupport.waitFor("the verified guide's marker only", () -> map.getMarkers().size() == 1);
        // That marker holds one listing, Ridge walk, so Glacier tour has dropped out of the former
        // cluster.
        assertEquals("1", ((MapsData) map.getMarkers().get(0).getData()).getCount());
    }

    @Test
    public void tripFilterOpenedAgainStaysATripFilter() {
        // Seeds its own data: one trip by Gina, an explorer signed in, and a launch with search
        // type 2.
        mServer = TestSupport.backend();
        mGina = mServer.addUser("guide", "gina@example.com", "secret1", "Gina", "Alp");
        mServer.addTrip(mGina, "Glacier week", "Innsbruck", ymd(10), ymd(20), 120000, 8, 1);
        TestSupport.signIn(mServer, mServer.addUser("explorer", "ed@example.com", "secret2", "Ed", "Walker"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationsSearchActivity.class);
        intent.putExtra("key_search_param_location", new LocationSearchModel("Innsbruck, Austria", 47.2692, 11.4041));
        intent.putExtra("key_search_type", 2);
        LocationsSearchActivity activity = Robolectric.buildActivity(LocationsSearchActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.adapter_view);
        TestSupport.waitFor("the trips", () -> list.getAdapter().getCount() == 1);

        drag(activity.findViewById(R.id.pull_to_filter), 10, 700);
        TestSupport.waitFor("the filter", () -> activity.findViewById(R.id.content_listing_publish_button) != null);
        View filter = activity.findViewById(R.id.content_listing_publish_button).getRootView();
        // This filter hides the verified-guides option from the start.
        assertEquals(View.GONE, activity.findViewById(R.id.content_verified_guides_root).getVisibility());
        CalendarTaps.tap(filter, 12);
        CalendarTaps.tap(filter, 15);
        activity.findViewById(R.id.content_listing_publish_button).performClick();
        // Publishing closes the filter, which removes the publish button from the views.
        TestSupport.waitFor("the filter closed", () -> activity.findViewById(R.id.content_listing_publish_button) == null);

        drag(activity.findViewById(R.id.pull_to_filter), 10, 700);
        TestSupport.waitFor("the filter again", () -> activity.findViewById(R.id.content_listing_publish_button) != null);
        // Reopened after a date choice was published, the filter must still hide the
        // verified-guides option.
        assertEquals(View.GONE, activity.findViewById(R.id.content_verified_guides_root).getVisibility());
    }

    @Test
    public void mapOpenedAfterTheFilterKeepsIt() {
        LocationsSearchActivity activity = start();
        // Added before filtering, so the map's first fetch already has three Innsbruck listings to
        // filter.
        Store.Route isar = mServer.addListing(mHans, "Isar trail", "Innsbruck", ymd(10), ymd(20), 5000, 15, 1);
        isar.lng = 11.45;
        final ListView list = (ListView) activity.findViewById(R.id.adapter_view);
        filterDaysAndVerifiedGuides(activity);
        // The filter is applied on the list first; only Ridge walk remains.
        TestSupport.waitFor("the filtered results", () -> names(list).size() == 1);

        // The map's own fetch must apply the same filter: one marker holding one listing, not the
        // cluster plus Isar trail marker an unfiltered map shows.
        GoogleMap map = openMap(activity, 1);
        assertEquals("1", ((MapsData) map.getMarkers().get(0).getData()).getCount());
    }
}
