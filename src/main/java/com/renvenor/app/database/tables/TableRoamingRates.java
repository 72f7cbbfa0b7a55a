/*
 * Holds the column names, MIME types and content URI of a roaming rates table, plus checkColumns
 * to validate projections. The class defines no create or upgrade SQL. Its URI uses the
 * contentprovider.external authority, unlike most tables in this package.
 */
package com.renvenor.app.database.tables;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

public class TableRoamingRates {

    private static final String TAG = "TableRoamingRates";

    public static final String TABLE_NAME = "roamingrates";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COUNTRY_NAME = "countryName";
    public static final String COLUMN_COUNTRY_ISO = "countryIso";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NORMAL_RATE = "normalRates";
    public static final String COLUMN_AJURA_RATE = "ajuraRates";
    public static final String COLUMN_COST_SAVED = "costSaved";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/roamingrates";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/roamingrate";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider.external/" + TABLE_NAME);

    /**
     * Accepts a projection only if every name in it is among the seven declared columns, and
     * throws IllegalArgumentException otherwise. A null projection means no check. For example,
     * {"countryIso", "ajuraRates"} passes, while {"countryIso", "rate"} throws.
     */
    public static void checkColumns(String[] projection) {

        String[] available = {COLUMN_ID, COLUMN_COUNTRY_NAME, COLUMN_COUNTRY_ISO, COLUMN_TYPE, COLUMN_NORMAL_RATE, COLUMN_AJURA_RATE, COLUMN_COST_SAVED};

        if (projection != null) {

            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
