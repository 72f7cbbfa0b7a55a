/*
 * Reacts to socket events for the SDK. On open it marks the connection CONNECTED, tells the UI and
 * sends a login request. On close or error it marks it DISCONNECTED, logs the visitor out, stops
 * the ping timer and tells the UI. Each incoming text goes to ResponseProcessor with the context
 * stored at construction.
 */
package com.elvalio.revechatsdk.connection;

import android.content.Context;

import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.Utility.ReveChat;
import com.elvalio.revechatsdk.message.LoginRequestMessage;
import com.elvalio.revechatsdk.message.factory.MessageFactory;
import com.elvalio.revechatsdk.message.processor.ResponseProcessor;
import com.elvalio.revechatsdk.message.sender.MessageSender;
import com.elvalio.revechatsdk.state.LoginState;
import com.elvalio.revechatsdk.ui.UIManager;

import org.json.JSONException;

public class WebSocketEventHandler implements WebSocketEventsListener{

    private static final String TAG = "WebSocketEventHandler";
    Context context;

    public WebSocketEventHandler(Context context){
        this.context=context;
    }


    @Override
    public void onClose(int code, String reason) {
        Logger.logInfo(TAG, "onClose");
        Logger.logInfo(TAG,code+" "+reason);
        // Setting DISCONNECTED also clears ConnectionManager's connecting flag, which lets the
        // next startWebSocketConnection proceed.
        ConnectionManager.INSTANCE.setCurrentConnectionState(ConnectionState.DISCONNECTED);
        ReveChat.getVisitorInfo().setLoginState(LoginState.LOGGED_OUT);
        ConnectionManager.INSTANCE.shutDownPingTimer();
        UIManager.INSTANCE.socketClosed();
    }

    @Override
    public void onError(Throwable ex) {

        Logger.logInfo(TAG, "onError");
        Logger.logInfo(TAG, "onError---------------------------my log");

        // The teardown matches onClose, so a failed connect and a dropped socket leave the same
        // state.
        ConnectionManager.INSTANCE.setCurrentConnectionState(ConnectionState.DISCONNECTED);
        ReveChat.getVisitorInfo().setLoginState(LoginState.LOGGED_OUT);
        ConnectionManager.INSTANCE.shutDownPingTimer();
        UIManager.INSTANCE.socketClosed();

    }

    @Override
    public void onMessage(String message) {
        try {
            Logger.logInfo(TAG, "onMessage:" + message);
            ResponseProcessor.INSTANCE.processResponse(context, message);
        } catch (JSONException e) {
            Logger.logStackTrace(TAG, e);
        }
    }

    @Override
    public void onOpen() {
        Logger.logInfo(TAG, "ws conn opened");
        // The state becomes CONNECTED before login is sent, so any connect request made in the
        // meantime is ignored.
        ConnectionManager.INSTANCE.setCurrentConnectionState(ConnectionState.CONNECTED);
        UIManager.INSTANCE.socketOpen();

        LoginRequestMessage loginRequestMessage = MessageFactory.INSTANCE.createLoginMessage();
        MessageSender.INSTANCE.send(loginRequestMessage);
    }
}
