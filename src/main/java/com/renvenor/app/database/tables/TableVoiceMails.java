/*
 * Defines a voice mail table of serial number, caller number, date and status, all stored as
 * not-null text. It holds a create statement, MIME types, a projection check and two provider
 * URIs, the second built on the voice_mails_number path. onCreate builds the table, and onUpgrade
 * runs no SQL.
 */
package com.renvenor.app.database.tables;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

public class TableVoiceMails {

    public static final String TABLE_NAME = "voice_mails_table";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SERIAL_NUMBER = "serialNumber";
    public static final String COLUMN_CALLER_NUMBER = "callerNumber";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_STATUS = "status";
    /**
     * Not a column of the table and not accepted by checkColumns; it only forms the path of
     * CONTENT_URI_COUNTRY.
     */
    public static final String VOICE_MAILS_NUMBER = "voice_mails_number";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/voicemails";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/voicemail";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);
    public static final Uri CONTENT_URI_COUNTRY = Uri.parse("content://com.renvenor.app.contentprovider/" + VOICE_MAILS_NUMBER);

    /**
     * Database creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_SERIAL_NUMBER + " text not null, "
            + COLUMN_CALLER_NUMBER + " text not null, "
            + COLUMN_DATE + " text not null, "
            + COLUMN_STATUS + " text not null "
            + ");";

    /**
     * Throws IllegalArgumentException when any requested name is outside the five columns, and a
     * null projection skips the check. For example, {"callerNumber", "status"} passes, while
     * {"voice_mails_number"} throws.
     */
    public static void checkColumns(String[] projection) {

        String[] available = {COLUMN_ID, COLUMN_SERIAL_NUMBER, COLUMN_CALLER_NUMBER, COLUMN_DATE, COLUMN_STATUS};

        if (projection != null) {

            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Every column besides _id is not null with no default, so each insert must supply all four
     * values.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Empty, so databases upgraded from any version keep this table unchanged.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVesion) {

    }

}
