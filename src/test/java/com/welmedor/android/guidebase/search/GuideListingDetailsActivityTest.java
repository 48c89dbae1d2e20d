/*
 * Tests the listing and trip details screen with an explorer and a guide who owns the route. setUp
 * seeds a verified guide Gina and an explorer Ed, verified or not, signs Ed in, and adds a listing
 * with a photo. open starts the details screen the way callers do, through its static starters,
 * and waits until the data is bound. book feeds the date and activity pickers' results, types
 * people and message, and taps book. Checks read the chat the server stored, using the
 * conversation id from the Intent that starts the conversation screen.
 */
package com.welmedor.android.guidebase.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.calendar.activity.CalendarAvailabilityPickerActivity;
import com.welmedor.android.guidebase.chat.activity.MainConversationActivity;
import com.welmedor.android.guidebase.common.views.BorderIconEditText;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.search.activity.GuideListingDetailsActivity;
import com.welmedor.android.guidebase.search.activity.LocationsWhatActivity;
import com.welmedor.android.guidebase.search.events.ActivitiesSelectedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import static com.welmedor.android.guidebase.calendar.CalendarTaps.day;
import static com.welmedor.android.guidebase.calendar.CalendarTaps.ymd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideListingDetailsActivityTest {

    /**
     * Backend shared by setUp, photo and the tests' chat checks.
     */
    private BackendServer mServer;
    /**
     * The guide who owns every route; signing in as her shows the owner's view.
     */
    private Store.User mGina;

    /** The details screen started the way its callers start it, once the data has been bound. */
    private GuideListingDetailsActivity open(Store.Route route, boolean trip) {
        // A plain host activity gives the static starters a context whose started Intent can be
        // captured.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (trip) {
            // Route ids are longs in the store but the starters take ints, hence the casts.
            GuideListingDetailsActivity.startActivityTripDetails(host, (int) route.id, (int) route.owner);
        } else {
            GuideListingDetailsActivity.startActivityListingDetails(host, (int) route.id, (int) route.owner);
        }
        // The details screen is built from the exact Intent the starter produced.
        GuideListingDetailsActivity activity = Robolectric.buildActivity(GuideListingDetailsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The title matching the route name marks that the details have loaded.
        TestSupport.waitFor("the details", () -> route.name.equals(text(activity, R.id.content_guide_listing_main_title)));
        // Lets a second of main-looper time pass so delayed posts run, such as filling the photo
        // pager.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One pager page is expected, for the one photo that photo() put on the route.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gina is always verified and the explorer only on request. The explorer is signed in last, so
     * screens act as him.
     */
    private Store.Route setUp(boolean verifiedExplorer) {
        mServer = TestSupport.backend();
        mGina = mServer.addUser("guide", "gina@example.com", "secret1", "Gina", "Alp");
        // Verification of the guide does not vary; only the explorer's flag changes the outcome.
        mServer.verify(mGina);
        Store.User ed = mServer.addUser("explorer", "ed@example.com", "secret2", "Ed", "Walker");
        if (verifiedExplorer) mServer.verify(ed);
        TestSupport.signIn(mServer, ed);
        return photo(mServer.addListing(mGina, "Ridge walk", "Innsbruck", ymd(10), ymd(20), 9000, 20, 1, 3));
    }

    /** A photo on the route, as the edit forms upload it: the details' pager shows it. */
    private Store.Route photo(Store.Route route) {
        // The route's image map names a file that the store then holds, so the details screen can
        // show a photo.
        route.images.put(900 + (int) route.id, "photo" + route.id + ".jpg");
        mServer.store().images.put("photo" + route.id + ".jpg", new byte[]{1});
        return route;
    }

    /** Dates from the availability picker, an activity from the "what" screen, people and message typed, then the book button. */
    private static void book(Activity activity, int activityId, String people, String message) {
        // The start-date field opens the availability picker rather than a plain date dialog.
        activity.findViewById(R.id.booking_date_picker_start_date).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarAvailabilityPickerActivity.class.getName(), picker.getComponent().getClassName());
        // One result sets both ends: day 12 as start and day 14 as end.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("startDate", day(12)).putExtra("endDate", day(14)));
        // The activities field opens the "what" screen, whose answer carries the chosen
        // activities.
        activity.findViewById(R.id.content_activities).performClick();
        Intent what = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationsWhatActivity.class.getName(), what.getComponent().getClassName());
        // The activity name is empty, since only the id is checked in the stored chat.
        shadowOf(activity).receiveResult(what, Activity.RESULT_OK, new Intent().putExtra("key_selected_activities",
                new ActivitiesSelectedEvent(Collections.singletonList(new SportActivity(activityId, "")), true)));
        ((BorderIconEditText) activity.findViewById(R.id.content_people)).setText(people);
        ((TextView) activity.findViewById(R.id.content_listing_description)).setText(message);
        // Booking sends the request; its outcome is asserted by each caller.
        activity.findViewById(R.id.content_guide_listing_button_book).performClick();
    }

    /**
     * A verified explorer books a listing and lands in the conversation the server created.
     */
    @Test
    public void explorerRequestsABookingOfAListing() {
        Store.Route walk = setUp(true);
        GuideListingDetailsActivity activity = open(walk, false);

        book(activity, 3, "2", "Two of us, some climbing");
        // The first started Intent is expected to be the conversation screen.
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(MainConversationActivity.class.getName(), next.getComponent().getClassName());
        // The conversation id is an int extra, with -1 when missing; it is widened to long to look
        // up the store's chats map.
        Store.Chat chat = mServer.store().chats.get((long) next.getIntExtra("conversationId", -1));
        assertEquals(walk.id, chat.route);
        // The fields are joined into one string so a mismatch shows them all. Expected: the day-12
        // and day-14 dates, 2 people, activities [3].
        assertEquals(ymd(12) + " " + ymd(14) + " 2 [3]", chat.dateFrom + " " + chat.dateTo + " " + chat.people + " " + chat.activities);
        assertEquals("Two of us, some climbing", chat.messages.get(0).text);
    }

    /**
     * For an unverified explorer, booking must end in the verify dialog with no chat, and the edit
     * button appears only for the owner.
     */
    @Test
    public void unverifiedExplorerGetsTheVerifyDialogAndTheOwnerTheEditButton() {
        Store.Route walk = setUp(false);
        GuideListingDetailsActivity activity = open(walk, false);
        // The explorer is not the owner, so the edit button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.content_edit_button).getVisibility());
        book(activity, 1, "1", "Hello");
        assertEquals(activity.getString(R.string.please_verify_yourself),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // No chat may be stored when verification blocks the booking.
        assertTrue(mServer.store().chats.isEmpty());

        // Signing in as the owner and opening the same listing again must show the edit button.
        TestSupport.signIn(mServer, mGina);
        assertEquals(View.VISIBLE, open(walk, false).findViewById(R.id.content_edit_button).getVisibility());
    }

    /**
     * A trip is booked with people and message only; no date or activity picker is used.
     */
    @Test
    public void explorerRequestsABookingOfATrip() {
        setUp(true);
        Store.Route trip = photo(mServer.addTrip(mGina, "Glacier week", "Zermatt", ymd(30), ymd(36), 120000, 8, 1));
        GuideListingDetailsActivity activity = open(trip, true);
        // The checks use contains, which leaves room for surrounding text; the failure message is
        // the shown text.
        assertTrue(text(activity, R.id.content_guide_listing_places_left), text(activity, R.id.content_guide_listing_places_left).contains("8"));
        assertTrue(text(activity, R.id.content_guide_listing_price), text(activity, R.id.content_guide_listing_price).contains("1200"));
        ((BorderIconEditText) activity.findViewById(R.id.content_people)).setText("3");
        ((TextView) activity.findViewById(R.id.content_listing_description)).setText("Three of us");
        // Booking a trip must also open the conversation screen.
        activity.findViewById(R.id.content_guide_listing_button_book).performClick();

        Intent next = TestSupport.nextStarted(activity);
        assertEquals(MainConversationActivity.class.getName(), next.getComponent().getClassName());
        Store.Chat chat = mServer.store().chats.get((long) next.getIntExtra("conversationId", -1));
        // The chat's route, people and first message are joined so a mismatch shows all three.
        assertEquals(trip.id + " 3 Three of us", chat.route + " " + chat.people + " " + chat.messages.get(0).text);
    }
}
