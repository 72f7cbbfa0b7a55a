/*
 * Defines mobile_operator_table, a list of operator names keyed by _id, with its CREATE statement,
 * content URI and MIME types. onCreate logs and builds the table, onUpgrade only logs the two
 * version numbers, and checkColumns allows only _id and operatorName in a projection.
 */
package com.renvenor.app.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.renvenor.app.Utility.Logger;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Schema and content provider constants for mobile_operator_table in RenveNor.db.
 */
public class TableMobileOperator {

    public static final String TABLE_NAME = "mobile_operator_table";

    private static final String TAG = "TableMobileOperator";

    public static final String COLUMN_ID = "_id";
    /**
     * Uses the same column string, operatorName, that TableCountryOperator uses for its operator
     * name column.
     */
    public static final String COLUMN_MOBILE_OPERATOR = "operatorName";

    /**
     * operatorName is required text with no UNIQUE constraint, so the same name can appear in
     * several rows.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_MOBILE_OPERATOR + " text not null "
            + ");";

    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/mobileoperator";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/mobileoperators";


    public static void onCreate(SQLiteDatabase database) {
        Logger.logInfo(5, TAG, "on create");
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Logs both versions and alters nothing, so the table keeps its shape across upgrades.
        Logger.logDebug(5, TAG, "oldVersion:" + oldVersion);
        Logger.logDebug(5, TAG, "newVersion:" + newVersion);
    }

    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_MOBILE_OPERATOR};
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // {"_id", "operatorName"} passes; {"name"} throws.
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }

    }
}
