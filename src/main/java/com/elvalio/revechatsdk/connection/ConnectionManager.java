/*
 * Owns the single web socket and a keep-alive timer shared across the app.
 * startWebSocketConnection builds a KoushWebSocketClient around the given listener and starts it.
 * The listener's callbacks then report the outcome through setCurrentConnectionState, which also
 * clears the pending-connect flag. createPingTimer sends a ping every interval and closes the
 * socket once acks stop arriving; setLastPingAckTime supplies the ack times it checks.
 * closeWebSocketConnection and shutDownPingTimer do nothing when no socket or timer exists yet.
 */
package com.elvalio.revechatsdk.connection;

import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.message.PingRequestMessage;
import com.elvalio.revechatsdk.message.factory.MessageFactory;
import com.elvalio.revechatsdk.message.sender.MessageSender;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public enum ConnectionManager {
    INSTANCE;

    private static final String TAG = "ConnectionManager";
    /**
     * Zero means no ack has been recorded since the last connect, and the ping task never times
     * out on zero.
     */
    private long lastPingAckTime = 0L;
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private KoushWebSocketClient webSocket;
    private ScheduledExecutorService pingService;
    /**
     * True while a connect is in flight, so a second startWebSocketConnection call is ignored
     * until a state report clears it.
     */
    private boolean connecting = false;

    public void closeWebSocketConnection() {

        // Errors from close are logged and swallowed; the socket reference is kept either way.
        if (webSocket != null) {
            Logger.logDebug(TAG, "closing socket");
            try {
                webSocket.close();
            } catch (Exception e) {
                Logger.logStackTrace(TAG, e);
            }
        }
    }

    /**
     * Any earlier timer is shut down first so that only one ping task runs. The first tick comes
     * after one interval, not at once.
     */
    public void createPingTimer(final long interval, TimeUnit unit){
        shutDownPingTimer();
        pingService = Executors.newScheduledThreadPool(1);
        pingService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                //do ping stuff
                Logger.logInfo(TAG, "sending keep alive");

                long currentTime = System.currentTimeMillis();

                // The gap is in milliseconds and is compared with interval * 1000, so interval is
                // treated as seconds. Example: with interval 30, the last ack at 100000 ms and the
                // time now 130000 ms, the gap is 30000, which reaches 30000, so the socket is
                // closed instead of pinged.
                if (lastPingAckTime != 0 && currentTime - lastPingAckTime >= interval * 1000) {
                    Logger.logDebug(TAG, "Ack not received");
                    closeWebSocketConnection();
                } else {
                    PingRequestMessage pingRequestMessage = MessageFactory.INSTANCE.createPingMessage();
                    MessageSender.INSTANCE.send(pingRequestMessage);
                }
            }
        }, interval, interval, unit);
    }

    public ConnectionState getCurrentWebSocketConnectionState() {
        return connectionState;
    }

    public KoushWebSocketClient getWebSocketConnection() {
        return webSocket;
    }

    /**
     * Any state report ends a pending connect, whether it is CONNECTED or DISCONNECTED.
     */
    public void setCurrentConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
        connecting = false;
    }

    public void setLastPingAckTime(long lastPingAckTime) {
        this.lastPingAckTime = lastPingAckTime;
    }

    public void shutDownPingTimer(){
        Logger.logDebug(TAG, "shutDownPingTimer");
        if(pingService != null){
            // shutdown stops future ticks but lets a tick already running finish; the field keeps
            // the old executor until createPingTimer replaces it.
            pingService.shutdown();
        }
    }

    public void startWebSocketConnection(String hostName, boolean useSSL, WebSocketEventsListener webSocketEventsListener) {

        // Connects only from DISCONNECTED, and not while an earlier connect is pending. The ack time
        // is reset so an old value from the previous socket cannot close the new one on the first tick.
        if (connectionState == ConnectionState.DISCONNECTED && !connecting) {
            lastPingAckTime = 0;

            connecting = true;
            webSocket = new KoushWebSocketClient(webSocketEventsListener);
            webSocket.connect();
        }
    }
}
