/*
 * Immutable carrier for a loaded conversation history, posted on EventBus and handled by
 * ConversationFragment.
 */
package com.welmedor.android.guidebase.chat.events;

import com.welmedor.android.guidebase.model.entities.rest.Avatar;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatMessage;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ConversationUser;

import java.util.List;

/**
 * Event carrying the loaded message history of a conversation
 */
public class ChatHistoryEvent {

    /**
     * Added to the conversation list as delivered; the event keeps the caller's list rather than a
     * copy.
     */
    private final List<ChatMessage> mMessages;
    /**
     * ConversationFragment shows this as the explorer image.
     */
    private final Avatar mOtherUserAvatar;
    private final ConversationUser mOwner;
    private final ConversationUser mExplorer;
    /**
     * A MessagingType code; ConversationFragment hides the send box when it is one of the
     * canceled, rejected or finished codes.
     */
    private final int mStatus;

    public ChatHistoryEvent(List<ChatMessage> messages, Avatar otherUserAvatar, ConversationUser owner,
                            ConversationUser explorer, int status) {
        mMessages = messages;
        mOtherUserAvatar = otherUserAvatar;
        mOwner = owner;
        mExplorer = explorer;
        mStatus = status;
    }

    public List<ChatMessage> getMessages() {
        return mMessages;
    }

    public Avatar getOtherUserAvatar() {
        return mOtherUserAvatar;
    }

    public ConversationUser getOwner() {
        return mOwner;
    }

    public ConversationUser getExplorer() {
        return mExplorer;
    }

    public int getStatus() {
        return mStatus;
    }
}
