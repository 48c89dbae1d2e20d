/*
 * Shows the chat inbox as two lists, active and finished conversations, swapped in one ListView by
 * two tab buttons. Each onResume requests the inbox through Ballista and fills both adapters;
 * between onStart and onStop the fragment listens on EventBus for ChatMessage pushes, reloading
 * the inbox or updating the active list. Tapping a row opens MainConversationActivity for that
 * conversation.
 */
package com.welmedor.android.guidebase.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.chat.activity.MainConversationActivity;
import com.welmedor.android.guidebase.chat.adapter.ChatInboxAdapter;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatMessage;
import com.welmedor.android.guidebase.model.entities.rest.conversation.Conversation;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ConversationWrapper;
import com.welmedor.android.guidebase.model.entities.rest.conversation.MessagingType;

import de.greenrobot.event.EventBus;

/**
 * The chat tab: active and finished conversations, newest first
 */
public class ChatInboxFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private TypefaceButton mActiveButton;
    private TypefaceButton mFinishedButton;
    /**
     * Filled from the response's data list; mFinishedAdapter from its inactive conversations.
     */
    private ChatInboxAdapter mActiveAdapter;
    private ChatInboxAdapter mFinishedAdapter;

    public static ChatInboxFragment getInstance() {
        return new ChatInboxFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_inbox, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull final View layoutView) {
        mActiveAdapter = new ChatInboxAdapter(getActivity());
        mFinishedAdapter = new ChatInboxAdapter(getActivity());

        mListView = (ListView) layoutView.findViewById(R.id.chat_inbox_list_view);
        // The empty text appears whenever the adapter currently shown has no rows.
        mListView.setEmptyView(layoutView.findViewById(R.id.chat_inbox_empty_text));
        mListView.setOnItemClickListener(this);

        mActiveButton = (TypefaceButton) layoutView.findViewById(R.id.chat_inbox_active_button);
        mFinishedButton = (TypefaceButton) layoutView.findViewById(R.id.chat_inbox_finished_button);
        mActiveButton.setOnClickListener(this);
        mFinishedButton.setOnClickListener(this);
        // The active list is the default tab.
        showList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested on every resume, not once, so the lists are refreshed whenever the page comes
        // back, for example from a conversation.
        prepareData();
    }

    @Override
    protected void prepareData() {
        Ballista.getInstance(getActivity()).requestInbox(new ResponseListener<ConversationWrapper>() {
            @Override
            public void onResponse(ConversationWrapper data) {
                // A late response after the fragment lost its activity is dropped.
                if (getActivity() != null) {
                    mActiveAdapter.addData(data.getData());
                    mFinishedAdapter.addData(data.getInactiveConversations());
                }
            }

            // Errors are ignored, leaving the lists as they were.
            @Override
            public void onError(Object error) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistered before the stop completes, so pushes arriving while stopped are not
        // delivered here; the next resume reloads instead.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread for every posted ChatMessage while registered.
     */
    public void onEventMainThread(@NonNull final ChatMessage message) {
        if (message.getConversationId() == null) {
            // a push carries no conversation: reload the inbox
            prepareData();
        } else {
            // Other pushes name a conversation, which only the active list is asked to check.
            mActiveAdapter.checkForNewMessage(message);
        }
    }

    private void showList(final boolean active) {
        mListView.setAdapter(active ? mActiveAdapter : mFinishedAdapter);
        // The shown tab's label gets the mineShaft color and the other one half_boulder.
        mActiveButton.setTextColor(getResources().getColor(active ? R.color.mineShaft : R.color.half_boulder));
        mFinishedButton.setTextColor(getResources().getColor(active ? R.color.half_boulder : R.color.mineShaft));
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.chat_inbox_active_button:
                showList(true);
                break;
            case R.id.chat_inbox_finished_button:
                showList(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Read through the parent so the item comes from whichever adapter is showing.
        final Conversation conversation = (Conversation) parent.getItemAtPosition(position);
        if (conversation != null) {
            // Clears the in-memory unread count before the conversation opens.
            conversation.setUnread(0);
            Intent intent = new Intent(getActivity(), MainConversationActivity.class);
            intent.putExtra("conversationId", conversation.getId());
            // offerFinished is true only for the FINISHED status; other closed states pass false.
            intent.putExtra("offerFinished", conversation.getStatus() == MessagingType.FINISHED);
            startActivity(intent);
            // Sets the opening transition to translate_left_in for the new page and stay for this
            // one.
            getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
        }
    }
}
