/*
 * Defines check_rates_table, where each row holds a destination name, call type, rate, number
 * prefix, status and country ISO, plus URIs and MIME types for a content provider. onCreate builds
 * the table, onUpgrade changes nothing, and checkColumns checks projections against a list of
 * accepted names.
 */
package com.renvenor.app.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Schema and content provider constants for check_rates_table in RenveNor.db.
 */
public class TableCheckRates {

    public static final String TABLE_NAME = "check_rates_table";
    /**
     * No table is created under this name here; it serves only as the last path segment of
     * CONTENT_URI_COUNTRY.
     */
    public static final String CHECK_RATES_COUNTRY = "check_rates_country";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COUNTRY_NAME = "destinationName";
    public static final String COLUMN_CALL_TYPE = "callType";
    /**
     * Stored as text, so ordering by it compares strings: "10" sorts before "9".
     */
    public static final String COLUMN_CALL_RATE = "ratePerMin";
    public static final String COLUMN_NUMBER_PREFIX = "numberPrefix";
    public static final String COLUMN_RATE_STATUS = "rateStatus";
    public static final String COLUMN_COUNTRY_ISO = "countryISO";

    /**
     * Every column except _id is NOT NULL with no default, so each insert must supply all six
     * values.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_COUNTRY_NAME + " text not null, "
            + COLUMN_CALL_TYPE + " text not null, "
            + COLUMN_CALL_RATE + " text not null, "
            + COLUMN_NUMBER_PREFIX + " text not null, "
            + COLUMN_RATE_STATUS + " text not null, "
            + COLUMN_COUNTRY_ISO + " text not null "
            + ");";

    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);
    public static final Uri CONTENT_URI_COUNTRY = Uri.parse("content://com.renvenor.app.contentprovider/" + CHECK_RATES_COUNTRY);
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/checkrate";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/checkrates";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    public static void checkColumns(String[] projection) {
        // Lists five of the seven columns; numberPrefix and rateStatus are not here, so a
        // projection naming either one throws.
        String[] available = {COLUMN_ID, COLUMN_COUNTRY_NAME, COLUMN_COUNTRY_ISO,
                COLUMN_CALL_TYPE, COLUMN_CALL_RATE};

        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }



}
