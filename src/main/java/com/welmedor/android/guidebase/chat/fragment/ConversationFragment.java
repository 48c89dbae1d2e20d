/*
 * Runs the chat page of one conversation, named by the conversationId and userId arguments.
 * Messages reach the adapter three ways: a ChatHistoryEvent from EventBus adds the history and
 * sets the send box's visibility, ChatMessage events for this conversation are appended live, and
 * after the socket reconnects prepareData fetches what was missed. sendMessage posts typed text
 * through Ballista and on success appends a locally built copy. A host activity implementing
 * NewMessageEventListener or ScrollStateListener hears of offer taps, system messages, unseen
 * messages and scroll releases.
 */
package com.welmedor.android.guidebase.chat.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.chat.adapter.ConversationAdapter;
import com.welmedor.android.guidebase.chat.events.ChatHistoryEvent;
import com.welmedor.android.guidebase.chat.events.SocketConnectionEvent;
import com.welmedor.android.guidebase.chat.listeners.NewMessageEventListener;
import com.welmedor.android.guidebase.chat.listeners.ScrollStateListener;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceEditText;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatHistory;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatMessage;
import com.welmedor.android.guidebase.model.entities.rest.conversation.Message;
import com.welmedor.android.guidebase.model.entities.rest.conversation.MessagingType;
import com.welmedor.android.guidebase.model.entities.rest.conversation.PostMessageResponse;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import de.greenrobot.event.EventBus;

/**
 * The chat page of a conversation: history, live messages from CommunicationService and sending
 */
public class ConversationFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ObservableScrollViewCallbacks {

    private static final String KEY_CONVERSATION_ID = "conversationId";
    private static final String KEY_USER_ID = "userId";

    private String mConversationId;
    private int mUserId;
    /**
     * Set by a disconnected SocketConnectionEvent and consumed by the next connected one, which
     * triggers a refetch.
     */
    private boolean mSocketDropped;

    private NewMessageEventListener mMessageEventListener;
    private ScrollStateListener mScrollStateListener;

    private ObservableListView mListView;
    private ConversationAdapter mAdapter;
    private View mSendContainer;
    private TypefaceEditText mMessageEditText;
    private TypefaceButton mSendButton;

