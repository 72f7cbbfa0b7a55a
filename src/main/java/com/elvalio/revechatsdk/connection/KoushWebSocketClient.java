/*
 * Wraps the AndroidAsync web socket client and turns its callbacks into WebSocketEventsListener
 * calls. connect opens a socket to Constant.getServerUrl() with the "my-protocol" subprotocol. On
 * success it attaches the string and close callbacks, stores the socket and calls onOpen; on
 * failure it calls onError. Incoming text goes to onMessage, and a close becomes onError or
 * onClose. close and send use the stored socket, which is null until a connect succeeds.
 */
package com.elvalio.revechatsdk.connection;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.elvalio.revechatsdk.Utility.Constant;
import com.elvalio.revechatsdk.Utility.Logger;

public class KoushWebSocketClient{

    private static final String TAG = "KoushWebSocketClient";
    /**
     * Assigned only inside the connect callback, on success.
     */
    WebSocket socket;
    private WebSocketEventsListener webSocketEventsListener;


    WebSocket.StringCallback stringCallback = new WebSocket.StringCallback()
    {
        @Override
        public void onStringAvailable(String s)
        {
            Logger.logDebug(TAG,"onMessage:"+s);
            webSocketEventsListener.onMessage(s);
        }
    };




    /**
     * A close that carries an exception is reported as an error, otherwise as a normal close with
     * code 0, so the listener gets exactly one of the two per close.
     */
    CompletedCallback closedCallback = new CompletedCallback() {
        @Override
        public void onCompleted(Exception e) {
            Logger.logDebug(TAG, "onCompleted");
            if (e != null)
            {
                Logger.logStackTrace(TAG, e);
                webSocketEventsListener.onError(e);
            }
            else
            {
                webSocketEventsListener.onClose(0, "complete");
            }
        }
    };



    public KoushWebSocketClient(WebSocketEventsListener webSocketEventsListener)
    {
        Logger.logDebug(TAG, "KoushWebSocketClient");
        this.webSocketEventsListener=webSocketEventsListener;
    }


    public  void close() {
        Logger.logDebug(TAG, "revechatsdk_close");

        socket.close();

    }

    public void connect() {
        Logger.logDebug(TAG, "Connect");

        AsyncHttpClient.getDefaultInstance().websocket(Constant.getServerUrl(), "my-protocol", new AsyncHttpClient.WebSocketConnectCallback()
        {
            @Override
            public void onCompleted(Exception e, final WebSocket webSocket)
            {
                Logger.logDebug(TAG, "onCompleted");

                // On failure the socket field stays unset and no callbacks are attached.
                if (e != null)
                {
                    Logger.logError(TAG,"Exception Message:"+e.getMessage());
                    Logger.logStackTrace(TAG,e);
                    webSocketEventsListener.onError(e);
                    return;
                }

                // The callbacks and the socket field are set before onOpen because a listener may
                // call send from onOpen, and send reads socket.
                webSocket.setStringCallback(stringCallback);
                webSocket.setClosedCallback(closedCallback);
                socket=webSocket;
                webSocketEventsListener.onOpen();
            }
        });
    }

    public  void send(String message)
    {
        Logger.logDebug(TAG,"send:"+message);
        socket.send(message);
    }





}
