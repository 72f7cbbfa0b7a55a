/*
 * Static entry points that drive the visitor side of a chat over a websocket. init fills the
 * visitor's ids from shared preferences, creating and saving random UUIDs where none exist. It
 * then either opens the socket or, if the socket is not disconnected, restores the matching screen
 * through ReveChatActivity's handler and logs in again. The other methods check the shared chat
 * state held by ChatSession before building a packet with MessageFactory and handing it to
 * MessageSender; a chat request also checks the socket, login and agent states. ReveChat must
 * already hold a VisitorInfo, since the request and init paths read it.
 */
package com.elvalio.revechatsdk.ui;

import android.content.Context;
import android.os.Message;

import com.google.gson.JsonObject;
import com.elvalio.revechatsdk.Utility.Constant;
import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.Utility.ReveChat;
import com.elvalio.revechatsdk.Utility.Utils;
import com.elvalio.revechatsdk.chat.ChatAgent;
import com.elvalio.revechatsdk.chat.ChatSession;
import com.elvalio.revechatsdk.connection.ConnectionManager;
import com.elvalio.revechatsdk.connection.ConnectionState;
import com.elvalio.revechatsdk.connection.WebSocketEventHandler;
import com.elvalio.revechatsdk.form.OfflineMessageForm;
import com.elvalio.revechatsdk.form.PreChatForm;
import com.elvalio.revechatsdk.message.ChatMessage;
import com.elvalio.revechatsdk.message.ChatSessionRequestMessage;
import com.elvalio.revechatsdk.message.FeedbackSubmitRequestMessage;
import com.elvalio.revechatsdk.message.LoginRequestMessage;
import com.elvalio.revechatsdk.message.OfflineMessageRequest;
import com.elvalio.revechatsdk.message.TypingMessage;
import com.elvalio.revechatsdk.message.VCARDMessage;
import com.elvalio.revechatsdk.message.factory.MessageFactory;
import com.elvalio.revechatsdk.message.sender.MessageSender;
import com.elvalio.revechatsdk.state.AgentState;
import com.elvalio.revechatsdk.state.ChatState;
import com.elvalio.revechatsdk.state.LoginState;
import com.elvalio.revechatsdk.storage.AppSharedPreferences;
import com.elvalio.revechatsdk.visitor.VisitorInfo;

import java.util.Scanner;
import java.util.UUID;

public class ChatApi {

    private static final String TAG = "ChatApi";

    public static final long TIME_PING=10;
    public static final long TIME_RETRY=10;

