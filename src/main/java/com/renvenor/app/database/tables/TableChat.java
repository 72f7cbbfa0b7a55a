/*
 * Holds the name, columns and CREATE statement of the chat table, where each row is a message tied
 * to a pear_id with a numeric type, a numeric time and sent/seen flags, plus its content URI and
 * MIME types. onCreate builds the table, onUpgrade changes nothing, and checkColumns accepts a
 * projection only if each name is one of the seven columns.
 */
package com.renvenor.app.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Schema and content provider constants for the chat table in RenveNor.db.
 */
public class TableChat {

    public static final String TABLE_NAME = "chat";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PEAR_ID = "pear_id";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_MESSAGE_TYPE = "message_type";
    public static final String COLUMN_TIME = "time";
    /**
     * is_sent and is_seen default to 0 when an insert leaves them out.
     */
    public static final String COLUMN_IS_SENT = "is_sent";
    public static final String COLUMN_IS_SEEN = "is_seen";

    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_PEAR_ID + " text not null,"
            + COLUMN_MESSAGE + " text, "
            + COLUMN_MESSAGE_TYPE + " integer not null,"
            + COLUMN_TIME + " integer not null, "
            + COLUMN_IS_SENT + " integer default 0,"
            + COLUMN_IS_SEEN + " integer default 0"
            + ");";

    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/chat";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/chats";

    /**
     * Holds only a direction, so a caller must put a column before it: COLUMN_TIME + " " +
     * SORT_ORDER gives "time asc".
     */
    public static final String SORT_ORDER = "asc";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_PEAR_ID, COLUMN_MESSAGE, COLUMN_MESSAGE_TYPE,
                COLUMN_TIME, COLUMN_IS_SENT, COLUMN_IS_SEEN};
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // Thrown for any unknown name: {"message", "pear_id"} passes while {"text"}
                // throws, and a null projection is not checked.
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

}
