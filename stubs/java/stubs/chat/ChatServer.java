/*
 * Stand-in for the chat service the chat SDK (com.elvalio.revechatsdk) talks to: the websocket
 * wss://chat02.chatservice.example/s/W/ws/<time> (subprotocol "my-protocol", JSON text frames) and,
 * in FileServer, the file upload and download servers. The websocket listens on 127.0.0.3:443
 * (stubs/hosts points chat02.chatservice.example there; port 443 of 127.0.0.1 is the backend's
 * weather stand-in, of 127.0.0.2 the provisioning stand-in's DNS API); it uses the backend
 * stand-in's certificate (BackendServer.sslContext()).
 *
 * Visitors (the SDK, userType 1) speak the SDK's packets: 16 login, 19 vCard, 22 chat request
 * (stanza.chatSession "initiate" / "terminate"), 18 text, 117 file, 118 typing, 100 ping,
 * 101 offline message, 102 feedback. The server answers 16 login (a visitor id),
 * 263 ping ack and type 21 status packets (agentStatus, chatSession, session).
 *
 * Agent side: an agent is a second websocket connection to the same address (any path, subprotocol
 * "my-protocol" or none) whose first packet is a login with userType 2:
 *   agent -> {"type":16,"userType":2,"name":"Anna","profilePictureUrl":"..."}   (picture optional)
 *   server -> {"type":16,"response":200,"from":"<agent id>"}
 * An agent holds one chat at a time. A visitor's chat request is offered to a free agent:
 *   server -> {"type":22,"chatSession":"initiate","from":"<visitor id>","name","email","phone"}
 * and the agent answers (the packet may also be wrapped in "stanza" as the SDK does; "to" is
 * not needed, the agent's offered or current visitor is meant):
 *   {"type":22,"chatSession":"accepted"}  start the chat (the visitor gets chatSession accepted)
 *   {"type":22,"chatSession":"decline"}   refuse it (the visitor gets chatSession decline)
 *   {"type":22,"chatSession":"terminate"} end the chat (the visitor gets chatSession end)
 * While chatting, the agent sends {"type":18,"body":"text"}, {"type":117,"body":{"name","size",
 * "image","thumb"}} (names from the upload server or storeFile), {"type":118,"status":"true"} or
 * {"type":1919,"body":{"lat","lon"}}; the visitor gets them with from = agent id and aname = the
 * agent's name. The agent gets the visitor's 18/117/118 and 102 (feedback) packets as the visitor
 * sent them (from = visitor id), and {"type":21,"chatSession":"end","from":"<visitor id>"} when the
 * visitor ends the chat or leaves before it was accepted. Pings (type 100) get 263 from both sides.
 * With every agent busy, requests wait in a queue (the visitor gets chatSession busy with its
 * place); a freed agent gets the next one. Whether any agent is connected is the agent
 * availability visitors see (agentStatus yes / no). A visitor that drops while chatting keeps the
 * chat and gets it back (session resume) when it logs in again with its visitor id; an agent that
 * drops ends its chat.
 *
 * Offline messages (101) are kept: offlineMessages(). Files: FileServer.file(name) and
 * FileServer.storeFile(name, bytes). AgentClient is a small agent for tests.
 * Start: ChatServer.start() from a test (also starts FileServer), or java stubs.chat.ChatServer.
 */
package stubs.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import stubs.backend.BackendServer;

public class ChatServer {

    public static final String HOST = "127.0.0.3";
    public static final int PORT = 443;

    /** One offline message (type 101) as the visitor sent it. */
    public static class OfflineMessage {
        public String visitorId;
        public String vsid;
        public String name;
        public String email;
        public String phone;
        public String subject;
        public String body;
    }

    static class Visitor {
        String id;
        WebSocket conn;
        String name;
        String email;
        String phone;
        String account;
        /** The agent the visitor is offered to or chatting with. */
        Agent agent;
        boolean chatting;
        Agent lastAgent;
        int queueNo;
    }

    static class Agent {
        String id;
        WebSocket conn;
        String name;
        String picture;
        Visitor visitor;
    }

    static final int STOP_WAIT = 5000;
    private static final Object LIFECYCLE = new Object();
    private static Endpoint server;
    private static final Map<String, Visitor> visitors = new HashMap<>();
    private static final List<Agent> agents = new ArrayList<>();
    private static final List<Visitor> queue = new ArrayList<>();
    private static final List<OfflineMessage> offlineMessages = new ArrayList<>();

