/*
 * Robolectric tests that drive the listing and trip form through the screens a guide uses, against
 * a local test backend whose store the tests read directly to check what was saved. Each test
 * starts a BackendServer and signs a guide in. It then builds each next activity from the intent
 * its predecessor started, and answers sub-screens such as location, activities, image chooser and
 * crop by feeding results back through the shadow activity. Store and UI changes are checked
 * through TestSupport.waitFor with a condition rather than at once. The helpers open, fetch,
 * pickCurrency, clickDialog, answer and addImage are static and package or public, so other tests
 * can reuse them.
 */
package com.welmedor.android.guidebase.availability;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kbeanie.imagechooser.api.ChooserType;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.availability.activity.AddEditListingActivity;
import com.welmedor.android.guidebase.availability.fragment.AbstractListingFragment;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.calendar.activity.PickListingDateActivity;
import com.welmedor.android.guidebase.common.crop.PhotoCropActivity;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.search.events.ActivitiesSelectedEvent;
import com.welmedor.android.guidebase.settings.currency.activity.SetCurrencyActivity;

import com.kbeanie.imagechooser.api.ChosenImage;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static com.welmedor.android.guidebase.calendar.CalendarTaps.day;
import static com.welmedor.android.guidebase.calendar.CalendarTaps.tap;
import static com.welmedor.android.guidebase.calendar.CalendarTaps.ymd;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddEditListingActivityTest {

    /** Job 2: add button → currency → dates → the form with an image → addListing → on the calendar, image served. */
    @Test
    public void newAvailabilityFromTheCalendarTab() throws Exception {
        // Each test makes a fresh backend and a new guide account; the size checks below expect
        // this test's route to be the only one in the store.
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        TestSupport.signIn(server, guide);
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist before the test clicks.
        ActivityController<MainNavigationActivity> main = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(3);
        // calendarTab waits until the calendar fragment has a view, since selecting the page does
        // not by itself mean its view exists yet.
        View tab = MainAvailabilityFragmentTest.calendarTab(main.get()).getView();
        tab.findViewById(R.id.content_footer_image).performClick();
        tab.findViewById(R.id.add_availability).performClick();

        // nextStarted reads the activity the last click launched; the assertion pins that the add
        // flow begins at the currency screen.
        Intent intent = TestSupport.nextStarted(main.get());
        assertEquals(SetCurrencyActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity currency = Robolectric.buildActivity(SetCurrencyActivity.class, intent).setup().get();
        // Clicking the field opens the currency picker dialog that pickCurrency waits for.
        currency.findViewById(R.id.content_set_currency_edittext).performClick();
        // Position 1 of the currency list; the saved route's currency is later asserted to be id
        // 2.
        pickCurrency(currency, 1);
        currency.findViewById(R.id.content_set_currency_save_button).performClick();
        // Saving shows a confirmation dialog, and the date picker is expected to start only after
        // its positive button.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        intent = TestSupport.nextStarted(currency);
        assertEquals(PickListingDateActivity.class.getName(), intent.getComponent().getClassName());
        Activity dates = Robolectric.buildActivity(PickListingDateActivity.class, intent).setup().get();
        View root = dates.findViewById(android.R.id.content);
        // Days 10 and 12 are tapped as start and end; the route's dateFrom and dateTo are later
        // checked against ymd(10) and ymd(12).
        tap(root, 10);
        tap(root, 12);
        dates.findViewById(R.id.content_listing_publish_button).performClick();

        // The date screen's publish starts the form, and the picked range ends up in the saved
        // route.
        intent = TestSupport.nextStarted(dates);
        Activity form = Robolectric.buildActivity(AddEditListingActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.content_listing_title)).setText("Lake days");
        ((EditText) form.findViewById(R.id.content_listing_description)).setText("Paddling on the lake");
        // The location click starts a search screen for a result; answer feeds it the formatted
        // address "Innsbruck, Austria", which is expected to be saved as the city "Innsbruck", the
        // part before the comma.
        form.findViewById(R.id.location_container).performClick();
        answer(form, new Intent().putExtra("key_country_result",
                new Gson().fromJson("{\"formatted_address\":\"Innsbruck, Austria\"}", GoogleLocationSearchResult.class)));
        ((SeekBar) form.findViewById(R.id.seekbar)).setProgress(30);
        // Activities come back as an event holding one activity with id 1, which the route stores
        // as the list [1].
        form.findViewById(R.id.content_activities).performClick();
        answer(form, new Intent().putExtra("key_selected_activities",
                new ActivitiesSelectedEvent(Collections.singletonList(new SportActivity(1, "Hiking")), true)));
        type(form, R.id.content_daily_rates, "45");
        byte[] image = addImage(form, "lake.jpg");
        // Publishing sends the form; the route and its image are checked only after the wait
        // below.
        form.findViewById(R.id.content_listing_publish_button).performClick();

        // The wait needs both exactly one route and a non-empty images map on it, so the image
        // assertion does not run before the upload is stored.
        TestSupport.waitFor("the new listing", () -> server.store().routes.size() == 1 && !routeOf(server).images.isEmpty());
        Store.Route r = routeOf(server);
        assertEquals(Arrays.asList("listing", "Lake days", "Paddling on the lake", ymd(10), ymd(12), "Innsbruck"),
                Arrays.asList(r.type, r.name, r.description, r.dateFrom, r.dateTo, r.city));
        // Worked values: the seekbar progress of 30 is expected as radius 50, the rate typed as 45
        // as 4500 (a hundredfold), the currency at list position 1 as id 2, and the single
        // activity as [1].
        assertEquals(Arrays.asList(50, 4500, 2, Collections.singletonList(1)), Arrays.asList(r.radius, r.dailyRate, r.currency, r.activities));
        // Downloads the stored image from the backend by the name held in the route's images map
        // and compares its bytes with what addImage wrote, so the upload is checked end to end.
        assertArrayEquals(image, IOUtils.toByteArray(new URL("http://localhost:8089/images/" + r.images.values().iterator().next())));
        // The success dialog's positive button is what closes the form.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());

        // The main screen is paused and resumed before the new route is expected on the calendar;
        // the loop keeps tapping day 11, inside 10 to 12, until the title shows it.
        main.pause().resume();
        TextView title = (TextView) tab.findViewById(R.id.content_title);
        TestSupport.waitFor("the new listing on the calendar", () -> {
            tap(tab, 11);
            return "Lake days".equals(title.getText().toString());
        });
    }

    /** Job 3: edit an availability (title, one image removed, one added), then delete it. */
    @Test
    public void editAndDeleteAvailability() throws Exception {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        // The listing spans days 3 to 6 with daily rate 5000 and radius 50, the values later
        // checked as unchanged by the edit.
        Store.Route r = server.addListing(guide, "Ski days", "Innsbruck", ymd(3), ymd(6), 5000, 50, 1);
        r.description = "Fresh snow";
        // One existing image under key 900 whose bytes are in the store, so the form opens with an
        // image to remove.
        r.images.put(900, "old.jpg");
        server.store().images.put("old.jpg", new byte[]{1});
        TestSupport.signIn(server, guide);

        // fetch loads the listing through Ballista, and type 3 opens it as a listing edit; the
        // trip tests pass 4 with fetch(..., true) instead.
        Activity form = open(3, fetch(r.id, false));
        ((EditText) form.findViewById(R.id.content_listing_title)).setText("Powder days");
        // Removing the image deletes it on the server at once, before publish; the wait checks
        // this by the old bytes leaving the store.
        form.findViewById(R.id.remove_listing_image_button).performClick();
        TestSupport.waitFor("the old image deleted", () -> !server.store().images.containsKey("old.jpg"));
        byte[] image = addImage(form, "new.jpg");
        form.findViewById(R.id.content_listing_publish_button).performClick();
        // Done when the name has changed and exactly one image remains, the new one in place of
        // the removed one.
        TestSupport.waitFor("the edit", () -> "Powder days".equals(r.name) && r.images.size() == 1);
        assertArrayEquals(image, server.store().images.get(r.images.values().iterator().next()));
        // Fields the edit did not touch must keep their stored values.
        assertEquals(Arrays.asList(5000, 50, ymd(3), ymd(6)), Arrays.asList(r.dailyRate, r.radius, r.dateFrom, r.dateTo));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());

        // A second form is opened from freshly fetched data, because the first one has finished.
        Activity again = open(3, fetch(r.id, false));
        again.findViewById(R.id.content_listing_remove_button).performClick();
        // Delete asks for confirmation; the wait then needs both an empty store and the form
        // finishing.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor("the listing deleted and the form closed", () -> server.store().routes.isEmpty() && again.isFinishing());
    }

    /** Job 4: a new trip (places, package price, default currency), then edited and deleted. */
    @Test
    public void newTripThenEditAndDelete() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        TestSupport.signIn(server, guide);
        // Saved before the form opens, this default currency with id 3 is what the new trip is
        // expected to carry, since no currency is picked in this test.
        CorePreferences.saveDefaultCurrency(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"id\":3,\"short_name\":\"GBP\"}", Currency.class));

        // Type 1 with days 20 and 23 in the intent builds the trip form directly, without the
        // currency and date screens; the route's dates come from these extras.
        Activity form = Robolectric.buildActivity(AddEditListingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddEditListingActivity.class).putExtra("key_activity_type", 1).putExtra("startDate", day(20)).putExtra("endDate", day(23)))
                .setup().get();
        ((EditText) form.findViewById(R.id.content_listing_title)).setText("Alps tour");
        ((EditText) form.findViewById(R.id.content_listing_description)).setText("Four days hut to hut");
        // The trip form's location field is content_location, not the location_container used by
        // the availability form.
        form.findViewById(R.id.content_location).performClick();
        answer(form, new Intent().putExtra("key_country_result",
                new Gson().fromJson("{\"formatted_address\":\"Innsbruck, Austria\"}", GoogleLocationSearchResult.class)));
        form.findViewById(R.id.content_activities).performClick();
        answer(form, new Intent().putExtra("key_selected_activities",
                new ActivitiesSelectedEvent(Collections.singletonList(new SportActivity(1, "Hiking")), true)));
        // The price typed as 120 is expected as a package price of 12000, and 6 people as 6
        // places; the trip form takes its price from the daily rate field.
        type(form, R.id.content_daily_rates, "120");
        type(form, R.id.content_people, "6");
        form.findViewById(R.id.content_listing_publish_button).performClick();
        TestSupport.waitFor("the new trip", () -> server.store().routes.size() == 1);
        Store.Route r = routeOf(server);
        assertEquals(Arrays.asList("trip", "Alps tour", ymd(20), ymd(23), "Innsbruck", "Four days hut to hut"),
                Arrays.asList(r.type, r.name, r.dateFrom, r.dateTo, r.city, r.description));
        assertEquals(Arrays.asList(12000, 6, 3, Collections.singletonList(1)), Arrays.asList(r.packagePrice, r.places, r.currency, r.activities));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // Edited as type 4: 150 and 8 become 15000 and 8 places, while name and dates stay.
        Activity edit = open(4, fetch(r.id, true));
        type(edit, R.id.content_daily_rates, "150");
        type(edit, R.id.content_people, "8");
        edit.findViewById(R.id.content_listing_publish_button).performClick();
        TestSupport.waitFor("the edited trip", () -> r.packagePrice == 15000 && r.places == 8);
        assertEquals(Arrays.asList("Alps tour", ymd(20), ymd(23)), Arrays.asList(r.name, r.dateFrom, r.dateTo));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // Deleting a trip takes the same remove-and-confirm path as a listing.
        Activity again = open(4, fetch(r.id, true));
        again.findViewById(R.id.content_listing_remove_button).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor("the trip deleted", () -> server.store().routes.isEmpty());
    }

    /** A new availability or trip without preset dates: each date field opens the date picker. */
    @Test
    public void dateFieldsOfANewFormWithoutDates() {
        BackendServer server = TestSupport.backend();
        TestSupport.signIn(server, server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide"));
        // Types 1 and 2 are the new trip and the new availability as the other tests open them;
        // neither intent carries dates here.
        for (int type : new int[]{1, 2}) {
            Activity form = Robolectric.buildActivity(AddEditListingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    AddEditListingActivity.class).putExtra("key_activity_type", type)).setup().get();
            for (int field : new int[]{R.id.booking_date_picker_start_date, R.id.booking_date_picker_end_date}) {
                form.findViewById(field).performClick();
                // getNextStartedActivityForResult removes the intent it returns, so each field's
                // click is checked on its own.
                assertEquals(PickListingDateActivity.class.getName(),
                        shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
            }
        }
    }

    /** The camera's picture reaches the crop screen though the form was recreated while the camera was open. */
    @Test
    public void cameraPictureAfterTheFormIsRecreated() throws Exception {
        BackendServer server = TestSupport.backend();
        TestSupport.signIn(server, server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide"));
        ActivityController<AddEditListingActivity> form = Robolectric.buildActivity(AddEditListingActivity.class, newAvailability()).setup();
        // takePicture leaves a real file at the camera's output path and returns that path.
        String picture = takePicture(form.get());
        // recreate() destroys this activity and builds a new one, as a configuration change does,
        // so the fragment found below is not the one that started the camera.
        form.recreate();
        // The result intent is empty, so the crop screen can only get the path if the form kept it
        // across recreation.
        form.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(ChooserType.REQUEST_CAPTURE_PICTURE, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(form.get()).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picture, crop.intent.getStringExtra("key_original_image_path"));
    }

    /** The image chooser's answer that comes after the user has left the form is dropped quietly. */
    @Test
    public void chosenImageAfterTheFormIsClosed() throws Exception {
        BackendServer server = TestSupport.backend();
        TestSupport.signIn(server, server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide"));
        ActivityController<AddEditListingActivity> form = Robolectric.buildActivity(AddEditListingActivity.class, newAvailability()).setup();
        AbstractListingFragment fragment = (AbstractListingFragment) form.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The fragment reference is taken before destroy, so the callbacks below reach a fragment
        // whose activity is gone.
        form.pause().stop().destroy();
        // ChosenImage is built through reflection; setAccessible lets the test call its String
        // constructor even when that constructor is not public.
        Constructor<ChosenImage> chosen = ChosenImage.class.getDeclaredConstructor(String.class);
        chosen.setAccessible(true);
        // The test passes if neither callback throws; it makes no assertion.
        fragment.onImageChosen(chosen.newInstance("/sdcard/picture.jpg"));
        fragment.onError("No picture was taken");
    }

    /**
     * Type 2 with days 10 and 12 opens a new availability with its dates preset, as the camera and
     * chooser tests need.
     */
    private static Intent newAvailability() {
        return new Intent(RuntimeEnvironment.getApplication(), AddEditListingActivity.class)
                .putExtra("key_activity_type", 2).putExtra("startDate", day(10)).putExtra("endDate", day(12));
    }

    /** Image button → "camera" → the camera writes its picture where it was asked to; returns that path. */
    private static String takePicture(Activity form) throws Exception {
        // the host's media store can't scan the camera's file:// output, a conversion Android skips from target R on
        form.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        form.findViewById(R.id.add_listing_image_large_button).performClick();
        // Item 1 of the image dialog is the camera; addImage uses item 0 for the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The path comes from EXTRA_OUTPUT of the started camera intent, the place where the form
        // expects the picture.
        Uri output = shadowOf(form).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), "picture".getBytes("UTF-8"));
        return output.getPath();
    }

    /** The route as the calendar got it (Ballista's listing data), opened as its edit screen does. */
    public static Activity open(int activityType, ListingData data) {
        // The ListingData goes in the "data" extra, the same extra MainAvailabilityFragmentTest
        // reads from the intent the calendar's edit button starts.
        return Robolectric.buildActivity(AddEditListingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddEditListingActivity.class).putExtra("key_activity_type", activityType).putExtra("data", data)).setup().get();
    }

    public static ListingData fetch(long id, boolean trip) {
        // A one-element array lets the anonymous listener hand the response out, since captured
        // locals must be effectively final.
        final ListingData[] data = new ListingData[1];
        Ballista.getInstance(RuntimeEnvironment.getApplication()).requestListingData(String.valueOf(id), trip, new ResponseListener<ListingData>() {
            @Override
            public void onResponse(ListingData d) {
                data[0] = d;
            }

            @Override
            public void onError(Object error) {
            }
        });
        TestSupport.waitFor("route " + id, () -> data[0] != null);
        return data[0];
    }

    /**
     * Each bordered field wraps its EditText under content_border_listing_edit_text, so the outer
     * id is looked up first and the inner one inside it.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field).findViewById(R.id.content_border_listing_edit_text)).setText(text);
    }

    /**
     * Returns the first route; callers use it when the store holds one, and on an empty store
     * next() throws NoSuchElementException.
     */
    static Store.Route routeOf(BackendServer server) {
        return server.store().routes.values().iterator().next();
    }

    /** Taps a currency of CurrencyPickerDialog once the backend's list has arrived. */
    public static void pickCurrency(FragmentActivity activity, int position) {
        // The list is read inside the wait and kept in the array; the condition count > position
        // makes sure the tapped row exists, for example position 1 needs at least two currencies.
        final ListView[] list = new ListView[1];
        TestSupport.waitFor("the currencies", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            list[0] = d == null ? null : (ListView) d.findViewById(R.id.currency_picker_list);
            return list[0] != null && list[0].getAdapter().getCount() > position;
        });
        // The position is passed as the item id as well.
        list[0].performItemClick(null, position, position);
    }

    public static void clickDialog(int which) {
        // Only a support-library AlertDialog that is showing counts, so a plain Dialog or a
        // dismissed latest dialog keeps the wait going.
        TestSupport.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        TestSupport.waitFor("the click", () -> true);
    }

    /** Answers the activity the form started for a result, as that screen does. */
    static void answer(Activity activity, Intent result) {
        // Consumes the next started-for-result intent, so each answer matches one launch in order;
        // with none pending, started is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        TestSupport.waitFor("the answer", () -> true);
    }

    /** Adds an image as a user does: image button → "gallery" → a picked file → the crop screen's result. */
    static byte[] addImage(Activity form, String name) throws Exception {
        // The bytes differ per file name, so comparing them later shows which image was saved.
        byte[] bytes = ("image " + name).getBytes("UTF-8");
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(picked.toPath(), bytes);
        // The large add button is clicked while visible, otherwise the smaller
        // add_listing_image_button.
        View large = form.findViewById(R.id.add_listing_image_large_button);
        (large.getVisibility() == View.VISIBLE ? large : form.findViewById(R.id.add_listing_image_button)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The gallery's answer is the Uri of the picked file.
        answer(form, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop is answered with its own original path as the cropped path, so the file that
        // gets uploaded holds the bytes written above.
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("key_cropped_image_path", crop.intent.getStringExtra("key_original_image_path")));
        TestSupport.waitFor("the image", () -> true);
        return bytes;
    }
}
