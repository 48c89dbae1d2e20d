package com.welmedor.android.guidebase.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.common.views.ChatIconTextView;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;

import com.welmedor.android.guidebase.profile.fragment.AbstractProfileFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationActivityTest {

    @Test
    public void tabsByUserTypeCurrenciesAndUnreadMark() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret1", "Gina", "Alp");
        Store.User explorer = server.addUser("explorer", "ed@example.com", "secret2", "Ed", "Walker");
        // The explorer's opening message "Hi Gina" is what gives the guide an unread chat.
        server.addOffer(explorer, server.addListing(guide, "Ridge walk", "Innsbruck", "2030-06-01", "2030-06-30", 9000, 20, 1), 2, "Hi Gina");

        TestSupport.signIn(server, guide);
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        final ChatIconTextView chatTab = (ChatIconTextView) activity.findViewById(R.id.content_navigation_chat_tab_text);
        // Reads the prefs file directly to see the stored currency list.
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("guidebase_core_prefs", Context.MODE_PRIVATE);
        // isNew is private, so it is read by reflection.
        TestSupport.waitFor("the unread mark and the currencies", () -> ReflectionHelpers.<Boolean>getField(chatTab, "isNew")
                && prefs.getString("key_currencies", "").contains("CHF") && prefs.getString("key_currencies", "").contains("EUR"));
        // A guide gets 5 tabs and an explorer gets 4.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());

        // Switching the session to an explorer needs a new activity to rebuild the tabs.
        TestSupport.signIn(server, server.addUser("explorer", "eve@example.com", "secret3", "Eve", "Hill"));
        activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void guideTabsOnATurkishDevice() {
        Locale old = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            BackendServer server = TestSupport.backend();
            TestSupport.signIn(server, server.addUser("guide", "gina@example.com", "secret1", "Gina", "Alp"));
            MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
            assertEquals(5, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        } finally {
            // Restores the default locale so later tests run under the usual one.
            Locale.setDefault(old);
        }
    }

    @Test
    public void launcherBadgeShowsTheUnreadChats() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret1", "Gina", "Alp");
        Store.User explorer = server.addUser("explorer", "ed@example.com", "secret2", "Ed", "Walker");
        server.addOffer(explorer, server.addListing(guide, "Ridge walk", "Innsbruck", "2030-06-01", "2030-06-30", 9000, 20, 1), 2, "Hi Gina");
        TestSupport.signIn(server, guide);
        Robolectric.buildActivity(MainNavigationActivity.class).setup();
        // One unread chat gives a launcher badge of 1.
        assertEquals(1, ShortcutBadger.getCount());
    }

    @Test
    public void shownProfileTabGetsTheEditResult() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret1", "Gina", "Berg");
        TestSupport.signIn(server, guide);
        final MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The last tab is the own profile.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        TestSupport.waitFor("the own profile", () -> activity.findViewById(R.id.content_title) != null
                && "Gina Berg".equals(((TextView) activity.findViewById(R.id.content_title)).getText().toString()));
        // Changes the name on the backend only, so just a reload can show it.
        guide.last = "Alp";
        // Delivers the edit screen's OK result, which must make the shown profile reload.
        shadowOf(activity).callOnActivityResult(AbstractProfileFragment.KEY_REQUEST_EDIT_PROFILE, Activity.RESULT_OK, null);
        TestSupport.waitFor("the edited profile", () -> "Gina Alp".equals(((TextView) activity.findViewById(R.id.content_title)).getText().toString()));
    }
}
