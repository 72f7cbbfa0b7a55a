/*
 * Keeps the shared chat session state (chat state, queue number and agent record) on one enum
 * constant, so every caller reads the same values.
 */
package com.elvalio.revechatsdk.chat;

import com.elvalio.revechatsdk.state.ChatState;

public enum ChatSession {
    INSTANCE;

    private ChatState chatState = ChatState.IDLE;
    private int queueNo;
    /**
     * ChatAgent has only one constant, so this field can only hold that shared instance or null.
     */
    private ChatAgent chatAgent = ChatAgent.INSTANCE;

    public ChatAgent getChatAgent() {
        return chatAgent;
    }

    public ChatState getChatState() {
        return chatState;
    }

    public int getQueueNo() {
        return queueNo;
    }

    public void setChatAgent(ChatAgent chatAgent) {
        this.chatAgent = chatAgent;
    }

    public void setChatState(ChatState chatState) {
        this.chatState = chatState;
    }

    public void setQueueNo(int queueNo) {
        this.queueNo = queueNo;
    }
}
