package com.elvalio.revechatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvalio.revechatsdk.Utility.FileUtils;
import com.elvalio.revechatsdk.Utility.ReveChat;
import com.elvalio.revechatsdk.chat.ChatSession;
import com.elvalio.revechatsdk.connection.ConnectionManager;
import com.elvalio.revechatsdk.connection.ConnectionState;
import com.elvalio.revechatsdk.state.ChatState;
import com.elvalio.revechatsdk.state.LoginState;
import com.elvalio.revechatsdk.storage.TableChat;
import com.elvalio.revechatsdk.ui.ChatApi;
import com.elvalio.revechatsdk.ui.ChatFragment;
import com.elvalio.revechatsdk.ui.OfflineMessageFragment;
import com.elvalio.revechatsdk.ui.ReveChatActivity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.AsyncServer;
import com.renvenor.app.Host;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.gcm.GcmIntentService;
import com.renvenor.app.myprofile.ProfileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import stubs.chat.AgentClient;
import stubs.chat.ChatServer;
import stubs.chat.FileServer;

/** The chat SDK reached through the app's push, against the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatSdkTest {

    private Application app;
    private AgentClient agent;
    private ActivityController<ReveChatActivity> controller;
    /**
     * AndroidAsync's selector loop (the SDK's websocket) can miss a wakeup between running its queue
     * and selecting (koush/AndroidAsync#674) and then waits for its next network event, which may
     * never come; this posts it an empty task every 100 ms, as any later event would.
     */
    private final ScheduledExecutorService nudge = Executors.newSingleThreadScheduledExecutor();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ChatServer.start();
        nudge.scheduleWithFixedDelay(() -> AsyncServer.getDefault().post(() -> { }), 100, 100, TimeUnit.MILLISECONDS);
        Host.register(app, "44", "7700900707");
        AppSharedPreferences.saveProfileInfo(app, new ProfileModel("Ann Lee", "ann@mail.example", null, null));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        } finally {
            ChatApi.close();
            if (agent != null) {
                agent.closeBlocking();
            }
            ChatServer.stop();
            nudge.shutdownNow();
        }
    }

    /** The chat server's push, as GCM hands it to the app's receiver; returns the notification posted. */
    private Notification push(String message, String name, String number) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(app.getPackageName());
        intent.putExtra("source", "revesdk");
        intent.putExtra("message", message);
        intent.putExtra("name", name);
        intent.putExtra("number", number);
        shadowOf(app).clearStartedServices();
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(intent);
        Host.waitFor(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
        Method handle = GcmIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, started);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** Taps the notification: the activity its intent names. */
    private ReveChatActivity open(Notification n) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ReveChatActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ReveChatActivity.class, intent).setup();
        return controller.get();
    }

    /** The next packet of this type the agent gets, running the app's main looper meanwhile. */
    private JsonObject agentGets(int type) {
        JsonObject[] got = new JsonObject[1];
        Host.waitFor(() -> {
            try {
                return (got[0] = agent.next(type, 20)) != null;
            } catch (InterruptedException e) {
                return false;
            }
        });
        return got[0];
    }

    /** The visitor opens the chat from a push while an agent is logged in; the agent accepts. */
    private ReveChatActivity chatWithAgent() throws Exception {
        agent = AgentClient.connect("Anna");
        ReveChatActivity chat = open(push("Hi Ann", "Anna", agent.id));
        assertNotNull("the agent is offered the chat", agentGets(22));
        agent.send("{\"type\":22,\"chatSession\":\"accepted\"}");
        Host.waitFor(() -> Host.texts(chat).contains(app.getString(R.string.revechatsdk_agent_join_chat)));
        return chat;
    }

    /** The first row shown of this view type (the list adapter's: 8 location, 9 received image), scrolled to the end. */
    private static View rowOfType(ReveChatActivity chat, int viewType) {
        shown(chat);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (list.getChildViewHolder(row).getItemViewType() == viewType) {
                return row;
            }
        }
        return null;
    }

    /** The texts on screen once the chat list is scrolled to its end. */
    private static List<String> shown(ReveChatActivity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);
        if (list != null && list.getAdapter().getItemCount() > 0) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return Host.texts(chat);
    }

    /** A visitor on another device (a web page) that logs in and asks for a chat. */
    private static WebSocketClient otherVisitor(String name) throws Exception {
        WebSocketClient visitor = new WebSocketClient(URI.create("wss://chat02.chatservice.example/s/W/ws/1")) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
            }
        };
        visitor.connectBlocking(10, TimeUnit.SECONDS);
        visitor.send("{\"type\":16,\"userType\":1,\"name\":\"" + name + "\"}");
        visitor.send("{\"type\":22,\"stanza\":{\"chatSession\":\"initiate\"}}");
        return visitor;
    }

    /** The message of the newest chat row. */
    private String lastRow() {
        try (Cursor c = rows()) {
            return c.moveToLast() ? c.getString(c.getColumnIndex("message")) : null;
        }
    }

    private static Fragment screen(ReveChatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Cursor rows() {
        return app.getContentResolver().query(TableChat.getContentUri(app), null, null, null, "_id");
    }

    @Test
    public void pushBecomesNotificationAndSavedMessageThatOpensTheChat() throws Exception {
        agent = AgentClient.connect("Anna");
        Notification n = push("Are you still there?", "Anna", agent.id);
        assertEquals("Are you still there?", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        try (Cursor c = rows()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(agent.id, c.getString(c.getColumnIndex("pear_id")));
            assertEquals("Anna", c.getString(c.getColumnIndex("pear_name")));
            assertEquals("Are you still there?", c.getString(c.getColumnIndex("message")));
            assertEquals(2, c.getInt(c.getColumnIndex("message_type")));
        }

        ReveChatActivity chat = open(n);
        JsonObject offer = agentGets(22);
        assertNotNull("the visitor asks for a chat", offer);
        assertEquals("Ann Lee", offer.get("name").getAsString());
        Host.waitFor(() -> screen(chat) instanceof ChatFragment && Host.texts(chat).contains("Are you still there?"));
        assertTrue(Host.texts(chat).toString(), Host.texts(chat).contains("Are you still there?"));
    }

    @Test
    public void visitorAndAgentSwapTextsAndFilesThenTheVisitorCloses() throws Exception {
        ReveChatActivity chat = chatWithAgent();
        assertTrue(Host.texts(chat).contains(app.getString(R.string.revechatsdk_welcome_message)));

        ((EditText) chat.findViewById(R.id.enterMessage)).setText("I need help with my bill");
        assertEquals("true", agentGets(118).get("status").getAsString());
        chat.findViewById(R.id.sendMessage).performClick();
        assertEquals("I need help with my bill", agentGets(18).get("body").getAsString());
        agent.send("{\"type\":1919,\"body\":{\"lat\":\"51.5\"}}"); // a place without its longitude is dropped
        agent.send("{\"type\":118,\"status\":\"true\"}");
        agent.send("{\"type\":18,\"body\":\"Which bill?\"}");
        Host.waitFor(() -> shown(chat).contains("Which bill?"));
        assertTrue(shown(chat).toString(), shown(chat).containsAll(Arrays.asList("I need help with my bill", "Which bill?", "Anna")));
        assertEquals(app.getString(R.string.revechatsdk_agent_typing), String.valueOf(chat.getSupportActionBar().getSubtitle()));

        // the visitor attaches a document: uploaded, then named to the agent
        File bill = new File(app.getCacheDir(), "bill.txt");
        Files.write(bill.toPath(), "Bill 42".getBytes("UTF-8"));
        shadowOf(chat).clickMenuItem(R.id.action_attach);
        chat.findViewById(R.id.attachDocument).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bill)));
        JsonObject sent = agentGets(117);
        assertNotNull("the agent hears of the file", sent);
        assertEquals("Bill 42", new String(FileServer.file(sent.getAsJsonObject("body").get("image").getAsString()), "UTF-8"));

        // the agent sends an image: its thumbnail shows, a tap fetches the full image
        BufferedImage picture = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        JsonObject stored = FileServer.storeFile("receipt.png", png.toByteArray());
        stored.addProperty("name", "receipt.png");
        stored.addProperty("size", png.size() / 1024);
        agent.send("{\"type\":117,\"body\":" + stored + "}");
        Host.waitFor(() -> rowOfType(chat, 9) != null
                && ((ImageView) rowOfType(chat, 9).findViewById(R.id.imageView)).getDrawable() != null);
        rowOfType(chat, 9).findViewById(R.id.imageView).performClick();
        File full = new File(FileUtils.getReceivedImagePath(app), stored.get("image").getAsString());
        Host.waitFor(() -> full.length() == png.size());
        assertEquals(png.size(), full.length());

        // the agent shares a place: a map row that opens the maps app there
        agent.send("{\"type\":1919,\"body\":{\"lat\":\"51.5\",\"lon\":\"-0.12\"}}");
        Host.waitFor(() -> rowOfType(chat, 8) != null);
        rowOfType(chat, 8).findViewById(R.id.mapView).performClick();
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", map.getPackage());
        assertTrue(map.getDataString(), map.getDataString().contains("q=loc:51.5+-0.12 (Anna)"));

        shadowOf(chat).clickMenuItem(R.id.action_clear_all);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertNull(lastRow());
        shadowOf(chat).clickMenuItem(R.id.action_close);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertTrue(chat.isFinishing());
        assertEquals("end", agentGets(21).get("chatSession").getAsString());
        assertTrue("the socket closes", Host.waitFor(() -> ConnectionManager.INSTANCE.getCurrentWebSocketConnectionState() == ConnectionState.DISCONNECTED));
        assertEquals(app.getString(R.string.revechatsdk_you_left_chat), lastRow());
    }

    @Test
    public void aDroppedConnectionReconnectsAndResumesTheChat() throws Exception {
        ReveChatActivity chat = chatWithAgent();
        // what the ping timer does when no ack comes
        Object dropped = ConnectionManager.INSTANCE.getWebSocketConnection();
        ConnectionManager.INSTANCE.closeWebSocketConnection();
        Host.waitFor(() -> ConnectionManager.INSTANCE.getWebSocketConnection() != dropped
                && ReveChat.getVisitorInfo().getLoginState() == LoginState.LOGGED_IN
                && ChatSession.INSTANCE.getChatState() == ChatState.CHATTING);

        agent.send("{\"type\":18,\"body\":\"Still here\"}");
        Host.waitFor(() -> shown(chat).contains("Still here"));
        assertTrue(shown(chat).toString(), shown(chat).contains("Still here"));
        ((EditText) chat.findViewById(R.id.enterMessage)).setText("Me too");
        chat.findViewById(R.id.sendMessage).performClick();
        assertEquals("Me too", agentGets(18).get("body").getAsString());
    }

    @Test
    public void aBusyAgentQueuesTheVisitorUntilFree() throws Exception {
        agent = AgentClient.connect("Anna");
        WebSocketClient bob = otherVisitor("Bob");
        assertEquals("Bob", agentGets(22).get("name").getAsString());
        agent.send("{\"type\":22,\"chatSession\":\"accepted\"}");

        ReveChatActivity chat = open(push("Hi Ann", "Anna", agent.id));
        String queued = app.getString(R.string.revechatsdk_queue_message, 1);
        Host.waitFor(() -> Host.texts(chat).contains(queued));
        assertTrue(Host.texts(chat).toString(), Host.texts(chat).contains(queued));

        agent.send("{\"type\":22,\"chatSession\":\"terminate\"}");
        assertEquals("Ann Lee", agentGets(22).get("name").getAsString());
        Host.waitFor(() -> screen(chat) instanceof ChatFragment);
        assertTrue(screen(chat) instanceof ChatFragment);
        bob.closeBlocking();
    }

    @Test
    public void afterTheAgentEndsTheChatTheVisitorStartsAnother() throws Exception {
        ReveChatActivity chat = chatWithAgent();
        agent.send("{\"type\":22,\"chatSession\":\"terminate\"}");
        Host.waitFor(() -> chat.findViewById(R.id.startChat).isShown());
        assertEquals(app.getString(R.string.revechatsdk_agent_left_chat), lastRow());
        assertFalse(chat.findViewById(R.id.sendLayout).isShown());

        chat.findViewById(R.id.startChat).performClick();
        assertEquals("Ann Lee", agentGets(22).get("name").getAsString());
        Host.waitFor(() -> screen(chat) instanceof ChatFragment);
        assertTrue(chat.findViewById(R.id.sendLayout).isShown());
    }

    /** Opens the chat with no agent logged in: the offline form. */
    private ReveChatActivity offlineForm() throws Exception {
        ReveChatActivity chat = open(push("We missed you", "Anna", "a-1"));
        Host.waitFor(() -> screen(chat) instanceof OfflineMessageFragment);
        assertTrue(Host.texts(chat).contains(app.getString(R.string.revechatsdk_header_offline_window)));
        return chat;
    }

    private static void fill(ReveChatActivity chat, int id, String text) {
        ((EditText) chat.findViewById(id)).setText(text);
    }

    @Test
    public void withNoAgentTheOfflineFormIsSentAndHeld() throws Exception {
        ReveChatActivity chat = offlineForm();
        assertEquals("Ann Lee", ((EditText) chat.findViewById(R.id.editTextName)).getText().toString());
        assertEquals("ann@mail.example", ((EditText) chat.findViewById(R.id.editTextEmail)).getText().toString());
        fill(chat, R.id.editTextName, "Ann Lee "); // stray spaces are sent trimmed
        fill(chat, R.id.editTextEmail, " ann@mail.example");
        fill(chat, R.id.editTextSubject, "Refund");
        fill(chat, R.id.editTextMessage, "Please refund my last top-up");
        chat.findViewById(R.id.buttonSend).performClick();

        Host.waitFor(() -> !ChatServer.offlineMessages().isEmpty());
        ChatServer.OfflineMessage held = ChatServer.offlineMessages().get(0);
        assertEquals(Arrays.asList("Ann Lee", "ann@mail.example", "447700900707", "Refund", "Please refund my last top-up"),
                Arrays.asList(held.name, held.email, held.phone, held.subject, held.body));
        assertEquals(app.getString(R.string.revechatsdk_msg_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) chat.findViewById(R.id.editTextSubject)).getText().toString());
        assertEquals("Please refund my last top-up", lastRow());
    }

    @Test
    public void theOfflineFormRefusesBlankFieldsAndABadEmail() throws Exception {
        ReveChatActivity chat = offlineForm();
        fill(chat, R.id.editTextSubject, "  ");
        fill(chat, R.id.editTextMessage, "Please call me");
        chat.findViewById(R.id.buttonSend).performClick();
        assertEquals(app.getString(R.string.revechatsdk_field_blank), ShadowToast.getTextOfLatestToast());

        fill(chat, R.id.editTextSubject, "Call");
        fill(chat, R.id.editTextEmail, "ann@");
        chat.findViewById(R.id.buttonSend).performClick();
        assertEquals(app.getString(R.string.revechatsdk_field_email), ShadowToast.getTextOfLatestToast());

        Thread.sleep(1000);
        Host.waitFor(() -> true);
        assertTrue("nothing reaches the server", ChatServer.offlineMessages().isEmpty());
        assertEquals("Please call me", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
    }
}
