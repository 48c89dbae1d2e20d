/*
 * Robolectric tests for the welcome screen: its slides turn on a timer, its buttons open login and
 * sign-up, and its Facebook login branches on what the fake backend knows of the token.
 * facebookLogin opens an active Facebook SDK session with a chosen token and taps a button, so the
 * screen acts as if Facebook's login had finished. A known token signs in, an unknown one leads to
 * a sign-up offer, and a token linked to an email account leads to the email warning.
 * sessionCallbacks reads the session's callbacks by reflection, so a test can check the screen
 * unregisters on destroy.
 */
package com.welmedor.android.guidebase.welcome;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.login.activity.LoginEmailWarningActivity;
import com.welmedor.android.guidebase.login.activity.LoginUserActivity;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.register.activity.RegisterUserActivity;
import com.welmedor.android.guidebase.welcome.activity.WelcomeUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeUserActivityTest {

    /** Opens the Facebook session with a token of our own, as Facebook's login screen would, then taps "Facebook". */
    public static void facebookLogin(android.app.Activity activity, String facebookToken, int buttonId) {
        // The token is valid for an hour from now (3600000 ms), marked refreshed now, of source
        // TEST_USER, with public_profile and email granted; no status callback is passed.
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken(facebookToken,
                new Date(System.currentTimeMillis() + 3600000), new Date(), AccessTokenSource.TEST_USER,
                Arrays.asList("public_profile", "email")), null);
        // performClick calls the button's listener even while its container is hidden, so tests
        // may skip revealing the login buttons first.
        activity.findViewById(buttonId).performClick();
    }

    /** The status callbacks that the active Facebook session keeps. */
    public static List<?> sessionCallbacks() throws ReflectiveOperationException {
        // getDeclaredField throws if the SDK has no such private field, and reading an instance
        // field throws NullPointerException when there is no active session.
        Field callbacks = Session.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        return (List<?>) callbacks.get(Session.getActiveSession());
    }

    /**
     * Class name of the activity the welcome screen started next, for compact assertions.
     */
    private static String next(WelcomeUserActivity activity) {
        return TestSupport.nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void slidesTurnAndButtonsOpenLoginAndSignUp() {
        WelcomeUserActivity activity = Robolectric.buildActivity(WelcomeUserActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_second);
        // After 5 seconds of Robolectric time the pager shows slide 1, and after 16 more it is
        // back at slide 0, so the slides wrap around.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());

        // Tapping login reveals the second login container, from which email login opens the login
        // screen; sign-up is then tapped on the same screen.
        activity.findViewById(R.id.login).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_login_second).getVisibility());
        activity.findViewById(R.id.email_login).performClick();
        assertEquals(LoginUserActivity.class.getName(), next(activity));
        activity.findViewById(R.id.sign_up).performClick();
        assertEquals(RegisterUserActivity.class.getName(), next(activity));
    }

    @Test
    public void facebookUserLogsIn() {
        BackendServer server = TestSupport.backend();
        // A backend account keyed by the Facebook token "fb-fay" makes this a known Facebook user.
        server.addFacebookUser("explorer", "fb-fay", "Fay", "Book");
        WelcomeUserActivity activity = Robolectric.buildActivity(WelcomeUserActivity.class).setup().get();
        activity.findViewById(R.id.login).performClick();
        facebookLogin(activity, "fb-fay", R.id.facebook_login);

        assertEquals(MainNavigationActivity.class.getName(), next(activity));
        assertEquals("Fay", UserSession.getInstance().getGuidebaseUser().getName());
        // Logging in also stores the default currency, expected to have id 1.
        assertEquals(1, CorePreferences.getDefaultCurrency(activity).getId());
    }

    @Test
    public void unknownFacebookUserSignsUpWithFacebook() {
        BackendServer server = TestSupport.backend();
        WelcomeUserActivity activity = Robolectric.buildActivity(WelcomeUserActivity.class).setup().get();
        facebookLogin(activity, "fb-new", R.id.facebook_login);

        // No account has token "fb-new", so the screen offers sign-up in a dialog fragment with
        // this tag; the test waits for it before pressing its neutral button.
        TestSupport.waitFor("the sign-up offer", () -> activity.getSupportFragmentManager().findFragmentByTag("FacebookConnectDialogFragment") != null);
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FacebookConnectDialogFragment");
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        assertEquals(MainNavigationActivity.class.getName(), next(activity));
        // The first user in the store is taken as the account just created; it must be a guide
        // holding the Facebook token.
        Store.User user = server.store().users.values().iterator().next();
        assertEquals("guide", user.type);
        assertEquals("fb-new", user.fbToken);
    }

    @Test
    public void emailAccountOnFacebookAsksForEmailLogin() {
        BackendServer server = TestSupport.backend();
        // The token is set on the returned user, so an email account is linked to "fb-anna" and
        // the Facebook login must send the user to the email-login warning instead of signing in.
        server.addUser("explorer", "anna@example.com", "secret1", "Anna", "Berg").fbToken = "fb-anna";
        WelcomeUserActivity activity = Robolectric.buildActivity(WelcomeUserActivity.class).setup().get();
        facebookLogin(activity, "fb-anna", R.id.facebook_login);

        assertEquals(LoginEmailWarningActivity.class.getName(), next(activity));
    }

    @Test
    public void facebookSessionForgetsTheScreenOnceItIsGone() throws ReflectiveOperationException {
        TestSupport.backend().addFacebookUser("explorer", "fb-fay", "Fay", "Book");
        // The controller is kept so the lifecycle can be driven past setup.
        ActivityController<WelcomeUserActivity> controller = Robolectric.buildActivity(WelcomeUserActivity.class).setup();
        facebookLogin(controller.get(), "fb-fay", R.id.facebook_login);
        assertEquals(MainNavigationActivity.class.getName(), next(controller.get()));
        // After destroy, the session's callback list must no longer hold the activity, so the
        // session keeps no reference to a finished screen.
        controller.pause().stop().destroy();
        assertFalse(sessionCallbacks().contains(controller.get()));
    }
}
