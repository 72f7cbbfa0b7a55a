/*
 * Names the columns of the countrylist table and gives its content URI and MIME types. There is no
 * onCreate here, and DatabaseHelper does not create this table in RenveNor.db. checkColumns passes
 * a projection only when each name is one of the five columns.
 */
package com.renvenor.app.database.tables;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

public class TableCountryList {

    public static final String TABLE_NAME = "countrylist";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COUNTRY_NAME = "countryName";
    /**
     * The constant is named ISO_CODE, but the column it names is countryISO.
     */
    public static final String COLUMN_ISO_CODE = "countryISO";
    public static final String COLUMN_COUNTRY_CODE = "countryCode";
    public static final String COLUMN_DID_STATUS = "didStatus";

    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider.external" + "/" + TABLE_NAME);
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/country";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/countries";

    private static final String TAG = "TableCountryList";

    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_COUNTRY_NAME, COLUMN_ISO_CODE, COLUMN_COUNTRY_CODE,
                COLUMN_DID_STATUS};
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
