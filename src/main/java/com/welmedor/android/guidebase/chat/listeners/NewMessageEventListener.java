/*
 * Callbacks a chat screen implements to react to message and offer events.
 */
package com.welmedor.android.guidebase.chat.listeners;

public interface NewMessageEventListener {
    void onNewMessage();

    void onOfferDetailsChangedPressed();

    void onSystemMessage(int status);

    void requestStatusChange();
}
