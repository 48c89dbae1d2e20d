/*
 * Pairs a string type with a nested message record that carries a numeric type, chat and sender
 * ids, a creation time, the message body and a toSelf flag. The outer and inner types are separate
 * fields with no link in this code. The nested class is static, so it can be built without an
 * outer instance.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class ChatMessageWrapper extends BaseModel {

    private String type;

    private ChatMessageData data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ChatMessageData getData() {
        return data;
    }

    public void setData(ChatMessageData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ChatMessageWrapper{" +
                "type='" + type + '\'' +
                ", data=" + data +
                '}';
    }

    public static class ChatMessageData extends BaseModel{

        private int type;
        private int chat;
        /**
         * The field uses underscores while its accessors are getUserFromId and setUserFromId.
         */
        private int user_from_id;
        private long created_at;
        private MessageData msg;
        /**
         * Stays false until setToSelf is called.
         */
        private boolean toSelf;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getChat() {
            return chat;
        }

        public void setChat(int chat) {
            this.chat = chat;
        }

        public int getUserFromId() {
            return user_from_id;
        }

        public void setUserFromId(int userFromId) {
            this.user_from_id = userFromId;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public String getMsg() {
            // A missing body yields an empty string instead of null, so callers can use the result
            // directly; otherwise the text comes from MessageData.getData().
            return msg != null ? msg.getData() : "";
        }

        /**
         * Takes a MessageData even though getMsg returns a String.
         */
        public void setMsg(MessageData msg) {
            this.msg = msg;
        }

        public boolean isToSelf() {
            return toSelf;
        }

        public void setToSelf(boolean toSelf) {
            this.toSelf = toSelf;
        }
    }
}
