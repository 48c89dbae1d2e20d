/*
 * Opens another guide's profile the way search does, as a signed-in explorer, and checks the info
 * tab's values, the ratings and calendar tabs, the abuse report, and leaving before a tab's answer
 * arrives. setUp must run first: it builds the backend, a guide with a filled profile,
 * verification data and one review, and an explorer who is verified if asked and then signed in.
 * open and leaveBeforeTheAnswer start ProfileActivity from the intent
 * ProfileActivity.showGuideProfile starts on a host activity, then wait until the guide's name is
 * shown. tab taps a secondary tab button and gives the fragment half a second of looper time.
 */
package com.welmedor.android.guidebase.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.welmedor.android.guidebase.search.activity.GuideListingDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile as search and chat open it: info, ratings, calendar and the report. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * mServer, mGuide and mExplorer are set by setUp and mActivity by open or
     * leaveBeforeTheAnswer, so each test calls setUp before anything else.
     */
    private BackendServer mServer;
    private Store.User mGuide;
    private Store.User mExplorer;
    private ProfileActivity mActivity;

    /** A guide with a filled profile and one review; the viewer is an explorer, verified if asked. */
    private void setUp(boolean viewerVerified) {
        mServer = TestSupport.backend();
        mGuide = mServer.addUser("guide", "gina@example.com", "secret12", "Gina", "Berg");
        mGuide.about = "Mountain guide since 2001";
        mGuide.location = "Innsbruck";
        mGuide.certification = "IFMGA";
        mGuide.activities.addAll(Arrays.asList(1, 3));
        mGuide.languages.addAll(Arrays.asList("en", "de"));
        mGuide.nativeLang = "de";
        // The birthday is nested as an object with a data field under the verification key; the
        // age assertion is derived from its year.
        JsonObject birthday = new JsonObject();
        birthday.addProperty("data", "1980-01-01");
        mGuide.verification.add("birthday", birthday);
        mServer.verify(mGuide);
        Store.User explorer = mServer.addUser("explorer", "eric@example.com", "secret12", "Eric", "Walker");
        Store.Review review = new Store.Review();
        review.from = explorer.id;
        review.to = mGuide.id;
        review.rating = 4;
        review.comment = "Great day on the glacier";
        review.time = 1421280000; // 2015-01-15
        mServer.store().reviews.add(review);
        // Verification here only changes what the viewer may see; the tests that read the ratings
        // and calendar pass true.
        if (viewerVerified) {
            mServer.verify(explorer);
        }
        mExplorer = explorer;
        TestSupport.signIn(mServer, explorer);
    }

    /** Opens the profile the way the search list does, and waits for the info tab. */
    private void open(int tourId) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The host activity receives the intent showGuideProfile starts; that intent, carrying the
        // guide id, tour id and user type, is then used to build the profile activity under test.
        ProfileActivity.showGuideProfile(host, mGuide.id, tourId, UserType.GUIDE);
        Intent intent = TestSupport.nextStarted(host);
        mActivity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TestSupport.waitFor("the profile", () -> "Gina Berg".equals(text(R.id.content_title)));
    }

    private String text(int id) {
        View view = mActivity.findViewById(id);
        // Returning null for a missing or non-text view keeps waitFor's equals check false until
        // the title has loaded.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private void tab(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void showsTheGuidesProfile() {
        setUp(false);
        Store.Route route = mServer.addListing(mGuide, "Summit days", "Innsbruck", "2030-06-01", "2030-06-05", 20000, 30, 1);
        Store.Chat booked = mServer.addOffer(mExplorer, route, 2, "Hi Gina");
        mServer.postMessage(mGuide, booked, "Welcome");
        // The assertions expect a chat with this status to count as the single booking shown on
        // the profile.
        booked.status = 12;
        // A second offer from another explorer gets no reply, so the guide answered one of two
        // chats, giving the expected reply rate of 50%.
        mServer.addOffer(mServer.addUser("explorer", "olga@example.com", "secret12", "Olga", "Frei"), route, 1, "Hello");
        open(0);
        assertEquals("(1)", text(R.id.content_rating_text));
        // The age is expected as the current calendar year minus 1980, so it depends on the year
        // alone and not on the day the test runs.
        assertEquals(mActivity.getString(R.string.years_old, String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1980)),
                text(R.id.content_age));
        assertEquals("1", text(R.id.content_booking));
        assertEquals("50%", text(R.id.content_reply_rate));
        assertEquals("Mountain guide since 2001", text(R.id.content_about));
        assertEquals("Hiking, Climbing", text(R.id.content_activities));
        // The native-language marker string is appended directly after the language list, with no
        // separator.
        assertEquals("English, German" + mActivity.getString(R.string.nat_lang), text(R.id.content_languages));
        assertEquals("Innsbruck, Austria", text(R.id.content_hometown));
        assertEquals("IFMGA", text(R.id.content_certificate));
        assertEquals(mActivity.getString(R.string.verified), text(R.id.content_verified_text));
    }

    @Test
    public void ratingsShowTheReviews() {
        setUp(true);
        open(0);
        tab(R.id.content_secondary_tabs_ratings_button);
        ListView list = (ListView) mActivity.findViewById(R.id.ratings_listview);
        // A count of two for a single review means the list holds one more row than there are
        // reviews; the review itself is read from position 1.
        TestSupport.waitFor("the reviews", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Eric Walker", ((TextView) row.findViewById(R.id.rating_item_comment_user_name)).getText().toString());
        assertEquals("Great day on the glacier", ((TextView) row.findViewById(R.id.rating_item_comment_textview)).getText().toString());
        // The review time is expected as month and year only.
        assertEquals("January 2015", ((TextView) row.findViewById(R.id.rating_item_date_textview)).getText().toString());
    }

    @Test
    public void unverifiedViewerGetsNoRatings() {
        setUp(false);
        open(0);
        tab(R.id.content_secondary_tabs_ratings_button);
        assertNotNull(mActivity.findViewById(R.id.user_not_verified_button));
        // For an unverified viewer the ratings tab shows the verify button and no ratings list is
        // present.
        assertNull(mActivity.findViewById(R.id.ratings_listview));
    }

    @Test
    public void calendarShowsTheComingToursChosenFirstAndOpensDetails() {
        setUp(true);
        // This listing lies in the past, so it is not expected among the coming tours listed ahead
        // of the -1 item.
        mServer.addListing(mGuide, "Old walk", "Innsbruck", "2014-05-01", "2014-05-02", 10000, 20, 1);
        Store.Route listing = mServer.addListing(mGuide, "Summit days", "Innsbruck", "2030-06-01", "2030-06-05", 20000, 30, 1);
        Store.Route trip = mServer.addTrip(mGuide, "Glacier trek", "Innsbruck", "2030-07-01", "2030-07-03", 50000, 4, 3);
        // Passing the trip's id as the tour makes the calendar put that trip first, ahead of the
        // earlier-starting listing.
        open((int) trip.id);
        tab(R.id.content_secondary_tabs_calendar_button);
        ListView list = (ListView) mActivity.findViewById(R.id.guide_trips_listview);
        TestSupport.waitFor("the tours", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertEquals(trip.id, ((ListingData) list.getAdapter().getItem(0)).getId());
        assertEquals(listing.id, ((ListingData) list.getAdapter().getItem(1)).getId());
        // Position 2 is expected to hold an item with id -1 after the two coming tours.
        assertEquals(-1, ((ListingData) list.getAdapter().getItem(2)).getId());
        list.performItemClick(null, 0, 0);
        Intent details = TestSupport.nextStarted(mActivity);
        assertEquals(GuideListingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals((int) trip.id, details.getIntExtra("Key_Listing_ID", 0));
    }

    @Test
    public void reportReachesTheBackend() {
        setUp(false);
        open(0);
        tab(R.id.content_secondary_tabs_other_button);
        ListView list = (ListView) mActivity.findViewById(R.id.ratings_listview);
        // Position 1 of the other tab's list starts the report, which must be approved in a
        // confirmation dialog before it is sent.
        list.performItemClick(null, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the report", () -> !mServer.store().abuseReports.isEmpty());
        // The report is stored as a JSON object whose user field must be the reported guide's id.
        assertEquals(mGuide.id, mServer.store().abuseReports.get(0).get("user").getAsLong());
        // The success message comes in a new dialog once the backend answers, so the latest dialog
        // is polled until its message view holds that text.
        TestSupport.waitFor("the success message", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d.findViewById(android.R.id.message);
            return message != null && mActivity.getString(R.string.abuse_user_success_message).equals(message.getText().toString());
        });
    }

    /** Opens the profile, taps the tab and leaves the screen while the backend holds the tab's answer back. */
    private void leaveBeforeTheAnswer(int tabId) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ProfileActivity.showGuideProfile(host, mGuide.id, 0, UserType.GUIDE);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, TestSupport.nextStarted(host)).setup();
        mActivity = controller.get();
        TestSupport.waitFor("the profile", () -> "Gina Berg".equals(text(R.id.content_title)));
        // Holding the store's monitor blocks any backend code that locks the same store, so the
        // tab's request cannot be answered until the tap and the full pause, stop and destroy
        // sequence have finished.
        synchronized (mServer.store()) {
            tab(tabId);
            controller.pause().stop().destroy();
        }
        // The condition turns true only after two seconds of wall-clock time, so waitFor keeps
        // running that long and the held-back answer reaches the destroyed activity; the test
        // passes if nothing throws meanwhile.
        long end = System.currentTimeMillis() + 2000;
        TestSupport.waitFor("the late answer", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void leavingBeforeTheReviewsArriveIsSafe() {
        setUp(true);
        leaveBeforeTheAnswer(R.id.content_secondary_tabs_ratings_button);
    }

    @Test
    public void leavingBeforeTheCalendarToursArriveIsSafe() {
        setUp(true);
        // A coming trip gives the calendar tab tours to request while the screen is being left.
        mServer.addTrip(mGuide, "Glacier trek", "Innsbruck", "2030-07-01", "2030-07-03", 50000, 4, 3);
        leaveBeforeTheAnswer(R.id.content_secondary_tabs_calendar_button);
    }

    @Test
    public void calendarOpensTheTappedTourOnATurkishDevice() {
        Locale old = Locale.getDefault();
        try {
            setUp(true);
            Store.Route trip = mServer.addTrip(mGuide, "Glacier trek", "Innsbruck", "2030-07-01", "2030-07-03", 50000, 4, 3);
            // The locale is switched only after setUp, so the backend data is created as before,
            // and it is restored in finally so later tests in the same process keep the old
            // default.
            Locale.setDefault(new Locale("tr", "TR"));
            open((int) trip.id);
            tab(R.id.content_secondary_tabs_calendar_button);
            ListView list = (ListView) mActivity.findViewById(R.id.guide_trips_listview);
            TestSupport.waitFor("the tours", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
            // Tapping position 0 must open the trip passed to open, which the calendar puts first.
            list.performItemClick(null, 0, 0);
            assertEquals((int) trip.id, TestSupport.nextStarted(mActivity).getIntExtra("Key_Listing_ID", 0));
        } finally {
            Locale.setDefault(old);
        }
    }
}
