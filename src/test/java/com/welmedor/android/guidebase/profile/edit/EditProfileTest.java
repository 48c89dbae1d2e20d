/*
 * Drives both guide profile editors under Robolectric against a BackendServer from TestSupport,
 * and checks what ends up in that server's user record. signInGuide seeds a guide with known
 * values and signs in. It fills the shared fields mServer, mGuide and mProfile, which every test
 * reads. mActivity is the screen that all helpers act on, so a test must assign it before calling
 * type, clickFor, answer, save or choosePhoto. Picker screens are never run: clickFor captures the
 * Intent the editor starts, and answer hands back a hand-built result. Saves complete later, so
 * each check waits on a condition through TestSupport.waitFor instead of asserting at once.
 */
package com.welmedor.android.guidebase.profile.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.common.crop.PhotoCropActivity;
import com.welmedor.android.guidebase.model.base.ListWrapper;
import com.welmedor.android.guidebase.model.entities.LanguageWrapper;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.welmedor.android.guidebase.profile.edit.activity.EditProfileFullActivity;
import com.welmedor.android.guidebase.profile.edit.activity.GuideEditProfileActivity;
import com.welmedor.android.guidebase.search.events.ActivitiesSelectedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Both edit-profile screens: field by field (the full one) and in one submit (the simple one). */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Backend that the guide is added to; its store also holds uploaded images, keyed by the
     * avatar value.
     */
    private BackendServer mServer;
    /**
     * Store record of the signed-in guide. Tests read its fields after each save and expect the
     * app's writes to show up on this same object.
     */
    private Store.User mGuide;
    /**
     * What signIn returns, passed into each editor's launch Intent. It must be taken again after
     * mGuide changes, as the three-word-name test does.
     */
    private GuidebaseUser mProfile;
    /**
     * Screen under test. Tests reassign it when they move on to the profile screen or to a second
     * editor.
     */
    private Activity mActivity;

    /**
     * Seeds values that the assertions depend on: native "de" plus languages "de" and "en", so
     * changes to the language fields are visible.
     */
    private void signInGuide() {
        mServer = TestSupport.backend();
        mGuide = mServer.addUser("guide", "gina@example.com", "secret12", "Gina", "Berg");
        mGuide.about = "Old about";
        mGuide.location = "Innsbruck";
        mGuide.languages.addAll(Arrays.asList("de", "en"));
        mGuide.nativeLang = "de";
        mProfile = TestSupport.signIn(mServer, mGuide);
    }

    /**
     * getNextStartedActivity removes the Intent from the queue, so each click's Intent is read
     * once. The result is null if the click started nothing.
     */
    private Intent clickFor(int id) {
        mActivity.findViewById(id).performClick();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /** The picked screen's answer, handed back as Android does. */
    private void answer(Intent request, Intent data) {
        // Delivered against the captured request, so the editor's onActivityResult sees the
        // request code it used.
        shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, data);
        // Runs whatever the result handler posted to the main thread, so the form shows the picked
        // value before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no key events, as if the user had finished typing.
     */
    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    /**
     * The click only starts the save; the test continues once the supplier sees the value in the
     * store. The "what" string labels the wait.
     */
    private void save(int submitId, String what, java.util.function.BooleanSupplier stored) {
        mActivity.findViewById(submitId).performClick();
        TestSupport.waitFor(what, stored);
    }

    /**
     * A real 120x80 PNG, so the code that reads the picked or captured image gets valid image
     * bytes. Each call builds a fresh array.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A photo from the gallery (item 0, a content Uri) or the camera (item 1, into the file asked for), then cropped. */
    private void choosePhoto(int item) throws IOException {
        // The image view opens a dialog of photo sources, and the given item index picks one.
        mActivity.findViewById(R.id.content_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        if (item == 0) {
            // The gallery path must be a pick Intent; its answer carries a content Uri as data.
            assertEquals(Intent.ACTION_PICK, chooser.getAction());
            Uri picked = Uri.parse("content://media/external/images/media/7");
            // Makes the app's ContentResolver return the PNG bytes for that Uri, as the media
            // provider would.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
            answer(chooser, new Intent().setData(picked));
        } else {
            // The camera path names its target file in EXTRA_OUTPUT. The test writes the PNG there
            // and answers with no data, as a camera does.
            Uri output = chooser.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                out.write(png());
            }
            answer(chooser, null);
        }
        // Once either source answers, the editor must start the crop screen with that image.
        Intent crop = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PhotoCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen is run for real from the editor's own Intent. Its done button must
        // finish with RESULT_OK, and its result Intent goes back to the editor.
        PhotoCropActivity cropActivity = Robolectric.buildActivity(PhotoCropActivity.class, crop).setup().get();
        cropActivity.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        answer(crop, shadowOf(cropActivity).getResultIntent());
    }

    /**
     * The full editor saves one field per submit button, and each save is waited for before the
     * next field is touched.
     */
    @Test
    public void fullEditSavesEachFieldAndTheProfileShowsIt() throws IOException {
        signInGuide();
        mActivity = Robolectric.buildActivity(EditProfileFullActivity.class,
                EditProfileFullActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), mProfile)).setup().get();

        type(R.id.content_about, "Glaciers and peaks");
        save(R.id.content_about_submit, "the about", () -> "Glaciers and peaks".equals(mGuide.about));
        type(R.id.content_certificate, "IFMGA");
        save(R.id.content_certificate_submit, "the certificate", () -> "IFMGA".equals(mGuide.certification));
        // The extra keys such as "key_selected_activities" are the names the editor reads results
        // from. A different key would leave the field unchanged.
        answer(clickFor(R.id.content_activities), new Intent().putExtra("key_selected_activities",
                new ActivitiesSelectedEvent(Arrays.asList(new SportActivity(2, "Skiing"), new SportActivity(3, "Climbing")), true)));
        // Ids 2 and 3 must be stored in the order picked.
        save(R.id.content_activities_submit, "the activities", () -> Arrays.asList(2, 3).equals(mGuide.activities));
        answer(clickFor(R.id.content_native_language), new Intent().putExtra("key_native_language_result",
                new LanguageWrapper("fr", "French", "Français")));
        // The native language becomes "fr" before the other languages are saved, which shapes the
        // next expected list.
        save(R.id.content_native_language_submit, "the native language", () -> "fr".equals(mGuide.nativeLang));
        answer(clickFor(R.id.content_other_languages), new Intent().putExtra("key_other_languages_result",
                new ListWrapper<>(Collections.singletonList(new LanguageWrapper("it", "Italian", "Italiano")))));
        // After native "fr" and other "it", the stored list is ["fr", "it"]. The native language
        // comes first, and the seeded "de" and "en" are gone.
        save(R.id.content_other_languages_submit, "the other languages", () -> Arrays.asList("fr", "it").equals(mGuide.languages));
        // The place is built from JSON holding only formatted_address; its other fields keep Gson
        // defaults.
        answer(clickFor(R.id.content_hometown), new Intent().putExtra("key_country_result",
                new Gson().fromJson("{\"formatted_address\":\"Salzburg, Austria\"}", GoogleLocationSearchResult.class)));
        save(R.id.content_hometown_submit, "the hometown", () -> "Salzburg, Austria".equals(mGuide.location));
        choosePhoto(0);
        // The server sets the avatar key when the upload lands, and the image bytes must then be
        // stored under that key.
        save(R.id.content_image_submit, "the photo", () -> mGuide.avatar != null);
        assertNotNull(mServer.store().images.get(mGuide.avatar));

        // Starts the guide's own profile from the editor; the next line builds that screen from
        // the captured Intent.
        ProfileActivity.showGuideProfile(mActivity, mGuide.id, UserType.GUIDE);
        mActivity = Robolectric.buildActivity(ProfileActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup().get();
        // The view may not exist until the profile has loaded, so the null check comes before
        // reading its text.
        TestSupport.waitFor("the own profile", () -> mActivity.findViewById(R.id.content_about) != null
                && "Glaciers and peaks".equals(((TextView) mActivity.findViewById(R.id.content_about)).getText().toString()));
        assertEquals("IFMGA", ((TextView) mActivity.findViewById(R.id.content_certificate)).getText().toString());
        assertEquals("Skiing, Climbing", ((TextView) mActivity.findViewById(R.id.content_activities)).getText().toString());
        // The native name has the nat_lang string appended directly, then the other languages
        // follow after a comma.
        assertEquals("French" + mActivity.getString(R.string.nat_lang) + ", Italian",
                ((TextView) mActivity.findViewById(R.id.content_languages)).getText().toString());
        assertEquals("Salzburg, Austria", ((TextView) mActivity.findViewById(R.id.content_hometown)).getText().toString());
    }

    /**
     * The simple editor gathers every field in the form and sends them with one submit; this run
     * takes the photo through the camera path.
     */
    @Test
    public void simpleEditSavesAllInOneSubmit() throws IOException {
        signInGuide();
        mActivity = Robolectric.buildActivity(GuideEditProfileActivity.class,
                GuideEditProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), mProfile)).setup().get();

        type(R.id.content_about, "Glaciers and peaks");
        answer(clickFor(R.id.content_activities), new Intent().putExtra("key_selected_activities",
                new ActivitiesSelectedEvent(Collections.singletonList(new SportActivity(2, "Skiing")), true)));
        answer(clickFor(R.id.content_other_languages), new Intent().putExtra("key_other_languages_result",
                new ListWrapper<>(Collections.singletonList(new LanguageWrapper("it", "Italian", "Italiano")))));
        answer(clickFor(R.id.content_hometown), new Intent().putExtra("key_country_result",
                new Gson().fromJson("{\"formatted_address\":\"Salzburg, Austria\"}", GoogleLocationSearchResult.class)));
        choosePhoto(1);
        mActivity.findViewById(R.id.submit).performClick();
        // Waiting for finish ties the check to the save's answer, since the screen finishes
        // afterwards.
        TestSupport.waitFor("the result", () -> mActivity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        // Name fields were not touched, so the seeded first and last names must come back
        // unchanged.
        assertEquals("Gina", mGuide.first);
        assertEquals("Berg", mGuide.last);
        assertEquals("Glaciers and peaks", mGuide.about);
        assertEquals(Collections.singletonList(2), mGuide.activities);
        // The picked "it" comes first and the untouched native "de" follows; the seeded "en" is
        // dropped.
        assertEquals(Arrays.asList("it", "de"), mGuide.languages);
        assertEquals("de", mGuide.nativeLang);
        assertEquals("Salzburg, Austria", mGuide.location);
        assertNotNull(mServer.store().images.get(mGuide.avatar));
    }

    /**
     * Loads both editors under a Turkish default locale and checks the texts that are built from
     * the user's name.
     */
    @Test
    public void editScreensOpenOnATurkishDevice() {
        // The JVM default locale is shared by later tests, so it is saved here and restored in the
        // finally block.
        Locale old = Locale.getDefault();
        try {
            signInGuide();
            // Set after signInGuide, so only the screens run under the Turkish locale.
            Locale.setDefault(new Locale("tr", "TR"));
            mActivity = Robolectric.buildActivity(GuideEditProfileActivity.class,
                    GuideEditProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), mProfile)).setup().get();
            // The title is first and last name joined by one space.
            assertEquals("Gina Berg", ((TextView) mActivity.findViewById(R.id.content_title)).getText().toString());
            mActivity = Robolectric.buildActivity(EditProfileFullActivity.class,
                    EditProfileFullActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), mProfile)).setup().get();
            // The about header is the about string formatted with the first name.
            assertEquals(mActivity.getString(R.string.about, "Gina"),
                    ((TextView) mActivity.findViewById(R.id.content_about_header)).getText().toString());
        } finally {
            Locale.setDefault(old);
        }
    }

    /**
     * A last name of three words, "van der Berg", must survive a submit that changes nothing.
     */
    @Test
    public void simpleEditKeepsANameOfThreeWords() {
        signInGuide();
        mGuide.last = "van der Berg";
        // Signs in again, so the launch Intent carries the new last name rather than the seeded
        // "Berg".
        mProfile = TestSupport.signIn(mServer, mGuide);
        mActivity = Robolectric.buildActivity(GuideEditProfileActivity.class,
                GuideEditProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), mProfile)).setup().get();
        mActivity.findViewById(R.id.submit).performClick();
        TestSupport.waitFor("the result", () -> mActivity.isFinishing());
        // Checks that the first name keeps one word and the last name keeps all three.
        assertEquals("Gina", mGuide.first);
        assertEquals("van der Berg", mGuide.last);
    }

    /**
     * The full editor is destroyed while its about save is still pending.
     */
    @Test
    public void leavingTheFullEditBeforeTheAnswerIsSafe() {
        signInGuide();
        ActivityController<EditProfileFullActivity> controller = Robolectric.buildActivity(EditProfileFullActivity.class,
                EditProfileFullActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), mProfile)).setup();
        mActivity = controller.get();
        type(R.id.content_about, "Glaciers and peaks");
        mActivity.findViewById(R.id.content_about_submit).performClick();
        // Runs the whole teardown right after the submit, before the save can answer.
        controller.pause().stop().destroy();
        // The save must still reach the store after the screen is gone.
        TestSupport.waitFor("the about", () -> "Glaciers and peaks".equals(mGuide.about));
        // Waits two more seconds of wall time so any late answer reaches the destroyed screen
        // inside this test. There is no assertion after the wait, so the test passes if it
        // finishes with no error raised.
        long end = System.currentTimeMillis() + 2000;
        TestSupport.waitFor("the late answer", () -> System.currentTimeMillis() > end);
    }
}
