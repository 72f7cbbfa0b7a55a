/*
 * An agent of the chat stand-in, for tests that play the agent (see ChatServer's top comment for
 * the agent's packets): connect(name) opens wss://chat02.chatservice.example/agent and logs in with
 * userType 2; send(json) sends a packet; next(type, timeout) takes the first received packet of a
 * type, keeping the others. Needs the JVM settings the tests have (stubs/hosts, the truststore).
 */
package stubs.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class AgentClient extends WebSocketClient {

    /** The agent id the server gave at login. */
    public String id;
    private final List<JsonObject> received = new ArrayList<>();

    private AgentClient() {
        super(URI.create("wss://chat02.chatservice.example:" + ChatServer.PORT + "/agent"));
    }

    public static AgentClient connect(String name) throws Exception {
        AgentClient agent = new AgentClient();
        if (!agent.connectBlocking(10, TimeUnit.SECONDS)) {
            throw new IOException("agent could not connect to the chat stand-in");
        }
        JsonObject login = new JsonObject();
        login.addProperty("type", 16);
        login.addProperty("userType", 2);
        login.addProperty("name", name);
        agent.send(login.toString());
        JsonObject reply = agent.next(16, 10000);
        if (reply == null) {
            throw new IOException("no login reply for the agent");
        }
        agent.id = reply.get("from").getAsString();
        return agent;
    }

    /** The first received packet of this type not taken yet, waiting up to timeoutMillis; null if none came. */
    public JsonObject next(int type, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (Iterator<JsonObject> it = received.iterator(); it.hasNext(); ) {
                    JsonObject p = it.next();
                    if (p.has("type") && p.get("type").getAsInt() == type) {
                        it.remove();
                        return p;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        synchronized (received) {
            received.add(JsonParser.parseString(message).getAsJsonObject());
            received.notifyAll();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
        ChatServer.log("agent client error: " + ex);
    }
}
