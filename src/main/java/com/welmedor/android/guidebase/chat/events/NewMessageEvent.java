package com.welmedor.android.guidebase.chat.events;

/**
 * Event posted for every frame received on the chat socket
 */
public class NewMessageEvent {
}
