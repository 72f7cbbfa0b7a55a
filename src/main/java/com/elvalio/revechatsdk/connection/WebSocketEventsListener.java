package com.elvalio.revechatsdk.connection;

/**
 * Lists the callbacks a socket client uses to report open, incoming text, normal close and
 * failure.
 */
public interface WebSocketEventsListener {

    void onClose(int code, String reason);

    void onError(Throwable ex);

    void onMessage(String message);

    void onOpen();
    
}
