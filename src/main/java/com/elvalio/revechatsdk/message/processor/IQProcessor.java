package com.elvalio.revechatsdk.message.processor;

import com.elvalio.revechatsdk.chat.ChatAgent;
import com.elvalio.revechatsdk.message.AgentStatusMessage;
import com.elvalio.revechatsdk.message.ChatSessionStatusMessage;
import com.elvalio.revechatsdk.message.ChatTransferStatusMessage;
import com.elvalio.revechatsdk.message.SessionStatusMessage;
import com.elvalio.revechatsdk.message.util.MessageFormatter;
import com.elvalio.revechatsdk.ui.UIManager;

import org.json.JSONObject;

/**
 * Routes a type 21 packet by the key it carries: "agentStatus" (agent availability and visitor
 * status), "chatSession" (answer to a chat request), "session" (resume, idle or end of a session)
 * or "chatTransfer" (the chat moved to another agent). Anything else is ignored.
 */
public enum IQProcessor {
    INSTANCE;

    public void processIQ(JSONObject object) {
        final String objectString = object.toString();
        if (object.has("agentStatus")) {
            AgentStatusMessage message = MessageFormatter.INSTANCE.fromJson(objectString, AgentStatusMessage.class);
            AgentStatusMessageProcessor.INSTANCE.processAgentStatusMessage(message);
        } else if (object.has("chatSession")) {
            ChatSessionStatusMessage message = MessageFormatter.INSTANCE.fromJson(objectString, ChatSessionStatusMessage.class);
            ChatSessionResponseProcessor.INSTANCE.processChatSessionResponse(message);
        } else if (object.has("session")) {
            SessionStatusMessage message = MessageFormatter.INSTANCE.fromJson(objectString, SessionStatusMessage.class);
            SessionMessageProcessor.INSTANCE.processSessionMessage(message);
        } else if (object.has("chatTransfer")) {
            ChatTransferStatusMessage message = MessageFormatter.INSTANCE.fromJson(objectString, ChatTransferStatusMessage.class);
            // Later packets are addressed to the agent who took the chat over.
            ChatAgent.INSTANCE.setAgentId(message.getFrom());
            ChatAgent.INSTANCE.setAgentName(message.getAgentName());
            UIManager.INSTANCE.showChatTransferredMessage(message.getAgentName());
        }
    }
}
