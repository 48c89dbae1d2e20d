/*
 * Runs three Robolectric tests against a test backend whose store is read directly. One follows
 * the boot broadcast through the scheduled token-refresh alarm; the other two call the request
 * helper directly to delete a listing and to send a new trip offer. The boot test checks that the
 * alarm fires at the stored expiry, fires it, and waits until the stored access token changes.
 * Each request test keeps its callback's outcome in a one-slot array, because anonymous classes
 * can only capture effectively final locals, and polls until that slot is set.
 */
package com.welmedor.android.guidebase.core.volley.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.offer.BookingDetailsSummaryResponse;
import com.welmedor.android.guidebase.splash.SplashActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshBcastReceiverTest {

    @Test
    public void bootSetsAlarmAndFiredAlarmRefreshesTokenAndSetsNextOne() throws Exception {
        BackendServer server = TestSupport.backend();
        Store.User anna = server.addUser("explorer", "anna@example.com", "secret1", "Anna", "Berg");
        // The access token is stored as the literal "old" next to the user's real refresh token,
        // so the refresh can succeed and its result is recognised by any value other than "old".
        SplashActivityTest.storeTokens("old", server.refreshTokenFor(anna), 60);
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // setPackage restricts the boot broadcast to this app's receivers; idling the main looper
        // then lets the receiver run and schedule its alarm before it is inspected.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(CorePreferences.getBackendAccessTokenExpireInMillis(context), alarm.getTriggerAtMs());

        // Sending the alarm's pending intent delivers what the alarm manager would deliver when it
        // goes off; the refresh then completes asynchronously, hence the wait.
        alarm.operation.send();
        TestSupport.waitFor("new tokens", () -> !"old".equals(CorePreferences.getBackendAccessToken(context)));
        long next = CorePreferences.getBackendAccessTokenExpireInMillis(context);
        // The new expiry must differ from the first trigger time, and some scheduled alarm must
        // trigger exactly at it; anyMatch does not depend on how many alarms the shadow holds or
        // in what order.
        assertNotEquals(alarm.getTriggerAtMs(), next);
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == next));
    }

    @Test
    public void failedDeleteIsReportedAsAnError() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret1", "Gina", "Alp");
        Store.User explorer = server.addUser("explorer", "ed@example.com", "secret2", "Ed", "Walker");
        Store.Route listing = server.addListing(guide, "Ridge walk", "Innsbruck", "2030-06-01", "2030-06-30", 9000, 20, 1);
        // The assertions expect the backend to refuse the delete while an offer with this status
        // exists on the listing, so the error callback fires and the route stays in the store.
        server.addOffer(explorer, listing, 2, "").status = 12;
        TestSupport.signIn(server, guide);
        final String[] answer = new String[1];
        Ballista.getInstance(RuntimeEnvironment.getApplication()).deleteListing((int) listing.id, new ResponseListener<String>() {
            @Override
            public void onResponse(String data) {
                answer[0] = "deleted";
            }

            @Override
            public void onError(Object error) {
                answer[0] = "failed";
            }
        });
        TestSupport.waitFor("the delete's answer", () -> answer[0] != null);
        assertEquals("failed", answer[0]);
        assertTrue(server.store().routes.containsKey(listing.id));
    }

    @Test
    public void newTripOfferSendsPeopleAndPrice() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret1", "Gina", "Alp");
        Store.User explorer = server.addUser("explorer", "ed@example.com", "secret2", "Ed", "Walker");
        Store.Chat chat = server.addOffer(explorer, server.addTrip(guide, "Rafting", "Salzburg", "2030-07-01", "2030-07-03", 20000, 6, 7), 2, "");
        TestSupport.signIn(server, guide);
        final Object[] answer = new Object[1];
        // The chat id is passed as a string, with 3 people and a price of 35000 as the new offer's
        // terms.
        Ballista.getInstance(RuntimeEnvironment.getApplication()).guideSendNewTripOffer(String.valueOf(chat.id), 3, 35000, new ResponseListener<BookingDetailsSummaryResponse>() {
            @Override
            public void onResponse(BookingDetailsSummaryResponse data) {
                answer[0] = data;
            }

            @Override
            public void onError(Object error) {
                answer[0] = error;
            }
        });
        // Either callback ends the wait, since both fill the slot; the outcome is judged only by
        // the chat held on the backend, which must now carry the sent people count and price.
        TestSupport.waitFor("the offer's answer", () -> answer[0] != null);
        assertEquals(3, server.store().chats.get(chat.id).people);
        assertEquals(35000, server.store().chats.get(chat.id).price);
    }
}
