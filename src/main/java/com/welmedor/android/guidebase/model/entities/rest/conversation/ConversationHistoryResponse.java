/*
 * Holds one ChatHistory under data, with a plain getter and setter and no BaseModel parent.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

public class ConversationHistoryResponse {

    private ChatHistory data;

    public ChatHistory getData() {
        return data;
    }

    public void setData(ChatHistory data) {
        this.data = data;
    }
}
