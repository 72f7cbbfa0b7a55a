/*
 * Holds one visitor's identity and session state. Name, email and contact are set once through
 * Builder and cannot change afterwards; visitor id, tab id, session id, visitor state and login
 * state are set later through setters. A new instance starts IDLE and LOGGED_OUT with all three
 * ids null.
 */
package com.elvalio.revechatsdk.visitor;

import com.elvalio.revechatsdk.state.LoginState;
import com.elvalio.revechatsdk.state.VisitorState;

public class VisitorInfo
{

    private final String name;
    private final String email;
    private final String contact;
    private String visitorId;
    private String tabId;
    private String visitorSessionId;
    private VisitorState visitorState = VisitorState.IDLE;
    private LoginState loginState = LoginState.LOGGED_OUT;

    private VisitorInfo(Builder builder)
    {
        name = builder.name;
        email = builder.email;
        contact = builder.contact;
        visitorId = null;
    }

    public String getContact()
    {
        return contact;
    }

    public String getEmail()
    {
        return email;
    }

    public LoginState getLoginState()
    {
        return loginState;
    }

    public String getName()
    {
        return name;
    }

    public String getTabId()
    {
        return tabId;
    }

    public String getVisitorId()
    {
        return visitorId;
    }

    public String getVisitorSessionId()
    {
        return visitorSessionId;
    }

    public VisitorState getVisitorState()
    {
        return visitorState;
    }

    public void setLoginState(LoginState loginState)
    {
        this.loginState = loginState;
    }

    public void setTabId(String tabId)
    {
        this.tabId = tabId;
    }

    public void setVisitorId(String visitorId)
    {
        this.visitorId = visitorId;
    }

    public void setVisitorSessionId(String visitorSessionId)
    {
        this.visitorSessionId = visitorSessionId;
    }

    public void setVisitorState(VisitorState visitorState)
    {
        this.visitorState = visitorState;
    }

    /**
     * Fluent builder; a field left unset stays null in the built object, and each build call makes
     * a separate VisitorInfo with the current values.
     */
    public static class Builder
    {

        private String name;
        private String email;
        private String contact;

        public VisitorInfo build()
        {
            return new VisitorInfo(this);
        }

        public Builder email(String email)
        {
            this.email = email;
            return this;
        }

        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        /**
         * Stores into contact, the value later returned by getContact.
         */
        public Builder phoneNumber(String contact)
        {
            this.contact = contact;
            return this;
        }
    }
}
