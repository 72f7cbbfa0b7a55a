/*
 * Defines the table name, column names and CREATE statement for ajura_number_table, plus the
 * content URI and MIME types a provider reports for it. onCreate builds the table on a new file,
 * onUpgrade adds the priority column to files older than version 7, and checkColumns rejects a
 * projection that names anything outside the six columns.
 */
package com.renvenor.app.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.renvenor.app.Utility.Logger;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Schema and content provider constants for ajura_number_table in RenveNor.db.
 */
public class TableAjuraNumber {

    private static final String TAG = "TableAjuraNumber";

    // Database table
    public static final String TABLE_NAME = "ajura_number_table";

    //    Database Table Columns
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_AJURA_NUMBER = "ajura_number";
    /**
     * Declared integer in DATABASE_CREATE, so SQLite's integer affinity stores numeric-looking
     * text as a number.
     */
    public static final String COLUMN_COUNTRY_ISO = "ajura_country_iso";
    public static final String COLUMN_RENEWAL_DATE = "ajura_renewal_date";
    /**
     * SQL matches this name exactly, so queries should use the constant rather than retyping the
     * name.
     */
    public static final String COLUMN_FORWARD_NUMBER = "ajura_forward_nubmer";
    public static final String COLUMN_CALL_PRIORITY = "priority";

    //    Database queries
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_AJURA_NUMBER + " text not null, "
            + COLUMN_FORWARD_NUMBER + " text, "
            + COLUMN_COUNTRY_ISO + " integer not null,"
            + COLUMN_RENEWAL_DATE + " text not null,"
            + COLUMN_CALL_PRIORITY + " integer default 0"
            + ");";

    //    Content Provider Constants
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ajuranumber";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/ajuranumbers";

    public static void onCreate(SQLiteDatabase database) {
        // Has no IF NOT EXISTS, so it throws if the table is already in the file.
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // ADD COLUMN fails when the column already exists, so it runs only below 7: oldVersion 6
        // alters the table, and oldVersion 7 skips it.
        if ((oldVersion < 7)) {
            Logger.logDebug(4, TAG, "alter table");
            // Rows already present read 0 for the new column through the default.
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CALL_PRIORITY + " integer default 0");
        }


    }


    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_AJURA_NUMBER, COLUMN_FORWARD_NUMBER, COLUMN_COUNTRY_ISO,
                COLUMN_RENEWAL_DATE, COLUMN_CALL_PRIORITY};

        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // Example: {"_id", "priority"} passes and {"_id", "name"} throws; a null
                // projection skips the check, and repeated names collapse in the set.
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }



}
