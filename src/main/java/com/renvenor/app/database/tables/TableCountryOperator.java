/*
 * Names the columns of the tpoperators table, where each row holds an operator id and name with a
 * country code and ttCode, and gives its content URI and MIME types; no CREATE statement is kept
 * here. checkColumns lets a projection through only if each name is one of the five columns.
 */
package com.renvenor.app.database.tables;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

public class TableCountryOperator {

    public static final String TABLE_NAME = "tpoperators";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_OPERATOR_ID = "operatorID";
    public static final String COLUMN_OPERATOR_NAME = "operatorName";
    public static final String COLUMN_COUNTRY_CODE = "countryCode";
    public static final String COLUMN_TT_CODE = "ttCode";

    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider.external" + "/" + TABLE_NAME);
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/countryoperator";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/countryoperators";

    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_OPERATOR_ID, COLUMN_OPERATOR_NAME, COLUMN_COUNTRY_CODE,
                COLUMN_TT_CODE};
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // A null projection skips the check; {"operatorName", "foo"} throws.
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
