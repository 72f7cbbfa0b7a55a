/*
 * Names the columns of the currency table (name, ISO, rate, icon and country ISO, keyed by _id)
 * and gives its content URI and MIME types; it has no CREATE statement. checkColumns accepts a
 * projection only if every requested name is among the six columns.
 */
package com.renvenor.app.database.tables;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

public class TableCurrencyRates {

    public static final String TABLE_NAME = "currency";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CURRENCY_NAME = "currency_name";
    public static final String COLUMN_CURRENCY_ISO = "currency_iso";
    public static final String COLUMN_CURRENCY_RATE = "currency_rate";
    public static final String COLUMN_CURRENCY_ICON = "currency_icon";
    public static final String COLUMN_CURRENCY_COUNTRY = "currency_country_iso";

    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider.external" + "/" + TABLE_NAME);
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/currency";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/currencies";

    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_CURRENCY_NAME, COLUMN_CURRENCY_ISO, COLUMN_CURRENCY_RATE,
                COLUMN_CURRENCY_ICON, COLUMN_CURRENCY_COUNTRY};
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // Example: {"currency_iso", "currency_rate"} passes and {"rate"} throws;
                // duplicates in the projection collapse in the set and pass.
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }

    }
}
