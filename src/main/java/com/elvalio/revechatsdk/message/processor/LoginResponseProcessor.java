/*
 * Completes login when the server answers. On a 200 response it records the visitor id, login
 * state and package id, and starts the connection ping timer. It then sends a VCARD built from the
 * visitor's stored email, name and contact.
 */
package com.elvalio.revechatsdk.message.processor;

import com.elvalio.revechatsdk.Utility.ReveChat;
import com.elvalio.revechatsdk.client.ClientInfo;
import com.elvalio.revechatsdk.connection.ConnectionManager;
import com.elvalio.revechatsdk.form.PreChatForm;
import com.elvalio.revechatsdk.message.LoginResponseMessage;
import com.elvalio.revechatsdk.message.VCARDMessage;
import com.elvalio.revechatsdk.message.factory.MessageFactory;
import com.elvalio.revechatsdk.message.sender.MessageSender;
import com.elvalio.revechatsdk.state.LoginState;
import com.elvalio.revechatsdk.ui.ChatApi;

import java.util.concurrent.TimeUnit;

public enum  LoginResponseProcessor {
    INSTANCE;

    public void processLoginResponse(LoginResponseMessage message) {

        // Any other response code is ignored, leaving the login state and the ping timer
        // untouched.
        if (message.getResponse() == 200) {
            System.out.println("Received login response");

            ReveChat.getVisitorInfo().setVisitorId(message.getFrom());
            ReveChat.getVisitorInfo().setLoginState(LoginState.LOGGED_IN);

            ClientInfo.INSTANCE.setPackageId(message.getPkgid());

            // Pinging starts only after a successful login, timed by ChatApi.TIME_PING in seconds.
            ConnectionManager.INSTANCE.createPingTimer(ChatApi.TIME_PING, TimeUnit.SECONDS);

            // The visitor's stored contact goes into the form's phone field.
            PreChatForm preChatForm = new PreChatForm();

            preChatForm.setEmail(ReveChat.getVisitorInfo().getEmail());
            preChatForm.setName(ReveChat.getVisitorInfo().getName());
            preChatForm.setPhone(ReveChat.getVisitorInfo().getContact());

            final VCARDMessage vcardMessage = MessageFactory.INSTANCE.createVCARDMessage(preChatForm);
            MessageSender.INSTANCE.send(vcardMessage);
            System.out.println("sent vcard message");
        }
    }

}
