package com.welmedor.android.guidebase.chat.events;

/**
 * Event asking the chat service to report its connection state with a SocketConnectionEvent
 */
public class SocketStatusEvent {
}
