/*
 * Background service that keeps one WebSocket open to the chat server and turns incoming frames
 * into EventBus events. onStartCommand and EstablishChatEvent both call connectWebSocket. That
 * method closes any previous client, connects to the socket_url resource, and on open sends a
 * subscribe frame for the given channel. The connection state is kept in mIsConnected and
 * broadcast as SocketConnectionEvent, and a SocketStatusEvent asks for the current value. After an
 * abnormal or never-connected close, the service waits, then reconnects using the channel stored
 * in CorePreferences, with a longer wait each time.
 */
package com.welmedor.android.guidebase.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.chat.events.EstablishChatEvent;
import com.welmedor.android.guidebase.chat.events.NewMessageEvent;
import com.welmedor.android.guidebase.chat.events.SocketConnectionEvent;
import com.welmedor.android.guidebase.chat.events.SocketStatusEvent;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatMessage;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatMessageWrapper;
import com.welmedor.android.guidebase.model.entities.rest.conversation.Message;
import com.welmedor.android.guidebase.model.entities.rest.conversation.MessagingType;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationService extends Service {

    private boolean mIsConnected = false;
    private WebSocketClient mWebSocketClient;
    /**
     * Compared with each message's sender so that the user's own messages raise no event or badge.
     */
    private long mUserId;
    /**
     * Delay in milliseconds before the next reconnect. It resets to 0 on start and on open and
     * grows by 2000 per attempt. The waits are 0, 2000 and so on up to 12000, and retries stop
     * once it reaches 14000, which gives seven attempts.
     */
    private int mReconnectDelay = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mUserId = UserSession.getInstance().getId();
        mReconnectDelay = 0;
        String mChatChannel = UserSession.getInstance().getChannel();
        connectWebSocket(mChatChannel);
        // START_NOT_STICKY: the system does not recreate the service after killing it, so it has
        // to be started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
            mIsConnected = false;
        }
        super.onDestroy();
    }

    public void onEvent(EstablishChatEvent event) {
        connectWebSocket(event.getUserChannel());
    }

    public void onEvent(SocketStatusEvent event) {
        // Replies with the cached flag; it does not check the socket itself.
        EventBus.getDefault().post(new SocketConnectionEvent(mIsConnected));
    }

    private void connectWebSocket(final String channel) {
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
        }
        // Cleared before the URI is parsed, so an invalid socket_url leaves no client and
        // mIsConnected false, with no event posted.
        mWebSocketClient = null;
        mIsConnected = false;
        final URI uri;
        try {
            uri = new URI(getString(R.string.socket_url));
        } catch (URISyntaxException e) {
            return;
        }
        // Read again on every connect, so a change of session user applies to the sender
        // comparison.
        mUserId = UserSession.getInstance().getId();
        mWebSocketClient = new WebSocketClient(uri) {

            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                mIsConnected = true;
                mReconnectDelay = 0;
                EventBus.getDefault().post(new SocketConnectionEvent(true));
                // For the channel abc this sends {"type":"subscribed", "data" :
                // {"channelId":"abc"}}.
                String message = String.format("{\"type\":\"subscribed\", \"data\" : {\"channelId\":\"%s\"}}", channel);
                mWebSocketClient.send(message);
            }

            @Override
            public void onMessage(String message) {
                if (!TextUtils.isEmpty(message)) {
                    // Posted for every non-empty frame before classification, including
                    // subscription acknowledgements.
                    EventBus.getDefault().post(new NewMessageEvent());
                    ChatMessageWrapper mMessageWrapper = new Gson().fromJson(message, ChatMessageWrapper.class);
                    // Frames are classified by substring checks on the raw text, in this order. A
                    // frame containing "type":0 counts as a chat message even if it also contains
                    // subscribed.
                    if (message.contains("\"type\":0")) {
                        ChatMessage mChatMessage = new ChatMessage();
                        mChatMessage.setConversationId(String.valueOf(mMessageWrapper.getData().getChat()));
                        // The timestamp is in seconds and comes from the device clock at receipt,
                        // not from the frame.
                        mChatMessage.setCreated_at(System.currentTimeMillis() / 1000L);
                        mChatMessage.setMsg(new Message(mMessageWrapper.getData().getMsg(), MessagingType.REGULAR_MESSAGE));
                        mChatMessage.setType(MessagingType.REGULAR_MESSAGE);
                        ChatMessageWrapper.ChatMessageData mData = mMessageWrapper.getData();
                        mData.setChat(mMessageWrapper.getData().getChat());
                        int mOtherId = mData.getUserFromId();
                        mChatMessage.setUser_from_id(mOtherId);
                        // Frames whose sender equals the current user are dropped here. Others are
                        // posted and set the launcher badge to 1, not incremented.
                        if (mUserId != mOtherId) {
                            EventBus.getDefault().post(mChatMessage);
                            ShortcutBadger.with(getApplicationContext()).count(1);
                        }
                    } else if (message.contains("subscribed")) {
                        EventBus.getDefault().post(new SocketConnectionEvent(true));
                    } else if (message.contains("\"type\":14")) {
                        ChatMessage mChatMessage = new ChatMessage();
                        mChatMessage.setConversationId(String.valueOf(mMessageWrapper.getData().getChat()));
                        mChatMessage.setCreated_at(System.currentTimeMillis() / 1000L);
                        Message mSystemMessage = new Message("system", MessagingType.GUIDE_ADJUST_DETAILS);
                        mChatMessage.setMsg(mSystemMessage);
                        mChatMessage.setType(MessagingType.GUIDE_ADJUST_DETAILS);
                        EventBus.getDefault().post(mChatMessage);
                    } else {
                        try {
                            // Any other frame uses data.type as the system message type. If data
                            // or type is missing, the JSONException is swallowed and only the
                            // earlier NewMessageEvent is seen.
                            JSONObject data = new JSONObject(message).getJSONObject("data");
                            int type = data.getInt("type");
                            ChatMessage mChatMessage = new ChatMessage();
                            mChatMessage.setConversationId(String.valueOf(mMessageWrapper.getData().getChat()));
                            mChatMessage.setCreated_at(System.currentTimeMillis() / 1000L);
                            Message mSystemMessage = new Message("system", type);
                            mChatMessage.setMsg(mSystemMessage);
                            mChatMessage.setType(type);
                            EventBus.getDefault().post(mChatMessage);
                        } catch (JSONException e) {

                        }
                    }
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                mIsConnected = false;
                EventBus.getDefault().post(new SocketConnectionEvent(false));
                // Only these two close codes retry; any other code leaves the socket closed until
                // the service is started again or an EstablishChatEvent arrives.
                if (code == CloseFrame.ABNORMAL_CLOSE || code == CloseFrame.NEVER_CONNECTED) {
                    if (mReconnectDelay < 14000) {
                        try {
                            // Sleeps on the client's callback thread, so that thread is blocked
                            // for the whole delay.
                            Thread.sleep(mReconnectDelay);
                            tryToReconnect();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                mIsConnected = false;
                EventBus.getDefault().post(new SocketConnectionEvent(false));
            }

        };
        mWebSocketClient.connect();
    }

    /**
     * Uses the channel saved in CorePreferences, not the one passed to connectWebSocket. If that
     * is empty, no reconnect happens and the delay is not increased.
     */
    private void tryToReconnect() {
        if (!mIsConnected) {
            if (mWebSocketClient != null) {
                mWebSocketClient.close();
            }
            String mChatChannel = CorePreferences.getUserChatChannel(this);
            if (!TextUtils.isEmpty(mChatChannel)) {
                mReconnectDelay += 2000;
                connectWebSocket(mChatChannel);
            }
        }
    }
}
