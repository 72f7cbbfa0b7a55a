/*
 * Holds the names for a price list (operator id, two currency columns, a denomination and a price)
 * along with MIME types and a content URI under the contentprovider.external authority. The class
 * defines no create statement, and checkColumns is its only method.
 */
package com.renvenor.app.database.tables;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

public class TableTopupAmountCost {

    public static final String TABLE_NAME = "pricelist";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_OPERATOR_ID = "operatorID";
    public static final String COLUMN_D_CURRENCY = "dCurrency";
    public static final String COLUMN_DENOMINATION = "denomination";
    public static final String COLUMN_S_CURRENCY= "sCurrency";
    public static final String COLUMN_PRICE = "price";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/topupamounts";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/topupamount";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider.external/" + TABLE_NAME);

    /**
     * Throws IllegalArgumentException unless every requested name is one of the six columns, while
     * null or an empty array passes. For example, {"denomination", "price"} passes, while
     * {"denomination", "cost"} throws.
     */
    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_OPERATOR_ID, COLUMN_D_CURRENCY, COLUMN_DENOMINATION, COLUMN_S_CURRENCY, COLUMN_PRICE };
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
