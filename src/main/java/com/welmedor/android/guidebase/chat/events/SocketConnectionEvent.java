package com.welmedor.android.guidebase.chat.events;

/**
 * Event reporting whether the chat socket is connected
 */
public class SocketConnectionEvent {

    private final boolean mIsConnected;

    public SocketConnectionEvent(boolean isConnected) {
        mIsConnected = isConnected;
    }

    public boolean isConnected() {
        return mIsConnected;
    }
}
