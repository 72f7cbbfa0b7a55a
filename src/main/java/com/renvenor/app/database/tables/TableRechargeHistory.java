/*
 * Defines the recharge history table: its column names, provider URI, MIME types, create
 * statement, and checkColumns, which accepts only the ten declared columns. onCreate builds the
 * current layout, cost column included. onUpgrade brings tables made before version 3 up to that
 * layout by adding cost, so both paths end with the same columns.
 */
package com.renvenor.app.database.tables;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.renvenor.app.Utility.Logger;

import java.util.Arrays;
import java.util.HashSet;

public class TableRechargeHistory {

    private static final String TAG = "TableRechargeHistory";

    public static final String TABLE_NAME = "recharge_history_table";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MOBILE_NUMBER = "mobileNumber";        //phone number to be recharged
    public static final String COLUMN_COUNTRY_CODE = "countryCode";           //country code of the phone number
    public static final String COLUMN_OPERATOR = "operator";              //operator of the recharge
    public static final String COLUMN_OPERATOR_ID = "operatorID";        //Operator id
    public static final String COLUMN_ORDER_ID = "orderID";                    //transaction/order id
    /**
     * Created with integer type; every other value column in this table is text.
     */
    public static final String COLUMN_AMOUNT = "amount";                //the amount of the airtime to be recharged (e.g. 40)
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_STATUS = "status";
    /**
     * The only nullable column, since every other column is created not null. The upgrade adds it
     * with a null default, so rows written before it existed stay valid.
     */
    public static final String COLUMN_COST = "cost";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/rechargehistorys";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/rechargehistory";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);

    /**
     * Database creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_MOBILE_NUMBER + " text not null, "
            + COLUMN_COUNTRY_CODE + " text not null, "
            + COLUMN_OPERATOR + " text not null, "
            + COLUMN_OPERATOR_ID + " text not null, "
            + COLUMN_ORDER_ID + " text not null, "
            + COLUMN_AMOUNT + " integer not null, "
            + COLUMN_DATE + " text not null, "
            + COLUMN_STATUS + " text not null, "
            + COLUMN_COST + " text "
            + ");";

    /**
     * Throws IllegalArgumentException if the projection names anything outside the ten columns,
     * and a null projection skips the check. For example, {"orderID", "cost"} passes, while
     * {"orderID", "price"} throws.
     */
    public static void checkColumns(String[] projection) {
        String[] available = {COLUMN_ID, COLUMN_MOBILE_NUMBER, COLUMN_COUNTRY_CODE, COLUMN_OPERATOR, COLUMN_OPERATOR_ID, COLUMN_ORDER_ID, COLUMN_AMOUNT, COLUMN_DATE, COLUMN_STATUS, COLUMN_COST};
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
        // Logs first, then runs the create statement, which already includes the cost column.
        Logger.logInfo(5,TAG, "on create");
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVesion) {
        Logger.logDebug(5, TAG, "oldVersion:" + oldVersion);
        Logger.logDebug(5, TAG, "newVersion:" + newVesion);

        // Tables from version 1 or 2 lack cost. Upgrading from 2 to 4 adds it, while upgrading
        // from 3 runs nothing here.
        if (oldVersion < 3) {
            try {
                Logger.logDebug(5, TAG, "adding cost column");
                database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_COST + " text default null");
            }
            catch (Exception e) {
                Logger.logStackTrace(5, TAG, e);
            }
        }
    }

}
