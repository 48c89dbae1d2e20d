/*
 * Message body text plus a type and an optional price string. The constructor leaves price null,
 * so getPrice returns 0 for messages built that way.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Message extends BaseModel {

    private String data;
    private String price;
    private int type;

    public Message(String data, int type) {
        this.data = data;
        this.type = type;
    }

    public String getData() {
        return data;
    }

    /** The offered price in cents (offer messages); 0 when the message has none. */
    public float getPrice() {
        // Parses the string on each call. "12.5" gives 12.5f, while text that is not a number
        // throws NumberFormatException.
        return price == null ? 0 : Float.parseFloat(price);
    }

    @Override
    public String toString() {
        return "Message{" +
                "data='" + data + '\'' +
                ", price='" + price + '\'' +
                ", type=" + type +
                '}';
    }
}
