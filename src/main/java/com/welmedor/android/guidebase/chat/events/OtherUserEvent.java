package com.welmedor.android.guidebase.chat.events;

/**
 * Event carrying the id of the other participant of a conversation
 */
public class OtherUserEvent {

    private final int mId;

    public OtherUserEvent(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
