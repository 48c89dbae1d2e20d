/*
 * Deprecated screen that lists the signed-in user's chats, taken from the user cached in
 * UserSession. prepareUi loads the list once into a MyConversationsListAdapter. Tapping a row
 * posts that Conversation as a sticky EventBus event and opens MainConversationActivity, which can
 * pick the conversation up from there. prepareData is called from onActivityCreated but does
 * nothing, so the list is never refreshed after the view is built.
 */
package com.welmedor.android.guidebase.chat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.chat.activity.MainConversationActivity;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.model.entities.rest.conversation.Conversation;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MyConversationsListFragment extends BaseFragment {

    public static MyConversationsListFragment getInstance() {
        MyConversationsListFragment fragment = new MyConversationsListFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareData();
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        ListView mListView = (ListView) layoutView.findViewById(R.id.all_conversations_list_view);
        final MyConversationsListAdapter mAdapter = new MyConversationsListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // With no user in the session the adapter stays empty and the list shows no rows.
        GuidebaseUser guidebaseUser = UserSession.getInstance().getGuidebaseUser();
        if (guidebaseUser != null) {
            mAdapter.addData(guidebaseUser.getChats().getData());
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation mConversation = mAdapter.getItem(position);
                // A sticky post keeps the conversation in EventBus, so a subscriber that registers
                // for sticky events in the new activity still receives it.
                EventBus.getDefault().postSticky(mConversation);
                Intent intent = new Intent(getActivity(), MainConversationActivity.class);
                startActivity(intent);
                // The new screen slides in from the left while the current one stays in place.
                getActivity().overridePendingTransition(R.anim.translate_left_in,R.anim.stay);
            }
        });
    }

    @Override
    protected void prepareData() {
    }

    public static class MyConversationsListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        private final List<Conversation> mDataSource;

        public MyConversationsListAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDataSource = new ArrayList<>();
        }

        /**
         * Replaces the whole list rather than appending, then redraws it. A null list makes
         * ArrayList.addAll throw a NullPointerException.
         */
        public void addData(List<Conversation> data) {
            mDataSource.clear();
            mDataSource.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDataSource.size();
        }

        @Override
        public Conversation getItem(int position) {
            return mDataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler looks rows up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // Reuses recycled rows and keeps the title view in the row's tag, so findViewById runs
            // only when a row is first inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.list_item_my_conversations, parent, false);
                holder = new ViewHolder();
                holder.Title = (TypefaceTextView) view.findViewById(R.id.all_conversations_list_item_title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Conversation item = getItem(position);
            // Example: a conversation named "Trip" with id 42 shows as "Trip 42".
            holder.Title.setText(item.getName() + " " + item.getId());

            return view;
        }

        private static class ViewHolder {
            public TypefaceTextView Title;
        }
    }
}
