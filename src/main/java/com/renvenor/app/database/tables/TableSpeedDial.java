/*
 * Defines the speed dial table of index numbers and contact numbers, with its create statement,
 * MIME types and a projection check. It has two provider URIs, one on the table name and one on
 * the speed_dial_number path. onCreate builds the table, and onUpgrade runs no SQL.
 */
package com.renvenor.app.database.tables;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

public class TableSpeedDial {

    public static final String TABLE_NAME = "speed_dial_table";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_INDEX_NUMBER = "indexNumber";
    public static final String COLUMN_CONTACT_NUMBER = "contactNumber";
    /**
     * Not a column: it appears in neither the create statement nor the projection check, and
     * serves only as the path of CONTENT_URI_COUNTRY.
     */
    public static final String SPEED_DIAL_NUMBER = "speed_dial_number";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/speeddials";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/speeddial";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);
    public static final Uri CONTENT_URI_COUNTRY = Uri.parse("content://com.renvenor.app.contentprovider/" + SPEED_DIAL_NUMBER);

    /**
     * Database creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_INDEX_NUMBER + " integer not null, "
            + COLUMN_CONTACT_NUMBER + " text not null );";

    /**
     * Throws IllegalArgumentException if the projection names anything but _id, indexNumber or
     * contactNumber, and null passes. A projection of {SPEED_DIAL_NUMBER} is therefore rejected.
     */
    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_INDEX_NUMBER, COLUMN_CONTACT_NUMBER};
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
     * Both data columns are not null with no default, so every insert must supply an index and a
     * contact number.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Empty, so upgraded databases keep the table as first created.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVesion) {
    }

}
