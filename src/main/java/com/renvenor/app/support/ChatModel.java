/*
 * Holds one chat message with its pearId, message text (an image path for image messages), time,
 * type and sent and seen flags. fromCursor builds one from the first row of a chat cursor.
 */
package com.renvenor.app.support;

import android.database.Cursor;

public class ChatModel {

    /**
     * Stored in the message_type column. The adapter also derives view types 5 and 6 from these
     * values, so new message types must not use 5 or 6.
     */
    public static final int TYPE_SENDING = 1;
    public static final int TYPE_RECEIVING = 2;
    public static final int TYPE_IMAGE = 3;

    private final int messageType;
    private final long messageTime;
    private final String message;
    private final String pearId;
    private boolean seen;
    private boolean sent;

    /**
     * With this constructor, sent and seen both start false.
     */
    public ChatModel(String pearId, String message, long time,int type)
    {
        this.pearId = pearId;
        this.message = message;
        this.messageTime = time;
        this.messageType = type;
    }
    public ChatModel(String pearId, String message, long time,int type,boolean sent)
    {
        this.pearId = pearId;
        this.message = message;
        this.messageTime = time;
        this.messageType = type;
        this.sent = sent;
    }
    /**
     * Reads only the first row and moves the cursor there. A null or empty cursor gives null. An
     * is_sent value of 1 means sent and any other value means not sent. seen is not read from the
     * cursor, so it starts false.
     */
    public static ChatModel fromCursor(Cursor cursor)
    {
        ChatModel model = null;
        if(cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            String pearId = cursor.getString(cursor.getColumnIndex("pear_id"));
            String message = cursor.getString(cursor.getColumnIndex("message"));
            long messageTime = cursor.getLong(cursor.getColumnIndex("time"));
            int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
            boolean messageSent = (cursor.getInt(cursor.getColumnIndex("is_sent")) == 1);
            model = new ChatModel(pearId, message, messageTime, messageType,messageSent);
        }
        return model;
    }
    public String getMessage()
    {
        return message;
    }

    public long getMessageTime()
    {
        return messageTime;
    }

    /**
     * Returns the int type widened to long, so comparisons with the int constants still work.
     */
    public long getMessageType()
    {
        return messageType;
    }

    public String getPearId()
    {
        return pearId;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSeen(boolean seen)
    {
        this.seen = seen;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
