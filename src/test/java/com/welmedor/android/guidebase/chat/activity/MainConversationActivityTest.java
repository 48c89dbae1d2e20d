/*
 * Robolectric tests and shared helpers for the conversation screen. open signs a user in, stores
 * the id the screen reads and runs the activity lifecycle step by step; rows waits for a given
 * number of list rows and reads their text, and other test classes import both. The live-message
 * test also builds the messaging service from the intent the activity started. It waits for the
 * service's socket subscription before the backend posts, so a pushed message can reach the open
 * list. The static service controller is destroyed after each test.
 */
package com.welmedor.android.guidebase.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.chat.service.CommunicationService;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainConversationActivityTest {

    private static ServiceController<CommunicationService> sService;

    /** Opens the chat as the inbox does, for the signed-in user (whose id the main screen has stored). */
    public static MainConversationActivity open(BackendServer server, Store.User user, Store.Chat chat, boolean finished) {
        TestSupport.signIn(server, user);
        Context context = RuntimeEnvironment.getApplication();
        // Set before the activity is built, standing in for the id the doc above says the main
        // screen would have stored.
        CorePreferences.setUserId(context, user.id);
        // The chat id is cast to int for the conversationId extra, and the finished flag goes in
        // as offerFinished.
        Intent intent = new Intent(context, MainConversationActivity.class).putExtra("conversationId", (int) chat.id)
                .putExtra("offerFinished", finished);
        // A device lays out the pages right after onResume, before any answer arrives: lay them out first here too
        return Robolectric.buildActivity(MainConversationActivity.class, intent).create().start().postCreate(null).visible().resume().get();
    }

    /** The text of the conversation rows, oldest first, once there are this many. */
    public static String[] rows(MainConversationActivity activity, int count) {
        ListView list = (ListView) activity.findViewById(R.id.conversation_list_view);
        // Waits for an exact count: a caller asking for 2 rows does not pass while only one has
        // loaded, nor while more than 2 are shown.
        TestSupport.waitFor(count + " chat rows", () -> list.getAdapter().getCount() == count);
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            // Each row is built fresh from the adapter rather than taken from the laid-out list,
            // so rows off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            // Tries the own-message, guide-message and system-message text ids in that order; a
            // row with none of them leaves text null and fails the test.
            TextView text = (TextView) row.findViewById(R.id.content_chat_list_item_conversation_me_message);
            if (text == null) text = (TextView) row.findViewById(R.id.content_chat_list_item_conversation_guide_message);
            if (text == null) text = (TextView) row.findViewById(R.id.chat_system_msg_text);
            texts[i] = text.getText().toString();
        }
        return texts;
    }

    @After
    public void stopService() {
        // Destroys the service built in the live-message test so it does not carry into the next
        // test; the field is cleared either way.
        if (sService != null) sService.destroy();
        sService = null;
    }

    @Test
    public void showsHistorySendsAndReceivesLiveMessages() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        Store.User explorer = server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer");
        // The offer adds one system row and the guide's Welcome a second, so two rows are expected
        // on open.
        Store.Chat chat = server.addOffer(explorer, server.addListing(guide, "Climbing", "Innsbruck", "2030-06-01", "2030-06-05", 5000, 10, 3), 2, "");
        server.postMessage(guide, chat, "Welcome");

        MainConversationActivity activity = open(server, explorer, chat, false);
        assertEquals("Eric requested a booking", rows(activity, 2)[0]);
        assertEquals("Welcome", rows(activity, 2)[1]);
        assertEquals("Gina Guide", ((TextView) activity.findViewById(R.id.content_chat_list_item_guide_title)).getText().toString());

        // Robolectric records started services rather than running them, so the test takes the
        // intent the activity started and builds the service from it.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CommunicationService.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) delivers that intent with no flags and start id 1.
        sService = Robolectric.buildService(CommunicationService.class, service).create().startCommand(0, 1);
        // One subscription for the explorer must exist before the guide's later post, or that post
        // would have no listening socket to reach.
        TestSupport.waitFor("the socket subscription", () -> server.socketSubscribers(explorer) == 1);

        ((TextView) activity.findViewById(R.id.conversation_message_edittext)).setText("Is rope included?");
        activity.findViewById(R.id.conversation_send_button).performClick();
        assertEquals("Is rope included?", rows(activity, 3)[2]);
        // Index 2 is the third stored message, after the offer's and Welcome.
        assertEquals("Is rope included?", server.store().chats.get(chat.id).messages.get(2).text);

        server.postMessage(guide, chat, "Yes it is");
        assertEquals("Yes it is", rows(activity, 4)[3]);
        ListView list = (ListView) activity.findViewById(R.id.conversation_list_view);
        TextView time = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.content_chat_list_item_conversation_guide_time);
        // The expected text is computed from the current time after the row appears, so it matches
        // while both times fall in the same relative span.
        assertEquals(DateTimeUtils.getRelativeTimeSpan(System.currentTimeMillis()).toString(), time.getText().toString());
    }

    @Test
    public void finishedChatTakesFeedbackOnceThenShowsItReadOnly() {
        BackendServer server = TestSupport.backend();
        Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        Store.User explorer = server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer");
        Store.Chat chat = server.addOffer(explorer, server.addListing(guide, "Climbing", "Innsbruck", "2030-06-01", "2030-06-05", 5000, 10, 3), 2, "");
        // Status 13 is set before the screen opens, together with the finished flag passed below.
        chat.status = 13;

        MainConversationActivity activity = open(server, explorer, chat, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_chat_need_help_btn).getVisibility());
        // The title confirms the chat has loaded before the form is filled in.
        TestSupport.waitFor("the chat", () -> "Gina Guide".equals(((TextView) activity.findViewById(R.id.content_chat_list_item_guide_title)).getText().toString()));
        // Four presses give a rating of 4, the value asserted on the stored review.
        rate(activity, 4);
        ((TextView) activity.findViewById(R.id.leave_feedback_editext)).setText("Great climbing");
        activity.findViewById(R.id.leave_feedback_send_button).performClick();
        TestSupport.waitFor("the review", () -> server.store().reviews.size() == 1);
        Store.Review review = server.store().reviews.get(0);
        assertEquals(guide.id, review.to);
        assertEquals(4, review.rating);
        assertEquals("Great climbing", review.comment);
        // Once the review is sent, the send button disappears on this same screen.
        TestSupport.waitFor("the read-only form", () -> activity.findViewById(R.id.leave_feedback_send_button).getVisibility() == View.GONE);

        // A second open reads the review back from the backend: the text returns, the field is
        // disabled and send stays hidden.
        MainConversationActivity again = open(server, explorer, chat, true);
        TextView comment = (TextView) again.findViewById(R.id.leave_feedback_editext);
        TestSupport.waitFor("the stored review", () -> "Great climbing".equals(comment.getText().toString()));
        assertFalse(comment.isEnabled());
        assertEquals(View.GONE, again.findViewById(R.id.leave_feedback_send_button).getVisibility());
    }

    @Test
    public void historyLoadsOnADeviceWithArabicDigits() {
        Locale old = Locale.getDefault();
        // Switches the JVM default locale; finally restores it so other tests keep their formats.
        Locale.setDefault(new Locale("ar"));
        try {
            BackendServer server = TestSupport.backend();
            Store.User guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
            Store.User explorer = server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer");
            Store.Chat chat = server.addOffer(explorer, server.addListing(guide, "Climbing", "Innsbruck", "2030-06-01", "2030-06-05", 5000, 10, 3), 2, "");
            MainConversationActivity activity = open(server, explorer, chat, false);
            // Only the offer's system row is expected, showing the history loaded under this
            // locale.
            assertEquals("Eric requested a booking", rows(activity, 1)[0]);
        } finally {
            Locale.setDefault(old);
        }
    }

    private static void rate(MainConversationActivity activity, int stars) {
        View bar = activity.findViewById(R.id.leave_feedback_rating);
        // Only key-down events are sent, one per star, each moving the rating bar one step right.
        for (int i = 0; i < stars; i++) bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }
}
