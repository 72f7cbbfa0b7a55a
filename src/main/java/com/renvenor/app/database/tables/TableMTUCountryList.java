/*
 * Names the columns of the tpcountries table (country name, ISO, code and ttCode) and gives its
 * content URI and MIME types, with no CREATE statement here. checkColumns passes a projection only
 * when each name is one of the five columns.
 */
package com.renvenor.app.database.tables;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

public class TableMTUCountryList {

    public static final String TABLE_NAME = "tpcountries";


    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COUNTRY_NAME = "countryName";
    /**
     * Written as countryIso; SQLite matches column names regardless of case, but the HashSet in
     * checkColumns does not, so "countryISO" is rejected.
     */
    public static final String COLUMN_COUNTRY_ISO = "countryIso";
    public static final String COLUMN_COUNTRY_CODE = "countryCode";
    public static final String COLUMN_TT_CODE = "ttCode";

    /**
     * Resolved under the .external authority.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider.external" + "/" + TABLE_NAME);
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/mtucountrylist";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/mtucountrylists";

    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_COUNTRY_NAME, COLUMN_COUNTRY_CODE, COLUMN_COUNTRY_ISO,
                COLUMN_TT_CODE};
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
