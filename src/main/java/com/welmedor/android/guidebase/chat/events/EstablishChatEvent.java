package com.welmedor.android.guidebase.chat.events;

/**
 * Event asking the chat service to connect to the user's channel
 */
public class EstablishChatEvent {

    private final String mUserChannel;

    public EstablishChatEvent(String userChannel) {
        mUserChannel = userChannel;
    }

    public String getUserChannel() {
        return mUserChannel;
    }
}
