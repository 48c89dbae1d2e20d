/*
 * Row of a conversation list: id, name, both participants, the last message and its time, a status
 * and an unread count. CHAT_OVERVIEW_COMPARATOR sorts rows by last_message_date. setUnread is the
 * only mutator, so the unread count can change in place while the other fields stay fixed.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

import com.welmedor.android.guidebase.model.base.BaseModel;
import java.util.Comparator;

public class Conversation extends BaseModel {

    private int id;
    private String name;
    private ConversationUser owner;
    private ConversationUser explorer;
    private String last_message;
    private long last_message_date;
    private int status;
    private int unread;

    /** Newest conversation first. */
    public static final Comparator<Conversation> CHAT_OVERVIEW_COMPARATOR = new Comparator<Conversation>() {
        @Override
        public int compare(Conversation lhs, Conversation rhs) {
            // The arguments are swapped (rhs before lhs) to reverse the order. Dates 500 and 300
            // give Long.compare(300, 500) < 0, so the row with 500 sorts ahead.
            return Long.compare(rhs.last_message_date, lhs.last_message_date);
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ConversationUser getOwner() {
        return owner;
    }

    public ConversationUser getExplorer() {
        return explorer;
    }

    public String getLast_message() {
        return last_message;
    }

    public long getLast_message_date() {
        return last_message_date;
    }

    public int getStatus() {
        return status;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean hasUnreadMessages() {
        // Only a positive count means unread; 0 or a negative value returns false.
        return unread > 0;
    }

    @Override
    public String toString() {
        return "Conversation{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", owner=" + owner +
                ", explorer=" + explorer +
                ", last_message='" + last_message + '\'' +
                ", last_message_date=" + last_message_date +
                ", status=" + status +
                ", unread=" + unread +
                '}';
    }
}
