package com.elvalio.revechatsdk.message.sender;

import com.elvalio.revechatsdk.connection.ConnectionManager;
import com.elvalio.revechatsdk.message.Message;
import com.google.gson.Gson;

/**
 * Sends a packet as JSON text on the current websocket.
 */
public enum MessageSender {
    INSTANCE;

    private final Gson gson = new Gson();

    public void send(Message message) {
        ConnectionManager.INSTANCE.getWebSocketConnection().send(gson.toJson(message));
    }
}
