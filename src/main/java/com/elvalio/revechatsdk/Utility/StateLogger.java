package com.elvalio.revechatsdk.Utility;

import com.elvalio.revechatsdk.chat.ChatAgent;
import com.elvalio.revechatsdk.chat.ChatSession;
import com.elvalio.revechatsdk.connection.ConnectionManager;

/**
 * Logs the connection, login, visitor, chat and agent states after each received packet.
 */
public enum StateLogger {
    INSTANCE;

    private static final String TAG = "StateLogger";

    public void logCurrentStates() {
        Logger.logDebug(TAG, "connection:" + ConnectionManager.INSTANCE.getCurrentWebSocketConnectionState()
                + " login:" + (ReveChat.getVisitorInfo() == null ? null : ReveChat.getVisitorInfo().getLoginState())
                + " visitor:" + (ReveChat.getVisitorInfo() == null ? null : ReveChat.getVisitorInfo().getVisitorState())
                + " chat:" + ChatSession.INSTANCE.getChatState()
                + " agent:" + ChatAgent.INSTANCE.getAgentState());
    }
}
