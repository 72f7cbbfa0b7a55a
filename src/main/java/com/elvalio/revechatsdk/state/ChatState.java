package com.elvalio.revechatsdk.state;

/**
 * State of the chat session: IDLE (no chat), INITIATE (request sent), CHATTING (agent joined),
 * BUSY (waiting in the queue), FEEDBACK (chat finished, feedback asked) and END (session ended).
 */
public enum ChatState {
    IDLE, INITIATE, CHATTING, BUSY, FEEDBACK, END
}
