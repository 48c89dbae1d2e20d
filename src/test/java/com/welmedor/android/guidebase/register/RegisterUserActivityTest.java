package com.welmedor.android.guidebase.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.common.crop.PhotoCropActivity;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.register.activity.RegisterUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterUserActivityTest {

    private RegisterUserActivity mActivity;

    /**
     * Idles 100 ms after each input so handlers posted by the text change or click run first.
     */
    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The activity the app started for a result, answered with what the given function returns for its Intent. */
    private Intent answer(java.util.function.Function<Intent, Intent> screen) {
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        Intent result = screen.apply(started.intent);
        shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        return started.intent;
    }

    private void startAsGuideWithEmail(String email, String password) {
        mActivity = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        click(R.id.register_guide);
        type(R.id.content_email, email);
        type(R.id.content_password, password);
        // Next checks the email against the backend. A taken email keeps the pager on page 0.
        click(R.id.next);
    }

    @Test
    public void guideRegistersWithPhotoLanguagesAndHometown() throws Exception {
        BackendServer server = TestSupport.backend();
        startAsGuideWithEmail("gus@example.com", "secret12");
        // Step 2 is pager page 1, shown only once the email check passed.
        TestSupport.waitFor("step 2", () -> mActivity.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE
                && ((android.support.v4.view.ViewPager) mActivity.findViewById(R.id.viewpager)).getCurrentItem() == 1);
        type(R.id.content_first_name, "Gus");
        type(R.id.content_last_name, "Alp");

        // Photo: the gallery answers with a content Uri, the chooser resolves it to a file, the crop returns its file.
        File photo = File.createTempFile("photo", ".png");
        // A real PNG file, so the crop request can be checked against its size below.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(mActivity.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        click(R.id.content_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_PICK, answer(pick -> new Intent().setData(picked)).getAction());
        Intent crop = answer(intent -> {
            Activity cropper = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
            cropper.findViewById(R.id.crop_done).performClick();
            return shadowOf(cropper).getResultIntent();
        });
        assertEquals(4, crop.getIntExtra("key_crop_type", 0));
        // The original image path in the crop request holds a file the same length as the picked
        // photo.
        assertEquals(photo.length(), new File(crop.getStringExtra("key_original_image_path")).length());
        click(R.id.next);

        // Step 3: English is the device's native language; other languages and the hometown come from the pickers.
        click(R.id.content_other_languages);
        // The real language picker answers the app's own Intent.
        answer(intent -> RegisterSelectLanguagesActivityTest.pick(intent, "French"));
        click(R.id.content_hometown);
        answer(intent -> RegisterSelectCountriesActivityTest.pick(intent, "Cape T", "Cape Town"));
        click(R.id.next);

        TestSupport.waitFor("the finish page", () -> mActivity.findViewById(R.id.container_finish).getVisibility() == View.VISIBLE);
        click(R.id.finish);
        assertEquals(MainNavigationActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        // The only user in the store is the one just registered.
        Store.User gus = server.store().users.values().iterator().next();
        // The native "en" comes first, then the picked "fr".
        assertEquals(Arrays.asList("guide", "gus@example.com", "secret12", "Gus", "Alp", "Cape Town, South Africa", "[en, fr]"),
                Arrays.asList(gus.type, gus.email, gus.password, gus.first, gus.last, gus.location, gus.languages.toString()));
        assertNotNull(server.store().images.get(gus.avatar));
        // Finishing signs the new user in and takes the default currency from the user's record.
        assertEquals(gus.id, UserSession.getInstance().getId());
        assertEquals(gus.currency, CorePreferences.getDefaultCurrency(mActivity).getId());
    }

    @Test
    public void takenEmailIsRefused() {
        TestSupport.backend().addUser("explorer", "anna@example.com", "secret1", "Anna", "Berg");
        startAsGuideWithEmail("anna@example.com", "secret12");
        TestSupport.waitFor("the refusal", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(mActivity.getString(R.string.email_already_exists), ShadowToast.getTextOfLatestToast());
        // A refused email keeps the pager on the first page.
        assertEquals(0, ((android.support.v4.view.ViewPager) mActivity.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
