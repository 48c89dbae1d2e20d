package com.welmedor.android.guidebase.chat.events;

import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatHistory;

/**
 * Event carrying the loaded conversation to the booking details page
 */
public class BookingDetailsEvent {

    private final ChatHistory mData;

    public BookingDetailsEvent(ChatHistory data) {
        mData = data;
    }

    public ChatHistory getData() {
        return mData;
    }
}
