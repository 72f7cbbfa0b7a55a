/*
 * Turns an agent status message into agent, visitor, chat-session and screen state. The public
 * entry first records whether an agent is available. It then maps the message's visitor status
 * text to a VisitorState on the shared visitor info. Only then does it call the available or
 * unavailable branch, which reads that visitor state back to choose a ChatState and a UIManager
 * screen. The branches depend on the visitor state the entry has just written, so that step must
 * come first.
 */
package com.elvalio.revechatsdk.message.processor;

import com.elvalio.revechatsdk.Utility.ReveChat;
import com.elvalio.revechatsdk.chat.ChatAgent;
import com.elvalio.revechatsdk.chat.ChatSession;
import com.elvalio.revechatsdk.message.AgentStatusMessage;
import com.elvalio.revechatsdk.state.AgentState;
import com.elvalio.revechatsdk.state.ChatState;
import com.elvalio.revechatsdk.state.VisitorState;
import com.elvalio.revechatsdk.ui.UIManager;

public enum AgentStatusMessageProcessor {
    INSTANCE;

    /**
     * These are the wire values compared against the message's visitor status text in
     * processAgentStatusMessage; matching is exact and case-sensitive.
     */
    public static final String VISITOR_STATUS_CHATTING = "chatting";
    public static final String VISITOR_STATUS_INITIATE = "initiate";
    public static final String VISITOR_STATUS_QUEUE = "queue";
    public static final String VISITOR_STATUS_IDLE = "idle";
    /**
     * These are the wire values for agent availability; any other text is treated the same as
     * "no".
     */
    public static final String AGENT_STATUS_YES = "yes";
    public static final String AGENT_STATUS_NO = "no";

    /**
     * This runs when an agent is online. Each visitor state picks the chat state and the screen,
     * so the chat state follows the visitor state stored just before the call rather than the
     * message itself.
     */
    private void processAgentAvailableStatus(AgentStatusMessage message) {
        System.out.println("processing agent available status");
        System.out.println(ReveChat.getVisitorInfo().getVisitorState());
        switch (ReveChat.getVisitorInfo().getVisitorState()) {
            case IDLE:
                ChatSession.INSTANCE.setChatState(ChatState.IDLE);
                UIManager.INSTANCE.showPreChatForm();
                break;
            case INITIATE:
                ChatSession.INSTANCE.setChatState(ChatState.INITIATE);
                UIManager.INSTANCE.showChatInitiateInterface();
                break;
            case CHATTING:
                ChatSession.INSTANCE.setChatState(ChatState.CHATTING);
                UIManager.INSTANCE.showChattingInterface();
                break;
            // A queue number of -1 leaves the session IDLE instead of BUSY, but the number is
            // still stored and passed to the queue screen unchanged; for example, queue 3 gives
            // BUSY and showQueueInterface(3).
            case QUEUE:
                int queueNo = message.getQueueNo();
                if(queueNo == -1) {
                    ChatSession.INSTANCE.setChatState(ChatState.IDLE);
                }
                else {
                    ChatSession.INSTANCE.setChatState(ChatState.BUSY);
                }
                ChatSession.INSTANCE.setQueueNo(queueNo);
                UIManager.INSTANCE.showQueueInterface(queueNo);
                break;
            case FEEDBACK:
                ChatSession.INSTANCE.setChatState(ChatState.FEEDBACK);
                UIManager.INSTANCE.showFeedBackForm();
                break;
        }
    }

    /**
     * With no agent online, every visitor state except FEEDBACK goes to IDLE and the offline
     * screen; FEEDBACK keeps the feedback form up.
     */
    private void processAgentUnavailableStatus(AgentStatusMessage message) {
        System.out.println("processing agent not available status");

        switch (ReveChat.getVisitorInfo().getVisitorState()) {
            case CHATTING:
                ChatSession.INSTANCE.setChatState(ChatState.IDLE);
                UIManager.INSTANCE.showOfflineInterface();
                break;
            case FEEDBACK:
                ChatSession.INSTANCE.setChatState(ChatState.FEEDBACK);
                UIManager.INSTANCE.showFeedBackForm();
                break;
            default:
                ChatSession.INSTANCE.setChatState(ChatState.IDLE);
                UIManager.INSTANCE.showOfflineInterface();
                break;
        }
    }

    /**
     * Switching on a null agent status or a null status string throws NullPointerException, as
     * Java string switches do.
     */
    public void processAgentStatusMessage(AgentStatusMessage message) {
        Integer visitorStatusCode = null;
        System.out.println("received agent status response");
        switch (message.getAgentStatus()) {
            case AGENT_STATUS_NO:
                ChatAgent.INSTANCE.setAgentState(AgentState.NO);
                break;
            case AGENT_STATUS_YES:
                ChatAgent.INSTANCE.setAgentState(AgentState.YES);
                break;
            default:
                ChatAgent.INSTANCE.setAgentState(AgentState.NO);
        }

        // Text is turned into a code first, and the code into a VisitorState second; an unknown
        // status such as "closed" gives -1, which the next switch turns into IDLE.
        switch (message.getStatus()) {
            case VISITOR_STATUS_IDLE:
                visitorStatusCode = 0;
                break;
            case VISITOR_STATUS_INITIATE:
                visitorStatusCode = 1;
                break;
            case VISITOR_STATUS_CHATTING:
                visitorStatusCode = 2;
                break;
            case VISITOR_STATUS_QUEUE:
                visitorStatusCode = 3;
                break;
            default:
                visitorStatusCode = -1;
        }

        switch (visitorStatusCode) {
            case 0:
                ReveChat.getVisitorInfo().setVisitorState(VisitorState.IDLE);
                break;
            case 1:
                ReveChat.getVisitorInfo().setVisitorState(VisitorState.INITIATE);
                break;
            case 2:
                ReveChat.getVisitorInfo().setVisitorState(VisitorState.CHATTING);
                break;
            case 3:
                ReveChat.getVisitorInfo().setVisitorState(VisitorState.QUEUE);
                break;
            default:
                ReveChat.getVisitorInfo().setVisitorState(VisitorState.IDLE);
        }

        // This reads back the agent state set above, so the branch taken follows the availability
        // just recorded from the message.
        if (ChatAgent.INSTANCE.getAgentState() == AgentState.YES) {
            processAgentAvailableStatus(message);
        } else if (ChatAgent.INSTANCE.getAgentState() == AgentState.NO) {
            processAgentUnavailableStatus(message);
        }
    }
}
