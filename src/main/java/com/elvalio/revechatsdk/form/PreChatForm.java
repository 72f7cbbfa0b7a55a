package com.elvalio.revechatsdk.form;

/**
 * Visitor details sent in the vCard before a chat request.
 */
public class PreChatForm {

    private String name;
    private String email;
    private String phone;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
