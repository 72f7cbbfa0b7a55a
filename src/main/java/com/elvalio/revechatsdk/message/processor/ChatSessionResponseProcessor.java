/*
 * Reacts to chat session status messages by setting the shared ChatSession state and telling
 * UIManager which screen to show. When a request is accepted, it also updates the ChatAgent
 * details. processChatSessionResponse picks a handler from the session text, and "feedback" and
 * "end" lead to the same feedback handling.
 */
package com.elvalio.revechatsdk.message.processor;

import com.elvalio.revechatsdk.chat.ChatAgent;
import com.elvalio.revechatsdk.chat.ChatSession;
import com.elvalio.revechatsdk.message.ChatSessionStatusMessage;
import com.elvalio.revechatsdk.state.ChatState;
import com.elvalio.revechatsdk.ui.UIManager;

public enum ChatSessionResponseProcessor {
    INSTANCE;

    /**
     * The sender id, name and picture URL from the accepting message are stored as the current
     * agent before the UI is told the request was accepted.
     */
    private void onAcceptedChatRequest(ChatSessionStatusMessage message) {
        ChatSession.INSTANCE.setChatState(ChatState.CHATTING);
        ChatAgent.INSTANCE.setAgentId(message.getFrom());
        ChatAgent.INSTANCE.setAgentName(message.getName());
        ChatAgent.INSTANCE.setAgentProfilePictureUrl(message.getProfilePictureUrl());

        UIManager.INSTANCE.chatRequestAccepted();
    }

    /**
     * This uses the same queue rule as agent status: -1 gives IDLE, any other number gives BUSY,
     * and the number is stored and shown either way.
     */
    private void onAgentsBusy(ChatSessionStatusMessage message) {
        int queueNo = message.getQueueNo();
        if(queueNo == -1) {
            ChatSession.INSTANCE.setChatState(ChatState.IDLE);
        }
        else {
            ChatSession.INSTANCE.setChatState(ChatState.BUSY);
        }
        ChatSession.INSTANCE.setQueueNo(queueNo);
        UIManager.INSTANCE.showQueueInterface(queueNo);
    }

    private void onChatFinished(ChatSessionStatusMessage message) {
        ChatSession.INSTANCE.setChatState(ChatState.FEEDBACK);
        UIManager.INSTANCE.showFeedBackForm();
    }

    private void onChatInFeedbackState(ChatSessionStatusMessage message) {
        onChatFinished(message);
    }

    private void onChatRequestDeclined(ChatSessionStatusMessage message) {
        ChatSession.INSTANCE.setChatState(ChatState.IDLE);
        UIManager.INSTANCE.showChatRequestDeclinedInterface();
    }

    public void processChatSessionResponse(ChatSessionStatusMessage message) {
        System.out.println("received chat session response message");

        // Text not listed here, for example "pending", falls through with no state or UI change; a
        // null value throws NullPointerException.
        switch (message.getChatSession()) {
            case "accepted":
                onAcceptedChatRequest(message);
                break;
            case "feedback":
                onChatInFeedbackState(message);
                break;
            case "busy":
                onAgentsBusy(message);
                break;
            case "decline":
                onChatRequestDeclined(message);
                break;
            case "end":
                onChatFinished(message);
                break;

        }
    }
}
