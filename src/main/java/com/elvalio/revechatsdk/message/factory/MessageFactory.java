/*
 * Builds outgoing messages for the visitor side of the chat, as a single enum instance with no
 * state of its own. Each builder creates a fresh message and first passes it to createHeader,
 * which sets user type 1, the client account and the visitor id as sender. The builder then sets a
 * numeric type code and the fields that kind of message needs. Values are read at call time from
 * ReveChat (visitor info and device token), ClientInfo (account) and ChatAgent (agent id), so a
 * message reflects whatever those hold when it is built.
 */
package com.elvalio.revechatsdk.message.factory;

import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.Utility.ReveChat;
import com.elvalio.revechatsdk.chat.ChatAgent;
import com.elvalio.revechatsdk.client.ClientInfo;
import com.elvalio.revechatsdk.form.OfflineMessageForm;
import com.elvalio.revechatsdk.form.PreChatForm;
import com.elvalio.revechatsdk.message.ChatMessage;
import com.elvalio.revechatsdk.message.ChatSessionRequestMessage;
import com.elvalio.revechatsdk.message.FeedbackSubmitRequestMessage;
import com.elvalio.revechatsdk.message.LoginRequestMessage;
import com.elvalio.revechatsdk.message.Message;
import com.elvalio.revechatsdk.message.OfflineMessageRequest;
import com.elvalio.revechatsdk.message.PingRequestMessage;
import com.elvalio.revechatsdk.message.Stanza;
import com.elvalio.revechatsdk.message.TypingMessage;
import com.elvalio.revechatsdk.message.VCARDMessage;

public enum MessageFactory {
    INSTANCE;

    /**
     * Fixed strings placed in login requests; REFERRAL also goes into the vCard message.
     */
    public static final String HOST = "Mobile App";
    public static final String REFERRAL = "direct";
    public static final String OS = "Android";
    public static final String URL = "revechat.com";

    /**
     * Only the inner Stanza gets the header. The outer wrapper receives just type 22 and the
     * stanza, so its own account, from and user-type fields are left unset here.
     */
    public ChatSessionRequestMessage createChatSessionRequestPacket(String chat_session_id) {
        Stanza stanza = new Stanza();
        ChatSessionRequestMessage message = new ChatSessionRequestMessage();
        createHeader(stanza);

        stanza.setType(21);
        stanza.setChatType(1);
        stanza.setChatSession(chat_session_id);
        stanza.setTab_id(ReveChat.getVisitorInfo().getTabId());
        stanza.setName(ReveChat.getVisitorInfo().getName());
        stanza.setTo(ChatAgent.INSTANCE.getAgentId());

        message.setType(22);
        message.setStanza(stanza);

        return message;
    }

    /**
     * The key goes to method and the value to value, addressed to the current agent with type 102.
     */
    public FeedbackSubmitRequestMessage createFeedbackSubmitRequestMessage(String key, String value) {

        FeedbackSubmitRequestMessage message = new FeedbackSubmitRequestMessage();
        createHeader(message);
        message.setTo(ChatAgent.INSTANCE.getAgentId());
        message.setType(102);

        message.setMethod(key);
        message.setValue(value);

        return message;
    }

    /**
     * Each builder calls this first, so later setters such as setTo come after it. No builder
     * changes from afterwards, so it stays the visitor id, pings included.
     */
    public void createHeader(Message m) {
        m.setUserType(1);
        m.setAccount(ClientInfo.INSTANCE.getAccountId());
        m.setFrom(ReveChat.getVisitorInfo().getVisitorId()); // visitor's
    }

    public LoginRequestMessage createLoginMessage() {
        LoginRequestMessage message = new LoginRequestMessage();
        createHeader(message);

        message.setType(16);
        message.setTab_id(ReveChat.getVisitorInfo().getTabId());
        message.setVsid(ReveChat.getVisitorInfo().getVisitorSessionId());
        message.setName(ReveChat.getVisitorInfo().getName());
        message.setHostname(HOST);
        message.setOs(OS);
        message.setUrl(URL);
        message.setReferral(REFERRAL);
        message.setDeviceId(ReveChat.getDeviceTokenId());
        return message;
    }

    /**
     * The fileType argument goes into the inherited type field, while ftype is fixed at 1 and
     * ttype at 0.
     */
    public ChatMessage createMessagePacket(Object message, int fileType) {
        ChatMessage m = new ChatMessage();
        createHeader(m);

        m.setTo(ChatAgent.INSTANCE.getAgentId());
        m.setBody(message);
        m.setFtype(1);
        m.setTtype(0);
        m.setType(fileType);
        return m;
    }

    /**
     * Sets no recipient, only the header, type 101, the visitor session id and the form's fields.
     * The form's contact maps to phone and its message to body.
     */
    public OfflineMessageRequest createOfflineMessageRequest(OfflineMessageForm form) {
        OfflineMessageRequest request = new OfflineMessageRequest();
        createHeader(request);
        request.setType(101);
        request.setVsid(ReveChat.getVisitorInfo().getVisitorSessionId());
        request.setName(form.getVisitorName());
        request.setEmail(form.getVisitorEmail());
        request.setPhone(form.getContact());
        request.setSub(form.getSubject());
        request.setBody(form.getMessage());
        return request;
    }

    /**
     * Here the recipient is the visitor's own id, the same value createHeader put in from. That
     * value is also written to the debug log under the tag ContentValues.
     */
    public PingRequestMessage createPingMessage() {
        PingRequestMessage message = new PingRequestMessage();
        createHeader(message);

        message.setTo(ReveChat.getVisitorInfo().getVisitorId());
        Logger.logDebug("ContentValues", "To:" + message.getTo());
        message.setType(100);
        message.setTab_id(ReveChat.getVisitorInfo().getTabId());
        message.setAck(true);

        return message;
    }

    public TypingMessage createTypingMessage(String s) {
        TypingMessage m = new TypingMessage();
        createHeader(m);

        m.setTo(ChatAgent.INSTANCE.getAgentId());
        m.setType(118);
        m.setTabId(ReveChat.getVisitorInfo().getTabId());
        m.setStatus(s);
        return m;
    }

    /**
     * Sets type 19 with subtype 54 and no recipient; email, name and phone come from the pre-chat
     * form.
     */
    public VCARDMessage createVCARDMessage(PreChatForm form) {
        VCARDMessage message = new VCARDMessage();
        createHeader(message);

        message.setEmail(form.getEmail());
        message.setName(form.getName());
        message.setPhone(form.getPhone());
        message.setReferral(REFERRAL);
        message.setType(19);
        message.setSubType(54);
        message.setVsId(ReveChat.getVisitorInfo().getVisitorSessionId());

        return message;
    }

}
