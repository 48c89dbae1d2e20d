package com.welmedor.android.guidebase.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.welmedor.android.guidebase.backend.BackendServer.obj;

/** Chat socket: a client subscribes to its user channel, then receives every frame pushed to that channel. */
class ChatSocket extends WebSocketServer {

    private final Map<String, Set<WebSocket>> mChannels = new HashMap<>();

    ChatSocket(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    /** Sends the frame to every connection subscribed to the channel. */
    synchronized void push(String channel, JsonObject frame) {
        Set<WebSocket> connections = mChannels.get(channel);
        if (connections == null) return;
        for (WebSocket ws : connections) if (ws.isOpen()) ws.send(frame.toString());
    }

    synchronized int subscribers(String channel) {
        return mChannels.containsKey(channel) ? mChannels.get(channel).size() : 0;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Set<WebSocket> connections : mChannels.values()) connections.remove(conn);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        JsonObject frame = new JsonParser().parse(message).getAsJsonObject();
        if ("subscribed".equals(frame.get("type").getAsString())) {
            String channel = frame.getAsJsonObject("data").get("channelId").getAsString();
            if (!mChannels.containsKey(channel)) mChannels.put(channel, new HashSet<WebSocket>());
            mChannels.get(channel).add(conn);
            conn.send(obj("type", "subscribed", "data", obj("channelId", channel)).toString());
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn != null) conn.close();
    }

    @Override
    public void onStart() {
    }
}