    /** Starts the websocket and the file servers once; later calls do nothing. */
    public static void start() {
        synchronized (LIFECYCLE) {
            if (server != null) {
                return;
            }
            try {
                List<IProtocol> protocols = Arrays.<IProtocol>asList(new Protocol("my-protocol"), new Protocol(""));
                Endpoint s = new Endpoint(Collections.<Draft>singletonList(new Draft_6455(Collections.emptyList(), protocols)));
                s.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(BackendServer.sslContext()));
                s.setReuseAddr(true);
                s.start();
                if (!s.started.await(10, TimeUnit.SECONDS) || s.startError != null) {
                    s.stop(0);
                    throw new IllegalStateException("websocket not started", s.startError);
                }
                server = s;
                log("chat server on wss://chat02.chatservice.example:" + PORT + " (" + HOST + ")");
                FileServer.start();
            } catch (Exception e) {
                server = null;
                throw new IllegalStateException("chat stand-in did not start", e);
            }
        }
    }

    /** Stops the servers and forgets all visitors, agents, queue, offline messages and files. */
    public static void stop() {
        // not under the state lock: the websocket's close callbacks take it while stop waits for them
        synchronized (LIFECYCLE) {
            if (server != null) {
                server.flusher.cancel();
                try {
                    server.stop(STOP_WAIT);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                server = null;
            }
            FileServer.stop();
            synchronized (ChatServer.class) {
                visitors.clear();
                agents.clear();
                queue.clear();
                offlineMessages.clear();
            }
        }
    }

    public static void main(String[] args) {
        start();
    }

    /** The offline messages received so far, oldest first. */
    public static synchronized List<OfflineMessage> offlineMessages() {
        return new ArrayList<>(offlineMessages);
    }

    // ---- visitors

    private static void loginVisitor(WebSocket conn, JsonObject p) {
        String id = str(p, "from");
        if (id == null || id.isEmpty()) {
            id = "v-" + UUID.randomUUID().toString().substring(0, 8);
        }
        Visitor v = visitors.get(id);
        if (v == null) {
            v = new Visitor();
            v.id = id;
            visitors.put(id, v);
        }
        v.conn = conn;
        conn.setAttachment(v);
        v.name = str(p, "name");
        v.account = str(p, "account");
        JsonObject reply = packet(16);
        reply.addProperty("response", 200);
        reply.addProperty("from", id);
        reply.addProperty("pkgid", v.account);
        send(conn, reply);
        sendAgentStatus(v);
        if (v.chatting) {
            JsonObject resume = packet(21);
            resume.addProperty("session", "resume");
            resume.addProperty("from", v.agent.id);
            resume.addProperty("name", v.agent.name);
            resume.addProperty("to", v.id);
            send(conn, resume);
        }
    }

    private static void fromVisitor(Visitor v, int type, JsonObject p) {
        switch (type) {
            case 19:
                v.name = str(p, "name");
                v.email = str(p, "email");
                v.phone = str(p, "phone");
                break;
            case 22: {
                JsonObject s = p.has("stanza") ? p.getAsJsonObject("stanza") : p;
                String chatSession = str(s, "chatSession");
                if ("initiate".equals(chatSession)) {
                    requestChat(v);
                } else if ("terminate".equals(chatSession)) {
                    Agent a = v.agent;
                    leave(v);
                    JsonObject end = chatSession("end", a);
                    end.addProperty("to", v.id);
                    send(v.conn, end);
                }
                break;
            }
            case 18:
            case 117:
            case 118:
                if (v.agent != null) {
                    JsonObject m = p.deepCopy();
                    m.addProperty("from", v.id);
                    m.addProperty("to", v.agent.id);
                    send(v.agent.conn, m);
                }
                break;
            case 100:
                pingAck(v.conn, v.id, p);
                break;
            case 101: {
                OfflineMessage m = new OfflineMessage();
                m.visitorId = v.id;
                m.vsid = str(p, "vsid");
                m.name = str(p, "name");
                m.email = str(p, "email");
                m.phone = str(p, "phone");
                m.subject = str(p, "sub");
                m.body = str(p, "body");
                offlineMessages.add(m);
                break;
            }
            case 102:
                if (v.lastAgent != null && agents.contains(v.lastAgent)) {
                    JsonObject m = p.deepCopy();
                    m.addProperty("from", v.id);
                    send(v.lastAgent.conn, m);
                }
                break;
        }
    }

    private static void requestChat(Visitor v) {
        if (v.agent != null || queue.contains(v)) {
            return;
        }
        if (agents.isEmpty()) {
            sendAgentStatus(v);
            return;
        }
        queue.add(v);
        dispatch();
    }

    /** The visitor's request or chat ends (the visitor ended it or left); its agent is told and freed. */
    private static void leave(Visitor v) {
        queue.remove(v);
        Agent a = v.agent;
        if (a != null) {
            JsonObject end = chatSession("end", null);
            end.addProperty("from", v.id);
            send(a.conn, end);
            a.visitor = null;
            if (v.chatting) {
                v.lastAgent = a;
            }
        }
        v.agent = null;
        v.chatting = false;
        dispatch();
    }

    // ---- agents

    private static void loginAgent(WebSocket conn, JsonObject p) {
        Agent a = conn.getAttachment() instanceof Agent ? (Agent) conn.getAttachment() : new Agent();
        if (a.id == null) {
            a.id = "a-" + UUID.randomUUID().toString().substring(0, 8);
            a.conn = conn;
            conn.setAttachment(a);
            agents.add(a);
        }
        a.name = str(p, "name");
        a.picture = str(p, "profilePictureUrl");
        JsonObject reply = packet(16);
        reply.addProperty("response", 200);
        reply.addProperty("from", a.id);
        send(conn, reply);
        if (agents.size() == 1) {
            announceAvailability();
        }
        dispatch();
    }

    private static void fromAgent(Agent a, int type, JsonObject p) {
        Visitor v = a.visitor;
        switch (type) {
            case 22: {
                JsonObject s = p.has("stanza") ? p.getAsJsonObject("stanza") : p;
                String chatSession = str(s, "chatSession");
                if (v == null) {
                    break;
                }
                if ("accepted".equals(chatSession) && !v.chatting) {
                    v.chatting = true;
                    JsonObject accepted = chatSession("accepted", a);
                    accepted.addProperty("profilePictureUrl", a.picture);
                    accepted.addProperty("to", v.id);
                    send(v.conn, accepted);
                } else if ("decline".equals(chatSession) && !v.chatting) {
                    endFromAgent(a, v, "decline");
                } else if ("terminate".equals(chatSession)) {
                    endFromAgent(a, v, "end");
                }
                break;
            }
            case 18:
            case 117:
            case 118:
            case 1919:
                if (v != null && v.chatting) {
                    JsonObject m = p.deepCopy();
                    m.addProperty("from", a.id);
                    m.addProperty("aname", a.name);
                    m.addProperty("to", v.id);
                    send(v.conn, m);
                }
                break;
            case 100:
                pingAck(a.conn, a.id, p);
                break;
        }
    }

    private static void endFromAgent(Agent a, Visitor v, String chatSession) {
        if (v.chatting) {
            v.lastAgent = a;
        }
        v.agent = null;
        v.chatting = false;
        a.visitor = null;
        JsonObject m = chatSession(chatSession, a);
        m.addProperty("to", v.id);
        send(v.conn, m);
        dispatch();
    }

    private static void agentLeft(Agent a) {
        if (!agents.remove(a)) {
            return;
        }
        Visitor v = a.visitor;
        a.visitor = null;
        if (v != null) {
            if (v.chatting) {
                endFromAgent(a, v, "end");
            } else {
                // offered but not yet accepted: back to the head of the queue for another agent
                v.agent = null;
                queue.add(0, v);
            }
        }
        if (agents.isEmpty()) {
            queue.clear();
            announceAvailability();
        } else {
            dispatch();
        }
    }

    // ---- queue and status

    /** Offers queued visitors to free agents, and tells the ones still waiting their place. */
    private static void dispatch() {
        for (Agent a : agents) {
            if (a.visitor != null || queue.isEmpty()) {
                continue;
            }
            Visitor v = queue.remove(0);
            v.agent = a;
            v.queueNo = 0;
            a.visitor = v;
            sendAgentStatus(v);
            JsonObject offer = packet(22);
            offer.addProperty("chatSession", "initiate");
            offer.addProperty("from", v.id);
            offer.addProperty("name", v.name);
            offer.addProperty("email", v.email);
            offer.addProperty("phone", v.phone);
            offer.addProperty("to", a.id);
            send(a.conn, offer);
        }
        for (int i = 0; i < queue.size(); i++) {
            Visitor v = queue.get(i);
            if (v.queueNo != i + 1) {
                v.queueNo = i + 1;
                JsonObject busy = chatSession("busy", null);
                busy.addProperty("queue", v.queueNo);
                busy.addProperty("to", v.id);
                send(v.conn, busy);
            }
        }
    }

    /** Agent availability changed: visitors not in a chat or queue hear of it. */
    private static void announceAvailability() {
        for (Visitor v : visitors.values()) {
            if (v.conn != null && v.agent == null) {
                v.queueNo = 0;
                sendAgentStatus(v);
            }
        }
    }

    private static void sendAgentStatus(Visitor v) {
        JsonObject m = packet(21);
        m.addProperty("agentStatus", agents.isEmpty() ? "no" : "yes");
        int place = queue.indexOf(v);
        m.addProperty("status", v.chatting ? "chatting" : v.agent != null ? "initiate" : place >= 0 ? "queue" : "idle");
        m.addProperty("queue", place >= 0 ? place + 1 : -1);
        m.addProperty("to", v.id);
        send(v.conn, m);
    }

    /** The websocket; its callbacks hand each packet to the server's state under one lock. */
    static class Endpoint extends WebSocketServer {
        private final CountDownLatch started = new CountDownLatch(1);
        private volatile Exception startError;
        /**
         * The websocket library's selector can drop a send that comes while it ends the last write
         * (it then sets the key back to read only), and the packet waits for the next send; this
         * renews every connection's write demand every 50 ms.
         */
        private final Timer flusher = new Timer("chat-flush", true);

        Endpoint(List<Draft> drafts) {
            super(new InetSocketAddress(HOST, PORT), drafts);
        }

        @Override
        public void onStart() {
            flusher.schedule(new TimerTask() {
                @Override
                public void run() {
                    getConnections().forEach(Endpoint.this::onWriteDemand);
                }
            }, 50, 50);
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            log("open " + handshake.getResourceDescriptor() + " from " + conn.getRemoteSocketAddress());
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            log("<- " + text);
            JsonObject p;
            try {
                JsonElement e = JsonParser.parseString(text);
                if (!e.isJsonObject()) {
                    return;
                }
                p = e.getAsJsonObject();
            } catch (Exception e) {
                log("not JSON: " + e);
                return;
            }
            synchronized (ChatServer.class) {
                Object who = conn.getAttachment();
                int type = p.has("type") ? p.get("type").getAsInt() : -1;
                if (type == 16) {
                    if (p.has("userType") && p.get("userType").getAsInt() == 2) {
                        loginAgent(conn, p);
                    } else {
                        loginVisitor(conn, p);
                    }
                } else if (who instanceof Visitor) {
                    fromVisitor((Visitor) who, type, p);
                } else if (who instanceof Agent) {
                    fromAgent((Agent) who, type, p);
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            log("close " + code + " " + reason);
            synchronized (ChatServer.class) {
                Object who = conn.getAttachment();
                if (who instanceof Visitor) {
                    Visitor v = (Visitor) who;
                    if (v.conn == conn) {
                        v.conn = null;
                        // a chat in progress stays, so the visitor can log in again and resume it
                        if (!v.chatting) {
                            leave(v);
                        }
                    }
                } else if (who instanceof Agent) {
                    agentLeft((Agent) who);
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            log("error: " + ex);
            if (conn == null) {
                startError = ex;
                started.countDown();
            }
        }
    }

    // ---- packets

    private static JsonObject packet(int type) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        return m;
    }

    private static JsonObject chatSession(String value, Agent from) {
        JsonObject m = packet(21);
        m.addProperty("chatSession", value);
        m.addProperty("queue", -1);
        if (from != null) {
            m.addProperty("from", from.id);
            m.addProperty("name", from.name);
        }
        return m;
    }

    private static void pingAck(WebSocket conn, String id, JsonObject p) {
        JsonObject ack = packet(263);
        ack.addProperty("to", id);
        ack.addProperty("tab_id", str(p, "tab_id"));
        send(conn, ack);
    }

    private static void send(WebSocket conn, JsonObject m) {
        if (conn == null || !conn.isOpen()) {
            return;
        }
        log("-> " + m);
        conn.send(m.toString());
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static void log(String message) {
        System.out.println("[chat] " + (message.length() > 400 ? message.substring(0, 400) + "..." : message));
    }
}
