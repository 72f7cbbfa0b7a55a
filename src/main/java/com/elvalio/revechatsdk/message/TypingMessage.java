/*
 * Gson-mapped typing indicator sent to the agent. MessageFactory.createTypingMessage fills in the
 * tab id, the recipient and type 118, and puts its string argument in status.
 */
package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

public class TypingMessage extends Message {
    /**
     * The status words are the text true and false, not booleans, so status is serialized as a
     * JSON string.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    @SerializedName("tab_id")
    private String tabId;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return this.status;
    }

    public String getTabId() {
        return this.tabId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
