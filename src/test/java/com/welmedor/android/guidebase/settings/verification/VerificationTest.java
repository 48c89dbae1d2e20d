/*
 * Robolectric tests for the verification screens against a local backend. They cover the mandatory
 * VerificationActivity that a guide fills section by section, the optional screen for explorers,
 * and the nationality and income pickers. In the two full flows, each section is saved on its own
 * through save, which checks that the submit button is enabled, clicks it and waits until the
 * progress dialog closes. The main submit then asks for confirmation, and the test checks the
 * Store's verification JSON and stored images. Pickers are not run inside these flows; their
 * answers are handed back with receiveResult. Other tests hold the Store's lock so a tap comes
 * before the load answer, remove the user to force failures, or switch the default locale to
 * Turkish.
 */
package com.welmedor.android.guidebase.settings.verification;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.common.crop.PhotoCropActivity;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.model.entities.rest.NationalityData;
import com.welmedor.android.guidebase.model.entities.rest.verification.Income;
import com.welmedor.android.guidebase.model.entities.rest.verification.Verification;
import com.welmedor.android.guidebase.settings.verification.activity.SelectIncomeActivity;
import com.welmedor.android.guidebase.settings.verification.activity.SelectNationalityActivity;
import com.welmedor.android.guidebase.settings.verification.activity.VerificationActivity;
import com.welmedor.android.guidebase.settings.verification.activity.VerificationOptionalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    /**
     * One Gson instance builds model objects and JSON from relaxed literals with unquoted keys and
     * single quotes, which Gson's fromJson accepts.
     */
    private final Gson mGson = new Gson();

    @Test
    public void guideSavesEachItemAndSubmits() throws Exception {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret1", "Gina", "Guide");
        // The guide's address is marked confirmed before sign-in.
        guide.emailConfirmed = true;
        TestSupport.signIn(server, guide);
        // loaded waits for the screen's first request to finish, so the sections already hold the
        // stored state.
        Activity a = loaded(VerificationActivity.class);

        ((EditText) a.findViewById(R.id.content_verification_first_name)).setText("Gina");
        ((EditText) a.findViewById(R.id.content_verification_last_name)).setText("Meyer");
        save(a, R.id.content_verification_name_submit);

        a.findViewById(R.id.content_verification_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so (1990, 4, 17) is the 17th of May and is stored
        // below as 1990-05-17.
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date listener fill the field before the section is saved.
        shadowOf(Looper.getMainLooper()).idle();
        save(a, R.id.content_verification_birthday_submit);

        a.findViewById(R.id.content_verification_nationality).performClick();
        // The picker is not run: the intent it started is answered with a German NationalityData,
        // whose short code DE ends up in the verification.
        shadowOf(a).receiveResult(TestSupport.nextStarted(a), Activity.RESULT_OK, new Intent().putExtra(
                SelectNationalityActivity.RESULT_NATIONALITY, mGson.fromJson("{name:'German',shortCode:'DE'}", NationalityData.class)));
        save(a, R.id.content_verification_nationality_submit);

        // The identity card choice opens both a front and a back slot, and each gets its own
        // image.
        a.findViewById(R.id.content_verification_verify_id_card).performClick();
        byte[] front = chooseImage(a, R.id.content_verification_verify_front_container, "front");
        byte[] back = chooseImage(a, R.id.content_verification_verify_back_container, "back");
        save(a, R.id.content_verification_verify_id_submit);

        ((EditText) a.findViewById(R.id.content_verification_address_street)).setText("Hauptstrasse");
        ((EditText) a.findViewById(R.id.content_verification_address_house_number)).setText("5");
        ((EditText) a.findViewById(R.id.content_verification_address_postal_code)).setText("10115");
        a.findViewById(R.id.content_verification_address_city).performClick();
        // The city field starts a location search. Its answer comes back under key_country_result
        // with only the formatted address, which is stored as hometown.
        shadowOf(a).receiveResult(TestSupport.nextStarted(a), Activity.RESULT_OK, new Intent().putExtra("key_country_result",
                mGson.fromJson("{formatted_address:'Berlin, Germany'}", GoogleLocationSearchResult.class)));
        save(a, R.id.content_verification_address_submit);

        byte[] certificate = chooseImage(a, R.id.content_verification_certificate_container, "certificate");
        save(a, R.id.content_verification_certificate_submit);

        // The main submit asks for confirmation. confirm presses it, and the guide's verified
        // field is expected to become 2.
        a.findViewById(R.id.content_verification_main_submit).performClick();
        confirm();
        TestSupport.waitFor("the submit", () -> guide.verified == 2);
        // The progress dialog has to close before the status text is read.
        answered();
        assertEquals(a.getString(R.string.pending_with_dots), text(a, R.id.content_verification_verified));
        JsonObject v = guide.verification;
        assertEquals("Meyer", v.getAsJsonObject("name").get("lastName").getAsString());
        assertEquals("1990-05-17", v.getAsJsonObject("birthday").get("data").getAsString());
        assertEquals("DE", v.getAsJsonObject("nationality").get("data").getAsString());
        assertEquals("Berlin, Germany", v.getAsJsonObject("address").get("hometown").getAsString());
        // Identity images are stored as URLs; stored maps each one back to the bytes the backend
        // keeps, so they can be compared with what was picked.
        JsonObject id = v.getAsJsonObject("identity").getAsJsonObject("data");
        assertArrayEquals(front, stored(server, id.get("front").getAsString()));
        assertArrayEquals(back, stored(server, id.get("back").getAsString()));
        assertArrayEquals(certificate, stored(server, v.getAsJsonObject("certificate").get("path").getAsString()));
    }

    @Test
    public void verifiedExplorerSavesOptionalItemsAndSubmits() throws Exception {
        BackendServer server = TestSupport.backend();
        Store.User explorer = server.addUser("explorer", "eric@example.com", "secret1", "Eric", "Explorer");
        // The explorer is already verified before the optional items are filled.
        server.verify(explorer);
        TestSupport.signIn(server, explorer);
        Activity a = loaded(VerificationOptionalActivity.class);

        ((EditText) a.findViewById(R.id.content_verification_occupation)).setText("Architect");
        save(a, R.id.content_verification_occupation_submit);

        a.findViewById(R.id.content_verification_income).performClick();
        Income income = new Income();
        income.setId(2);
        // Income id 2 pairs with income_range[1], because ids count from 1 and positions from 0.
        // Only the id is stored, as "2".
        income.setData(a.getResources().getStringArray(R.array.income_range)[1]);
        shadowOf(a).receiveResult(TestSupport.nextStarted(a), Activity.RESULT_OK, new Intent().putExtra(SelectIncomeActivity.RESULT_INCOME, income));
        save(a, R.id.content_verification_income_submit);

        a.findViewById(R.id.content_verification_verify_passport).performClick();
        // A passport has a single image, taken from the front slot.
        byte[] passport = chooseImage(a, R.id.content_verification_verify_front_container, "passport");
        save(a, R.id.content_verification_verify_id_submit);

        a.findViewById(R.id.content_verification_main_submit).performClick();
        confirm();
        // Submitting the optional items is expected to raise the explorer's level to 2.
        TestSupport.waitFor("the submit", () -> explorer.level == 2);
        answered();
        assertEquals(a.getString(R.string.pending_with_dots), text(a, R.id.content_verification_optional_verified));
        assertEquals("Architect", explorer.verification.getAsJsonObject("occupation").get("data").getAsString());
        assertEquals("2", explorer.verification.getAsJsonObject("income").get("data").getAsString());
        JsonObject identity = explorer.verification.getAsJsonObject("identity");
        assertEquals("passport", identity.get("type").getAsString());
        assertArrayEquals(passport, stored(server, identity.getAsJsonObject("data").get("passport").getAsString()));
    }

    @Test
    public void nationalityPickerFiltersByTypingAndReturnsThePickedOne() {
        // The picker is built on its own; no backend or sign-in is needed.
        Activity picker = Robolectric.buildActivity(SelectNationalityActivity.class,
                SelectNationalityActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "Nationality")).setup().get();
        ((EditText) picker.findViewById(R.id.content_search)).setText("germ");
        // Advances the main looper's clock by 600 ms so delayed work from the typing runs before
        // the list is read. Only one nationality matches "germ".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView list = picker.findViewById(R.id.adapter_view);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the single row sets RESULT_OK with the chosen NationalityData and finishes the
        // picker.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        NationalityData picked = (NationalityData) shadowOf(picker).getResultIntent().getSerializableExtra(SelectNationalityActivity.RESULT_NATIONALITY);
        assertEquals("DE", picked.getShortCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void incomePickerListsTheRangesAndTheLastStoredRangeShows() {
        BackendServer server = TestSupport.backend();
        Store.User explorer = server.addUser("explorer", "eric@example.com", "secret1", "Eric", "Explorer");
        server.verify(explorer);
        // A stored income of 4 is shown as income_range[3], the fourth range.
        explorer.verification.add("income", mGson.fromJson("{data:'4',status:true}", JsonObject.class));
        TestSupport.signIn(server, explorer);
        Activity a = loaded(VerificationOptionalActivity.class);
        String[] ranges = a.getResources().getStringArray(R.array.income_range);
        assertEquals(ranges[3], text(a, R.id.content_verification_income));

        a.findViewById(R.id.content_verification_income).performClick();
        Activity picker = Robolectric.buildActivity(SelectIncomeActivity.class, TestSupport.nextStarted(a)).setup().get();
        ListView list = picker.findViewById(R.id.adapter_view);
        // Four ranges are listed; the last row, position 3, returns id 4 with that range's text.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Income picked = (Income) shadowOf(picker).getResultIntent().getSerializableExtra(SelectIncomeActivity.RESULT_INCOME);
        assertEquals(4, picked.getId());
        assertEquals(ranges[3], picked.getData());
    }

    private static Activity loaded(Class<? extends Activity> screen) {
        // setup runs create, start and resume; answered then waits out the loading dialog.
        Activity a = Robolectric.buildActivity(screen).setup().get();
        answered();
        return a;
    }

    /** Waits until the progress dialog of the last request is gone, i.e. its answer is bound. */
    private static void answered() {
        // Reads only the most recently shown dialog, so that dialog must be the one opened by the
        // request being waited for.
        TestSupport.waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void save(Activity a, int button) {
        // The assert message names the button's resource entry, so a disabled button is reported
        // by name.
        assertTrue(a.getResources().getResourceEntryName(button) + " enabled", a.findViewById(button).isEnabled());
        a.findViewById(button).performClick();
        answered();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gallery pick, as Android answers it (a Uri), then the crop screen's answer; returns the picked bytes. */
    private static byte[] chooseImage(Activity a, int container, String name) throws Exception {
        // The tapped container opens a chooser dialog.
        a.findViewById(container).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog(); // the optional screen uses the framework's AlertDialog
        (chooser instanceof AlertDialog ? ((AlertDialog) chooser).getListView() : ((android.app.AlertDialog) chooser).getListView())
                .performItemClick(null, 0, 0);
        // Item 0 of the chooser must lead to a gallery pick, an ACTION_PICK intent.
        Intent pick = TestSupport.nextStarted(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Different bytes for each image name, so front, back, passport and certificate can be
        // told apart in the Store.
        byte[] bytes = ("image " + name).getBytes("UTF-8");
        File picked = new File(a.getCacheDir(), name + ".jpg");
        Files.write(picked.toPath(), bytes);
        // Answered with a file Uri, the way a gallery pick answers.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = TestSupport.nextStarted(a);
        assertEquals(PhotoCropActivity.class.getName(), crop.getComponent().getClassName());
        // The screen resolves the Uri to a path for the crop screen, and the file at that path
        // must hold the picked bytes.
        String resolved = crop.getStringExtra(PhotoCropActivity.KEY_ORIGINAL_IMAGE_PATH);
        assertArrayEquals(bytes, Files.readAllBytes(new File(resolved).toPath()));
        // The crop answer returns that same path as the cropped image, so the uploaded bytes are
        // the ones that were picked.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(PhotoCropActivity.KEY_CROPPED_IMAGE_PATH, resolved));
        return bytes;
    }

    private static byte[] stored(BackendServer server, String url) {
        // Keeps only what follows the last slash as the key, so a URL ending in /abc.jpg is looked
        // up as abc.jpg.
        return server.store().images.get(url.substring(url.lastIndexOf('/') + 1));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void explorerWithOptionalChangesPendingCannotSubmitThemAgain() {
        BackendServer server = TestSupport.backend();
        Store.User explorer = server.addUser("explorer", "eric@example.com", "secret1", "Eric", "Explorer");
        server.verify(explorer);
        // Level 1, with pending set and an optional update time after the submit time (2000 >
        // 1000), is the state expected to show pending and keep the main submit disabled.
        explorer.level = 1;
        explorer.pending = true;
        explorer.optSubmitTime = 1000L;
        explorer.optUpdateTime = 2000L;
        TestSupport.signIn(server, explorer);
        Activity a = loaded(VerificationOptionalActivity.class);
        assertEquals(a.getString(R.string.pending_with_dots), text(a, R.id.content_verification_optional_verified));
        assertFalse(a.findViewById(R.id.content_verification_main_submit).isEnabled());
    }

    @Test
    public void guideWithOptionalVerificationSubmittedShowsPending() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret1", "Gina", "Guide");
        // Level 2 with an optional submit time, and items still marked false, is expected to show
        // as pending on the optional screen.
        guide.level = 2;
        guide.optSubmitTime = 1000L;
        guide.verification.add("occupation", mGson.fromJson("{data:'Architect',status:false}", JsonObject.class));
        guide.verification.add("income", mGson.fromJson("{data:'2',status:false}", JsonObject.class));
        TestSupport.signIn(server, guide);
        Activity a = loaded(VerificationOptionalActivity.class);
        assertEquals(a.getString(R.string.pending_with_dots), text(a, R.id.content_verification_optional_verified));
    }

    /** An explorer whose identity card is stored, on a device set to Turkish. */
    private static void idCardOnTurkishDevice(Class<? extends Activity> screen) {
        BackendServer server = TestSupport.backend();
        Store.User explorer = server.addUser("explorer", "eric@example.com", "secret1", "Eric", "Explorer");
        // An identity of type idcard with empty image paths and status true.
        explorer.verification.add("identity", new Gson().fromJson("{type:'idcard',data:{front:'',back:''},status:true}", JsonObject.class));
        TestSupport.signIn(server, explorer);
        // The default locale is changed only around the screen load and restored in finally, so
        // later tests run with the original one.
        Locale old = Locale.getDefault();
        try {
            // In Turkish, upper-casing i gives a dotted capital İ, so a locale-dependent case
            // change of idcard takes a different form.
            Locale.setDefault(new Locale("tr", "TR"));
            Activity a = loaded(screen);
            // Both screens are expected to show "not verified yet" for this stored identity.
            assertEquals(a.getString(R.string.not_verified_yet), text(a, screen == VerificationActivity.class
                    ? R.id.content_verification_verified : R.id.content_verification_optional_verified));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void idCardShowsOnATurkishDevice() {
        idCardOnTurkishDevice(VerificationActivity.class);
    }

    @Test
    public void idCardShowsOnATurkishDeviceInTheOptionalVerification() {
        idCardOnTurkishDevice(VerificationOptionalActivity.class);
    }

    @Test
    public void idCardTappedBeforeTheAnswerWaitsForIt() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret1", "Gina", "Guide");
        TestSupport.signIn(server, guide);
        Activity a;
        // Building the screen and tapping the id card inside the lock makes the tap land before
        // the load answer.
        synchronized (server.store()) {
            a = Robolectric.buildActivity(VerificationActivity.class).setup().get();
            a.findViewById(R.id.content_verification_verify_id_card).performClick();
        }
        answered();
        // After the answer, a second tap must show the back slot, which the id card has and the
        // passport does not.
        a.findViewById(R.id.content_verification_verify_id_card).performClick();
        assertTrue(a.findViewById(R.id.content_verification_verify_back_container).isShown());
    }

    @Test
    public void passportTappedBeforeTheAnswerWaitsForIt() {
        BackendServer server = TestSupport.backend();
        Store.User explorer = server.addUser("explorer", "eric@example.com", "secret1", "Eric", "Explorer");
        TestSupport.signIn(server, explorer);
        Activity a;
        synchronized (server.store()) {
            a = Robolectric.buildActivity(VerificationOptionalActivity.class).setup().get();
            a.findViewById(R.id.content_verification_verify_passport).performClick();
        }
        answered();
        // After the answer, a second tap must show the passport's front slot.
        a.findViewById(R.id.content_verification_verify_passport).performClick();
        assertTrue(a.findViewById(R.id.content_verification_verify_front_container).isShown());
    }

    @Test
    public void failedSaveLeavesTheItemsEditable() {
        BackendServer server = TestSupport.backend();
        Store.User explorer = server.addUser("explorer", "eric@example.com", "secret1", "Eric", "Explorer");
        TestSupport.signIn(server, explorer);
        Activity optional = loaded(VerificationOptionalActivity.class);
        Activity mandatory = loaded(VerificationActivity.class);
        // Removing the user makes both saves below fail.
        synchronized (server.store()) {
            server.store().users.remove(explorer.id);
        }
        ((EditText) optional.findViewById(R.id.content_verification_occupation)).setText("Architect");
        // save still waits for the progress dialog to close after the failure.
        save(optional, R.id.content_verification_occupation_submit);
        // After the failed save, the field and the passport choice stay enabled.
        assertTrue(optional.findViewById(R.id.content_verification_occupation).isEnabled());
        assertTrue(optional.findViewById(R.id.content_verification_verify_passport).isEnabled());

        ((EditText) mandatory.findViewById(R.id.content_verification_first_name)).setText("Eric");
        ((EditText) mandatory.findViewById(R.id.content_verification_last_name)).setText("Meyer");
        // The mandatory screen, loaded before the user was removed, fails the same way.
        save(mandatory, R.id.content_verification_name_submit);
        assertTrue(mandatory.findViewById(R.id.content_verification_first_name).isEnabled());
    }

    @Test
    public void verificationTypeOnATurkishDevice() {
        Locale old = Locale.getDefault();
        // The type is parsed from lower-case "guide" while the default locale is Turkish, and it
        // must still come out as GUIDE.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Verification verification = new Gson().fromJson("{\"type\":\"guide\"}", Verification.class);
            assertEquals(UserType.GUIDE, verification.getType());
        } finally {
            // Restored even if the parse or the assert throws.
            Locale.setDefault(old);
        }
    }
}
