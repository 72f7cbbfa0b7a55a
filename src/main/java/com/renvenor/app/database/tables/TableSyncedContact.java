/*
 * Defines the synced contact table, where each row holds a contact id, a number and an is_ajura
 * flag that defaults to 0. It also holds the provider URI, MIME types, create statement and a
 * projection check. Upgrading from a version below 2 drops and recreates the table, which discards
 * the old rows, then calls SyncUtils.TriggerRefresh.
 */
package com.renvenor.app.database.tables;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.renvenor.app.Utility.Logger;
import com.renvenor.app.sync.syncadapter.SyncUtils;

import java.util.Arrays;
import java.util.HashSet;

public class TableSyncedContact {

    private static final String TAG = "TableSyncedContact";

    public static final String TABLE_NAME = "ajura_contact_table";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_CONTACT_NUMBER = "contact_number";
    /**
     * Stored as an integer that defaults to 0 when an insert leaves it out.
     */
    public static final String COLUMN_IS_AJURA = "is_ajura";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/syncedcontacts";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/syncedcontact";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);

    /**
     * Database creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_CONTACT_ID + " integer not null, "
            + COLUMN_CONTACT_NUMBER + " text,"
            + COLUMN_IS_AJURA + " integer default 0"
            + ");";

    /**
     * Throws IllegalArgumentException when a requested name is outside the four columns, and null
     * passes. For example, {"contact_id", "is_ajura"} passes.
     */
    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_CONTACT_ID, COLUMN_CONTACT_NUMBER, COLUMN_IS_AJURA};
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Upgrading from 1 to 2 runs the drop, create and TriggerRefresh steps, while from version 2
     * onward only the two logs run.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.logDebug(5,TAG,"oldVersion:"+oldVersion);
        Logger.logDebug(5,TAG,"newVersion:"+newVersion);

        // recreate the table and resync the contacts
        if (oldVersion < 2) {
            Logger.logDebug(5,TAG,"upgrading database");
            // Dropping first is required because the create statement has no if-not-exists clause
            // and would fail on an existing table. Every existing row is lost at this step.
            database.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
            onCreate(database);
            
            SyncUtils.TriggerRefresh();
        }
    }

}
