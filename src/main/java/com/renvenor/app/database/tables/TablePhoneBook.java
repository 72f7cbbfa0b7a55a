/*
 * Describes the phone book table through its column names, content-provider URI, MIME types and a
 * create statement that onCreate runs. checkColumns rejects any projection that names a column
 * outside the six defined here. onUpgrade only logs the two version numbers.
 */
package com.renvenor.app.database.tables;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.renvenor.app.Utility.Logger;

import java.util.Arrays;
import java.util.HashSet;

public class TablePhoneBook {

    private static final String TAG = "TablePhoneBook";

    public static final String TABLE_NAME = "phone_table_book";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    /**
     * Declared unique in the create statement, so each number appears in at most one row.
     * contact_id has no such constraint, so several numbers may share one contact.
     */
    public static final String COLUMN_CONTACT_NUMBER = "contact_number";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_PHOTO_THUMBNAIL_URI = "thumbnail_uri";
    public static final String COLUMN_TYPE = "type";

    /**
     * The directory and single-item MIME types are built on the platform cursor base types, one
     * for lists of rows and one for a single row of this table.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/phonebook";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/phonebook";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);

    /**
     * Database creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key, "
            + COLUMN_CONTACT_ID + " integer not null, "
            + COLUMN_CONTACT_NUMBER + " text unique,"
            + COLUMN_DISPLAY_NAME + " text,"
            + COLUMN_PHOTO_THUMBNAIL_URI + " text,"
            + COLUMN_TYPE + " integer default 0"
            + ");";

    /**
     * Puts the projection and the known columns into sets and throws IllegalArgumentException
     * unless every requested name is known. Duplicate names count once, and a null or empty
     * projection passes. For example, {"_id", "display_name"} passes, while {"_id", "photo"}
     * throws.
     */
    public static void checkColumns(String[] projection) {
        String[] available = { COLUMN_ID, COLUMN_CONTACT_ID, COLUMN_CONTACT_NUMBER, COLUMN_DISPLAY_NAME, COLUMN_PHOTO_THUMBNAIL_URI, COLUMN_TYPE };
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
     * Makes no schema change, so the table keeps its create-time layout. Each log line carries
     * this class's tag.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVesion) {
        // currently we are not altering any table

        Logger.logDebug(5,TAG,"oldVersion:"+oldVersion);
        Logger.logDebug(5,TAG,"newVersion:"+newVesion);
    }

}
