/*
 * Robolectric tests for the privacy and security settings screen against a local backend. They
 * cover the SEO switch, changing an e-mail account's password, turning a Facebook account into an
 * e-mail one by setting a password, connecting Facebook, and failed or late answers. Each test
 * builds its own backend and user, signs in, and waits for the Facebook title text. That text
 * shows which kind of account the screen has loaded: facebook_connection_msg for an e-mail account
 * and facebook_disconnection_msg for a Facebook one. Outcomes are then checked on the Store's user
 * record.
 */
package com.welmedor.android.guidebase.settings.privacy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.settings.privacy.activity.ChangePasswordActivity;
import com.welmedor.android.guidebase.settings.privacy.activity.PrivacySecuritySettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacySecuritySettingsTest {

    /**
     * Signs in before the screen is built, then returns once the title shows the expected
     * resource, so the account kind has been applied.
     */
    private static PrivacySecuritySettingsActivity open(BackendServer server, Store.User user, int title) {
        TestSupport.signIn(server, user);
        PrivacySecuritySettingsActivity a = Robolectric.buildActivity(PrivacySecuritySettingsActivity.class).setup().get();
        shows(a, title);
        return a;
    }

    private static void shows(Activity a, int title) {
        TextView text = a.findViewById(R.id.content_privacy_connect_facebook_title);
        // Compares against the resolved string, not the resource id, since the TextView only holds
        // text.
        TestSupport.waitFor("the policy shown", () -> a.getString(title).equals(text.getText().toString()));
    }

    private static void clickDialog() {
        // Waits for a support AlertDialog that is showing, presses its positive button, and idles
        // the main looper so work posted by the click runs before the caller goes on.
        TestSupport.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emailAccountSavesSeoAndChangesPassword() {
        BackendServer server = TestSupport.backend();
        Store.User user = server.addUser("explorer", "bob@example.com", "secret1", "Bob", "Ray");
        Activity a = open(server, user, R.string.facebook_connection_msg);
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_privacy_change_password_root).getVisibility());
        // The SEO switch starts checked for a new user. Tapping its row, not the switch itself,
        // turns it off and saves false to the Store.
        assertTrue(((SwitchCompat) a.findViewById(R.id.content_privacy_switch_seo)).isChecked());
        a.findViewById(R.id.content_privacy_switch_seo_root).performClick();
        TestSupport.waitFor("SEO off", () -> !user.seo);

        View save = a.findViewById(R.id.content_privacy_password_change_button);
        ((EditText) a.findViewById(R.id.content_privacy_new_password_txt)).setText("newpass1");
        ((EditText) a.findViewById(R.id.content_privacy_new_password_again_txt)).setText("newpass2");
        // Entries that do not match keep the save button disabled.
        assertFalse(save.isEnabled());
        ((EditText) a.findViewById(R.id.content_privacy_new_password_again_txt)).setText("newpass1");
        // Saving asks for confirmation first, and the positive button sends the change.
        save.performClick();
        clickDialog();
        TestSupport.waitFor("the password changed", () -> "newpass1".equals(user.password));

        final AccessTokenResponseModel[] login = new AccessTokenResponseModel[1];
        // Logs in through the app's own request layer with the new password. Only a successful
        // response sets login[0]; an error leaves it null, so the wait below is not met.
        Ballista.getInstance(a).loginUser("bob@example.com", "newpass1", new ResponseListener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(AccessTokenResponseModel data) {
                login[0] = data;
            }

            @Override
            public void onError(Object error) {
            }
        });
        TestSupport.waitFor("the login with the new password", () -> login[0] != null);
    }

    @Test
    public void facebookAccountSetsPasswordAndBecomesEmailAccount() {
        BackendServer server = TestSupport.backend();
        // A Facebook-only user; its connection is expected to turn "normal" once a password is
        // set.
        Store.User user = server.addFacebookUser("guide", "fb-fay", "Fay", "Bo");
        user.notifyEmail = "fay@example.com";
        PrivacySecuritySettingsActivity a = open(server, user, R.string.facebook_disconnection_msg);
        // For a Facebook account, the connect button starts ChangePasswordActivity for a result
        // instead of a Facebook log-in.
        a.findViewById(R.id.content_privacy_connect_to_facebook_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ChangePasswordActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity c = Robolectric.buildActivity(ChangePasswordActivity.class, started.intent).setup().get();
        ((EditText) c.findViewById(R.id.content_change_password_first)).setText("fayspass");
        ((EditText) c.findViewById(R.id.content_change_password_second)).setText("fayspass");
        c.findViewById(R.id.content_change_password_save_btn).performClick();
        // The Store changes before the dialog is handled; the result code is checked after the
        // dialog is clicked.
        TestSupport.waitFor("the account turned normal", () -> "normal".equals(user.connection));
        clickDialog();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertTrue(shadowOf(c).getResultIntent().getBooleanExtra("result", false));

        // Handing the result back switches the settings screen to the e-mail layout: the
        // connection title and a visible password section.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        shows(a, R.string.facebook_connection_msg);
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_privacy_change_password_root).getVisibility());
    }

    @Test
    public void emailAccountConnectsFacebook() {
        BackendServer server = TestSupport.backend();
        Store.User user = server.addUser("explorer", "cy@example.com", "secret1", "Cy", "Po");
        PrivacySecuritySettingsActivity a = open(server, user, R.string.facebook_connection_msg);
        a.findViewById(R.id.content_privacy_connect_to_facebook_button).performClick();
        // Opens the SDK session directly with a test-user token and passes the activity as the
        // session's callback.
        Session.openActiveSessionWithAccessToken(a, AccessToken.createFromExistingAccessToken("fb-cy", null, null,
                AccessTokenSource.TEST_USER, Arrays.asList("public_profile", "email")), a);
        shows(a, R.string.facebook_disconnection_msg);
        // The token reaches the backend, and the password section is hidden for the account that
        // is now connected to Facebook.
        assertEquals("fb-cy", user.fbToken);
        assertEquals(View.GONE, a.findViewById(R.id.content_privacy_change_password_root).getVisibility());
    }

    @Test
    public void facebookSessionForgetsTheScreenOnceItIsGone() throws Exception {
        BackendServer server = TestSupport.backend();
        Store.User user = server.addUser("explorer", "di@example.com", "secret1", "Di", "Lu");
        TestSupport.signIn(server, user);
        ActivityController<PrivacySecuritySettingsActivity> c = Robolectric.buildActivity(PrivacySecuritySettingsActivity.class).setup();
        shows(c.get(), R.string.facebook_connection_msg);
        c.get().findViewById(R.id.content_privacy_connect_to_facebook_button).performClick();
        // The connect click made this the active session, with the screen registered as its
        // callback.
        Session session = Session.getActiveSession();
        c.pause().stop().destroy();
        // Session keeps its callbacks in a private field, read here by reflection; after destroy,
        // the activity must no longer be in that list.
        Field callbacks = Session.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        assertFalse(((List<?>) callbacks.get(session)).contains(c.get()));
    }

    @Test
    public void seoSwitchTurnsBackWhenTheSaveFails() {
        BackendServer server = TestSupport.backend();
        Store.User user = server.addUser("explorer", "ed@example.com", "secret1", "Ed", "Ng");
        Activity a = open(server, user, R.string.facebook_connection_msg);
        // Removing the user inside the Store's lock makes the next save fail.
        synchronized (server.store()) {
            server.store().users.remove(user.id);
        }
        a.findViewById(R.id.content_privacy_switch_seo_root).performClick();
        SwitchCompat seo = a.findViewById(R.id.content_privacy_switch_seo);
        // The switch, turned off by the tap, must return to checked once the save fails.
        TestSupport.waitFor("the switch back on", seo::isChecked);
    }

    @Test
    public void leavingBeforeThePasswordAnswerDoesNotCrash() {
        BackendServer server = TestSupport.backend();
        Store.User user = server.addUser("explorer", "flo@example.com", "secret1", "Flo", "Ma");
        TestSupport.signIn(server, user);
        ActivityController<PrivacySecuritySettingsActivity> c = Robolectric.buildActivity(PrivacySecuritySettingsActivity.class).setup();
        shows(c.get(), R.string.facebook_connection_msg);
        ((EditText) c.get().findViewById(R.id.content_privacy_new_password_txt)).setText("newpass1");
        ((EditText) c.get().findViewById(R.id.content_privacy_new_password_again_txt)).setText("newpass1");
        c.get().findViewById(R.id.content_privacy_password_change_button).performClick();
        // Confirming and destroying inside the lock means the password request is answered only
        // after the screen is gone.
        synchronized (server.store()) {
            clickDialog();
            c.pause().stop().destroy();
        }
        // Then 1.5 s of wall-clock time lets the answer arrive at the destroyed screen.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor("the answer", () -> System.currentTimeMillis() > end);
        // The change still reaches the Store.
        assertEquals("newpass1", user.password);
    }
}
