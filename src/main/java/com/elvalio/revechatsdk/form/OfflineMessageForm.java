package com.elvalio.revechatsdk.form;

/**
 * What the visitor fills in when no agent is available. OfflineMessageFragment checks the fields
 * before it builds the form.
 */
public class OfflineMessageForm {

    private String visitorName;
    private String visitorEmail;
    private String contact;
    private String subject;
    private String message;

    public String getContact() {
        return contact;
    }

    public String getMessage() {
        return message;
    }

    public String getSubject() {
        return subject;
    }

    public String getVisitorEmail() {
        return visitorEmail;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setVisitorEmail(String visitorEmail) {
        this.visitorEmail = visitorEmail;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }
}
