/*
 * Holds the name, columns and CREATE statement of the history table, one row per call with number,
 * name, mode, time, date, duration, charge, charge status, type and a unique call_id, plus its
 * content URI and MIME types. onCreate builds the table on a new file, onUpgrade changes nothing,
 * and checkColumns accepts a projection only if each name is one of the eleven columns.
 */
package com.renvenor.app.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Call log schema and content provider constants for the history table in RenveNor.db.
 */
public class TableHistory {

    // Database table
    public static final String TABLE_NAME = "history";

//    Database Table Columns
    public static final String COLUMN_CONTACT_NUMBER = "contact_number";
    public static final String COLUMN_CONTACT_NAME = "contact_name";
    public static final String COLUMN_CALL_MODE = "call_mode";
    /**
     * call_time and call_date are separate text columns, so sorting by either one compares
     * strings, not points in time.
     */
    public static final String COLUMN_CALL_TIME = "call_time";
    public static final String COLUMN_CALL_DATE = "call_date";
    public static final String COLUMN_CALL_DURATION = "call_duration";
    /**
     * call_charge is real with a default of 0.0, and call_charge_status and call_type default to 0
     * when an insert leaves them out.
     */
    public static final String COLUMN_CALL_CHARGE = "call_charge";
    public static final String COLUMN_CALL_CHARGE_STATUS = "call_charge_status";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CALL_TYPE = "call_type";
    /**
     * UNIQUE and NOT NULL: a second row with an existing call_id breaks the constraint, so a plain
     * insert of that row fails.
     */
    public static final String COLUMN_CALL_ID = "call_id";

//    Database queries
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_CONTACT_NUMBER + " text not null, "
            + COLUMN_CONTACT_NAME + " text, "
            + COLUMN_CALL_MODE + " integer not null, "
            + COLUMN_CALL_TIME + " text not null, "
            + COLUMN_CALL_DATE + " text not null, "
            + COLUMN_CALL_DURATION + " integer not null, "
            + COLUMN_CALL_CHARGE + " real DEFAULT 0.0, "
            + COLUMN_CALL_CHARGE_STATUS + " integer DEFAULT 0, "
            + COLUMN_CALL_TYPE + " integer DEFAULT 0, "
            + COLUMN_CALL_ID + " text unique not null" + ");";


//    Content Provider Constants
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/history";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/histories";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * Lists all eleven columns, so any column of the table can be projected.
     */
    public static void checkColumns(String[] projection) {
        String[] available = { COLUMN_CONTACT_NUMBER, COLUMN_CONTACT_NAME, COLUMN_CALL_MODE,
                COLUMN_CALL_TIME, COLUMN_CALL_DATE, COLUMN_CALL_DURATION, COLUMN_CALL_CHARGE,
                COLUMN_CALL_CHARGE_STATUS, COLUMN_ID, COLUMN_CALL_TYPE, COLUMN_CALL_ID};

        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // Example: {"call_id", "call_charge"} passes and {"duration"} throws; a null
                // projection is not checked.
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
