/*
 * Gson-mapped chat line exchanged with the agent. MessageFactory.createMessagePacket fills it with
 * the visitor header, the agent as recipient and the caller's body. It then fixes ftype at 1 and
 * ttype at 0, and puts its file-type argument in the inherited type field.
 */
package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

public class ChatMessage extends Message {
    @SerializedName("ftype")
    private int ftype;
    @SerializedName("ttype")
    private int ttype;
    @SerializedName("aname")
    private String aname;
    @SerializedName("refer")
    private String refer;

    @SerializedName("tab_id")
    private String tabId;

    /**
     * Typed as Object so any JSON value fits. When Gson reads it back, an object becomes a map, an
     * array a list and a number a Double, so readers must check the runtime type before using it.
     */
    @SerializedName("body")
    private Object body;

    @SerializedName("vsid")
    private String vsId;

    /**
     * Held as text here, unlike the long timestamp in TypingMessage.
     */
    @SerializedName("timestamp")
    private String timestamp;

    public String getAname() {
        return this.aname;
    }

    public Object getBody() {
        return this.body;
    }

    public int getFtype() {
        return this.ftype;
    }

    public String getRefer() {
        return this.refer;
    }

    public String getTabId() {
        return this.tabId;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public int getTtype() {
        return this.ttype;
    }

    public String getVsId() {
        return this.vsId;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTtype(int ttype) {
        this.ttype = ttype;
    }

    public void setVsId(String vsId) {
        this.vsId = vsId;
    }
}
