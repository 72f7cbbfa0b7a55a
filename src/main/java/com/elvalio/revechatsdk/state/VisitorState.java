package com.elvalio.revechatsdk.state;

/**
 * Visitor status as the server reports it in agent status messages ("idle", "initiate",
 * "chatting", "queue"), plus FEEDBACK.
 */
public enum VisitorState {
    IDLE, INITIATE, CHATTING, QUEUE, FEEDBACK
}
