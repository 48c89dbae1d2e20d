/*
 * Tests the e-mail login screen and the Facebook warning screen against a test backend, checking
 * which activity each path starts, what the user session holds afterwards and what is kept in
 * preferences. logIn is the shared entry point: it builds the login activity, types the
 * credentials and taps the button, returning without waiting for the backend so each caller
 * decides what to poll or assert. The Facebook cases reuse the welcome screen tests' login helper
 * and, in the last case, their list of session callbacks to check that a destroyed activity is no
 * longer registered.
 */
package com.welmedor.android.guidebase.login;

import android.widget.EditText;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.login.activity.LoginEmailWarningActivity;
import com.welmedor.android.guidebase.login.activity.LoginFacebookWarningActivity;
import com.welmedor.android.guidebase.login.activity.LoginUserActivity;
import com.welmedor.android.guidebase.login.recoverpassword.activity.RecoverPasswordActivity;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.welcome.WelcomeUserActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginUserActivityTest {

    /**
     * Returns the activity that was used so callers can read its next started intent or the toasts
     * it raised.
     */
    public static LoginUserActivity logIn(String email, String password) {
        LoginUserActivity activity = Robolectric.buildActivity(LoginUserActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.content_email)).setText(email);
        ((EditText) activity.findViewById(R.id.content_password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void registeredUserLogsInAndForgotPasswordOpensRecovery() {
        BackendServer server = TestSupport.backend();
        server.addUser("guide", "gus@example.com", "secret1", "Gus", "Alp");
        LoginUserActivity activity = logIn("gus@example.com", "secret1");

        assertEquals(MainNavigationActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertEquals("Gus", UserSession.getInstance().getGuidebaseUser().getName());
        // With a single user in the store, the first value of the users map is that user, whose id
        // the session must carry.
        assertEquals(server.store().users.values().iterator().next().id, UserSession.getInstance().getId());

        // A fresh login activity is built so the forgot-password tap is checked on a screen that
        // has not logged in.
        activity = Robolectric.buildActivity(LoginUserActivity.class).setup().get();
        activity.findViewById(R.id.forgot_password).performClick();
        assertEquals(RecoverPasswordActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsErrorWithoutSession() {
        BackendServer server = TestSupport.backend();
        server.addUser("guide", "gus@example.com", "secret1", "Gus", "Alp");
        logIn("gus@example.com", "wrong12");

        TestSupport.waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Wrong e-mail or password"));
        // An activity that is only built, not set up, serves as the Context for reading
        // preferences; a null token shows the failed login stored nothing.
        assertNull(CorePreferences.getBackendAccessToken(Robolectric.buildActivity(LoginUserActivity.class).get()));
        assertNull(UserSession.getInstance().getGuidebaseUser());
    }

    @Test
    public void facebookOnlyAccountLogsInThroughFacebookWarning() {
        BackendServer server = TestSupport.backend();
        // The currency id set here is what the later assertion expects as the default currency
        // after the Facebook login.
        server.addFacebookUser("explorer", "fb-fay", "Fay", "Book").currency = 3;
        server.addUser("explorer", "anna@example.com", "secret1", "Anna", "Berg").fbToken = "fb-anna";
        // Gives the first user in the store's iteration order an e-mail; the test expects that to
        // be the Facebook account added first, so an e-mail login for it goes to the Facebook
        // warning whatever password is typed.
        server.store().users.values().iterator().next().email = "fay@example.com";
        LoginUserActivity login = logIn("fay@example.com", "whatever1");
        assertEquals(LoginFacebookWarningActivity.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());

        LoginFacebookWarningActivity activity = Robolectric.buildActivity(LoginFacebookWarningActivity.class).setup().get();
        WelcomeUserActivityTest.facebookLogin(activity, "fb-fay", R.id.facebook_login);
        assertEquals(MainNavigationActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertEquals("Fay", UserSession.getInstance().getGuidebaseUser().getName());
        assertEquals(3, CorePreferences.getDefaultCurrency(activity).getId());

        activity = Robolectric.buildActivity(LoginFacebookWarningActivity.class).setup().get();
        // This account was created with an e-mail and password and then given a Facebook token;
        // logging in with that token is expected to lead to the e-mail warning, not the main
        // screen.
        WelcomeUserActivityTest.facebookLogin(activity, "fb-anna", R.id.facebook_login);
        assertEquals(LoginEmailWarningActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void facebookSessionForgetsTheWarningOnceItIsGone() throws ReflectiveOperationException {
        TestSupport.backend().addFacebookUser("explorer", "fb-fay", "Fay", "Book");
        ActivityController<LoginFacebookWarningActivity> controller = Robolectric.buildActivity(LoginFacebookWarningActivity.class).setup();
        WelcomeUserActivityTest.facebookLogin(controller.get(), "fb-fay", R.id.facebook_login);
        assertEquals(MainNavigationActivity.class.getName(), TestSupport.nextStarted(controller.get()).getComponent().getClassName());
        // Taking the activity through pause, stop and destroy must remove it from the session
        // callbacks; controller.get() still returns the same instance, so it can be looked up
        // after destruction.
        controller.pause().stop().destroy();
        assertFalse(WelcomeUserActivityTest.sessionCallbacks().contains(controller.get()));
    }
}
