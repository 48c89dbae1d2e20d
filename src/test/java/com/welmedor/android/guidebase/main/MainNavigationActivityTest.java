package com.welmedor.android.guidebase.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.common.views.ChatIconTextView;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationActivityTest {

    @Test
    public void tabsByUserTypeCurrenciesAndUnreadMark() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret1", "Gina", "Alp");
        Store.User explorer = server.addUser("explorer", "ed@example.com", "secret2", "Ed", "Walker");
        server.addOffer(explorer, server.addListing(guide, "Ridge walk", "Innsbruck", "2030-06-01", "2030-06-30", 9000, 20, 1), 2, "Hi Gina");

        TestSupport.signIn(server, guide);
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        final ChatIconTextView chatTab = (ChatIconTextView) activity.findViewById(R.id.content_navigation_chat_tab_text);
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("guidebase_core_prefs", Context.MODE_PRIVATE);
        TestSupport.waitFor("the unread mark and the currencies", () -> ReflectionHelpers.<Boolean>getField(chatTab, "isNew")
                && prefs.getString("key_currencies", "").contains("CHF") && prefs.getString("key_currencies", "").contains("EUR"));
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());

        TestSupport.signIn(server, server.addUser("explorer", "eve@example.com", "secret3", "Eve", "Hill"));
        activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
