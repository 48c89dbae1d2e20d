/*
 * Drives a verified guide's own profile, reached as the last tab of the main navigation screen,
 * and its settings list. openSettings must run first in each test, because it creates the backend,
 * signs in and fills mActivity and mSettings; the tests then tap list positions by index.
 * Positions 1 to 6 must each open one settings screen, 7 a web page, and 8 the logout dialog.
 */
package com.welmedor.android.guidebase.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.profile.edit.activity.EditProfileFullActivity;
import com.welmedor.android.guidebase.settings.notification.activity.NotificationCommunicationActivity;
import com.welmedor.android.guidebase.settings.payment.activity.PaymentSettingsActivity;
import com.welmedor.android.guidebase.settings.privacy.activity.PrivacySecuritySettingsActivity;
import com.welmedor.android.guidebase.settings.verification.activity.VerificationActivity;
import com.welmedor.android.guidebase.settings.verification.activity.VerificationOptionalActivity;
import com.welmedor.android.guidebase.welcome.activity.WelcomeUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The own profile, the last of the main tabs, and its settings list. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {

    /**
     * Both fields stay null until openSettings runs.
     */
    private MainNavigationActivity mActivity;
    private ListView mSettings;

    /** A verified guide in the main tabs, on the profile's settings tab. */
    private void openSettings() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Berg");
        server.verify(guide);
        TestSupport.signIn(server, guide);
        mActivity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.viewpager);
        // The profile is the pager's last page, so its index is taken from the adapter count
        // instead of a fixed number.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // Waiting for the title "Gina Berg" checks that the profile data has loaded, not only the
        // layout.
        TestSupport.waitFor("the own profile", () -> mActivity.findViewById(R.id.content_edit_profile) != null
                && "Gina Berg".equals(((TextView) mActivity.findViewById(R.id.content_title)).getText().toString()));
        mActivity.findViewById(R.id.content_secondary_tabs_settings_button).performClick();
        // Half a second of main-looper time lets the settings tab's fragment work finish before
        // its list is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The settings list carries the ratings_listview id, so this lookup finds it once the
        // settings tab is shown.
        mSettings = (ListView) mActivity.findViewById(R.id.ratings_listview);
    }

    private Intent click(int position) {
        // The tests pass a null view and rely on the position alone; the result comes straight
        // from the activity's shadow and is null if nothing was started.
        mSettings.performItemClick(null, position, 0);
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void eachSettingOpensItsScreen() {
        openSettings();
        // The array order matches list positions 1 through 6, which the loop reaches as i + 1.
        Class<?>[] screens = {EditProfileFullActivity.class, VerificationActivity.class, VerificationOptionalActivity.class,
                NotificationCommunicationActivity.class, PrivacySecuritySettingsActivity.class, PaymentSettingsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), click(i + 1).getComponent().getClassName());
        }
        // Position 7 is expected to open an http address through ACTION_VIEW rather than an app
        // screen.
        Intent help = click(7);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http", help.getData().getScheme());
    }

    @Test
    public void logoutClearsTheSessionAndOpensWelcome() {
        openSettings();
        mSettings.performItemClick(null, 8, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(WelcomeUserActivity.class.getName(), TestSupport.nextStarted(mActivity).getComponent().getClassName());
        assertNull(CorePreferences.getBackendAccessToken(mActivity));
    }
}