    public static ConversationFragment getInstance(final String conversationId, final int userId) {
        Bundle args = new Bundle();
        args.putString(KEY_CONVERSATION_ID, conversationId);
        args.putInt(KEY_USER_ID, userId);
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Both listeners are optional: a host without the interface leaves the field null, and
        // every use checks for null.
        if (activity instanceof NewMessageEventListener) {
            mMessageEventListener = (NewMessageEventListener) activity;
        }
        if (activity instanceof ScrollStateListener) {
            mScrollStateListener = (ScrollStateListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so nothing is sent to an activity the fragment has left.
        mMessageEventListener = null;
        mScrollStateListener = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the id stays null and mUserId 0; a null id makes the ChatMessage
        // handler ignore every message.
        if (args != null) {
            mConversationId = args.getString(KEY_CONVERSATION_ID);
            mUserId = args.getInt(KEY_USER_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull final View layoutView) {
        mListView = (ObservableListView) layoutView.findViewById(R.id.conversation_list_view);
        mAdapter = new ConversationAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Routes scroll callbacks here; only the up-or-cancel one is passed on.
        mListView.setScrollViewCallbacks(this);

        mSendContainer = layoutView.findViewById(R.id.conversation_send_container);
        mMessageEditText = (TypefaceEditText) layoutView.findViewById(R.id.conversation_message_edittext);
        mSendButton = (TypefaceButton) layoutView.findViewById(R.id.conversation_send_button);
        mSendButton.setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        // Called after the socket comes back; appendAll adds the server's message history for this
        // conversation.
        Ballista.getInstance(getActivity()).requestOfflineMessages(mConversationId, new ResponseListener<ChatHistory>() {
            @Override
            public void onResponse(ChatHistory data) {
                // The id check discards a history that belongs to another conversation.
                if (getActivity() != null && mConversationId.equals(String.valueOf(data.getId()))) {
                    mAdapter.appendAll(data.getMessage_history());
                }
            }

            // Failures are ignored, with no retry.
            @Override
            public void onError(Object error) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while stopped are not handled here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    public void onEventMainThread(@NonNull final ChatHistoryEvent event) {
        mAdapter.setOwnerAndExplorer(event.getOwner(), event.getExplorer());
        mAdapter.setExplorerImage(event.getOtherUserAvatar());
        mAdapter.addAll(event.getMessages());
        final int status = event.getStatus();
        // Four statuses count as closed; for FINISHED, say, the send box is hidden, and any other
        // status shows it again.
        final boolean isClosed = status == MessagingType.EXPLORER_CANCELED || status == MessagingType.GUIDE_CANCELED
                || status == MessagingType.GUIDE_REJECT || status == MessagingType.FINISHED;
        mSendContainer.setVisibility(isClosed ? View.GONE : View.VISIBLE);
    }

    public void onEventMainThread(@NonNull final ChatMessage message) {
        // pushes without a conversation (GCM) are for the inbox only
        if (mConversationId == null || !mConversationId.equals(message.getConversationId())) {
            return;
        }
        // Added whether or not a host listener exists; the listener calls only notify.
        mAdapter.addChatMessage(message);
        if (mMessageEventListener != null) {
            // Any type other than a regular message is passed on as a system message with its
            // code.
            if (message.getType() != MessagingType.REGULAR_MESSAGE) {
                mMessageEventListener.onSystemMessage(message.getType());
            }
            // The unseen-message callback fires only while the fragment is not marked visible to
            // the user.
            if (!getUserVisibleHint()) {
                mMessageEventListener.onNewMessage();
            }
        }
    }

    public void onEventMainThread(@NonNull final SocketConnectionEvent event) {
        // Repeated disconnect events just keep the flag set; a connected event with no earlier
        // drop does nothing.
        if (!event.isConnected()) {
            mSocketDropped = true;
        } else if (mSocketDropped) {
            // fetch what was sent while the socket was down
            mSocketDropped = false;
            prepareData();
        }
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.conversation_send_button) {
            sendMessage();
        }
    }

    private void sendMessage() {
        final String text = mMessageEditText.getText().toString().trim();
        // Trimmed first, so blank or whitespace-only input sends nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Disabled while the request runs, so one tap posts one message; both callbacks turn it
        // back on if the fragment is still attached.
        mSendButton.setEnabled(false);
        Ballista.getInstance(getActivity()).postConversationMessage(mConversationId, text, new ResponseListener<PostMessageResponse>() {
            @Override
            public void onResponse(PostMessageResponse data) {
                if (getActivity() != null) {
                    // Built locally from the captured text instead of reloading, so the sent
                    // message shows once the server accepts it.
                    ChatMessage message = new ChatMessage();
                    message.setConversationId(mConversationId);
                    // Seconds, not milliseconds: 5,250 ms becomes 5.
                    message.setCreated_at(System.currentTimeMillis() / 1000L);
                    message.setMsg(new Message(text, MessagingType.REGULAR_MESSAGE));
                    message.setType(MessagingType.REGULAR_MESSAGE);
                    // Marked as sent by this user through mUserId.
                    message.setUser_from_id(mUserId);
                    mAdapter.addChatMessage(message);
                    // The field is cleared only on success, so after a failure the text stays for
                    // another try.
                    mMessageEditText.setText("");
                    mSendButton.setEnabled(true);
                }
            }

            @Override
            public void onError(Object error) {
                if (getActivity() != null) {
                    mSendButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The six offer and adjustment types open the offer details through the host; taps on any
        // other row do nothing.
        switch (mAdapter.getItem(position).getType()) {
            case MessagingType.EXPLORER_OFFER_LISTING:
            case MessagingType.EXPLORER_OFFER_TRIP:
            case MessagingType.GUIDE_OFFER_LISTING:
            case MessagingType.GUIDE_OFFER_TRIP:
            case MessagingType.GUIDE_ADJUST_OFFER:
            case MessagingType.GUIDE_ADJUST_DETAILS:
                if (mMessageEventListener != null) {
                    mMessageEventListener.onOfferDetailsChangedPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollChanged(final int scrollY, final boolean firstScroll, final boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(final ScrollState scrollState) {
        // Scroll releases go to the host if it listens; the other two scroll callbacks are left
        // empty.
        if (mScrollStateListener != null) {
            mScrollStateListener.onUpOrCancelMotionEvent(scrollState);
        }
    }
}
