/*
 * Keeps a list of contact ids in ajura_favourite_contacts, together with the CREATE statement,
 * content URI, MIME types and a sort direction. onCreate builds the table, onUpgrade changes
 * nothing, and checkColumns allows only _id and contact_id in a projection.
 */
package com.renvenor.app.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Schema and content provider constants for ajura_favourite_contacts in RenveNor.db.
 */
public class TableFavouriteContacts {

    public static final String TABLE_NAME = "ajura_favourite_contacts";

    public static final String COLUMN_ID = "_id";
    public static final String CONTACT_ID = "contact_id";

    /**
     * contact_id has no UNIQUE constraint, so the same contact can be inserted twice and get two
     * rows.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + CONTACT_ID + " text not null"
            + ");";

    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/contact";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/contacts";



    /**
     * Holds only a direction, so a caller pairs it with a column: COLUMN_ID + " " + SORT_ORDER
     * gives "_id asc".
     */
    public static final String SORT_ORDER = "asc";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, CONTACT_ID};
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // {"contact_id"} passes; {"name"} throws.
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }

    }
}
