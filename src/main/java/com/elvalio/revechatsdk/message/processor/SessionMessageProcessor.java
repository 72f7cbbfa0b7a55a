/*
 * Handles session status messages. "resume" puts the chat back to CHATTING with the sending agent
 * and shows the chatting screen. "idle" and "end" set IDLE or END, still record the sender as the
 * agent, and show the offline screen. Any other value changes nothing.
 */
package com.elvalio.revechatsdk.message.processor;

import com.elvalio.revechatsdk.chat.ChatAgent;
import com.elvalio.revechatsdk.chat.ChatSession;
import com.elvalio.revechatsdk.message.SessionStatusMessage;
import com.elvalio.revechatsdk.state.ChatState;
import com.elvalio.revechatsdk.ui.UIManager;

public enum SessionMessageProcessor {
    INSTANCE;

    private static final String RESUME = "resume";
    private static final String END = "end";
    private static final String IDLE = "idle";

    public void processSessionMessage(SessionStatusMessage message) {
        switch (message.getSession()) {
            case RESUME:
                ChatSession.INSTANCE.setChatState(ChatState.CHATTING);
                ChatAgent.INSTANCE.setAgentId(message.getFrom());
                ChatAgent.INSTANCE.setAgentName(message.getName());
                UIManager.INSTANCE.showChattingInterface();
                break;
            // Both values share one body; the inner checks pick the chat state, and the rest is
            // common.
            case IDLE:
            case END:
                if(IDLE.equals(message.getSession())) {
                    ChatSession.INSTANCE.setChatState(ChatState.IDLE);
                }
                else if(END.equals(message.getSession())) {
                    ChatSession.INSTANCE.setChatState(ChatState.END);
                }
                ChatAgent.INSTANCE.setAgentId(message.getFrom());
                ChatAgent.INSTANCE.setAgentName(message.getName());
                UIManager.INSTANCE.showOfflineInterface();
                break;
        }
    }
}
