/*
 * Read-only snapshot of one chat: its type, status, both participants, the route id, the proposed
 * date range, location, activities, group size, price and currency, the full message list and an
 * optional review. Nothing here sorts or filters message_history. Callers that need the messages
 * in order can apply ChatMessage.CHAT_MESSAGE_COMPARATOR themselves.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.search.CurrencyInfo;
import java.util.List;

public class ChatHistory extends BaseModel {

    private int id;
    private ChatType type;
    /**
     * Status is a bare int with no named constants here, so its meaning lives wherever callers
     * compare it.
     */
    private int status;
    private ConversationUser owner;
    private ConversationUser explorer;
    private int route_id;
    private String date_from;
    private String date_to;
    private String location;
    private List<SportActivity> activities;
    private int number_of_people;
    /**
     * Price is kept as a string here, unlike GuideOfferToExplorer, which holds a float price and
     * an int currency id, so convert it before doing arithmetic.
     */
    private String price;
    private CurrencyInfo currency;
    private List<ChatMessage> message_history;
    /**
     * Stays null unless it is filled, and getReview returns it without a null check, so callers
     * must handle null.
     */
    private UserReview review;

    public int getId() {
        return id;
    }

    public ChatType getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public ConversationUser getOwner() {
        return owner;
    }

    public ConversationUser getExplorer() {
        return explorer;
    }

    public int getRoute_id() {
        return route_id;
    }

    public String getDate_from() {
        return date_from;
    }

    public String getDate_to() {
        return date_to;
    }

    public String getLocation() {
        return location;
    }

    public List<SportActivity> getActivities() {
        return activities;
    }

    public int getNumber_of_people() {
        return number_of_people;
    }

    public String getPrice() {
        return price;
    }

    public CurrencyInfo getCurrency() {
        return currency;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this object too.
     */
    public List<ChatMessage> getMessage_history() {
        return message_history;
    }

    public UserReview getReview() {
        return review;
    }

    /** Kind of route the chat is about: code 1 = listing, 2 = trip. */
    public static class ChatType extends BaseModel {
        /**
         * Only code has a getter; name is visible only through toString.
         */
        private int code;
        private String name;

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return "ChatType{code=" + code + ", name='" + name + "'}";
        }
    }

    @Override
    public String toString() {
        return "ChatHistory{" +
                "id=" + id +
                ", type=" + type +
                ", status=" + status +
                ", owner=" + owner +
                ", explorer=" + explorer +
                ", route_id=" + route_id +
                ", date_from='" + date_from + '\'' +
                ", date_to='" + date_to + '\'' +
                ", location='" + location + '\'' +
                ", activities=" + activities +
                ", number_of_people=" + number_of_people +
                ", price='" + price + '\'' +
                ", currency=" + currency +
                ", message_history=" + message_history +
                ", review=" + review +
                '}';
    }
}
