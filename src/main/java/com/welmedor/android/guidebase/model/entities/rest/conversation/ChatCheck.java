/*
 * Answers whether a chat exists and, if it does, gives its id as a string. No setters exist, so
 * both fields keep their defaults (false and null) unless they are filled from outside.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class ChatCheck extends BaseModel {

    private boolean exists;
    private String chat_id;

    public boolean isExists() {
        return exists;
    }

    public String getChat_id() {
        return chat_id;
    }

    @Override
    public String toString() {
        return "ChatCheck{" +
                "exists=" + exists +
                ", chat_id='" + chat_id + '\'' +
                '}';
    }
}
