package com.welmedor.android.guidebase.core.volley.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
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
        SplashActivityTest.storeTokens("old", server.refreshTokenFor(anna), 60);
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(CorePreferences.getBackendAccessTokenExpireInMillis(context), alarm.getTriggerAtMs());

        alarm.operation.send();
        TestSupport.waitFor("new tokens", () -> !"old".equals(CorePreferences.getBackendAccessToken(context)));
        long next = CorePreferences.getBackendAccessTokenExpireInMillis(context);
        assertNotEquals(alarm.getTriggerAtMs(), next);
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == next));
    }
}
