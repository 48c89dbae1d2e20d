/*
 * Checks the two push services. A message push must post a notification, mark the chat tab as new
 * on an open main screen and set the launcher badge. A token refresh must clear the stored device
 * token and register a new one for the signed-in user. Both tests seed the local backend and sign
 * an explorer in first. The IntentService is run by hand, and results are read from preferences,
 * notification shadows and the backend's store.
 */
package com.welmedor.android.guidebase.settings.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.common.views.ChatIconTextView;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.splash.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import me.leolin.shortcutbadger.ShortcutBadger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidebaseGcmListenerServiceTest {

    /**
     * The application context, used for intents, preferences and system services in both tests.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void pushShowsNotificationMarksChatTabAndSetsBadge() {
        BackendServer server = TestSupport.backend();
        Store.User explorer = server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer");
        GuidebaseUser signedIn = TestSupport.signIn(server, explorer);
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        // Holds until the session's user is no longer the object signIn returned, so the main
        // screen has finished loading before the push arrives.
        TestSupport.waitFor("the profile refresh", () -> UserSession.getInstance().getGuidebaseUser() != signedIn);
        ChatIconTextView chatTab = (ChatIconTextView) main.findViewById(R.id.content_navigation_chat_tab_text);
        // isNew is a private field of the view, so it is read by reflection; it must start false.
        assertFalse(ReflectionHelpers.<Boolean>getField(chatTab, "isNew"));

        // The from extra is the app's configured sender id; the message text and the badge travel
        // as string extras.
        Intent push = new Intent(mContext, GuidebaseGcmListenerService.class).putExtra("from", mContext.getString(R.string.gcm_defaultSenderId))
                .putExtra("message", "Gina: See you at 9").putExtra("badge", "3");
        // startCommand with flags 0 and start id 1 delivers the push intent to the freshly created
        // service.
        Robolectric.buildService(GuidebaseGcmListenerService.class, push).create().startCommand(0, 1);
        TestSupport.waitFor("the chat tab mark", () -> ReflectionHelpers.<Boolean>getField(chatTab, "isNew"));

        // The notification is looked up under id 766; its text and tap intent come from the push.
        Notification notification = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(766);
        assertEquals("Gina: See you at 9", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The badge string "3" ends up as the launcher count 3.
        assertEquals(3, ShortcutBadger.getCount());
    }

    @Test
    public void newInstanceTokenRegistersAgain() throws Exception {
        BackendServer server = TestSupport.backend();
        Store.User explorer = server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer");
        TestSupport.signIn(server, explorer);
        // A stale token saved first, so the refresh can be seen replacing it.
        CorePreferences.saveDeviceToken(mContext, "old-token");

        GuidebaseInstanceIDListenerService refresh = Robolectric.buildService(GuidebaseInstanceIDListenerService.class).create().startCommand(0, 1).get();
        // The refresh clears the stored token at once and records a start of the registration
        // service.
        assertNull(CorePreferences.getDeviceToken(mContext));
        Intent registration = shadowOf(refresh).getNextStartedService();
        assertEquals(TokenRegistrationIntentService.class.getName(), registration.getComponent().getClassName());

        // The system runs an IntentService on a worker thread; the request's answer arrives on the main looper.
        TokenRegistrationIntentService service = Robolectric.buildIntentService(TokenRegistrationIntentService.class, registration).create().get();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, registration)));
        worker.start();
        // Holds until the worker's onHandleIntent has returned.
        TestSupport.waitFor("the registration", () -> !worker.isAlive());
        String token = CorePreferences.getDeviceToken(mContext);
        assertNotEquals("old-token", token);
        // The backend's devices map must key the new token to the explorer's id.
        assertTrue(server.store().devices.containsKey(token));
        assertEquals(Long.valueOf(explorer.id), server.store().devices.get(token));
    }
}
