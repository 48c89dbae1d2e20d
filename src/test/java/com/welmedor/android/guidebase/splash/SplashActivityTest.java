/*
 * Robolectric tests for the splash screen's start-up routing: each test seeds the stored tokens in
 * CorePreferences (or leaves them empty), launches SplashActivity, lets the main looper run and
 * checks which activity starts next. With no tokens it goes to the welcome screen. Valid tokens
 * load the profile, start the device-token service and open main. An expired access token is
 * refreshed, with a later expiry stored and an alarm set for it, while a refused refresh clears
 * both tokens.
 */
package com.welmedor.android.guidebase.splash;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.settings.gcm.TokenRegistrationIntentService;
import com.welmedor.android.guidebase.splash.activity.SplashActivity;
import com.welmedor.android.guidebase.welcome.activity.WelcomeUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Application context shared by the tests to read back what the splash screen wrote to
     * preferences.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Stores tokens as a login does; expiresIn 0 makes an expired access token. */
    public static void storeTokens(String access, String refresh, int expiresIn) {
        // The values are spliced into the JSON shape of a token response and mapped by Gson, so
        // the stored state goes through the same model and CorePreferences setter as a response
        // from the backend.
        CorePreferences.setBackendAccessInformation(RuntimeEnvironment.getApplication(), new Gson().fromJson("{\"access_token\":\"" + access
                + "\",\"refresh_token\":\"" + refresh + "\",\"expires_in\":" + expiresIn + "}", AccessTokenResponseModel.class));
    }

    /**
     * Runs the full setup lifecycle, then advances the main looper two seconds of Robolectric time
     * so work the screen posted with a delay runs before the next started activity is read.
     */
    private Intent startSplash() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return TestSupport.nextStarted(activity);
    }

    @Test
    public void withoutSessionOpensWelcome() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no tokens stored and no backend set up, the next activity is read straight from the
        // activity's shadow after three seconds of looper time.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WelcomeUserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedSessionLoadsProfileSendsDeviceTokenAndOpensMain() {
        BackendServer server = TestSupport.backend();
        Store.User anna = server.addUser("explorer", "anna@example.com", "secret1", "Anna", "Berg");
        // The tokens are issued by the fake backend for this user, so they are accepted; 3600
        // gives an unexpired access token.
        storeTokens(server.tokenFor(anna), server.refreshTokenFor(anna), 3600);

        Intent next = startSplash();
        assertEquals(MainNavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Anna", UserSession.getInstance().getGuidebaseUser().getName());

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TokenRegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric records started services without running them, so the test builds and starts
        // the service itself with flags 0 and start id 1.
        Robolectric.buildService(TokenRegistrationIntentService.class, service).create().startCommand(0, 1);
        // The service's work is checked on both sides: the backend must map some device to this
        // user's id, and a device token must be saved locally.
        TestSupport.waitFor("the device token", () -> server.store().devices.containsValue(anna.id));
        TestSupport.waitFor("the saved device token", () -> CorePreferences.getDeviceToken(mContext) != null);
    }

    @Test
    public void expiredTokenIsRefreshedAndAlarmSet() {
        BackendServer server = TestSupport.backend();
        Store.User anna = server.addUser("explorer", "anna@example.com", "secret1", "Anna", "Berg");
        // An access token with expiry 0 and a refresh token the backend issued force the refresh
        // path.
        storeTokens("expired", server.refreshTokenFor(anna), 0);

        Intent next = startSplash();
        assertEquals(MainNavigationActivity.class.getName(), next.getComponent().getClassName());
        String access = CorePreferences.getBackendAccessToken(mContext);
        assertNotEquals("expired", access);
        assertTrue(CorePreferences.getBackendAccessTokenExpireInMillis(mContext) > System.currentTimeMillis());
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The earliest scheduled alarm must fire exactly at the stored expiry in milliseconds,
        // tying the alarm to the refreshed token.
        assertEquals(CorePreferences.getBackendAccessTokenExpireInMillis(mContext),
                shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void refusedRefreshClearsTokensAndOpensWelcome() {
        TestSupport.backend();
        // The backend never issued this refresh token, so the refresh is refused.
        storeTokens("expired", "unknown-refresh-token", 0);

        Intent next = startSplash();
        assertEquals(WelcomeUserActivity.class.getName(), next.getComponent().getClassName());
        assertNull(CorePreferences.getBackendAccessToken(mContext));
        assertNull(CorePreferences.getBackendRefreshToken(mContext));
    }
}
