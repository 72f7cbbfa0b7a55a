/*
 * Holds one chat message, with the type codes stored in the "message_type" column that the list
 * adapter turns into row layouts. Message text, time and type are fixed at construction, while
 * peer id, peer name, sent and seen are set afterwards. fromCursor builds a model from a cursor's
 * first row.
 */
package com.elvalio.revechatsdk.ui;

import android.database.Cursor;

public class ChatModel {

    /**
     * Codes 1 and 2 are plain outgoing and incoming text; the rest mark media, agent status or
     * location rows.
     */
    public static final int TYPE_SENDING = 1;
    public static final int TYPE_RECEIVING = 2;
    public static final int TYPE_IMAGE_SENDING = 3;
    public static final int TYPE_AGENT_STATUS = 4;
    public static final int TYPE_DOC_SENDING = 5;
    public static final int TYPE_AGENT_LOCATION = 6;
    public static final int TYPE_IMAGE_RECEIVE = 7;
    public static final int TYPE_DOC_RECEIVE = 8;

    private final String message;
    private final long messageTime;
    private final int messageType;

    /**
     * The sent flag is false unless the four-argument constructor or setSent sets it. fromCursor
     * never sets seen.
     */
    private boolean sent = false;
    private String pearId;
    private String pearName;
    private boolean seen;

    public ChatModel(String message, long messageTime, int messageType) {
        this.message = message;
        this.messageTime = messageTime;
        this.messageType = messageType;
    }

    public ChatModel(String message, long messageTime, int messageType, boolean sent) {
        this.message = message;
        this.messageTime = messageTime;
        this.messageType = messageType;
        this.sent = sent;
    }

    /**
     * Returns null for a null or empty cursor. Otherwise it moves to the first row, whatever the
     * current position, and reads only that row.
     */
    public static ChatModel fromCursor(Cursor cursor) {
        ChatModel model = null;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            String pearId = cursor.getString(cursor.getColumnIndex("pear_id"));
            String pearName = cursor.getString(cursor.getColumnIndex("pear_name"));
            String messageText = cursor.getString(cursor.getColumnIndex("message"));

            long messageTime = cursor.getLong(cursor.getColumnIndex("time"));
            int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
            boolean isSent;

            // The sent flag comes from the "pear_id" column read as an int equal to 1, while the
            // same column read as a string becomes pearId.
            if (cursor.getInt(cursor.getColumnIndex("pear_id")) == 1) {
                isSent = true;
            } else {
                isSent = false;
            }
            model = new ChatModel(messageText, messageTime, messageType, isSent);
            if (pearId != null) {
                model.setPearId(pearId);
            }
            if (pearName != null) {
                model.setPearName(pearName);
            }
        }
        return model;
    }

    public String getMessage() {
        return message;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public long getMessageType() {
        return messageType;
    }

    public String getPearId() {
        return pearId;
    }

    public String getPearName() {
        return pearName;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isSent() {
        return sent;
    }

    public void setPearId(String pearId) {
        this.pearId = pearId;
    }

    public void setPearName(String pearName) {
        this.pearName = pearName;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
