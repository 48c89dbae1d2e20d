/*
 * Message record with text, sender and receiver users and a long creation time, all read and
 * written through plain accessors.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

public class ConversationMessage {

    public ConversationMessage() {
    }

    /**
     * Sets only the text; both users stay null and created_at stays 0.
     */
    public ConversationMessage(String message) {
        this.msg = message;
    }

    private String msg;
    private ConversationUser user_to, user_from;
    private long created_at;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ConversationUser getUser_to() {
        return user_to;
    }

    public void setUser_to(ConversationUser user_to) {
        this.user_to = user_to;
    }

    public ConversationUser getUser_from() {
        return user_from;
    }

    public void setUser_from(ConversationUser user_from) {
        this.user_from = user_from;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }
}
