package com.welmedor.android.guidebase;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatLayoutSmoke {
    public static class A extends AppCompatActivity {}
    @Test
    public void inflate() {
        AppCompatActivity a = Robolectric.buildActivity(A.class).setup().get();
        a.setTheme(R.style.AppTheme);
        int[] ids = {R.layout.activity_main_conversation, R.layout.fragment_conversation, R.layout.fragment_chat_inbox,
            R.layout.list_item_chat_inbox_active, R.layout.list_item_conversation_me, R.layout.list_item_conversation_guide,
            R.layout.list_item_chat_system_message, R.layout.fragment_leave_feedback, R.layout.fragment_conversation_list,
            R.layout.list_item_my_conversations, R.layout.fragment_user_not_verified, R.layout.fragment_booking_details_explorer_view,
            R.layout.fragment_profile_guide, R.layout.fragment_abstract_profile, R.layout.fragment_guide_ratings,
            R.layout.list_item_rating_comment, R.layout.list_item_user_settings, R.layout.fragment_guide_profile_info,
            R.layout.fragment_guide_calendar, R.layout.fragment_guide_edit_profile, R.layout.fragment_edit_profile_full};
        FrameLayout parent = new FrameLayout(a);
        for (int id : ids) {
            System.out.println("inflating " + a.getResources().getResourceEntryName(id));
            LayoutInflater.from(a).inflate(id, parent, false);
        }
    }
}
