/*
 * Seeds a test backend with one guide, one explorer and three offers, signs in as the guide and
 * drives the inbox tab of the main navigation screen. The assertions fix the default list's order
 * and row contents, which row shows the unread dot, and the extras handed to the conversation
 * screen. This is checked first for an active chat and then, after switching to the finished
 * filter, for the finished one.
 */
package com.welmedor.android.guidebase.chat.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.chat.activity.MainConversationActivity;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatInboxFragmentTest {

    @Test
    public void listsActiveAndFinishedChatsNewestFirstAndOpensOne() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        Store.User explorer = server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer");
        Store.Route listing = server.addListing(guide, "Climbing", "Innsbruck", "2030-06-01", "2030-06-05", 5000, 10, 3);
        Store.Route trip = server.addTrip(guide, "Rafting", "Salzburg", "2030-07-01", "2030-07-03", 20000, 6, 7);
        Store.Chat finished = server.addOffer(explorer, listing, 2, "Last year");
        // The assertions expect a chat with this status to appear only under the finished button,
        // which is why the default list is expected to hold two rows, not three.
        finished.status = 13;
        Store.Chat older = server.addOffer(explorer, listing, 2, "Can we climb?");
        Store.Chat newer = server.addOffer(explorer, trip, 1, "Room for one?");
        server.postMessage(guide, newer, "Sure");
        // Moving the older offer's first message back by 100 keeps its timestamp strictly behind
        // the newer chat even if both were created in the same clock tick, so the newest-first
        // order is fixed.
        older.messages.get(0).created -= 100;
        TestSupport.signIn(server, guide);

        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // The list view only exists once the tab is built and is filled from the backend
        // asynchronously, so both its presence and a count of two are polled.
        TestSupport.waitFor("the inbox", () -> activity.findViewById(R.id.chat_inbox_list_view) != null
                && ((ListView) activity.findViewById(R.id.chat_inbox_list_view)).getAdapter().getCount() == 2);
        ListView list = (ListView) activity.findViewById(R.id.chat_inbox_list_view);
        // Rows are built straight from the adapter with no view to reuse, so each call returns a
        // freshly bound row.
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("Sure", text(first, R.id.content_chat_list_item_guide_message));
        assertEquals("Can we climb?", text(second, R.id.content_chat_list_item_guide_message));
        // The first row's last message is the guide's own reply and is expected to show no red
        // dot; the second row holds only the explorer's message and is expected to show it.
        assertFalse(first.findViewById(R.id.content_chat_list_item_red_dot).getVisibility() == View.VISIBLE);
        assertTrue(second.findViewById(R.id.content_chat_list_item_red_dot).getVisibility() == View.VISIBLE);

        list.performItemClick(second, 1, 0);
        Intent open = TestSupport.nextStarted(activity);
        assertEquals(MainConversationActivity.class.getName(), open.getComponent().getClassName());
        // The defaults -1 and true are the opposite of the expected values, so a missing extra
        // fails the assertion instead of passing by accident.
        assertEquals(older.id, open.getIntExtra("conversationId", -1));
        assertFalse(open.getBooleanExtra("offerFinished", true));

        activity.findViewById(R.id.chat_inbox_finished_button).performClick();
        // The same list view is reused by the finished filter, so reading its adapter again gives
        // the filtered contents.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        open = TestSupport.nextStarted(activity);
        assertEquals(finished.id, open.getIntExtra("conversationId", -1));
        assertTrue(open.getBooleanExtra("offerFinished", false));
    }

    /**
     * Reads a row child's text; the cast fails if the id does not belong to a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
