/*
 * Defines a table that pairs a service name with a version string. It also holds the provider URI,
 * MIME types, create statement and a projection check over its three columns. onCreate builds the
 * table, and onUpgrade changes nothing.
 */
package com.renvenor.app.database.tables;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

public class TableServiceVersion {

    /**
     * Mixed case, unlike the other table names here; SQLite matches table names without regard to
     * ASCII case.
     */
    public  static final String TABLE_NAME = "ServiceVersion";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SERVICE_NAME = "service_name";
    /**
     * Nullable text, while service_name is created not null, so a row may hold a name with no
     * version.
     */
    public static final String COLUMN_SERVICE_VERSION = "service_version";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/services";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/service";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);

    /**
     * Database creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key, "
            + COLUMN_SERVICE_NAME + " text not null, "
            + COLUMN_SERVICE_VERSION + " text"
            + ");";

    /**
     * Throws IllegalArgumentException unless every requested name is _id, service_name or
     * service_version. Repeated names count once, and null or an empty array passes; for example,
     * {"service_name", "service_name"} passes.
     */
    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_SERVICE_NAME, COLUMN_SERVICE_VERSION};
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
     * Plain create table, so running it on a database that already has the table makes execSQL
     * throw.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVesion) {
        // currently we are not altering any table
    }

}
