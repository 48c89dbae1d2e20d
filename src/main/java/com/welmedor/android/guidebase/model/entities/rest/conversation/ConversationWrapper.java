/*
 * Holds two conversation lists, the main data list and an inactive list, each with its own getter
 * and setter and no link between them.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

import com.welmedor.android.guidebase.model.base.BaseModel;

import java.util.List;

public class ConversationWrapper extends BaseModel {

    private List<Conversation> data;
    private List<Conversation> inactiveConversations;

    public List<Conversation> getData() {
        return data;
    }

    public void setData(List<Conversation> data) {
        this.data = data;
    }

    public List<Conversation> getInactiveConversations() {
        return inactiveConversations;
    }

    public void setInactiveConversations(List<Conversation> inactiveConversations) {
        this.inactiveConversations = inactiveConversations;
    }

    @Override
    public String toString() {
        // Only the data list is printed; inactive conversations are left out.
        return "ConversationWrapper{" +
                "data=" + data +
                '}';
    }
}