    /**
     * Returns at once, changing nothing, when ReveChat holds no visitor, so the visitor has to be
     * set before this is called.
     */
    public static void init(Context context) {
        VisitorInfo visitorInfo = ReveChat.getVisitorInfo();
        if(visitorInfo == null) {
            Logger.logDebug(TAG,"visitor null");
            return;
        }

        // A stored visitor id replaces whatever id the visitor already carries; when none is
        // stored, the current one is left as it is.
        String visitorId = AppSharedPreferences.getVisitorId(context);
        if(visitorId != null) {
            visitorInfo.setVisitorId(visitorId);
        }

        // A tab id already on the visitor is kept. Otherwise the saved one is reused, or a new
        // UUID is generated and saved, so the same id survives restarts.
        if(visitorInfo.getTabId() == null){
            String tabId = AppSharedPreferences.getTabId(context);
            if(tabId == null){
                tabId = UUID.randomUUID().toString();
                AppSharedPreferences.saveTabId(context, tabId);
            }
            Logger.logInfo(TAG,"tabId:" + tabId);
            visitorInfo.setTabId(tabId);
        }

        // Same pattern as the tab id: an existing value wins, then the saved one, then a fresh
        // UUID that is saved for next time.
        if(visitorInfo.getVisitorSessionId() == null){
            String visitorSessionId = AppSharedPreferences.getVisitorSessionId(context);
            if(visitorSessionId == null){
                visitorSessionId = UUID.randomUUID().toString();
                AppSharedPreferences.saveVisitorSessionId(context, visitorSessionId);
            }
            Logger.logInfo(TAG,"visitorSessionId:" + visitorSessionId);
            visitorInfo.setVisitorSessionId(visitorSessionId);
        }

        // Only a DISCONNECTED socket leads to a new connection. Every other state goes to the else
        // branch, which reuses the live socket and only sends a login.
        if(ConnectionManager.INSTANCE.getCurrentWebSocketConnectionState() == ConnectionState.DISCONNECTED) {
            Logger.logDebug(TAG,"startWebSocketConnection");

            // With no internet nothing is started, and no retry is scheduled here.
            if(Utils.isInternetAvailable(context)) {
                ConnectionManager.INSTANCE.startWebSocketConnection(Constant.getServerUrl(), true, new WebSocketEventHandler(context));
            }else {
                Logger.logDebug(TAG,"No internet");
            }
        }else{
            // If there is no chat state or no activity handler, a login is still sent, just
            // without any screen update.
            if(ChatSession.INSTANCE.getChatState() != null && ReveChatActivity.uiHandler != null){

                // restore the chat screen for the current state; only IDLE and the other states go on to log in again
                switch (ChatSession.INSTANCE.getChatState()){
                    case IDLE:
                        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.PRECHAT_FORM).sendToTarget();
                        break;
                    case INITIATE:
                        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.CHAT_INITIATE_INTERFACE).sendToTarget();
                        return;
                    case FEEDBACK:
                        break;
                    case CHATTING:
                        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.CHATTING_INTERFACE).sendToTarget();
                        return;
                    case BUSY:
                        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.QUEUE_INTERFACE).sendToTarget();
                        return;
                    case END:
                        break;
                    default:
                        break;
                }


                // Reached for IDLE, FEEDBACK, END and any other state not returned from above.
                LoginRequestMessage loginRequestMessage = MessageFactory.INSTANCE.createLoginMessage();
                MessageSender.INSTANCE.send(loginRequestMessage);
            }else{
                LoginRequestMessage loginRequestMessage = MessageFactory.INSTANCE.createLoginMessage();
                MessageSender.INSTANCE.send(loginRequestMessage);
            }
        }
    }

    /**
     * Closes only a CONNECTED socket; in any other state it only logs, so it is harmless to call
     * repeatedly.
     */
    public static void close() {
        if(ConnectionManager.INSTANCE.getCurrentWebSocketConnectionState() == ConnectionState.CONNECTED) {
            Logger.logDebug(TAG,"closing chat");
            ConnectionManager.INSTANCE.closeWebSocketConnection();
        }else{
            Logger.logDebug(TAG,"socket is not connected");
        }
    }

    /**
     * Sends a request only when all four checks pass, for example state END, socket CONNECTED,
     * visitor LOGGED_IN and agent YES. In CHATTING, or with no agent available, it silently does
     * nothing and reports no result.
     */
    public static void proceedToRequestChat(){
        Logger.logDebug(TAG,"proceedToRequest");
        if((ChatSession.INSTANCE.getChatState() == ChatState.IDLE || ChatSession.INSTANCE.getChatState() == ChatState.FEEDBACK || ChatSession.INSTANCE.getChatState() == ChatState.END)
                && ConnectionManager.INSTANCE.getCurrentWebSocketConnectionState() == ConnectionState.CONNECTED
                && ReveChat.getVisitorInfo().getLoginState() == LoginState.LOGGED_IN
                && ChatAgent.INSTANCE.getAgentState() == AgentState.YES){
            sendChatRequest();
        }
    }

    /**
     * Public and unguarded: unlike proceedToRequestChat, it sends whatever the current states are.
     */
    public static void sendChatRequest(){
        System.out.println("sendChatRequest");
        PreChatForm preChatForm = new PreChatForm();
        preChatForm.setEmail(ReveChat.getVisitorInfo().getEmail());
        preChatForm.setName(ReveChat.getVisitorInfo().getName());
        preChatForm.setPhone(ReveChat.getVisitorInfo().getContact());
        // The vCard carrying the visitor's email, name and contact is sent before the initiate
        // request, so the contact details go out ahead of the chat request.
        VCARDMessage vcardMessage = MessageFactory.INSTANCE.createVCARDMessage(preChatForm);
        MessageSender.INSTANCE.send(vcardMessage);

        ChatSessionRequestMessage chatSessionRequestMessage = MessageFactory.INSTANCE.createChatSessionRequestPacket("initiate");
        MessageSender.INSTANCE.send(chatSessionRequestMessage);
        // The state becomes INITIATE right after sending rather than on a server reply. This opens
        // proceedToSendMessage's gate, so messages can be sent before an agent answers.
        ChatSession.INSTANCE.setChatState(ChatState.INITIATE);
    }

    /**
     * Text is sent only in CHATTING or INITIATE; in any other state the call is dropped without
     * notice.
     */
    public static void proceedToSendMessage(String message,int type){
        Logger.logDebug(TAG,"proceedToSendMessage");
        Logger.logDebug(TAG,"chat state:"+ChatSession.INSTANCE.getChatState());
        if(ChatSession.INSTANCE.getChatState() == ChatState.CHATTING || ChatSession.INSTANCE.getChatState() == ChatState.INITIATE)
        {
            Logger.logDebug(TAG,"sending chat message");
            ChatMessage m=MessageFactory.INSTANCE.createMessagePacket(message,type);
            MessageSender.INSTANCE.send(m);

            // The visitor's own message is shown in the chat area as soon as it is handed to the
            // sender, without waiting for any reply.
            UIManager.INSTANCE.appendMessageFromVisitorToChatArea(m);
        }
    }

    /**
     * Uses the same CHATTING or INITIATE gate as text messages. Unlike text, the file message is
     * not added to the local chat area here.
     */
    public static void proceedToSendFileMessage(String name, long fileSize, String url, String thumbUrl){
        Logger.logDebug(TAG,"proceedToSendFileMessage");
        Logger.logDebug(TAG,"chat state:"+ChatSession.INSTANCE.getChatState());
        if(ChatSession.INSTANCE.getChatState() == ChatState.CHATTING || ChatSession.INSTANCE.getChatState() == ChatState.INITIATE)
        {
            Logger.logDebug(TAG,"sending file chat message");
            JsonObject jsonFileSpecification = new JsonObject();
            // If adding a property throws, the error is logged and the packet is still sent with
            // whichever fields were set.
            try
            {
                jsonFileSpecification.addProperty("name", name);
                jsonFileSpecification.addProperty("size", fileSize);
                jsonFileSpecification.addProperty("image", url);
                jsonFileSpecification.addProperty("thumb", thumbUrl);
            }
            catch (Exception e)
            {
                Logger.logStackTrace(TAG,e);
            }
            // 117: file message type
            ChatMessage m= MessageFactory.INSTANCE.createMessagePacket(jsonFileSpecification,117);
            MessageSender.INSTANCE.send(m);
        }
    }

    /**
     * Sends whatever the chat or connection state is. It always returns true, so the result does
     * not report delivery.
     */
    public static boolean proceedToSendOfflineMessage(OfflineMessageForm offlineMessageForm){

        OfflineMessageRequest offlineMessageRequest = MessageFactory.INSTANCE.createOfflineMessageRequest(offlineMessageForm);
        MessageSender.INSTANCE.send(offlineMessageRequest);
        System.out.println("offline message sent !");
        return true;
    }

    /**
     * While CHATTING, it asks the server to terminate the session and leaves the socket open. In
     * any other state it closes the socket through close(), which does nothing unless the socket
     * is connected.
     */
    public static void proceedToCloseChat(){	//user should call this if he wants to close chat
        Logger.logDebug(TAG,"proceedToCloseChat");
        if (ChatSession.INSTANCE.getChatState() == ChatState.CHATTING){
            Logger.logDebug(TAG,"ChatState:Chatting");
            ChatSessionRequestMessage m = MessageFactory.INSTANCE.createChatSessionRequestPacket("terminate");		//send chat end message
            MessageSender.INSTANCE.send(m);
        }else{
            close();
        }
    }

    /**
     * Only in FEEDBACK does it read two lines: the first as the rating, the second as the comment.
     * In other states the scanner is not read. Scanner.nextLine throws when no line remains.
     */
    public static void proceedToSendFeedback(Scanner scanner) {
        if(ChatSession.INSTANCE.getChatState() == ChatState.FEEDBACK)
        {
            String feedbackRating = scanner.nextLine();
            String feedbackComment = scanner.nextLine();
            FeedbackSubmitRequestMessage feedbackSubmitRequestMessage=MessageFactory.INSTANCE.createFeedbackSubmitRequestMessage(feedbackRating,feedbackComment);
            MessageSender.INSTANCE.send(feedbackSubmitRequestMessage);

            System.out.println("feedback message sent");
        }
    }

    /**
     * Typing notices go out only in CHATTING, not in INITIATE as messages do.
     */
    public static void proceedToSendTypingNotification(){

        if(ChatSession.INSTANCE.getChatState() == ChatState.CHATTING)
        {
            TypingMessage typingMessage=MessageFactory.INSTANCE.createTypingMessage("true");
            MessageSender.INSTANCE.send(typingMessage);
        }

    }

    /**
     * Sends the "false" counterpart of proceedToSendTypingNotification under the same
     * CHATTING-only condition.
     */
    public static void proceedToStopSendingTypingNotification(){

        if(ChatSession.INSTANCE.getChatState() == ChatState.CHATTING)
        {
            TypingMessage typingMessage=MessageFactory.INSTANCE.createTypingMessage("false");
            MessageSender.INSTANCE.send(typingMessage);
        }

    }
}
