/*
 * Defines a table of schedule entries, each an autoincrement id plus a non-null integer time in
 * milliseconds, together with its provider URI, MIME types and checkColumns. onCreate runs the
 * create statement. onUpgrade reuses onCreate to add the table to databases older than version 4.
 */
package com.renvenor.app.database.tables;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.renvenor.app.Utility.Logger;

import java.util.Arrays;
import java.util.HashSet;

public class TableRoamingSchedule {
    
    private static String TAG = "TableRoamingSchedule";

    public static final String TABLE_NAME = "scheduling_list_table";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TIME_MILLISECOND = "time_millisecond";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/roamingschedulings";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/roamingscheduling";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);

    /**
     * Database creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_TIME_MILLISECOND + " integer not null);";

    /**
     * Throws IllegalArgumentException when a requested name is neither _id nor time_millisecond. A
     * null projection passes, and so does {"time_millisecond"}.
     */
    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_TIME_MILLISECOND};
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
     * Plain create table, so the table must not already exist when this runs.
     */
    public static void onCreate(SQLiteDatabase database) {
        Logger.logDebug(5, TAG, "onCreate");
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Upgrading from 3 to 4 creates the table here, while upgrading from 4 to 5 leaves it alone.
     * Because onCreate has no if-not-exists clause, this step depends on the old version number
     * being accurate.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVesion) {
        Logger.logDebug(5, TAG, "oldVersion:" + oldVersion);
        Logger.logDebug(5, TAG, "newVersion:" + newVesion);

        // the table did not exist before version 4
        if (oldVersion < 4) {
            onCreate(database);
        }
    }

}
