package com.elvalio.revechatsdk.message.processor;

import android.content.Context;

import com.elvalio.revechatsdk.message.ChatMessage;
import com.elvalio.revechatsdk.ui.UIManager;

/**
 * Hands an agent's text (18), file (117) or location (1919) message to the chat area.
 */
public enum ChatMessageProcessor {
    INSTANCE;

    public void processChatMessage(Context context, ChatMessage message) {
        UIManager.INSTANCE.appendMessageFromAgentToChatArea(context, message);
    }
}
