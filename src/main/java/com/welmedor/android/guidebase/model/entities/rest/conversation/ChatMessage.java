/*
 * One chat message: sender id, creation time, type, message body and the id of the conversation it
 * belongs to. All fields have setters, so a message can be assembled field by field.
 * CHAT_MESSAGE_COMPARATOR orders instances by created_at.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

import com.welmedor.android.guidebase.model.base.BaseModel;
import java.util.Comparator;

public class ChatMessage extends BaseModel {

    private int type;
    private long created_at;
    private int user_from_id;
    private Message msg;
    private String conversationId;

    /** Oldest message first. */
    public static final Comparator<ChatMessage> CHAT_MESSAGE_COMPARATOR = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage lhs, ChatMessage rhs) {
            // Long.compare is used rather than subtraction, because the difference of two longs
            // can overflow and flip sign. For example, 100 versus 200 gives a negative result,
            // which puts 100 first, and equal timestamps give 0.
            return Long.compare(lhs.created_at, rhs.created_at);
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public int getUser_from_id() {
        return user_from_id;
    }

    public void setUser_from_id(int user_from_id) {
        this.user_from_id = user_from_id;
    }

    public Message getMsg() {
        return msg;
    }

    public void setMsg(Message msg) {
        this.msg = msg;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "type=" + type +
                ", created_at=" + created_at +
                ", user_from_id=" + user_from_id +
                ", msg=" + msg +
                ", conversationId='" + conversationId + '\'' +
                '}';
    }
}
